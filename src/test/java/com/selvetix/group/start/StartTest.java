/*
 * Checks startup and init_frame navigation through the host by reading the current page's URL
 * after each command. A new host is made before each test and stopped after it, and each test
 * calls start() itself.
 */
package com.selvetix.group.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvetix.group.ui.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private Host host;

    @Before
    public void start() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    /**
     * String.valueOf turns a null URL into "null", so the endsWith checks fail instead of
     * throwing.
     */
    private String page() {
        return String.valueOf(host.currentWebView().getUrl());
    }

    /**
     * extra is placed inside Data right after the frame object, so it must be empty or begin with
     * a comma, as ",\"navi\":0" does.
     */
    private String open(String page, String extra) throws Exception {
        return host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"HOME_URL/" + page + "\"}"
                + extra + "},\"InterAction\":1}");
    }

    @Test
    public void startShowsTheLockedServersHomePageWithTheLeomaScript() throws Exception {
        String report = host.start();
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/home.html#/home (Leoma script injected)"));
        assertTrue(host.top() instanceof WebViewActivity);
        assertTrue(host.run("{\"Handler\":\"DeviceApp.app_info\",\"InterAction\":1}").contains("\"app_version\":\"3.5.14\""));
    }

    @Test
    public void pageStackPushModalTabAndBackward() throws Exception {
        host.start();
        String home = page();
        // navi 0 pushes second.html and navi 1 opens the modal page. A backward call with index 0
        // returns to the first page. After navi 2, a plain backward call leaves no screen, so
        // top() is null.
        open("second.html", ",\"navi\":0");
        assertTrue(page().endsWith("/second.html"));
        open("home.html?modal", ",\"navi\":1");
        assertTrue(page().endsWith("?modal"));
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"backward\":true,\"index\":0},\"InterAction\":1}");
        assertEquals(home, page());
        open("second.html?tab", ",\"navi\":2");
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"backward\":true},\"InterAction\":1}");
        assertNull("the tab replaced every page, so going back closes the screen", host.top());
    }

    @Test
    public void repeatedSiteIsRefusedAndNativeSitesDispatchTheirScene() throws Exception {
        host.start();
        open("second.html", "");
        // Opening the URL that is already showing produces no load.
        String report = open("second.html", "");
        assertTrue(report, !report.contains("page loaded"));
        report = host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"native://login\"}},\"InterAction\":1}");
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/home.html#/home"));
        assertTrue(page().endsWith("home.html#/home"));
    }
}
