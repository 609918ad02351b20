/*
 * Builds a two-button or one-button confirmation dialog from a custom layout and style. Callers
 * fill a Builder with title, message, button texts and click listeners through chained setters.
 * They then call createConfirm for a confirm/cancel pair or createAlert for a single confirm
 * button. Both create methods inflate the same layout, copy the stored texts into its views and
 * wire each button either to its listener or to a plain dismiss. Each returns a new dialog that
 * the caller still has to show.
 */
package com.selvetix.group.corpfoundation.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ctrip.ct.corpdebug.R;

public class IOSConfirm extends Dialog {


    /**
     * Both create methods use this constructor with the custom style; the single-argument
     * constructor below keeps the platform's default dialog theme.
     */
    public IOSConfirm(Context context, int theme) {
        super(context, theme);
    }

    public IOSConfirm(Context context) {
        super(context);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        /**
         * Every resource lookup and the inflater in the create methods go through this context, so
         * it must be non-null before any int setter or create call.
         */
        private Context context;
        private String title;
        private String message;
        private String btnConfirmText;
        private String btnCancelText;
        /**
         * The click handlers read these listeners when a button is clicked, not when the dialog is
         * built. So a listener set after createConfirm or createAlert still takes effect on that
         * dialog, and a null listener makes the button just dismiss.
         */
        private OnClickListener btnConfirmClickListener;
        private OnClickListener btnCancelClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            // Each setter overwrites the earlier value and returns this so calls can be chained; a
            // field never set stays null, and its view then shows no text.
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource id is resolved at this call, so the text follows the context's
            // configuration now, not when the dialog is later shown.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the Dialog title from resource
         */
        public Builder setTitle(int title) {
            this.title = (String) context.getText(title);
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button resource and it's listener
         */
        public Builder setPositiveButton(int btnConfirmText,
                                         OnClickListener btnConfirmClickListener) {
            this.btnConfirmText = (String) context.getText(btnConfirmText);
            this.btnConfirmClickListener = btnConfirmClickListener;
            return this;
        }

        /**
         * Same as the resource variant but takes the text directly; a given listener receives the
         * dialog and BUTTON_POSITIVE when clicked.
         */
        public Builder setPositiveButton(String btnConfirmText,
                                         OnClickListener btnConfirmClickListener) {
            this.btnConfirmText = btnConfirmText;
            this.btnConfirmClickListener = btnConfirmClickListener;
            return this;
        }

        /**
         * Set the negative button resource and it's listener
         */
        public Builder setNegativeButton(int btnCancelText,
                                         OnClickListener btnCancelClickListener) {
            this.btnCancelText = (String) context.getText(btnCancelText);
            this.btnCancelClickListener = btnCancelClickListener;
            return this;
        }

        public Builder setNegativeButton(String btnCancelText,
                                         OnClickListener btnCancelClickListener) {
            this.btnCancelText = btnCancelText;
            this.btnCancelClickListener = btnCancelClickListener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public IOSConfirm createConfirm() {
            // Each call inflates a fresh layout and builds a new dialog, so one Builder can
            // produce several independent dialogs from whatever its fields hold at that moment.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final IOSConfirm dialog = new IOSConfirm(context, R.style.ios_confirm_style);
            View layout = inflater.inflate(com.selvetix.htkjtrip.R.layout.confirm_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) layout.findViewById(R.id.title))
                    .setText(title);

            // set the confirm button
            Button btnConfirm = ((Button) layout.findViewById(R.id.confirm_btn));
            btnConfirm.setText(btnConfirmText);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener replaces the default dismiss entirely, so that listener
                    // must dismiss the dialog itself if the dialog should close.
                    if (btnConfirmClickListener != null) {
                        btnConfirmClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            // set the cancel button
            Button btnCancel = ((Button) layout.findViewById(R.id.cancel_btn));
            btnCancel.setText(btnCancelText);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This mirrors the confirm button but passes BUTTON_NEGATIVE, so one shared
                    // listener can tell the two buttons apart by the second argument.
                    if (btnCancelClickListener != null) {
                        btnCancelClickListener.onClick(dialog,
                                DialogInterface.BUTTON_NEGATIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            // set the confirm message
            ((TextView) layout.findViewById(R.id.message))
                    .setText(message);
            ((TextView) layout.findViewById(R.id.message))
                    .setMovementMethod(ScrollingMovementMethod.getInstance());
            dialog.setContentView(layout);
            return dialog;
        }

        /**
         * Builds the same dialog as createConfirm but with a single confirm button. The cancel
         * button and the single_line view are removed, and any negative text or listener stored in
         * the Builder is ignored here.
         */
        public IOSConfirm createAlert() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final IOSConfirm dialog = new IOSConfirm(context, R.style.ios_confirm_style);
            View layout = inflater.inflate(com.selvetix.htkjtrip.R.layout.confirm_dialog, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // set the title
            ((TextView) layout.findViewById(R.id.title))
                    .setText(title);

            // set the confirm button
            Button btnConfirm = ((Button) layout.findViewById(R.id.confirm_btn));
            btnConfirm.setText(btnConfirmText);
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (btnConfirmClickListener != null) {
                        btnConfirmClickListener.onClick(dialog,
                                DialogInterface.BUTTON_POSITIVE);
                    } else {
                        dialog.dismiss();
                    }
                }
            });

            // With the cancel button gone, the confirm button gets its own single-button
            // background drawable instead of the one set in the layout.
            btnConfirm.setBackgroundResource(R.drawable.ios_confirm_single_btn_select);

            // hide the cancel button
            View btnCancel = layout.findViewById(R.id.cancel_btn);
            // GONE rather than INVISIBLE, so the hidden button takes no layout space in the
            // dialog.
            btnCancel.setVisibility(View.GONE);

            View view = layout.findViewById(R.id.single_line);
            view.setVisibility(View.GONE);

            // set the confirm message
            ((TextView) layout.findViewById(R.id.message))
                    .setText(message);
            ((TextView) layout.findViewById(R.id.message))
                    .setMovementMethod(ScrollingMovementMethod.getInstance());
            // The returned dialog is not shown yet; the caller has to call show() on it.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
