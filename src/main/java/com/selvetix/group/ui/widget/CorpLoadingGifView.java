package com.selvetix.group.ui.widget;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.ui.activity.BaseCorpActivity;
import com.selvetix.htkjtrip.R;

import ctrip.android.view.gif.GifImageView;

/**
 * Full-screen loading overlay added to, and removed from, the activity's content view, with an
 * optional back button.
 */
public class CorpLoadingGifView {

    private Activity mContext;
    private ViewGroup rootView;
    private ImageView backIv;
    private GifImageView gifImageView;
    private ViewGroup decorView;
    private boolean hideAsked;      // a hide since the last show: a pending delayed show then adds nothing

    public CorpLoadingGifView(BaseCorpActivity context) {
        initContext(context);
        initViews();
    }

    private void initContext(BaseCorpActivity context) {
        this.mContext = context;
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(mContext);
        decorView = (ViewGroup) mContext.getWindow().getDecorView().findViewById(android.R.id.content);
        // Inflated against decorView with attachToRoot false, so layout params resolve for that
        // parent but the overlay is only attached when shown.
        rootView = (ViewGroup) inflater.inflate(R.layout.layout_loading_gif_view, decorView, false);
        backIv = (ImageView) rootView.findViewById(R.id.btn_back);
        gifImageView = (GifImageView) rootView.findViewById(R.id.loading_gif);
        gifImageView.setImageResource(R.drawable.gif_loading_page);
        backIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the back key to whichever activity is on top of ActivityStack now, which
                // may differ from mContext; the overlay is then hidden at once.
                Activity curr = ActivityStack.Instance().curr();
                curr.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                hideLoadingGif(0);
            }
        });
    }

    /**
     * The overlay counts as shown exactly when rootView has a parent, so show/hide state lives in
     * the view tree; only a show still waiting for its delay is dropped through hideAsked.
     */
    private boolean isAdded() {
        return rootView != null && rootView.getParent() != null;
    }

    private void showLoadingGif(long delay) {
        hideAsked = false;
        // Shows only when not yet attached and only if this overlay's activity is the current one,
        // so a background activity never gets the overlay.
        if (!isAdded() && mContext == ActivityStack.Instance().curr()) {

            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the delayed task may run after
                    // another show already attached the view (adding it twice would throw) or
                    // after a hide.
                    if (!isAdded() && !hideAsked) {
                        gifImageView.setImageResource(R.drawable.gif_loading_page);
                        decorView.addView(rootView);
                    }
                    // Runs even when already attached, keeping the overlay above views added
                    // since.
                    rootView.bringToFront();
                }
            }, delay);
        }
    }

    /**
     * Without the check inside run, a second hide queued before the first runs would remove a view
     * that has no parent.
     */
    public void hideLoadingGif(long delay) {
        hideAsked = true;
        if (isAdded()) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (isAdded()) {
                        decorView.removeView(rootView);
                    }
                }
            }, delay);
        }
    }

    public boolean isShowing() {
        return isAdded();
    }

    public void showLoadingGif(boolean isShowback, long delay) {
        // Visibility of the back button changes at once, even if the overlay itself appears only
        // after the delay.
        backIv.setVisibility(isShowback ? View.VISIBLE : View.GONE);
        showLoadingGif(delay);
    }

}
