package com.selvetix.group.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.selvetix.group.corpdebug.ui.DebugActivity;
import com.selvetix.group.start.HostTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DeepLinkTest extends HostTest {

    @Test
    public void linkOpensItsRouteAndTheWebScreenShowsItsUrl() throws Exception {
        // The path after app/ names the route, here the debug screen; BACK closes it before the
        // next link.
        host.run("LINK corptravel://app/CorpDebug/DebugActivity");
        assertTrue(host.top() instanceof DebugActivity);
        host.run("BACK");
        // The url parameter takes HOME_URL like init_frame does and is loaded in the web screen.
        String report = host.run("LINK corptravel://app/Business/CorpWebViewActivity?url=HOME_URL/second.html");
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/second.html"));
        assertTrue(host.top() instanceof CorpWebViewActivity);
    }

    @Test
    public void linkWithoutDataAndWebScreenWithoutUrlClose() throws Exception {
        // A link without data, or a web screen without url, closes itself, leaving the start
        // WebViewActivity on top.
        host.run("LINK");
        assertTrue(host.top() instanceof WebViewActivity);
        host.run("LINK corptravel://app/Business/CorpWebViewActivity");
        assertTrue(host.top() instanceof WebViewActivity);
    }

    @Test
    public void backOnTheLinkScreenExitsTheApp() {
        // SplashActivity is built directly rather than through a link. host.report then describes
        // the state after its BACK ended the process.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String report = host.report("BACK on the link screen");
        assertTrue(report, report.contains("the app's process ended") && report.contains("(none: the app is closed)"));
    }
}
