/*
 * Drives the bridge's page calls as JSON command lines through the host that HostTest provides,
 * and checks the text report each line returns. Sync calls (InterAction 1) are read from the
 * report's "answer:" line. Async calls (InterAction 2) are read from the window.Leoma.CallBack
 * script run for callback "cb", which answers() matches by status code. Tests that need a page
 * other than the start page open second.html with init_frame first, so the calls that follow act
 * on it.
 */
package com.selvetix.group.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selvetix.group.leoma.LeomaInterface;

import org.junit.Test;

/** The bridge (LeomaCore) and AppNavigator's page calls, through the start command's host. */
public class NavigatorTest extends HostTest {

    /** An async page call (data is JSON or null): its answer comes through window.Leoma.CallBack("cb", ...). */
    private String call(String handler, String data) throws Exception {
        // With data null the Data key is left out entirely rather than sent as JSON null, which
        // inputChecksAnswerTheirCodes relies on for its missing-data cases. For example,
        // call("AppNavigator.frame_title", "\"My trips\"") sends
        // {"Handler":"AppNavigator.frame_title","Data":"My
        // trips","InterAction":2,"CallBack":"cb"}.
        return host.run("{\"Handler\":\"" + handler + "\"" + (data == null ? "" : ",\"Data\":" + data)
                + ",\"InterAction\":2,\"CallBack\":\"cb\"}");
    }

    /**
     * Only the start of the callback's argument is matched, so any data after the status object is
     * ignored. The report is the assert message, so a failure shows what the host printed.
     */
    private static void answers(int code, String report) {
        assertTrue(report, report.contains("window.Leoma.CallBack(\"cb\",{\"status\":{\"code\":" + code + "}"));
    }

    /**
     * Runs synchronously with no callback and opens second.html with a top bar titled Second; the
     * calls that follow act on that page.
     */
    private void openSecondPage() throws Exception {
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"HOME_URL/second.html\"},"
                + "\"bar\":{\"title\":\"Second\",\"style\":1}},\"InterAction\":1}");
    }

    @Test
    public void invokeAnswersSyncAndAsyncRefusesAnOpenGuardedCallAndGivesTheScreen() throws Exception {
        String report = host.run("{\"Handler\":\"DeviceApp.app_info\",\"InterAction\":1}");
        assertTrue(report, report.contains("answer: {\"status\":{\"code\":0},\"data\":{"));
        assertTrue(call("DeviceApp.app_info", null).contains("CallBack(\"cb\",{\"status\":{\"code\":0},\"data\":{"));
        // The first choose_file opens the system picker. A second one while the picker is open
        // sends no intent. Only after CANCEL, which is answered with code 100, does the same call
        // open the picker again.
        String chooseFile = "{\"Handler\":\"NativeComponent.choose_file\",\"Data\":\"pdf\",\"InterAction\":2,\"CallBack\":\"cb\"}";
        assertTrue(host.run(chooseFile).contains("intent to another app: android.intent.action.GET_CONTENT"));
        assertFalse(host.run(chooseFile).contains("intent to another app"));
        answers(100, host.run("CANCEL"));
        assertTrue(host.run(chooseFile).contains("intent to another app: android.intent.action.GET_CONTENT"));
        assertTrue(host.run("CALL UserAgent").contains("CorpTravel/3.5.14"));
        assertTrue(host.run("CALL Height").contains("returns: 470"));
        assertTrue(host.run("CALL Width").contains("returns: 320"));
    }

    @Test
    public void anAnswerFinishedOnTheBridgeThreadRunsOnTheUiThread() throws Exception {
        final LeomaInterface core = (LeomaInterface) shadowOf(host.currentWebView()).getJavascriptInterface("LeomaCore");
        int before = RecordingWebView.scripts.size();
        // The bridge thread only posts the callback. After join the script count is unchanged, and
        // only settle() evaluates the one callback script on the UI thread.
        Thread bridge = new Thread(() -> core.Invoke("{\"Handler\":\"DeviceApp.app_info\",\"InterAction\":2,\"CallBack\":\"cb\"}"));
        bridge.start();
        bridge.join();
        assertEquals("nothing runs in the page off the UI thread", before, RecordingWebView.scripts.size());
        host.settle();
        assertEquals(before + 1, RecordingWebView.scripts.size());
    }

    @Test
    public void pageCallsActOnTheCurrentPage() throws Exception {
        // Captured before openSecondPage, so it names the page underneath, which base_handler and
        // register_key_event then address by URL.
        String home = host.currentWebView().getUrl();
        openSecondPage();
        answers(0, call("AppNavigator.frame_title", "\"My trips\""));
        assertTrue(host.run("SEE topBar").contains("topBar: shown [返回] [My trips]"));
        call("AppNavigator.display_naviBar", "{\"isDisplay\":false}");
        assertTrue(host.run("SEE topBar").contains("topBar: hidden"));
        // executeWebView picks the page by its URL, so refresh() runs in the home page even though
        // second.html is on top.
        String report = call("AppNavigator.base_handler", "{\"executeWebView\":\"" + home + "\",\"jsToCall\":\"refresh\"}");
        assertTrue(report, report.contains("page runs: javascript:refresh() (in " + home + ")"));
        // A failed-load report for second.html loads that page again, which shows as a fresh "page
        // loaded" line.
        report = call("AppNavigator.notify_load_webview_result", "{\"url\":\"HOME_URL/second.html\",\"success\":false}");
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/second.html"));
        // Once leave is registered as the back method, BACK runs leave() in the page instead of
        // going back.
        call("AppNavigator.register_key_event", "{\"back\":\"leave\",\"home\":\"" + home + "\"}");
        assertTrue(host.run("BACK").contains("page runs: javascript:leave()"));
    }

    @Test
    public void inputChecksAnswerTheirCodes() throws Exception {
        // Empty or missing data answers 99, an empty executeWebView answers 100, and a URL that
        // matches no open page answers 103.
        answers(99, call("AppNavigator.frame_title", "\"\""));
        answers(99, call("AppNavigator.frame_title", null));
        answers(99, call("AppNavigator.display_naviBar", null));
        answers(99, call("AppNavigator.notify_load_webview_result", "{\"success\":false}"));
        answers(99, call("AppNavigator.base_handler", null));
        answers(100, call("AppNavigator.base_handler", "{\"executeWebView\":\"\",\"jsToCall\":\"refresh\"}"));
        answers(103, call("AppNavigator.base_handler", "{\"executeWebView\":\"HOME_URL/nowhere.html\",\"jsToCall\":\"refresh\"}"));
    }

    @Test
    public void backWithoutABackMethodRunsAppBackAndAPageWithoutItGoesBack() throws Exception {
        openSecondPage();
        // With an empty back name, BACK still calls window.AppBack. The page has no such function,
        // so the script error is logged and the app goes back to the home page anyway.
        call("AppNavigator.register_key_event", "{\"back\":\"\"}");
        String report = host.run("BACK");
        assertTrue(report, report.contains("page console: Uncaught TypeError: window.AppBack is not a function"));
        assertTrue(host.currentWebView().getUrl().endsWith("/home.html#/home"));
    }

    @Test
    public void aNativeSiteWithoutAHandlerLeavesThePageAsItIs() throws Exception {
        String home = host.currentWebView().getUrl();
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"native://nowhere\"}},\"InterAction\":1}");
        assertEquals(home, host.currentWebView().getUrl());
    }
}
