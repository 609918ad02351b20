/*
 * Exercises Business page handlers through the host that HostTest supplies. Each test sends JSON
 * page calls or plain host commands (CONTACT, PERMISSION, TAP, PICK_CONTACT, DEVICE, AWAIT) with
 * host.run, then checks the text report for answers, dialogs, intents and page scripts. A call
 * answered from a background thread can leave its callback out of the first report, so awaited
 * adds the output of the host's AWAIT command. Order within a test matters, because contacts,
 * permissions and device settings given earlier stay in the host for later calls.
 */
package com.selvetix.group.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.start.HostTest;

import org.junit.Test;

import java.util.concurrent.atomic.AtomicInteger;

/** Business page calls through the start command's host. */
public class BusinessTest extends HostTest {

    /** An async page call (InterAction 2, callback "cb"). */
    private String call(String handler, String data) throws Exception {
        // The handler name is appended after "Business.", so callers pass only the method name;
        // data goes in raw, so it must already be JSON text such as "null", "3" or a quoted
        // string.
        return host.run("{\"Handler\":\"Business." + handler + "\",\"Data\":" + data + ",\"InterAction\":2,\"CallBack\":\"cb\"}");
    }

    /** The report, with the answer of work on a background thread if it has not come yet. */
    private String awaited(String report) throws Exception {
        // If the report already shows the page running a script, the answer came back during the
        // call; otherwise the AWAIT report is appended, so one assertion covers both cases.
        return report.contains("page runs") ? report : report + host.run("AWAIT 60000");
    }

    private static void assertAnswer(String report, String answer) {
        // Matches only the start of the callback script, so the answer text may end after the
        // status object or go on into the data.
        assertTrue(report, report.contains("page runs: javascript:window.Leoma.CallBack(\"cb\",{\"status\":" + answer));
    }

    @Test
    public void alipayIsNotInstalledSoTheDownloadIsOffered() throws Exception {
        // InterAction 1 gives the answer on the report's "answer:" line instead of in a callback
        // script.
        String report = host.run("{\"Handler\":\"Business.alipay_is_installed\",\"InterAction\":1}");
        assertTrue(report, report.contains("answer: {\"status\":{\"code\":0},\"data\":false}"));
        assertTrue(report, report.contains("dialog: [未安装支付宝，是否前往下载？]"));
        // Only the confirm tap on the dialog sends the view intent for the download page.
        report = host.run("TAP confirm_btn");
        assertTrue(report, report.contains("intent to another app: android.intent.action.VIEW https://d.alipay.com"));
    }

    @Test
    public void alipayDealAnswersByPayTasksCodeAndNeedsOrderAndSign() throws Exception {
        // Either orderDetail or sign alone is refused with code 99 before any payment starts.
        assertAnswer(call("alipay_deal", "{\"orderDetail\":\"a=1\"}"), "{\"code\":99},\"data\":false");
        assertAnswer(call("alipay_deal", "{\"sign\":\"s\"}"), "{\"code\":99},\"data\":false");
        // no Alipay app and no network: PayTask answers resultStatus={4000} (or {5000} this soon after boot): Fail
        assertAnswer(awaited(call("alipay_deal", "{\"orderDetail\":\"a=1\",\"sign\":\"s\"}")),
                "{\"code\":101},\"data\":false");
    }

    @Test
    public void systemContactsAsksThenThePickedContactOrCancel() throws Exception {
        // The contact is added first so the picker has something to return.
        host.run("CONTACT Li Lei, 138 0013 8000, lilei@example.com");
        String report = call("system_contacts", "null");
        // The call first asks for both the contacts and the phone-state permissions; the pick
        // intent appears only after PERMISSION grant.
        assertTrue(report, report.contains("REQUEST_PERMISSIONS_NAMES=[android.permission.READ_CONTACTS, android.permission.READ_PHONE_STATE]"));
        report = host.run("PERMISSION grant");
        assertTrue(report, report.contains("intent to another app: android.intent.action.PICK content://com.android.contacts/contacts"));
        // The picked number comes back with its spaces removed: "138 0013 8000" becomes
        // 13800138000.
        assertAnswer(host.run("PICK_CONTACT Li Lei"),
                "{\"code\":0},\"data\":{\"id\":\"1\",\"name\":\"Li Lei\",\"number\":\"13800138000\",\"email\":\"lilei@example.com\"");
        call("system_contacts", "null");
        // PICK_CONTACT with no name cancels the picker and answers code 100.
        assertAnswer(host.run("PICK_CONTACT"), "{\"code\":100}}");
    }

    @Test
    public void deviceContactsAsksThenAnswersAllContactsByLetter() throws Exception {
        call("device_contacts", "null");
        // With the permission granted but no contacts yet, the answer is code 101.
        assertAnswer(awaited(host.run("PERMISSION grant")), "{\"code\":101}");
        host.run("CONTACT Li Lei, 138 0013 8000, lilei@example.com");
        host.run("CONTACT Han Meimei, 139-0000-0001");
        host.run("CONTACT Lucy, 137 0000 0002");
        // Contacts are keyed by the first letter of their name. Within a letter, entries are
        // joined by ♂ and each entry's name, number and email by ♀, with a missing email left
        // empty. Spaces and dashes are removed from numbers, so "139-0000-0001" becomes
        // 13900000001.
        assertAnswer(awaited(call("device_contacts", "null")), "{\"code\":0},\"data\":{\"H\":\"Han Meimei♀13900000001♀\","
                + "\"L\":\"Li Lei♀13800138000♀lilei@example.com♂Lucy♀13700000002♀\"}");
    }

    @Test
    public void refusedContactsAnswerDenyAndAreNotAskedAgain() throws Exception {
        call("device_contacts", "null");
        // Once the permission is denied, both contacts handlers answer 102 at once, and no new
        // permission request is made.
        assertAnswer(host.run("PERMISSION deny"), "{\"code\":102}}");
        String report = call("system_contacts", "null");
        assertAnswer(report, "{\"code\":102}}");
        assertFalse(report, report.contains("REQUEST_PERMISSIONS"));
        assertAnswer(call("device_contacts", "null"), "{\"code\":102}}");
    }

    @Test
    public void openUrlOffersBrowsersAndAddsTheHomeScheme() throws Exception {
        String report = call("open_url", "\"www.example.com/help\"");
        assertTrue(report, report.contains("intent to another app: chooser of android.intent.action.VIEW http://www.example.com/help"));
        assertAnswer(report, "{\"code\":0}}");
        // An empty string and null both answer 99.
        assertAnswer(call("open_url", "\"\""), "{\"code\":99}}");
        assertAnswer(call("open_url", "null"), "{\"code\":99}}");
    }

    @Test
    public void orderCountIsTheBadgeOnlyOnAHuawei() throws Exception {
        String report = call("unhandle_order_count", "3");
        assertAnswer(report, "{\"code\":0}}");
        // By default the device is not a Huawei, so the count is answered but no badge is set.
        assertFalse(report, report.contains("badge"));
        host.run("DEVICE HUAWEI");
        report = call("unhandle_order_count", "5");
        assertTrue(report, report.contains("launcher badge: 5 on com.selvetix.htkjtrip/com.selvetix.group.ui.activity.LaunchActivity"));
        // A count that is not a number gets no page script at all, so no callback reaches the
        // page.
        assertFalse(call("unhandle_order_count", "\"five\"").contains("page runs"));
    }

    @Test
    public void appTerminateAsksThenClosesTheApp() throws Exception {
        assertTrue(call("app_terminate", "null").contains("dialog: [是否退出应用？] [取消] [确定]"));
        host.run("TAP cancel_btn");
        // After cancel the app still has a top activity; after confirm the process ends and top
        // becomes null.
        assertTrue(host.top() != null);
        call("app_terminate", "null");
        String report = host.run("TAP confirm_btn");
        assertTrue(report, report.contains("the app's process ended\nscreen: (none: the app is closed)"));
        assertNull(host.top());
    }

    @Test
    public void aStreamedAnswerLongerThanThePipeEndsItsThread() throws Exception {
        // Both permissions are allowed beforehand, so the call runs without a permission request.
        host.run("ALLOW READ_CONTACTS");
        host.run("ALLOW READ_PHONE_STATE");
        // Sixty contacts, "Person 10" to "Person 69", make an answer long enough to go past the
        // pipe.
        for (int i = 10; i < 70; i++) {
            host.run("CONTACT Person " + i + ", 138 0000 00" + i);
        }
        // InterAction 3 with no callback; the test checks only that no thread whose name starts
        // with "temp" is still alive after AWAIT 3000.
        host.run("{\"Handler\":\"Business.device_contacts\",\"InterAction\":3}");
        host.run("AWAIT 3000");
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            assertFalse(thread.getName(), thread.getName().startsWith("temp"));
        }
    }

    @Test
    public void backgroundTasksPostedTogetherAllRun() throws Exception {
        AtomicInteger ran = new AtomicInteger();
        for (int i = 0; i < 60; i++) {
            // Sixty tasks, each sleeping 20 ms, are posted together; the counter is atomic because
            // they run on background threads.
            CorpTaskDispatcher.runBackGround(() -> {
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                }
                ran.incrementAndGet();
            });
        }
        // Polls for up to 5000 ms by the wall clock and stops early once all 60 tasks have
        // counted.
        for (long until = System.currentTimeMillis() + 5000; ran.get() < 60 && System.currentTimeMillis() < until; ) {
            Thread.sleep(20);
        }
        assertEquals(60, ran.get());
    }
}
