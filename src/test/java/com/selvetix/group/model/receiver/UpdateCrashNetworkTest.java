/*
 * Runs the whole app in a fresh Host per test, stopped after each, and checks it against the
 * host's web server: the version check and APK download, the crash log, log uploads for a failing
 * page call and a missing page, and network change events. The server's received list is the
 * record of requests, and where the app posts after run has returned the tests poll it for up to 5
 * seconds.
 */
package com.selvetix.group.model.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.logger.LogInfo;
import com.selvetix.group.corpfoundation.utils.IOUtils;
import com.selvetix.group.model.event.NotifyNetWorkChangeEvent;
import com.selvetix.group.start.Host;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebServer;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpdateCrashNetworkTest {

    private Host host;

    @Before
    public void createHost() throws Exception {
        host = new Host();
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        // Points the stored current URL at the server's /test/ path before start; the report must
        // then name the APK download, and DOWNLOAD_DONE hands the saved file to the installer
        // through the file provider's content URI.
        host.app.getSharedPreferences(Config.SWITCH_URLS_SHARED_PREF_NAME, Context.MODE_PRIVATE).edit()
                .putString(Config.CURRENT_URL_KEY, host.server.url("/test/")).commit();
        String report = host.start();
        assertTrue(report, report.contains("download: " + host.server.url("/download/CorpTravel.apk")));
        report = host.run("DOWNLOAD_DONE");
        assertTrue(report, report.contains("intent to another app: android.intent.action.VIEW "
                + "content://com.selvetix.htkjtrip.fileprovider/download/CorpCtrip300600.apk"));
    }

    @Test
    public void olderVersionStartsNothing() throws Exception {
        // With the default URL the version request is still posted, but no download starts, so
        // DOWNLOAD_DONE finds none to finish.
        assertFalse(host.start().contains("download:"));
        assertTrue(host.server.received.toString().contains("POST /corp/corpApi/basic/basicData/appVersion"));
        assertTrue(host.run("DOWNLOAD_DONE").contains("no download to finish"));
    }

    @Test
    public void crashInABackgroundThreadLeavesItsLogAndEndsTheProcess() throws Exception {
        host.start();
        // The report must show both the ended process and that no screen is left; exactly one file
        // is written under files/CrashLog, and it reads back as a LogInfo carrying the crash
        // message.
        String report = host.run("CRASH the crash");
        assertTrue(report, report.contains("the app's process ended") && report.contains("(none: the app is closed)"));
        File[] logs = new File(host.app.getFilesDir(), "CrashLog").listFiles();
        assertEquals(1, logs.length);
        assertTrue(((LogInfo) IOUtils.readObjectFromSD(logs[0])).getValue().contains("the crash"));
    }

    @Test
    public void failedPageCallUploadsItsLogOverHttp() throws Exception {
        host.start();
        // frame_title with empty data is the failing call; the loop waits up to 100 × 50 ms for
        // the log post to reach the server.
        host.run("{\"Handler\":\"AppNavigator.frame_title\",\"Data\":\"\",\"InterAction\":1}");
        for (int i = 0; i < 100 && !host.server.received.toString().contains("basicData/appPrintLog"); i++) {
            Thread.sleep(50);
        }
        assertTrue(host.server.received.toString().contains("POST /corp/travel/basicData/appPrintLog"));
    }

    @Test
    public void missingPageIsPostedToTheLogWithItsStatus() throws Exception {
        host.start();
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"HOME_URL/missing-page.html\"},\"navi\":0},\"InterAction\":1}");
        // The entry the app logs names the resolved server URL of the missing page.
        String entry = "[NETWORKERROR " + host.server.url("/corp/travel/missing-page.html") + "]";
        WebServer.Received log = null;
        // Polls until a matching appPrintLog request has been found with a status; the received
        // list is copied on each pass so requests added meanwhile don't disturb the iteration.
        for (int i = 0; i < 100 && (log == null || log.status == 0); i++) {
            Thread.sleep(50);
            for (WebServer.Received request : new ArrayList<>(host.server.received)) {
                if (request.path.endsWith("basicData/appPrintLog") && URLDecoder.decode(request.bodyText(), "UTF-8").contains(entry)) {
                    log = request;
                }
            }
        }
        // The decoded body carries the page's 404 status on its own line, and the server answered
        // the log post with 200.
        assertTrue(URLDecoder.decode(log.bodyText(), "UTF-8").contains("\n404\n"));
        assertEquals(200, log.status);
    }

    public static class NetworkChanges {
        int count;

        @Subscribe
        public void on(NotifyNetWorkChangeEvent event) {
            count++;
        }
    }

    @Test
    public void networkChangesReachTheApp() throws Exception {
        host.start();
        NetworkChanges changes = new NetworkChanges();
        // Registered only around the two NETWORK actions and unregistered before the check; off
        // and on give one event each, 2 in all.
        EventBus.getDefault().register(changes);
        host.run("NETWORK off");
        host.run("NETWORK on");
        EventBus.getDefault().unregister(changes);
        assertEquals(2, changes.count);
    }
}
