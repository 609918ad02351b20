/*
 * Checks WebviewReloadOptimize's timeout handling on Robolectric's main looper: retryDegrade arms
 * a load timeout, idleFor moves the fake clock past it, and the messages the class posts to the
 * given handler are recorded by their what codes. Connectivity broadcasts reach it through the
 * application and are delivered when the looper idles.
 */
package com.selvetix.group.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selvetix.group.ui.widget.CorpWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebviewReloadOptimizeTest {

    /**
     * Message codes in arrival order, compared as a string with the CorpWebView constants.
     */
    private final List<Integer> messages = new ArrayList<>();

    private final Handler webViewHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            messages.add(msg.what);
        }
    };

    private final WebviewReloadOptimize reloadOpt = new WebviewReloadOptimize(RuntimeEnvironment.getApplication(), webViewHandler);

    /**
     * One page load that never finishes: the timer is armed and the clock moves by exactly
     * LOAD_TIMEOUT.
     */
    private void pageStartsAndTimesOut() {
        reloadOpt.retryDegrade();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WebviewReloadOptimize.LOAD_TIMEOUT));
    }

    @Test
    public void reloadsFirstThenShowsTheErrorPage() {
        reloadOpt.retryDegrade();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // reset after 1000 ms stops the pending timeout, so a full LOAD_TIMEOUT later nothing has
        // been posted.
        reloadOpt.reset();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WebviewReloadOptimize.LOAD_TIMEOUT));
        assertTrue(messages.isEmpty());

        // MAX_RELOAD + 1 timed-out loads; the expected list holds two reloads and then the error
        // page, and loadFailed is left set.
        for (int i = 0; i <= WebviewReloadOptimize.MAX_RELOAD; i++) {
            pageStartsAndTimesOut();
        }
        assertEquals("[" + CorpWebView.RELOAD + ", " + CorpWebView.RELOAD + ", " + CorpWebView.SHOW_ERROR_PAGE + "]", messages.toString());
        assertTrue(reloadOpt.getLoadFailed());
    }

    @Test
    public void networkBackAfterAFailedLoadReloads() {
        pageStartsAndTimesOut();
        messages.clear();
        // A broadcast saying there is no connectivity must post nothing; a plain connectivity
        // broadcast afterwards posts a single RELOAD and clears loadFailed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messages.isEmpty());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[" + CorpWebView.RELOAD + "]", messages.toString());
        assertFalse(reloadOpt.getLoadFailed());
    }
}
