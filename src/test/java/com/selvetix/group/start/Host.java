/*
 * Drives the app under Robolectric from a script, one line at a time. The constructor registers
 * the WebServer's endpoints and sets the shadowed device state. start() and run() apply each line,
 * through LeomaCore.Invoke or action(), and then call report(). report() calls settle(), which
 * keeps taking the app's queued work until eight rounds in a row find none: looper messages,
 * started activities, recorded page loads, push service starts, finished activities and recorded
 * scripts. Every step appends its messages to the shared buffer out, and report() empties it. The
 * seen-counters make each toast, script, notification and download appear in only one report.
 */
package com.selvetix.group.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ClipData;
import android.content.Intent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapFragment;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.Polyline;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.LeomaInterface;
import com.selvetix.group.maplocation.ShadowAMapLocationClient;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;
import com.selvetix.group.ui.activity.LaunchActivity;
import com.selvetix.group.ui.activity.SplashActivity;
import com.selvetix.group.ui.fragment.MapComponent;
import com.selvetix.group.ui.fragment.WebViewComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import ctrip.android.pushsdk.PushService;
import standin.AppVersion;
import standin.DeviceBindings;
import standin.PushServerStandIn;
import standin.Uploads;
import standin.CoordinateConvert;
import standin.WebServer;

/**
 * The Android host of the start command: it starts the stand-in web server, points the app at it the way
 * the debug screen does, starts the launcher activity and then plays the device: it builds each activity
 * the app starts, hands each page load to the page's WebViewClient as a WebView engine would, and runs
 * the main looper. Script lines are page calls (JSON passed to LeomaCore.Invoke) or host actions.
 */
public class Host {

    /**
     * Serves the files under stubs/server/www plus the endpoints the constructor registers. Every
     * request it gets is appended to server.received, which the SERVER action prints. stop() stops
     * it.
     */
    public final WebServer server;
    public final Application app;
    /**
     * The host's back stack, in start order. top() scans it from the end for the newest activity
     * that is neither finishing nor destroyed. open() appends to it, closeFinished() removes
     * destroyed entries, and startActivity() moves an entry to the end for
     * FLAG_ACTIVITY_REORDER_TO_FRONT.
     */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Collects what actions and app callbacks produce between two reports; report() copies it
     * under the step's header and then clears it. Callbacks that run during settle() also write
     * here: the JsResult receiver, the file chooser callback and the HuaweiLauncher provider.
     * Their lines therefore land in the report of the step that triggered them.
     */
    private final StringBuilder out = new StringBuilder();
    /**
     * Number of shown toasts already reported. For example, after three toasts it is 3, and the
     * next report prints only toasts from index 3 on.
     */
    private int toastsSeen;
    /**
     * Index into RecordingWebView.scripts of the first script report() has not printed yet. AWAIT
     * keeps settling while this still equals the list's size.
     */
    private int scriptsSeen;
    /**
     * Index into server.received of the first request the SERVER action has not printed yet, so
     * each request is printed once.
     */
    private int serverSeen;
    /**
     * The last "title / text" reported for each notification id. A notification is reported again
     * only when the text under its id changes.
     */
    private final Map<Integer, String> notificationsSeen = new HashMap<>();
    /**
     * Ids from the DownloadManager that report() has already printed.
     */
    private final Set<Long> downloadsSeen = new HashSet<>();
    /** The stand-in push server, when the Application is a {@link PushHostApplication}; else null. */
    public final PushServerStandIn pushServer;
    /**
     * Built and created on the first PushService start and reused for later starts, as the system
     * keeps one service instance. stop() destroys it.
     */
    private ServiceController<PushService> pushService;
    /**
     * The acid taken from the latest svc 1 frame the push server received. PUSH adds it to
     * messages that name no acid. It stays null until such a frame arrives.
     */
    private String pushAcid;
    /**
     * The last document text loadPage() fetched for each WebView. runScripts() searches it for
     * AppBack.
     */
    private final Map<WebView, String> documents = new HashMap<>();
    /**
     * Index of the next recorded script runScripts() has to check. It is kept apart from
     * scriptsSeen because scripts are checked during settle() but printed only by report().
     */
    private int scriptsRun;
    /**
     * The alert or confirm currently open in the page. The receiver clears it once the app
     * confirms it, and runScripts() clears it once the app cancels it. jsKind holds "alert" or
     * "confirm" for the messages.
     */
    private android.webkit.JsResult jsResult;
    private String jsKind;

    public Host() throws Exception {
        server = new WebServer(new File("stubs/server/www"));
        app = RuntimeEnvironment.getApplication();
        // Leoma keeps its singleton in a static field, which would outlive the previous Host in
        // the same JVM. It is set back to null so the app builds a new one.
        Field instance = Leoma.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // These static lists would still hold the pages, loads and scripts of an earlier Host.
        // Left full, settle() would replay old loads and report() would print old scripts.
        RecordingWebView.scriptPages.clear();
        RecordingWebView.loads.clear();
        RecordingWebView.scripts.clear();
        // Answers the app's version check from the same www folder the server serves.
        server.endpoint("basicData/appVersion", new AppVersion(server, new File("stubs/server/www")));
        // as on a device, the public folders (Download, ...) are in the external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(android.os.Environment.getExternalStorageDirectory().toPath());
        // Device binding requests go to DeviceBindings; Uploads then registers its own endpoints
        // on the same server.
        server.endpoint("/Account/BindDevice", new DeviceBindings());
        server.endpoint("basicData/appPrintLog", (request, answer, headers) -> 200); // keeps the log entry, answers empty
        Uploads.serve(server);
        // Lets MediaStore URIs resolve to MediaProvider under the "media" authority. The CAMERA
        // action relies on MediaProvider.fileOf to find where a picture goes.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // The device starts with a camera; "DEVICE camera off" removes it again.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Answers coordinate conversion with the body CoordinateConvert builds from the query
        // string, UTF-8 encoded, with status 200.
        server.endpoint("/coordinate/convert", (request, answer, headers) -> { answer.write(CoordinateConvert.answer(request.query).getBytes("UTF-8")); return 200; });
        // The two %f placeholders in this format take the coordinates the app converts, so the
        // app's conversion calls reach this server.
        Config.googleConvertURL = server.url("/v3/assistant/coordinate/convert?locations=%f,%f&coordsys=gps");
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        SharedPreferences urls = app.getSharedPreferences("switch_urls_share_pref_name", Context.MODE_PRIVATE);
        // commit() writes synchronously, so the lock flag and the home URL are stored before
        // LaunchActivity first reads the preferences.
        urls.edit().putBoolean("isLock", true).putString("current_url_key", homeUrl()).commit();
        // The device starts online. NETWORK off replaces this with null, and NETWORK on restores a
        // fresh Wi-Fi info.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi());
        // Only a PushHostApplication brings a push server. While this is null, settle() does not
        // look at started services.
        pushServer = app instanceof PushHostApplication ? ((PushHostApplication) app).pushServer : null;
    }

    /** A phone's Wi-Fi, connected, its type named as the system names it. */
    private static NetworkInfo wifi() {
        // The arguments are detailed state CONNECTED, type TYPE_WIFI, subtype 0, available true
        // and state CONNECTED. isConnected() and getType() then answer as they do for a connected
        // phone.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED);
        // Sets the private type name through reflection, so getTypeName() returns "WIFI".
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        return wifi;
    }

    /** The server root the app is pointed at, shaped like Config.PROD_HOST. */
    public String homeUrl() {
        return server.url("/corp/");
    }

    /** Starts the launcher activity and settles; returns what a person would see. */
    public String start() {
        // open() sets the activity up and settles. report() then settles again before it describes
        // the screen.
        open(Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)));
        return report("start");
    }

    /** Runs one script line and returns its report. */
    public String run(String line) throws Exception {
        line = line.trim();
        // Blank lines and comment lines produce no report at all, not even a header.
        if (line.isEmpty() || line.startsWith("#")) {
            return "";
        }
        // Placeholders are replaced before the line is parsed. For example, "LINK HOME_URL"
        // becomes a LINK of the server's /corp/travel URL, and SERVER_URL becomes the server's
        // root URL.
        line = line.replace("HOME_URL", server.url("/corp/travel")).replace("SERVER_URL", server.url(""));
        // A line starting with "{" is a page call. It needs a web activity on top, because the
        // LeomaCore interface belongs to that page's WebView.
        if (line.startsWith("{") && currentPage() == null) {
            out.append("no page on screen\n");
        } else if (line.startsWith("{")) {
            WebView webView = currentWebView();
            // The interface the app registered on the WebView under the name LeomaCore is called
            // directly on this thread, as page JavaScript would call it. Its return value is the
            // reported answer.
            LeomaInterface core = (LeomaInterface) shadowOf(webView).getJavascriptInterface("LeomaCore");
            String answer = core.Invoke(line);
            out.append("answer: ").append(answer).append('\n');
        } else {
            // Splits into at most two parts, so the argument keeps its spaces. For example, "tap
            // list_id Row text" gives the name TAP and the argument "list_id Row text".
            // Upper-casing makes action names case-insensitive.
            String[] words = line.split("\\s+", 2);
            action(words[0].toUpperCase(), words.length > 1 ? words[1] : "");
        }
        // Reports after every line, so the effects of the line, settled, appear under its own
        // header.
        return report(line);
    }

    /** Host actions: what a person or the device does. */
    protected void action(String name, String argument) throws Exception {
        switch (name) {
            case "BACK":
                Activity top = top();
                if (top == null) {
                    out.append("no screen: the app is closed\n");
                    break;
                }
                // Sends both events of a key press, down and then up, to the top activity's
                // dispatchKeyEvent.
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "TAP":
                View view = findView(argument);
                if (view == null) {
                    out.append("no view ").append(argument).append('\n');
                } else if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                break;
            case "WAIT":
                // Advances the main looper's clock by the argument in milliseconds and runs every
                // message due by then. For example, WAIT 1500 fires a 1-second postDelayed.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(argument)));
                break;
            case "TYPE":
                // TYPE <id> <text>: the text may contain spaces. Without a text the field is
                // cleared. A view that is not a TextView counts as missing.
                String[] typed = argument.split(" ", 2);
                View field = findView(typed[0]);
                if (field instanceof TextView) {
                    ((TextView) field).setText(typed.length > 1 ? typed[1] : "");
                } else {
                    out.append("no field ").append(typed[0]).append('\n');
                }
                break;
            case "LONGPRESS":
                View pressed = findView(argument);
                if (pressed == null) {
                    out.append("no view ").append(argument).append('\n');
                } else {
                    pressed.performLongClick();
                }
                break;
            case "RESTART":
                for (ActivityController<? extends Activity> controller : activities) {
                    // All tracked activities are finished first. settle() then destroys them
                    // through closeFinished() before a new LaunchActivity is opened, like a cold
                    // launch with the same process state.
                    controller.get().finish();
                }
                settle();
                open(Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)));
                break;
            case "LINK":
                // With no argument, the intent names SplashActivity directly. Otherwise it is a
                // VIEW of the URI, resolved through the package manager. The resolved component is
                // set explicitly and NEW_TASK is added, as for a start from outside the app.
                // startActivity() reports intents for other packages instead of starting them.
                Intent link = argument.isEmpty() ? new Intent(Intent.ACTION_VIEW).setClassName(app, SplashActivity.class.getName())
                        : new Intent(Intent.ACTION_VIEW, Uri.parse(argument));
                ResolveInfo handler = app.getPackageManager().resolveActivity(link, 0);
                if (handler == null) {
                    out.append("no app opens ").append(argument).append('\n');
                } else {
                    startActivity(link.setClassName(handler.activityInfo.packageName, handler.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
                break;
            case "CRASH":
                // The exception goes uncaught in a new thread, so it reaches that thread's
                // uncaught-exception handler. join waits at most 10 seconds. The listing then
                // shows what was written to files/CrashLog, or "(none)" when the folder does not
                // exist.
                Thread crashing = new Thread(() -> {
                    throw new IllegalStateException(argument.isEmpty() ? "crash in a background thread" : argument);
                });
                crashing.start();
                crashing.join(10000);
                String[] logs = new File(app.getFilesDir(), "CrashLog").list();
                out.append("files/CrashLog: ").append(logs == null ? "(none)" : Arrays.toString(logs)).append('\n');
                break;
            case "DOWNLOAD_DONE":
                // Finishes every download the app queued that is not marked successful yet. Each
                // one gets its URI's content written to its destination, its sizes and status set,
                // and a completion broadcast. Requests already successful are skipped, so a second
                // DOWNLOAD_DONE finishes only downloads queued since.
                DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor rows = downloads.query(new DownloadManager.Query());
                int done = 0;
                while (rows.moveToNext()) {
                    long id = rows.getLong(rows.getColumnIndex(DownloadManager.COLUMN_ID));
                    ShadowDownloadManager.ShadowRequest request = shadowOf(shadowOf(downloads).getRequest(id));
                    if (request.getStatus() != DownloadManager.STATUS_SUCCESSFUL) {
                        File file = new File(request.getDestination().getPath());
                        byte[] bytes = WebServer.readAll(new URL(request.getUri().toString()).openStream());
                        Files.write(file.toPath(), bytes);
                        request.setTotalSize(bytes.length);
                        request.setBytesSoFar(bytes.length);
                        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
                        // setPackage limits the broadcast to the app's own receivers. The download
                        // id in the extras lets the app match it to its request.
                        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
                        out.append("download done: ").append(file).append('\n');
                        done++;
                    }
                }
                rows.close();
                if (done == 0) {
                    out.append("no download to finish\n");
                }
                break;
            case "NETWORK":
                // Only "on" and "off" are accepted. With "off", getActiveNetworkInfo() returns
                // null. The CONNECTIVITY_ACTION broadcast makes the app's receivers check the
                // network again.
                if (!argument.equals("on") && !argument.equals("off")) {
                    out.append("NETWORK takes on or off\n");
                    break;
                }
                ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
                shadowOf(connectivity).setActiveNetworkInfo(argument.equals("off") ? null : wifi());
                app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
                out.append("network ").append(argument).append('\n');
                break;
            case "SERVER":
                // Prints only requests received since the last SERVER. A body is appended only
                // when it is non-empty and the content type is form-encoded. String.valueOf turns
                // a missing content type into "null", which fails the startsWith check.
                while (serverSeen < server.received.size()) {
                    WebServer.Received request = server.received.get(serverSeen++);
                    out.append("server received: ").append(request).append(request.body.length > 0 && String.valueOf(
                            request.contentType).startsWith("application/x-www-form-urlencoded") ? " " + request.bodyText() : "")
                            .append('\n');
                }
                break;
            case "PREFS":
                // The TreeMap orders the preferences by key, so the printed map keeps the same
                // order from run to run.
                out.append("prefs ").append(argument).append(": ").append(new java.util.TreeMap<>(
                        app.getSharedPreferences(argument, Context.MODE_PRIVATE).getAll())).append('\n');
                break;
            case "CLIPBOARD":
                ClipData clip = ((android.content.ClipboardManager) app
                        .getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
                // Prints only the first item of the primary clip, or "(empty)" when there is no
                // clip.
                out.append("clipboard: ").append(clip == null ? "(empty)" : clip.getItemAt(0).getText()).append('\n');
                break;
            case "LOG":
                // Prints every entry ShadowLog holds for the tag, earlier ones included: no
                // seen-counter applies here.
                for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag(argument)) {
                    out.append("log ").append(argument).append(": ").append(item.msg).append('\n');
                }
                break;
            case "WEBCACHE":
                // WEBCACHE <n> adds a zero-filled file of n KiB under cache/WebView. For example,
                // WEBCACHE 512 writes 524288 bytes. The nanoTime name keeps repeated calls from
                // overwriting one file.
                File cache = new File(app.getCacheDir(), "WebView/" + System.nanoTime());
                cache.getParentFile().mkdirs();
                Files.write(cache.toPath(), new byte[Integer.parseInt(argument) * 1024]);
                break;
            case "PUSH":
                // The push server sends a message to the device that logged in (its acid unless the line names one).
                JsonObject message = JsonParser.parseString(argument).getAsJsonObject();
                if (!message.has("acid")) {
                    message.addProperty("acid", pushAcid);
                }
                pushServer.send(message.toString());
                // Reports every frame the push server receives until a svc 7 frame with this
                // message's mid arrives. The message therefore needs a "mid" field.
                awaitPushFrame(7, message.get("mid").getAsString());
                break;
            case "TAP_NOTIFICATION":
                // A tap on the newest notification: the system sends its content intent and cancels an auto-cancel one.
                NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
                android.service.notification.StatusBarNotification[] active = notifications.getActiveNotifications();
                if (active.length == 0) {
                    out.append("no notification\n");
                    break;
                }
                // The last entry of the active notifications is taken as the newest.
                android.service.notification.StatusBarNotification tapped = active[active.length - 1];
                if ((tapped.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                    notifications.cancel(tapped.getTag(), tapped.getId());
                }
                // The intent is read from the PendingIntent's shadow for the report before it is
                // sent. Its component must be set.
                Intent content = shadowOf(tapped.getNotification().contentIntent).getSavedIntent();
                out.append("tap sends: ").append(content.getComponent().getShortClassName()).append(' ')
                        .append(describe(content)).append('\n');
                // Sending starts whatever the intent targets. The next settle() picks up a started
                // activity.
                tapped.getNotification().contentIntent.send();
                break;
            case "TAP_TEXT":
                tapText(argument);
                break;
            case "ALLOW":
                // the person turns the app's permission on in the system's Settings
                shadowOf(app).grantPermissions("android.permission." + argument);
                break;
            case "INSTALL": {
                // INSTALL <package> [<scheme>]: the device gets that app, opening links of that scheme
                String[] installed = argument.split("\\s+");
                installApp(installed[0]);
                if (installed.length > 1) {
                    install(installed[0], Intent.ACTION_VIEW, installed[1]);
                }
                break;
            }
            case "WECHAT_ANSWER":
                // The argument is the share's errCode as an integer.
                answerAsWeChat(Integer.parseInt(argument));
                break;
            case "PICK":
                // the system's file picker or gallery hands back the files the script names
                String[] paths = argument.trim().split("\\s+");
                Intent picked = new Intent().setData(paths[0].contains("://") ? Uri.parse(paths[0])
                        : Uri.fromFile(new File(paths[0]).getAbsoluteFile()));
                if (paths.length > 1) {
                    picked.setClipData(ClipData.newRawUri("", picked.getData()));
                    for (int i = 1; i < paths.length; i++) {
                        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(new File(paths[i]).getAbsoluteFile())));
                    }
                }
                answerRequest(Activity.RESULT_OK, picked);
                break;
            case "CANCEL":
                answerRequest(Activity.RESULT_CANCELED, null);
                break;
            case "CAMERA":
                // the camera takes the picture the script names: it writes it where the app asked and answers OK
                ShadowActivity.IntentForResult camera = top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
                // EXTRA_OUTPUT is where the app asked the camera to write. Without one, nothing is
                // copied, but the answer is still RESULT_OK with an empty intent.
                Uri output = camera == null ? null : (Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                if (output != null) {
                    // MediaProvider maps the content URI to its backing file; an earlier picture
                    // there is replaced.
                    Files.copy(new File(argument.trim()).toPath(), MediaProvider.fileOf(output).toPath(),
                            java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
                answerRequest(Activity.RESULT_OK, new Intent());
                break;
            case "DEVICE":
                // "camera off" or "storage off" (and "on"): the device has no camera, no mounted storage;
                // otherwise the device's maker (a HUAWEI has its launcher's badge provider)
                boolean on = argument.trim().endsWith(" on");
                if (argument.trim().startsWith("camera")) {
                    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, on);
                } else if (argument.trim().startsWith("storage")) {
                    ShadowEnvironment.setExternalStorageState(on ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
                } else {
                    ShadowBuild.setManufacturer(argument);
                    if (argument.equalsIgnoreCase("HUAWEI")) {
                        // For HUAWEI the launcher's provider is created as well. Its out is this
                        // host's buffer, so the app's calls to it appear in the reports.
                        Robolectric.buildContentProvider(HuaweiLauncher.class).create(HuaweiLauncher.AUTHORITY).get().out = out;
                    }
                }
                break;
            case "LOCATION": {
                // Accepts "31.2 121.4" or "31.2,121.4": latitude first, then longitude, split on
                // spaces or commas.
                String[] latLng = argument.trim().split("[\\s,]+");
                ShadowAMapLocationClient.setDeviceFix(ShadowAMapLocationClient.fix(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1])));
                break;
            }
            case "GPS": {
                // Anything other than "on" turns the GPS provider off.
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                        .setProviderEnabled(LocationManager.GPS_PROVIDER, argument.trim().equalsIgnoreCase("on"));
                // When the top activity's last start for a result is the location source settings
                // screen, that start is taken off the queue. The activity then gets
                // RESULT_CANCELED, which is what it gets when a person returns from those
                // settings.
                ShadowActivity.IntentForResult settings = shadowOf(top()).peekNextStartedActivityForResult();
                if (settings != null && Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(settings.intent.getAction())) {
                    // set in the location settings the app opened: the person comes back from there
                    shadowOf(top()).getNextStartedActivityForResult();
                    shadowOf(top()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
                }
                break;
            }
            case "PERMISSION": {
                // PERMISSION grant or PERMISSION deny answers the permissions the top activity
                // asked for last. Any argument other than "grant" denies.
                Activity asking = top();
                ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                boolean grant = argument.trim().equalsIgnoreCase("grant");
                if (request == null) {
                    out.append("no permission dialog\n");
                    break;
                }
                // Takes the permission screen's start off the queue, so answerRequest() does not
                // meet it later.
                ShadowActivity.IntentForResult shown = shadowOf(asking).peekNextStartedActivityForResult();
                if (shown != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(shown.intent.getAction())) {
                    shadowOf(asking).getNextStartedActivityForResult();
                }
                if (grant) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    shadowOf(app).denyPermissions(request.requestedPermissions);
                }
                // One result per requested permission. For example, two permissions denied give
                // [-1, -1], since PERMISSION_DENIED is -1 and PERMISSION_GRANTED is 0.
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                out.append("permission dialog ").append(Arrays.toString(request.requestedPermissions))
                        .append(": ").append(grant ? "granted" : "denied").append('\n');
                // the system's permission screen answers the request it was started for
                shadowOf(asking).receiveResult(app.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                        Activity.RESULT_OK, new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
                break;
            }
            case "CONTACT":
                // CONTACT name, number, email. The added ",," together with limit -1 always gives
                // at least three fields. For example, "Ann, 123" becomes "Ann, 123,," and splits
                // into ["Ann", "123", "", ""]. Empty fields are stored as null.
                String[] fields = (argument + ",,").split("\\s*,\\s*", -1);
                ContentValues values = new ContentValues();
                values.put("display_name", fields[0]);
                values.put("number", fields[1].isEmpty() ? null : fields[1]);
                values.put("email", fields[2].isEmpty() ? null : fields[2]);
                app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
                break;
            case "PICK_CONTACT":
                Intent contact = null;
                // Looks the contact up by exact display name. A match answers RESULT_OK with the
                // contact's content URI and id. No match, or an empty name, answers
                // RESULT_CANCELED with no data; only a non-empty name is reported as missing.
                Cursor found = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},
                        "display_name = ?", new String[]{argument}, null);
                if (found.moveToFirst()) {
                    contact = new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, found.getLong(0)));
                } else if (!argument.isEmpty()) {
                    out.append("no contact ").append(argument).append(": the picker is left\n");
                }
                found.close();
                // The answer is paired with the ACTION_PICK intent on the contacts URI, which is
                // the request the activity started for a result.
                shadowOf(top()).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        contact == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, contact);
                break;
            case "AWAIT":
                // AWAIT <ms> settles until the app records a script not yet reported or the
                // deadline passes. The deadline is wall-clock time, not the looper's clock.
                long until = System.currentTimeMillis() + Long.parseLong(argument);
                while (scriptsSeen == RecordingWebView.scripts.size() && System.currentTimeMillis() < until) {
                    settle();
                }
                break;
            case "SEE": {
                // A person looks at a view of the current page (else of the screen): SEE <id>.
                int seeId = app.getResources().getIdentifier(argument, "id", app.getPackageName());
                View seen = currentPage() == null || currentPage().getView() == null ? null : currentPage().getView().findViewById(seeId);
                seen = seen == null ? findView(argument) : seen;
                out.append(argument).append(seen == null ? ": not on screen" : seen.isShown() ? ": shown" + texts(seen) : ": hidden").append('\n');
                break;
            }
            case "CALL": {
                // The page calls a method of LeomaCore other than Invoke: CALL <method> (UserAgent, Height, Width...).
                Object core = shadowOf(currentWebView()).getJavascriptInterface("LeomaCore");
                java.lang.reflect.Method called = null;
                // Only a public method with no parameters and the @JavascriptInterface annotation
                // counts, since only those are reachable from the page. When no method matches,
                // the same TypeError a page's console would show is printed.
                for (java.lang.reflect.Method method : core.getClass().getMethods()) {
                    if (method.getName().equals(argument) && method.getParameterCount() == 0
                            && method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                        called = method;
                    }
                }
                out.append(called != null ? "returns: " + called.invoke(core)
                        : "page console: Uncaught TypeError: LeomaCore." + argument + " is not a function").append('\n');
                break;
            }
            case "LOAD_ERROR": {
                // The network fails the current page's main-frame load: the engine reports it to the page's client.
                WebView failing = currentWebView();
                // Tells the current page's client that the main-frame load of its current URL
                // failed to connect.
                shadowOf(failing).getWebViewClient().onReceivedError(failing, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", failing.getUrl());
                break;
            }
            case "ALERT":
            case "CONFIRM": {
                // The page calls alert(text) or confirm(text): the engine hands it to the page's chrome client.
                WebView asking = currentWebView();
                // Keeps the dialog's kind for the cancel message in runScripts(). The receiver
                // runs when the app confirms the JsResult, while Robolectric only records a
                // cancel.
                jsKind = name.toLowerCase();
                jsResult = new android.webkit.JsResult(new android.webkit.JsResult.ResultReceiver() {
                    public void onJsResultComplete(android.webkit.JsResult done) {
                        out.append("page's ").append(jsKind).append(jsKind.equals("alert") ? " closes" : " returns true").append('\n');
                        jsResult = null;
                    }
                });
                if (jsKind.equals("alert")) {
                    shadowOf(asking).getWebChromeClient().onJsAlert(asking, asking.getUrl(), argument, jsResult);
                } else {
                    shadowOf(asking).getWebChromeClient().onJsConfirm(asking, asking.getUrl(), argument, jsResult);
                }
                break;
            }
            case "TAP_LINK": {
                // A link tapped in the page: the engine asks the page's client. Apps open what they are installed for;
                // the system's chooser and dialer are always there.
                WebView linked = currentWebView();
                // A tapped link can always reach the system chooser and a dialer for tel: links.
                // checkActivities(true) makes startActivity throw ActivityNotFoundException for
                // intents no installed activity handles, as on a device. The finally block turns
                // this off again even when the app's handler throws.
                install("android", Intent.ACTION_CHOOSER, null);
                install("com.android.dialer", Intent.ACTION_DIAL, "tel");
                shadowOf(app).checkActivities(true);
                try {
                    // false means the client leaves the URL to the WebView to load.
                    if (!shadowOf(linked).getWebViewClient().shouldOverrideUrlLoading(linked, argument)) {
                        out.append("the page follows the link itself\n");
                    }
                } finally {
                    shadowOf(app).checkActivities(false);
                }
                break;
            }
            case "FILE_INPUT": {
                // A tap on the page's <input type=file accept=...>: FILE_INPUT [types]; the page prints what it gets.
                WebView asking = currentWebView();
                final String[] accept = argument.isEmpty() ? new String[0] : argument.split(",");
                shadowOf(asking).getWebChromeClient().onShowFileChooser(asking, new android.webkit.ValueCallback<Uri[]>() {
                    public void onReceiveValue(Uri[] files) {
                        out.append("page's file input gets: ").append(Arrays.toString(files)).append('\n');
                    }
                }, new android.webkit.WebChromeClient.FileChooserParams() {
                    public int getMode() {
                        return MODE_OPEN;
                    }

                    public String[] getAcceptTypes() {
                        return accept;
                    }

                    public boolean isCaptureEnabled() {
                        return false;
                    }

                    public CharSequence getTitle() {
                        return null;
                    }

                    public String getFilenameHint() {
                        return null;
                    }

                    public Intent createIntent() {
                        return null;
                    }
                });
                break;
            }
            default:
                // Unknown names are only reported; the line still produces its report.
                out.append("unknown action ").append(name).append('\n');
        }
    }

    /** A tap on the shown item with that label: a grid or list item, a button, or an entry of the shown popup menu. */
    private void tapText(String label) {
        // Shown dialogs are searched before the top activity. A showing popup menu is checked
        // before both.
        List<View> roots = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                roots.add(dialog.getWindow().getDecorView());
            }
        }
        if (top() != null) {
            roots.add(top().getWindow().getDecorView());
        }
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        if (menu != null && shadowOf(menu).isShowing()) {
            for (int i = 0; i < menu.getMenu().size(); i++) {
                if (label.equals(String.valueOf(menu.getMenu().getItem(i).getTitle()))) {
                    // The menu is dismissed before its listener runs, as a tap on an entry closes
                    // it.
                    menu.dismiss();
                    shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                    return;
                }
            }
        }
        // The search walks up from the first shown TextView with exactly that label. The first
        // ancestor that is an item of an AdapterView gets an item click; otherwise the first one
        // with click listeners is clicked. When no view on that chain is clickable, the next root
        // is searched.
        for (View root : roots) {
            View view = viewWithText(root, label);
            for (; view != null; view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                    return;
                }
                if (view.hasOnClickListeners()) {
                    view.performClick();
                    // A click may open a popup menu; its entries are listed so the script can tap
                    // one with TAP_TEXT.
                    menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
                    if (menu != null && shadowOf(menu).isShowing()) {
                        out.append("menu:");
                        for (int i = 0; i < menu.getMenu().size(); i++) {
                            out.append(" [").append(menu.getMenu().getItem(i).getTitle()).append(']');
                        }
                        out.append('\n');
                    }
                    return;
                }
            }
        }
        out.append("no item ").append(label).append('\n');
    }

    private static View viewWithText(View view, String label) {
        // Depth-first in child order: the first shown TextView with exactly this text wins.
        // Children of a hidden group are never shown, so they never match.
        if (view instanceof TextView && view.isShown() && label.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** WeChat's public certificate, which its SDK checks before it talks to the app (WXApiImplComm). */
    private static final String WECHAT_CERTIFICATE = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b30090603550406130238363112301006"
            + "0355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e74205465"
            + "63686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775"
            + "616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b30090603550406130238363112301006"
            + "0355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e74205465"
            + "63686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775"
            + "616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e6365"
            + "6e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2"
            + "072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8ba"
            + "d12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e93020301000130"
            + "0d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd"
            + "8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a0"
            + "53e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /** The device gets that app; WeChat's package is signed with WeChat's certificate. */
    private void installApp(String packageName) {
        // A minimal PackageInfo, enough for the package manager to list the package.
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        if (packageName.equals("com.tencent.mm")) {
            // Only com.tencent.mm gets a signature, made from WECHAT_CERTIFICATE.
            info.signatures = new android.content.pm.Signature[]{new android.content.pm.Signature(WECHAT_CERTIFICATE)};
        }
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat's answer to a share with that errCode, sent through the SDK's channel from the package com.tencent.mm. */
    private void answerAsWeChat(int errCode) {
        com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp resp = new com.tencent.mm.opensdk.modelmsg.SendMessageToWX.Resp();
        resp.errCode = errCode;
        android.os.Bundle bundle = new android.os.Bundle();
        // The response is written into the bundle together with the SDK's token key.
        // MMessageActV2.send delivers it to the app's package.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        com.tencent.mm.opensdk.channel.MMessageActV2.Args args = new com.tencent.mm.opensdk.channel.MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        // The wrapper reports its package name as com.tencent.mm, so the message arrives as sent
        // by WeChat.
        com.tencent.mm.opensdk.channel.MMessageActV2.send(new android.content.ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
    }

    /** Another app answers the screen the top activity last opened for a result. */
    private void answerRequest(int resultCode, Intent result) {
        // The screen the top activity opened last for a result; null when there is no top activity
        // or no such start.
        ShadowActivity.IntentForResult request = top() == null ? null : shadowOf(top()).peekNextStartedActivityForResult();
        // ARouter's own navigations are listed with request code -1: nothing waits for their result
        while (request != null && request.requestCode < 0) {
            shadowOf(top()).getNextStartedActivityForResult();
            request = shadowOf(top()).peekNextStartedActivityForResult();
        }
        if (request == null) {
            out.append("no screen waits for a result\n");
        } else if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(request.intent.getAction())) {
            out.append("the permission dialog is showing: answer it first (PERMISSION grant or deny)\n");
        } else {
            // The start is taken off the queue and answered with its own intent, so the activity
            // can match the request.
            shadowOf(top()).getNextStartedActivityForResult();
            shadowOf(top()).receiveResult(request.intent, resultCode, result);
        }
    }

    /** An app on the device with an activity for the action (and scheme). */
    private void install(String packageName, String action, String scheme) {
        // The activity is named <package>.Main, and its filter takes the action with the DEFAULT
        // category, plus the scheme when one is given. For example, install("com.android.dialer",
        // ACTION_DIAL, "tel") makes ACTION_DIAL on a tel: URI resolve to com.android.dialer.Main.
        android.content.ComponentName opener = new android.content.ComponentName(packageName, packageName + ".Main");
        android.content.IntentFilter opens = new android.content.IntentFilter(action);
        opens.addCategory(Intent.CATEGORY_DEFAULT);
        if (scheme != null) {
            opens.addDataScheme(scheme);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(opener);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(opener, opens);
    }

    public Activity top() {
        // Scans from the newest entry, so an activity finished but not yet destroyed is skipped
        // and the one below it counts as top. Returns null when every activity is closed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public WebViewComponent currentPage() {
        Activity top = top();
        // Only a BaseCorpWebActivity has a page; for any other activity, or none, the result is
        // null.
        return top instanceof BaseCorpWebActivity ? ((BaseCorpWebActivity) top).getLoadingWebView() : null;
    }

    public WebView currentWebView() {
        // Needs a web page on top: when currentPage() is null, this throws NullPointerException.
        return (WebView) currentPage().webView().getWebView();
    }

    /**
     * Looks a view up by its id name in the shown dialogs, the shown popup, then in the top activity;
     * "<list id> <text>" names the list's row showing that text.
     */
    public View findView(String idName) {
        // For example, "city_list Beijing" splits into the list's id name and the row text; a name
        // without a space is looked up as is.
        String[] parts = idName.split(" ", 2);
        int id = app.getResources().getIdentifier(parts[0], "id", app.getPackageName());
        View found = null;
        // The first shown dialog that has the id wins. Then the latest popup window, if showing,
        // and then the top activity are searched.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (found == null && dialog.isShowing()) {
                found = dialog.findViewById(id);
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (found == null && popup != null && popup.isShowing()) {
            found = popup.getContentView().findViewById(id);
        }
        if (found == null && top() != null) {
            found = top().findViewById(id);
        }
        // The row is found by comparing String.valueOf of each adapter item with the text; when
        // several rows match, the last one wins. setSelection scrolls to the row, and the 100 ms
        // idle lets the list lay it out. The child index is then the position minus the first
        // visible position. When the view found is not an AdapterView, the text is ignored and the
        // view itself is returned.
        if (parts.length > 1 && found instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) found;
            found = null;
            for (int position = 0; position < list.getCount(); position++) {
                if (String.valueOf(list.getItemAtPosition(position)).equals(parts[1])) {
                    list.setSelection(position);
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                    found = list.getChildAt(position - list.getFirstVisiblePosition());
                }
            }
        }
        return found;
    }

    private void open(ActivityController<? extends Activity> controller) {
        Activity top = top();
        if (top != null) {
            // The current top goes to the background before the new activity is created, as on a
            // device where the screen below is paused and stopped.
            controllerOf(top).pause().stop();
        }
        activities.add(controller);
        // setup() runs create, start, postCreate, resume and makes the activity visible.
        controller.setup();
        settle();
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            // Compares by identity; returns null for an activity this host does not track.
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Runs the main looper, starts what the app started and loads the pages, until nothing is left to do. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // quiet counts rounds in a row that found no work, and settle ends at eight. waits counts
        // the quiet rounds forgiven because an OkHttp call was running, at most 400 in one settle.
        int quiet = 0;
        int waits = 0;
        while (quiet < 8) {
            boolean worked = false;
            if (!looper.isIdle()) {
                looper.idle();
                worked = true;
            }
            // Takes one started activity per round, so each new activity is created after the
            // looper has run the work of the one before it.
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                startActivity(started);
                worked = true;
            }
            // Drains every page load the WebViews recorded, in order. A load that records another
            // load is handled in the same loop.
            while (!RecordingWebView.loads.isEmpty()) {
                Object[] load = RecordingWebView.loads.remove(0);
                loadPage((WebView) load[0], (String) load[1]);
                worked = true;
            }
            Intent service = pushServer == null ? null : shadowOf(app).getNextStartedService();
            if (service != null) {
                startPushService(service);
                worked = true;
            }
            // Both calls run in every round; |= keeps either one's work from being lost.
            worked |= closeFinished();
            worked |= runScripts();
            if (worked) {
                quiet = 0;
            } else {
                // While an OkHttp call is running, a quiet round resets quiet to 0, and each such
                // round uses one of the 400 waits. waits++ only runs when a call is in flight,
                // because && skips it otherwise. Once the 400 are used, quiet counts up even
                // during calls. Each quiet round sleeps 25 ms of real time so network threads can
                // progress, and moves the looper clock by 50 ms. The last eight quiet rounds alone
                // take at least 200 ms.
                quiet = callsInFlight() && waits++ < 400 ? 0 : quiet + 1;
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                looper.idleFor(Duration.ofMillis(50));
            }
        }
    }

    /** Whether an asynchronous HTTP call of the app is running: OkHttp names its thread after the call's URL meanwhile. */
    private static boolean callsInFlight() {
        // Checks every live thread of the JVM; one matching name is enough.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) {
                return true;
            }
        }
        return false;
    }

    private void startActivity(Intent intent) {
        // An intent with no component, or for another package, is not started here; it is
        // described in the report instead.
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            out.append("intent to another app: ").append(describe(intent)).append('\n');
            return;
        }
        try {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            // For an activity-alias, the resolved info names the target activity, and that is the
            // class to build.
            String name = resolved != null && resolved.activityInfo.targetActivity != null
                    ? resolved.activityInfo.targetActivity : intent.getComponent().getClassName();
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            for (ActivityController<? extends Activity> controller : activities) {
                Activity activity = controller.get();
                // With REORDER_TO_FRONT, an open activity of the same class is moved to the end of
                // the stack and gets onNewIntent instead of a new instance being built. Without
                // the flag, every start builds a new instance.
                if (activity.getClass() == type && !activity.isFinishing() && !activity.isDestroyed()
                        && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                    activities.remove(controller);
                    activities.add(controller);
                    controller.newIntent(intent);
                    return;
                }
            }
            open(Robolectric.buildActivity(type, intent));
        } catch (ClassNotFoundException e) {
            out.append("no activity ").append(intent.getComponent().getClassName()).append('\n');
        }
    }

    /** What the system does with a start of the push SDK's service: creates it once and hands it each start. */
    private void startPushService(Intent intent) {
        // Only PushService is started; other services are ignored.
        if (!PushService.class.getName().equals(intent.getComponent().getClassName())) {
            return;
        }
        if (pushService == null) {
            pushService = Robolectric.buildService(PushService.class, intent).create();
        }
        // Every start gets flags 0 and start id 1.
        pushService.withIntent(intent).startCommand(0, 1);
        if (!PushService.STOP_ACTION.equals(intent.getAction())) {
            // After any start other than a stop, the app's first frames to the push server are
            // reported up to the first svc 4 frame.
            awaitPushFrame(4, null);
        }
    }

    /** Reports what the push server receives until a frame of that svc (and mid) arrives, waiting up to 30 s for each frame. */
    private void awaitPushFrame(int svc, String mid) {
        JsonObject frame;
        do {
            // the app may need the main looper to get there: it runs while the host waits, up to 30 s
            frame = null;
            // Polls in 100 ms slices and runs the main looper between polls, so app work the frame
            // waits on can happen. Each frame gets its own 30 seconds.
            for (long until = System.currentTimeMillis() + 30000; frame == null && System.currentTimeMillis() < until; ) {
                try {
                    frame = pushServer.received.poll(100, TimeUnit.MILLISECONDS);
                } catch (InterruptedException e) {
                    break;
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
            if (frame == null) {
                out.append("push server: nothing received\n");
                return;
            }
            out.append("push server got: ").append(frame).append('\n');
            // A svc 1 frame carries the acid that PUSH later uses for messages without one.
            if (frame.get("svc").getAsInt() == 1) {
                pushAcid = frame.get("acid").getAsString();
            }
        } while (frame.get("svc").getAsInt() != svc || (mid != null && !mid.equals(frame.get("mid").getAsString())));
    }

    private boolean closeFinished() {
        boolean closed = false;
        // Iterates over a copy, since entries are removed inside the loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                Activity before = top();
                // A finishing activity is destroyed, which is what the system does after finish().
                controller.pause().stop().destroy();
                activities.remove(controller);
                closed = true;
                Activity now = top();
                // When the closed activity was the top one, the activity now on top comes back to
                // the foreground with restart, start and resume. When it was below the top,
                // nothing is resumed.
                if (now != null && now != before) {
                    controllerOf(now).restart().start().resume();
                }
            }
        }
        return closed;
    }

    /** What a WebView engine does for a page load: asks the client for the document, then reports start and end. */
    private void loadPage(final WebView webView, final String url) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Loads without a client, and URLs not starting with "http" such as about:blank or file:
        // URLs, are skipped without any callback.
        if (client == null || !url.startsWith("http")) {
            return;
        }
        // The client first gets the chance to answer the main-frame GET itself, as
        // shouldInterceptRequest allows.
        WebResourceResponse response = client.shouldInterceptRequest(webView, new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return false;
            }

            public boolean hasGesture() {
                return false;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return new HashMap<>();
            }
        });
        String document = null;
        try {
            if (response != null && response.getData() != null) {
                document = new String(WebServer.readAll(response.getData()), "UTF-8");
            } else {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // For a status of 400 or more, the error body is read; a missing error stream
                // gives an empty document.
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                document = in == null ? "" : new String(WebServer.readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            // A load that fails with an exception gets the engine's failure sequence: started,
            // error, finished. No document is stored, and nothing is printed as loaded.
            client.onPageStarted(webView, url, null);
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
            client.onPageFinished(webView, url);
            return;
        }
        out.append("page loaded: ").append(url)
                .append(document.contains("window.Leoma") ? " (Leoma script injected)" : "").append('\n');
        documents.put(webView, document);
        client.onPageStarted(webView, url, null);
        java.util.regex.Matcher resource = java.util.regex.Pattern.compile("<(?:link|script|img)[^>]+(?:href|src)=\"([^\"]+)\"").matcher(document);
        while (resource.find()) {
            client.onLoadResource(webView, java.net.URI.create(url).resolve(resource.group(1)).toString());
        }
        client.onPageFinished(webView, url);
    }

    /**
     * What the engine makes of the app's answers: a cancelled alert or confirm (Robolectric's JsResult only records
     * a cancel) and the scripts the app runs, where calling window.AppBack() on a page without it is an error.
     */
    private boolean runScripts() {
        boolean reported = false;
        // A cancelled alert closes, and a cancelled confirm returns false to the page.
        if (jsResult != null && shadowOf(jsResult).wasCancelled()) {
            out.append("page's ").append(jsKind).append(jsKind.equals("alert") ? " closes" : " returns false").append('\n');
            jsResult = null;
        }
        while (scriptsRun < RecordingWebView.scripts.size()) {
            // Each recorded script is checked once, against the page on screen at the time it is
            // checked.
            String script = RecordingWebView.scripts.get(scriptsRun++);
            WebView page = currentPage() == null ? null : currentWebView();
            // For a WebView with no stored document, String.valueOf gives "null", which has no
            // AppBack, so the error is reported for it as well.
            if (page != null && script.contains("window.AppBack()") && !String.valueOf(documents.get(page)).contains("AppBack")) {
                String message = "Uncaught TypeError: window.AppBack is not a function";
                out.append("page console: ").append(message).append('\n');
                shadowOf(page).getWebChromeClient().onConsoleMessage(
                        new android.webkit.ConsoleMessage(message, page.getUrl(), 1, android.webkit.ConsoleMessage.MessageLevel.ERROR));
                reported = true;
            }
        }
        // true only when a console error was raised, which gives settle() another round.
        return reported;
    }

    /** What a person would see after a step. */
    public String report(String step) {
        // When the app killed its own process, every screen is finished, and the kill record is
        // cleared so it is reported only once. The settle() that follows destroys the finished
        // screens.
        if (ShadowProcess.wasKilled(android.os.Process.myPid())) {
            ShadowProcess.clearKilledProcesses();
            for (ActivityController<? extends Activity> controller : activities) {
                controller.get().finish();
            }
            out.append("the app's process ended\n");
        }
        settle();
        // Settling first makes the buffer include what the step caused; the buffer is then emptied
        // for the next step.
        StringBuilder report = new StringBuilder("> ").append(step).append('\n').append(out);
        out.setLength(0);
        Activity top = top();
        // The URL of the page on screen, used to mark scripts that ran in another page.
        String current = top == null || currentPage() == null ? null : currentWebView().getUrl();
        while (scriptsSeen < RecordingWebView.scripts.size()) {
            // scriptPages holds, at the same index as scripts, the page a script ran in. "(in
            // ...)" is added only when that page is known and is not the page on screen.
            String in = RecordingWebView.scriptPages.get(scriptsSeen);
            report.append("page runs: ").append(RecordingWebView.scripts.get(scriptsSeen++))
                    .append(in == null || in.equals(current) ? "" : " (in " + in + ")").append('\n');
        }
        report.append("screen: ").append(top == null ? "(none: the app is closed)" : top.getClass().getSimpleName()).append('\n');
        WebViewComponent page = top == null ? null : currentPage();
        if (page != null && page.webView() != null) {
            report.append("page: ").append(((WebView) page.webView().getWebView()).getUrl())
                    .append(page.getFrameTitle() == null ? "" : " title: " + page.getFrameTitle()).append('\n');
        }
        ViewGroup content = top == null ? null : (ViewGroup) top.findViewById(android.R.id.content);
        // Children of the content frame after the first are views laid over the screen; only shown
        // ones are listed.
        for (int i = 1; content != null && i < content.getChildCount(); i++) {
            if (content.getChildAt(i).isShown()) {
                report.append("over the screen: ").append(content.getChildAt(i).getClass().getSimpleName()).append('\n');
            }
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                report.append("dialog:").append(texts(dialog.getWindow().getDecorView())).append('\n');
            }
        }
        // Only MapFragments with a map are described; without a top activity the list is empty.
        for (android.app.Fragment fragment : top == null ? new ArrayList<android.app.Fragment>() : top.getFragmentManager().getFragments()) {
            if (fragment instanceof MapFragment && ((MapFragment) fragment).getMap() != null) {
                report.append("map:").append(describe((MapFragment) fragment)).append('\n');
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            report.append("popup:").append(texts(popup.getContentView())).append('\n');
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        while (toastsSeen < toasts.size()) {
            View view = toasts.get(toastsSeen++).getView();
            // A toast with a custom view adds its view's texts.
            report.append("toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                    .append(view == null ? "" : texts(view)).append('\n');
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : shadowOf(manager).getActiveNotifications()) {
            Notification notification = shown.getNotification();
            String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            // put() returns the text reported before for this id. A new id or a changed text is
            // reported; the same text again is not.
            if (!text.equals(notificationsSeen.put(shown.getId(), text))) {
                report.append("notification: ").append(text).append('\n');
            }
        }
        Cursor downloads = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        while (downloads.moveToNext()) {
            // add() is true only for an id not yet reported, so each download is listed once, with
            // its URI and local URI.
            if (downloadsSeen.add(downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID)))) {
                report.append("download: ").append(downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_URI)))
                        .append(" to ").append(downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).append('\n');
            }
        }
        downloads.close();
        return report.toString();
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
        // Collects the non-empty texts of shown TextViews depth-first, each in brackets. For
        // example, a dialog with OK and Cancel buttons gives " [OK] [Cancel]".
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts.toString();
    }

    /** The map's centre and zoom, its markers, and the routes MapComponent drew (point count, first and last point). */
    private static String describe(MapFragment fragment) {
        AMap map = fragment.getMap();
        CameraPosition camera = map.getCameraPosition();
        // Locale.US keeps a decimal point in the numbers whatever the JVM's locale is.
        StringBuilder text = new StringBuilder(String.format(java.util.Locale.US, " centre %.6f,%.6f zoom %.1f",
                camera.target.latitude, camera.target.longitude, camera.zoom));
        for (Marker marker : map.getMapScreenMarkers()) {
            text.append(String.format(java.util.Locale.US, "; marker %.6f,%.6f", marker.getPosition().latitude, marker.getPosition().longitude))
                    .append(marker.getSnippet() == null ? "" : " \"" + marker.getSnippet() + "\"");
        }
        // Only a MapComponent has the drivePolylines field, read through reflection; other map
        // fragments report no routes.
        List<Polyline> lines = fragment instanceof MapComponent ? ReflectionHelpers.<List<Polyline>>getField(fragment, "drivePolylines") : new ArrayList<Polyline>();
        for (Polyline line : lines) {
            List<LatLng> points = line.getPoints();
            text.append(String.format(java.util.Locale.US, "; polyline %d points %.6f,%.6f to %.6f,%.6f", points.size(), points.get(0).latitude,
                    points.get(0).longitude, points.get(points.size() - 1).latitude, points.get(points.size() - 1).longitude));
        }
        return text.toString();
    }

    public static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            // A chooser is reported as the intent it wraps, described the same way.
            return "chooser of " + describe((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                // The action comes first, then the data, then each extra as key=value; arrays are
                // printed with Arrays.toString. For example: "android.intent.action.VIEW tel:123".
                text.append(' ').append(key).append('=').append(value instanceof Object[] ? Arrays.toString((Object[]) value) : value);
            }
        }
        return text.toString();
    }

    public void stop() {
        // the app's screens close, so no later run finds them on the app's static screen stack (or subscribed to EventBus)
        if (top() != null) {
            controllerOf(top()).pause().stop();
        }
        // Destroys from the newest activity to the oldest and skips those already destroyed.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) {
                activities.get(i).destroy();
            }
        }
        // Runs what the destroyed activities left on the main looper before the server stops.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
        if (pushService != null) {
            pushService.destroy();
        }
        if (pushServer != null) {
            ((PushHostApplication) app).stopPush();
        }
        // CorpEngine keeps the home location the app was given, which would still name this server
        // in a later run.
        CorpEngine.getInstance().updateHomeLocation(Config.PROD_HOST);
    }
}
