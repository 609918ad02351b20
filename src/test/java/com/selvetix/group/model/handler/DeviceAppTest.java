/*
 * Drives DeviceApp and NativeStorage page calls through HostTest's host. Besides the report, it
 * checks effects elsewhere: shared preferences, cache folders, Config fields, the clipboard, log
 * output and the requests the host's web server received. call sends async calls answered through
 * CallBack "cb", and sync sends InterAction 1 calls answered in the report. received flattens the
 * server's log to one line per request, so tests can match method, path and body with contains or
 * endsWith.
 */
package com.selvetix.group.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.start.HostTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

import standin.WebServer;

/** DeviceApp page calls and NativeStorage, run through the start command's host. */
public class DeviceAppTest extends HostTest {

    /** An async page call (data is JSON or null): its answer comes through window.Leoma.CallBack("cb", ...). */
    private String call(String handler, String data) throws Exception {
        // When data is null the Data key is left out, which is how tests call handlers with no
        // argument.
        return host.run("{\"Handler\":\"" + handler + "\"" + (data == null ? "" : ",\"Data\":" + data)
                + ",\"InterAction\":2,\"CallBack\":\"cb\"}");
    }

    private String sync(String handler, String data) throws Exception {
        // Data is always written here, so callers pass the JSON text "null" rather than a Java
        // null.
        return host.run("{\"Handler\":\"" + handler + "\",\"Data\":" + data + ",\"InterAction\":1}");
    }

    private SharedPreferences prefs(String name) {
        // Reads through the host's application context, the same preferences the handlers write.
        return host.app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private String received() {
        StringBuilder text = new StringBuilder();
        for (WebServer.Received request : host.server.received) {
            // Each line is method, path and body text separated by spaces and ended by a newline;
            // an empty body leaves a trailing space, as in "POST /corp/travel/resource/custom.json
            // \n".
            text.append(request.method).append(' ').append(request.path).append(' ').append(request.bodyText()).append('\n');
        }
        return text.toString();
    }

    @Test
    public void cacheSizeCountsTheCacheFoldersAndClearCacheEmptiesThemAndThePreferences() throws Exception {
        // WEBCACHE 512 plus two 256 KB files gives the 1024.0 kb checked below.
        host.run("WEBCACHE 512");
        new File(CorpConfig.CACHE_FOLDER).mkdirs();
        Files.write(new File(CorpConfig.CACHE_FOLDER, "a.jpg").toPath(), new byte[256 * 1024]);
        new File(CorpConfig.WEBRESOURCE_FILE_PATH).mkdirs();
        Files.write(new File(CorpConfig.WEBRESOURCE_FILE_PATH, "site.zip").toPath(), new byte[256 * 1024]);
        prefs("custom_resource").edit().putString("loading", "x").commit();
        prefs("complete_corp_sites").edit().putString("site", "1").commit();
        assertTrue(sync("DeviceApp.app_cache_size", "\"kb\"").contains("\"data\":1024.0"));

        // Clearing removes both folders and both preference files, so the size drops to 0.0.
        assertTrue(call("DeviceApp.app_clear_cache", null).contains("CallBack(\"cb\",{\"status\":{\"code\":0}})"));
        assertTrue(sync("DeviceApp.app_cache_size", "\"kb\"").contains("\"data\":0.0"));
        assertFalse(new File(CorpConfig.CACHE_FOLDER).exists() || new File(CorpConfig.WEBRESOURCE_FILE_PATH).exists());
        assertTrue(prefs("custom_resource").getAll().isEmpty() && prefs("complete_corp_sites").getAll().isEmpty());
    }

    @Test
    public void cacheSizeUnits() throws Exception {
        // WEBCACHE 1536 is read as kb: 1536 × 1024 = 1572864 bytes and 1536 / 1024 = 1.5 MB.
        host.run("WEBCACHE 1536");
        // Unit text is matched regardless of case and surrounding spaces (" MB "); gb rounds to
        // 0.0 at this size, and tb answers the kb figure 1536.0.
        String[][] answers = {{"\"b\"", "1572864.0"}, {"\" MB \"", "1.5"}, {"\"gb\"", "0.0"}, {"\"tb\"", "1536.0"}};
        for (String[] unit : answers) {
            // The closing brace makes sure the number is the whole data value, not just its start.
            assertTrue(unit[0], sync("DeviceApp.app_cache_size", unit[0]).contains("\"data\":" + unit[1] + "}"));
        }
        // A null unit gives no answer value, and the host goes on running.
        assertTrue("no unit: no answer, the app runs on", sync("DeviceApp.app_cache_size", "null").contains("answer: null"));
    }

    @Test
    public void appDeviceAndPushInfo() throws Exception {
        assertTrue(sync("DeviceApp.app_info", "null").contains("\"app_version\":\"3.5.14\",\"platform\":\"android\""));
        assertTrue(sync("DeviceApp.device_info", "null").contains("{\"width\":" + Config.ScreenWidth + ",\"height\":"
                + Config.ScreenHeight + ",\"deviceId\":\"" + DeviceUtils.getUUID() + "\"}"));
        // Makes sure the width compared above is a real screen size, not an unset zero.
        assertTrue(Config.ScreenWidth > 0);
        assertTrue(sync("DeviceApp.push_token", "null").contains("{\"token\":\"" + CorpConfig.PUSH_TOKEN
                + "\",\"identifier\":\"com.selvetix.htkjtrip\""));
    }

    @Test
    public void bindDeviceAndSwitchLanguageBindWithTheStoredTokenAndLanguage() throws Exception {
        // The stored token u-1 differs from the argument u-2, so the request shows which token
        // bind_device sends: the argument, with language EN before any switch.
        NativeStorage.setValueToStorage("token", "u-1");
        call("DeviceApp.bind_device", "\"u-2\"");
        assertTrue(received(), received().contains("POST /corp/travel/Account/BindDevice push_token="
                + CorpConfig.GLOBAL_DEVICE_NO + "&identifier=com.selvetix.htkjtrip&platform=android&token=u-2&language=EN\n"));

        // Switching to chs sets CURRENT_LANGUAGE, reloads the home page and binds again with the
        // stored token u-1 and CHS.
        String report = call("DeviceApp.switch_language_context", "\"chs\"");
        assertEquals("chs", Config.CURRENT_LANGUAGE);
        assertTrue("the pages are loaded again", report.contains("page loaded: " + host.homeUrl() + "travel/home.html"));
        assertTrue(received(), received().contains("&token=u-1&language=CHS\n"));

        // A missing token answers 99; an empty or missing language answers 103 and leaves the
        // language at chs.
        assertTrue(call("DeviceApp.bind_device", null).contains("{\"code\":99}"));
        assertTrue(call("DeviceApp.switch_language_context", "\"\"").contains("{\"code\":103}"));
        assertTrue(call("DeviceApp.switch_language_context", null).contains("{\"code\":103}"));
        assertEquals("chs", Config.CURRENT_LANGUAGE);
    }

    @Test
    public void consoleLogAndClipboard() throws Exception {
        call("DeviceApp.console_log", "\"order paid\"");
        // The page's message is logged under the handler's own name as its tag.
        assertEquals("order paid", ShadowLog.getLogsForTag("DeviceApp.console_log").get(0).msg);
        sync("DeviceApp.copy_to_paste_board", "\"CT-1\"");
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("CT-1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void resUpdateKeepsTheServersResources() throws Exception {
        // res_update posts with an empty body to the api path under /corp/travel, then stores the
        // response's values in custom_resource and the version in corp_pref's PREF_RES_VER.
        call("DeviceApp.res_update", "{\"api\":\"resource/custom.json\",\"ver\":\"2\"}");
        assertTrue(received(), received().endsWith("POST /corp/travel/resource/custom.json \n"));
        assertEquals("/corp/travel/resource/back.png", prefs("custom_resource").getString("back", null));
        assertEquals("4294967295", prefs("custom_resource").getString("background", null));
        assertEquals("2", prefs("corp_pref").getString("PREF_RES_VER", null));
    }

    @Test
    public void resUpdateSameVersionForcedDeleteAndAnswerWithoutResponse() throws Exception {
        call("DeviceApp.res_update", "{\"api\":\"resource/custom.json\",\"ver\":\"2\"}");
        int requests = host.server.received.size();
        call("DeviceApp.res_update", "{\"api\":\"resource/custom.json\",\"ver\":\"2\"}");
        // A second call with the same version sends no request.
        assertEquals("same version: not fetched", requests, host.server.received.size());

        // force fetches even at the same version; reset.json leaves custom_resource empty.
        call("DeviceApp.res_update", "{\"api\":\"resource/reset.json\",\"ver\":\"2\",\"force\":true}");
        assertEquals(requests + 1, host.server.received.size());
        assertTrue(prefs("custom_resource").getAll().isEmpty());

        call("DeviceApp.res_update", "{\"api\":\"resource/custom.json\",\"ver\":\"3\"}");
        // none.json is fetched at version 4, but its answer changes nothing: back and version 3
        // from custom.json remain.
        call("DeviceApp.res_update", "{\"api\":\"resource/none.json\",\"ver\":\"4\"}");
        assertTrue(received(), received().endsWith("resource/none.json \n"));
        assertEquals("/corp/travel/resource/back.png", prefs("custom_resource").getString("back", null));
        assertEquals("3", prefs("corp_pref").getString("PREF_RES_VER", null));
        // A call with no data answers 99.
        assertTrue(call("DeviceApp.res_update", null).contains("{\"code\":99}"));
    }

    @Test
    public void nativeStorageKeepsThePushTokenUntilTheCacheIsCleared() throws Exception {
        // The push token is already in NativeStorage's preferences at start, and clearing the
        // cache removes it from both the file and NativeStorage.
        assertEquals(CorpConfig.PUSH_TOKEN, prefs("NativeStorage").getString("push_token", null));
        call("DeviceApp.app_clear_cache", null);
        assertTrue(prefs("NativeStorage").getAll().isEmpty());
        assertNull(NativeStorage.getValueFromStorage("push_token"));
    }

    @Test
    public void traditionalChineseGivesTheTraditionalLocale() throws Exception {
        call("DeviceApp.switch_language_context", "\"cht\"");
        // The language applies once the activity restarts; cht gives Locale.TRADITIONAL_CHINESE as
        // its first locale.
        host.run("RESTART");
        assertEquals(Locale.TRADITIONAL_CHINESE, host.top().getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void aPageCookieThatHttpCannotParseIsLeftOut() throws Exception {
        // A cookie value with non-ASCII text must not stop the bind request from being sent.
        CookieManager.getInstance().setCookie(host.homeUrl(), "city=上海");
        call("DeviceApp.bind_device", "\"u-2\"");
        assertTrue(received(), received().contains("POST /corp/travel/Account/BindDevice "));
    }
}
