package com.selvetix.group.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvetix.group.model.protocol.OnLoadingViewListener;
import com.selvetix.htkjtrip.R;

/**
 * A spinner laid over a parent view while native work runs. With a mask it dims the parent and
 * takes its touches. A timeout hides it and tells the listener; hiding first cancels the timeout.
 * Callers may be on any thread: the view work runs on the main thread.
 */
public class CTLoadingView {

    private final ViewGroup parent;
    private final View loadingView;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnLoadingViewListener listener;

    /**
     * Runs on the main thread through mainHandler. It removes the spinner before calling
     * onTimeOut, so the listener already sees it gone.
     */
    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            hide();
            if (listener != null) {
                listener.onTimeOut();
            }
        }
    };

    public CTLoadingView(ViewGroup parent, Context context, OnLoadingViewListener listener) {
        this.parent = parent;
        this.listener = listener;
        loadingView = LayoutInflater.from(context).inflate(R.layout.view_ct_loading, parent, false);
    }

    public OnLoadingViewListener getListener() {
        return listener;
    }

    public void setListener(OnLoadingViewListener listener) {
        this.listener = listener;
    }

    public void updateLoading(boolean show, boolean mask) {
        updateLoading(show, mask, 0);
    }

    /**
     * @param timeout milliseconds until the listener's onTimeOut; 0 for none
     */
    public void updateLoading(final boolean show, final boolean mask, final int timeout) {
        // All view work and all timeout scheduling go through one main-thread queue, so calls from
        // any thread take effect in the order they were made.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Any pending timeout is dropped first. A new show restarts the clock, and a hide
                // never gets a late onTimeOut.
                mainHandler.removeCallbacks(timeoutTask);
                if (!show) {
                    hide();
                    return;
                }
                loadingView.setBackgroundColor(mask ? loadingView.getResources().getColor(R.color.loading_mask) : Color.TRANSPARENT);
                loadingView.setClickable(mask);
                // A repeated show only restyles and raises the view already added, since adding a
                // view that has a parent throws.
                if (loadingView.getParent() == null) {
                    parent.addView(loadingView);
                }
                // Keeps the spinner above views added to the parent after it.
                loadingView.bringToFront();
                // Zero or a negative timeout sets no timer.
                if (timeout > 0) {
                    mainHandler.postDelayed(timeoutTask, timeout);
                }
            }
        });
    }

    private void hide() {
        if (loadingView.getParent() != null) {
            ((ViewGroup) loadingView.getParent()).removeView(loadingView);
        }
    }
}
