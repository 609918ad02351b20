/*
 * Builds a small popup from the copy/delete layout and routes a tap on either item to the
 * CopyDeleteListener the caller set. A tap does not close the popup, so the caller calls
 * dismissPopupWindow when done.
 */
package com.selvetix.group.corpdebug.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ctrip.ct.corpdebug.R;

/**
 * Small popup with a copy and a delete item; a tap on either is handed to the listener.
 */
public class CopyDeletePopupWindow extends PopupWindow implements View.OnClickListener {
    private CopyDeleteListener mListener;

    public CopyDeletePopupWindow(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_copy_delete, null);
        view.findViewById(R.id.tv_copy).setOnClickListener(this);
        view.findViewById(R.id.tv_delete).setOnClickListener(this);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, together with setOutsideTouchable, lets a touch outside close the
        // popup on older Android versions.
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        // Being focusable lets the popup take the back key and close before the activity sees it.
        setFocusable(true);
    }

    public void setListener(CopyDeleteListener listener) {
        mListener = listener;
    }

    public void dismissPopupWindow() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Without a listener a tap does nothing and the popup stays open.
        if (mListener == null) {
            return;
        }
        if (view.getId() == R.id.tv_copy) {
            mListener.onCopy();
        } else {
            mListener.onDelete();
        }
    }

    public interface CopyDeleteListener {
        void onDelete();

        void onCopy();
    }
}
