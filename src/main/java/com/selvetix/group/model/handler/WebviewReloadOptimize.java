package com.selvetix.group.model.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.selvetix.group.ui.widget.CorpWebView;

/**
 * Watches a web view's page loads. A load that has not finished in time is reloaded, up to
 * MAX_RELOAD times; after that the next timeout shows the error page. The messages go to the web
 * view's handler (CorpWebView.RELOAD, CorpWebView.SHOW_ERROR_PAGE). When the network comes back
 * after a failed load, the page is reloaded at once.
 */
public class WebviewReloadOptimize {

    /**
     * Each watch lasts 15 s. With MAX_RELOAD 2, if each reload starts a new watch, a page that
     * never finishes is reloaded twice and shows the error page on the third timeout, about 45 s
     * in.
     */
    static final long LOAD_TIMEOUT = 15000;
    static final int MAX_RELOAD = 2;

    private final Context context;
    private final Handler webViewHandler;
    private final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    private boolean loadFailed;
    private int reloadCount;
    private boolean receiverRegistered;

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // Marked failed before anything is sent, so the network receiver can reload once
            // connectivity returns.
            loadFailed = true;
            // reloadCount only goes down through reset().
            if (reloadCount < MAX_RELOAD) {
                reloadCount++;
                webViewHandler.sendEmptyMessage(CorpWebView.RELOAD);
            } else {
                webViewHandler.sendEmptyMessage(CorpWebView.SHOW_ERROR_PAGE);
            }
        }
    };

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // EXTRA_NO_CONNECTIVITY true means the network was lost; only a connection coming back
            // after a failed load resets the count and reloads.
            if (loadFailed && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
                reset();
                webViewHandler.sendEmptyMessage(CorpWebView.RELOAD);
            }
        }
    };

    public WebviewReloadOptimize(Context context, Handler handler) {
        // The application context keeps the receiver from holding an activity; unregisterReceiver
        // must still be called or the receiver stays registered.
        this.context = context.getApplicationContext();
        this.webViewHandler = handler;
        this.context.registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        receiverRegistered = true;
    }

    public boolean getLoadFailed() {
        return loadFailed;
    }

    public void setLoadFailed(boolean loadFailed) {
        this.loadFailed = loadFailed;
    }

    /**
     * A load starts: watch it for LOAD_TIMEOUT.
     */
    public void retryDegrade() {
        // Cancels a pending watch and queued messages first, so only one watch runs at a time.
        removeMessages();
        timeoutHandler.postDelayed(timeoutTask, LOAD_TIMEOUT);
    }

    public void removeMessages() {
        timeoutHandler.removeCallbacks(timeoutTask);
        // Also drops RELOAD and SHOW_ERROR_PAGE messages already sent but not yet handled.
        webViewHandler.removeMessages(CorpWebView.RELOAD);
        webViewHandler.removeMessages(CorpWebView.SHOW_ERROR_PAGE);
    }

    public void reset() {
        removeMessages();
        loadFailed = false;
        reloadCount = 0;
    }

    public void unregisterReceiver() {
        // The flag makes a second call do nothing; unregistering a receiver twice throws
        // IllegalArgumentException.
        if (receiverRegistered) {
            context.unregisterReceiver(networkReceiver);
            receiverRegistered = false;
        }
    }
}
