/*
 * Drives the debug URL-switch screen through a Host that accepts text commands (TAP, TYPE,
 * LONGPRESS, RESTART, CLIPBOARD) and answers with a text report. The test also reads the switch
 * preference file directly. Before each test, openSwitchScreen starts the app and opens the screen
 * from the debug view; stop shuts the host down afterwards.
 */
package com.selvetix.group.corpdebug.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.ctrip.ct.corpdebug.R;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.start.Host;
import com.selvetix.group.ui.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwitchURLFragmentTest {

    private Host host;
    private SharedPreferences prefs;

    @Before
    public void openSwitchScreen() throws Exception {
        host = new Host();
        // The preference file is opened before start so that each test can check what the screen
        // saved.
        prefs = host.app.getSharedPreferences(Config.SWITCH_URLS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
        host.start();
        host.run("TAP corp_debug_view");
        host.run("TAP btn_switch_url");
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void lockedUrlIsTheServerOfTheNextStartsPagesAndCalls() throws Exception {
        host.run("TYPE edit_tx SERVER_URL/test");
        assertTrue(host.run("TAP go_bt").contains("screen: WebViewActivity"));
        // With the lock left as it is, the typed address is saved as the current URL with a
        // trailing slash added.
        assertEquals(host.server.url("/test/"), prefs.getString(Config.CURRENT_URL_KEY, null));
        String report = host.run("RESTART");
        // After a restart, both the launch page and the app-version POST use the "/test/" path
        // that was typed.
        assertTrue(report, report.contains("page loaded: " + host.server.url("/test/travel/home.html#/home")));
        assertTrue(host.server.received.toString().contains("POST /test/corpApi/basic/basicData/appVersion"));
    }

    @Test
    public void unlockedUrlReachesTheCallsAtOnceButNotTheNextStartsPages() throws Exception {
        // One tap turns the lock preference to false and changes the label to the unlock text.
        host.run("TAP lock_switch");
        assertFalse(prefs.getBoolean(Config.KEY_LOCKURL, true));
        assertEquals(host.app.getString(R.string.unlock_url), ((TextView) host.findView("lock_tv")).getText().toString());
        host.run("TYPE edit_tx SERVER_URL/test");
        host.run("TAP go_bt");
        String report = host.run("RESTART");
        // When unlocked, the next start loads its page from the home URL again, and the download
        // is still reported from the server.
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/home.html#/home"));
        assertTrue(report, report.contains("download: " + host.server.url("/download/CorpTravel.apk")));
    }

    @Test
    public void invalidOrEmptyTextIsRefused() throws Exception {
        // Empty text produces no toast. Text without a scheme produces the invalid-URL toast,
        // keeps the debug screen open and leaves the current URL at the home URL.
        assertFalse(host.run("TAP go_bt").contains("toast"));
        host.run("TYPE edit_tx corp-travel.example");
        assertTrue(host.run("TAP go_bt").contains("toast: " + host.app.getString(R.string.url_invalid)));
        assertTrue(host.top() instanceof DebugActivity);
        assertEquals(host.homeUrl(), prefs.getString(Config.CURRENT_URL_KEY, null));
    }

    @Test
    public void rowsAreCopiedDeletedAndPicked() throws Exception {
        String row = "https://prod.corp-app.example/";
        // A long press on a row opens a popup with two items, whose views are tv_copy and
        // tv_delete.
        assertTrue(host.run("LONGPRESS listview " + row).contains("popup: [复制] [删除]"));
        host.run("TAP tv_copy");
        assertTrue(host.run("CLIPBOARD").contains("clipboard: " + row));
        host.run("LONGPRESS listview " + row);
        host.run("TAP tv_delete");
        // After the delete, the row has no view on screen and is also gone from the saved URL set.
        assertTrue(host.run("LONGPRESS listview " + row).contains("no view"));
        assertFalse(prefs.getStringSet(Config.SWITCH_URLS_KEY, null).contains(row));
        // Tapping the home-URL row opens the web screen.
        host.run("TAP listview " + host.homeUrl());
        assertTrue(host.top() instanceof WebViewActivity);
    }
}
