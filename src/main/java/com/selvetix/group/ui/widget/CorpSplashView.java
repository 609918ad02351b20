package com.selvetix.group.ui.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selvetix.group.model.protocol.OnNoNetRetryListerner;
import com.selvetix.htkjtrip.R;

/**
 * The mask over a screen's page: the no-network page with its retry button, and the start mask
 * (a spinner) that stands while a retry loads. One instance at a time, bound to the activity that
 * last asked for it. Each change runs on the main thread after the given delay in milliseconds.
 */
public class CorpSplashView {

    /**
     * The one mask. getInstance(Activity, ...) replaces it when another activity asks.
     */
    private static CorpSplashView instance;

    private final Activity activity;
    private final View rootView;
    private final View loadingLayer;
    private final View noNetworkLayer;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnNoNetRetryListerner retryListener;

    private CorpSplashView(Activity activity) {
        this.activity = activity;
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_corp_splash, content, false);
        loadingLayer = rootView.findViewById(R.id.splash_loading);
        noNetworkLayer = rootView.findViewById(R.id.splash_no_network);
        rootView.findViewById(R.id.splash_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner shows before onRetry runs, so the retry's loading happens under it.
                // reset brings the no-network page back.
                showLayer(true);
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    /**
     * @return the current mask, or null when none was asked for yet
     */
    public static CorpSplashView getInstance() {
        return instance;
    }

    public static synchronized CorpSplashView getInstance(Activity activity, OnNoNetRetryListerner listener) {
        // A new activity gets a new mask. The old one is taken off its own activity, but only when
        // the posted hideAll runs, after this returns.
        if (instance == null || instance.activity != activity) {
            if (instance != null) {
                instance.hideAll(0);
            }
            instance = new CorpSplashView(activity);
        }
        // Every call replaces the listener, even for the same activity.
        instance.retryListener = listener;
        return instance;
    }

    public boolean isAdded() {
        return rootView.getParent() != null;
    }

    public boolean isShowing() {
        // isShown also needs every ancestor to be visible, so a mask that is added can still
        // report false here.
        return isAdded() && rootView.isShown();
    }

    /**
     * Shows the no-network page over the activity's content.
     */
    public void showMask(int delay) {
        // The delay counts from this call. Changes posted by several calls run in the order they
        // fall due.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This always opens on the no-network page, even while a retry was loading.
                showLayer(false);
                if (!isAdded()) {
                    ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                    content.addView(rootView);
                }
                // Keeps the mask above content views added after it.
                rootView.bringToFront();
            }
        }, delay);
    }

    /**
     * Back to the no-network page after a retry that failed.
     */
    public void reset(int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showLayer(false);
            }
        }, delay);
    }

    public void hideAll(int delay) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    ((ViewGroup) rootView.getParent()).removeView(rootView);
                }
            }
        }, delay);
    }

    private void showLayer(boolean loading) {
        loadingLayer.setVisibility(loading ? View.VISIBLE : View.GONE);
        noNetworkLayer.setVisibility(loading ? View.GONE : View.VISIBLE);
    }
}
