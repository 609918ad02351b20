/*
 * Exercises CorpWebView's own events through host command lines whose reports are matched as text.
 * The events are load errors, alert and confirm dialogs, special link schemes, geolocation
 * prompts, posts and the file chooser. Each test starts the app and opens events.html first, so
 * every event acts on that page. The events field holds that page's full loaded URL for
 * comparisons.
 */
package com.selvetix.group.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonParser;
import com.selvetix.htkjtrip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** CorpWebView's own events, with the start command's host actions for them. */
@RunWith(RobolectricTestRunner.class)
public class WebViewEventsTest {

    private Host host;
    private String events;

    @Before
    public void start() throws Exception {
        host = new Host();
        host.start();
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"HOME_URL/events.html\"}},\"InterAction\":1}");
        // A HOME_URL page is reported as loaded under homeUrl() + "travel/", so this string
        // matches the "page loaded" lines.
        events = host.homeUrl() + "travel/events.html";
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aLoadErrorShowsTheErrorPageAndItsRetryLoadsThePageAgainWithoutTheMask() throws Exception {
        // After the load error the splash_no_network view must show. Its retry must load
        // events.html again with no mention of anything over the screen.
        host.run("LOAD_ERROR");
        assertTrue(host.run("SEE splash_no_network").contains("splash_no_network: shown"));
        String retried = host.run("TAP splash_retry");
        assertTrue(retried, retried.contains("page loaded: " + events));
        assertFalse("the retry takes the mask away: " + retried, retried.contains("over the screen"));
    }

    @Test
    public void alertAndConfirmButtonsAnswerThePage() throws Exception {
        // Each dialog is answered by a tap. confirm_btn closes an alert or makes a confirm return
        // true, and cancel_btn makes a confirm return false.
        assertTrue(host.run("ALERT Saved").contains("dialog: [Saved]"));
        assertTrue(host.run("TAP confirm_btn").contains("page's alert closes"));
        host.run("CONFIRM Sure?");
        assertTrue(host.run("TAP cancel_btn").contains("page's confirm returns false"));
        host.run("CONFIRM Sure?");
        assertTrue(host.run("TAP confirm_btn").contains("page's confirm returns true"));
    }

    @Test
    public void telAndPaymentLinksOpenTheirAppOrSayItIsMissing() throws Exception {
        assertTrue(host.run("TAP_LINK tel:10086").contains("intent to another app: android.intent.action.DIAL tel:10086"));
        // Without the com.tencent.mm package, the weixin link shows the wechat_not_installed
        // dialog and sends no intent. After INSTALL registers that package for the weixin scheme,
        // the same link goes out as a VIEW intent.
        String report = host.run("TAP_LINK weixin://wap/pay?prepayid=wx01");
        assertTrue(report, report.contains("dialog: [" + host.app.getString(R.string.wechat_not_installed) + "]"));
        assertFalse(report, report.contains("intent to another app"));
        host.run("TAP confirm_btn");
        host.run("INSTALL com.tencent.mm weixin");
        report = host.run("TAP_LINK weixin://wap/pay?prepayid=wx01");
        assertTrue(report, report.contains("intent to another app: android.intent.action.VIEW weixin://wap/pay?prepayid=wx01"));
    }

    @Test
    public void leomacmdLinksOpenAPageOrTheBrowserAndNeedAJsonQuery() throws Exception {
        // The JSON after the question mark is the command's data. navi loads its site like
        // init_frame, and open_url offers its URL through a VIEW chooser. A query that is not JSON
        // is left for the page to follow.
        String report = host.run("TAP_LINK leomacmd://navi?{\"frame\":{\"site\":\"HOME_URL/second.html\"}}");
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/second.html"));
        report = host.run("TAP_LINK leomacmd://open_url?{\"url\":\"HOME_URL/home.html\"}");
        assertTrue(report, report.contains("chooser of android.intent.action.VIEW " + host.homeUrl() + "travel/home.html\n"));
        assertTrue(host.run("TAP_LINK leomacmd://open_url?home.html").contains("the page follows the link itself"));
    }

    @Test
    public void aPageOfAnotherSiteGetsNoAnswerFromTheAppNorTheLocation() throws Exception {
        String other = host.homeUrl().replace("127.0.0.1", "localhost") + "travel/second.html";
        final List<Boolean> granted = new ArrayList<>();
        // The prompt is answered once on events.html and once on the other site. Only the first is
        // allowed, giving [true, false].
        shadowOf(host.currentWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt(events, (o, allow, keep) -> granted.add(allow));
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"" + other + "\"}},\"InterAction\":1}");
        shadowOf(host.currentWebView()).getWebChromeClient().onGeolocationPermissionsShowPrompt(other, (o, allow, keep) -> granted.add(allow));
        assertEquals("[true, false]", granted.toString());
        // On the other site the bridge answers null and a leomacmd link loads nothing.
        assertTrue(host.run("{\"Handler\":\"DeviceApp.app_info\",\"InterAction\":1}").contains("answer: null"));
        assertFalse(host.run("TAP_LINK leomacmd://navi?{\"frame\":{\"site\":\"HOME_URL/home.html\"}}").contains("page loaded"));
    }

    @Test
    public void backOnAnAlertOrConfirmAnswersThePageAndALinkWithHistoryInItsPathLoads() throws Exception {
        // BACK on an open alert closes it, and BACK on an open confirm makes it return false.
        host.run("ALERT Saved");
        assertTrue(host.run("BACK").contains("page's alert closes"));
        host.run("CONFIRM Sure?");
        assertTrue(host.run("BACK").contains("page's confirm returns false"));
        // A path containing "history" is still an ordinary link that the page follows itself.
        assertTrue(host.run("TAP_LINK HOME_URL/history.html").contains("the page follows the link itself"));
    }

    @Test
    public void aPageOpenedWithPostDataIsPostedWithItsValuesEncoded() throws Exception {
        host.run("SERVER");
        // initWebView with a JSON object posts its fields form-encoded: a space becomes +, &
        // becomes %26, = becomes %3D and a quote becomes %22. That gives q=a+b%26c%3D%22d%22&n=2,
        // which is 23 bytes.
        host.currentPage().initWebView(events, new JsonParser().parse("{\"q\":\"a b&c=\\\"d\\\"\",\"n\":2}").getAsJsonObject());
        // WAIT 10 gives the post time to reach the server before the second SERVER report is read.
        host.run("WAIT 10");
        String report = host.run("SERVER");
        assertTrue(report, report.contains("POST /corp/travel/events.html (23 bytes) q=a+b%26c%3D%22d%22&n=2\n"));
    }

    @Test
    public void theFileChoosersAnswerReachesThePage() throws Exception {
        // A file input opens a GET_CONTENT chooser. PICK hands the chosen URI to the page, and
        // CANCEL hands it null.
        assertTrue(host.run("FILE_INPUT image/*").contains("chooser of android.intent.action.GET_CONTENT"));
        assertTrue(host.run("PICK content://media/7").contains("page's file input gets: [content://media/7]"));
        host.run("FILE_INPUT image/*");
        assertTrue(host.run("CANCEL").contains("page's file input gets: null"));
    }
}
