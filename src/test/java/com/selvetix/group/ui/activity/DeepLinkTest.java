package com.selvetix.group.ui.activity;

import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.selvetix.group.corpdebug.ui.DebugActivity;
import com.selvetix.group.start.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
        host.start();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void linkOpensItsRouteAndTheWebScreenShowsItsUrl() throws Exception {
        host.run("LINK corptravel://app/CorpDebug/DebugActivity");
        assertTrue(host.top() instanceof DebugActivity);
        host.run("BACK");
        String report = host.run("LINK corptravel://app/Business/CorpWebViewActivity?url=HOME_URL/second.html");
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/second.html"));
        assertTrue(host.top() instanceof CorpWebViewActivity);
    }

    @Test
    public void linkWithoutDataAndWebScreenWithoutUrlClose() throws Exception {
        host.run("LINK");
        assertTrue(host.top() instanceof WebViewActivity);
        host.run("LINK corptravel://app/Business/CorpWebViewActivity");
        assertTrue(host.top() instanceof WebViewActivity);
    }

    @Test
    public void backOnTheLinkScreenExitsTheApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        String report = host.report("BACK on the link screen");
        assertTrue(report, report.contains("the app's process ended") && report.contains("(none: the app is closed)"));
    }
}
