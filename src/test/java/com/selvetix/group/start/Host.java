package com.selvetix.group.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.LeomaInterface;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;
import com.selvetix.group.ui.activity.LaunchActivity;
import com.selvetix.group.ui.fragment.WebViewComponent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.WebServer;

/**
 * The Android host of the start command: it starts the stand-in web server, points the app at it the way
 * the debug screen does, starts the launcher activity and then plays the device: it builds each activity
 * the app starts, hands each page load to the page's WebViewClient as a WebView engine would, and runs
 * the main looper. Script lines are page calls (JSON passed to LeomaCore.Invoke) or host actions.
 */
public class Host {

    private static final String PRODUCTION_HOST = Config.PROD_HOST;

    public final WebServer server;
    public final Application app;
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private final StringBuilder out = new StringBuilder();
    private int toastsSeen;
    private int scriptsSeen;
    private final Map<Integer, String> notificationsSeen = new HashMap<>();

    public Host() throws Exception {
        server = new WebServer(new File("stubs/server/www"));
        app = RuntimeEnvironment.getApplication();
        Field instance = Leoma.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RecordingWebView.loads.clear();
        RecordingWebView.scripts.clear();
        Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY);
        SharedPreferences urls = app.getSharedPreferences("switch_urls_share_pref_name", Context.MODE_PRIVATE);
        urls.edit().putBoolean("isLock", true).putString("current_url_key", homeUrl()).commit();
    }

    /** The server root the app is pointed at, shaped like Config.PROD_HOST. */
    public String homeUrl() {
        return server.url("/corp/");
    }

    /** Starts the launcher activity and settles; returns what a person would see. */
    public String start() {
        open(Robolectric.buildActivity(LaunchActivity.class, new Intent(Intent.ACTION_MAIN)));
        return report("start");
    }

    /** Runs one script line and returns its report. */
    public String run(String line) throws Exception {
        line = line.trim();
        if (line.isEmpty() || line.startsWith("#")) {
            return "";
        }
        line = line.replace("HOME_URL", server.url("/corp/travel"));
        if (line.startsWith("{")) {
            WebView webView = currentWebView();
            LeomaInterface core = (LeomaInterface) shadowOf(webView).getJavascriptInterface("LeomaCore");
            String answer = core.Invoke(line);
            out.append("answer: ").append(answer).append('\n');
        } else {
            String[] words = line.split("\\s+", 2);
            action(words[0].toUpperCase(), words.length > 1 ? words[1] : "");
        }
        return report(line);
    }

    /** Host actions: what a person or the device does. */
    protected void action(String name, String argument) throws Exception {
        switch (name) {
            case "BACK":
                Activity top = top();
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                break;
            case "TAP":
                View view = findView(argument);
                if (view == null) {
                    out.append("no view ").append(argument).append('\n');
                } else {
                    view.performClick();
                }
                break;
            case "WAIT":
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(argument)));
                break;
            case "PERMISSION":
                Activity asking = top();
                ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
                if (request == null) {
                    out.append("no permission request\n");
                    break;
                }
                int[] results = new int[request.requestedPermissions.length];
                if (argument.equalsIgnoreCase("grant")) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                } else {
                    Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                }
                asking.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            case "GRANT":
                shadowOf(app).grantPermissions(argument.split("\\s+"));
                break;
            case "CONTACT":
                String[] fields = (argument + ",,").split("\\s*,\\s*", -1);
                ContentValues contact = new ContentValues();
                contact.put("display_name", fields[0]);
                contact.put("number", fields[1].isEmpty() ? null : fields[1]);
                contact.put("email", fields[2].isEmpty() ? null : fields[2]);
                app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, contact);
                break;
            case "PICK_CONTACT":
                Intent picked = null;
                Cursor found = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id"},
                        "display_name = ?", new String[]{argument}, null);
                if (found.moveToFirst()) {
                    picked = new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, found.getLong(0)));
                } else if (!argument.isEmpty()) {
                    out.append("no contact ").append(argument).append(": the picker is left\n");
                }
                found.close();
                shadowOf(top()).receiveResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI),
                        picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, picked);
                break;
            case "DEVICE":
                ShadowBuild.setManufacturer(argument);
                if (argument.equalsIgnoreCase("HUAWEI")) {
                    Robolectric.buildContentProvider(HuaweiLauncher.class).create(HuaweiLauncher.AUTHORITY).get().out = out;
                }
                break;
            case "AWAIT":
                long until = System.currentTimeMillis() + Long.parseLong(argument);
                while (scriptsSeen == RecordingWebView.scripts.size() && System.currentTimeMillis() < until) {
                    settle();
                }
                break;
            default:
                out.append("unknown action ").append(name).append('\n');
        }
    }

    public Activity top() {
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
        return top instanceof BaseCorpWebActivity ? ((BaseCorpWebActivity) top).getLoadingWebView() : null;
    }

    public WebView currentWebView() {
        return (WebView) currentPage().webView().getWebView();
    }

    /** Looks a view up by its id name in the shown dialogs, then in the top activity. */
    public View findView(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog.findViewById(id);
            }
        }
        return top() == null ? null : top().findViewById(id);
    }

    private void open(ActivityController<? extends Activity> controller) {
        Activity top = top();
        if (top != null) {
            controllerOf(top).pause().stop();
        }
        activities.add(controller);
        controller.setup();
        settle();
    }

    private ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        return null;
    }

    /** Runs the main looper, starts what the app started and loads the pages, until nothing is left to do. */
    public void settle() {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int quiet = 0;
        while (quiet < 8) {
            boolean worked = false;
            if (!looper.isIdle()) {
                looper.idle();
                worked = true;
            }
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                startActivity(started);
                worked = true;
            }
            while (!RecordingWebView.loads.isEmpty()) {
                Object[] load = RecordingWebView.loads.remove(0);
                loadPage((WebView) load[0], (String) load[1]);
                worked = true;
            }
            worked |= closeFinished();
            if (worked) {
                quiet = 0;
            } else {
                quiet++;
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                looper.idleFor(Duration.ofMillis(50));
            }
        }
    }

    private void startActivity(Intent intent) {
        if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
            out.append("intent to another app: ").append(describe(intent)).append('\n');
            return;
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            for (ActivityController<? extends Activity> controller : activities) {
                Activity activity = controller.get();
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

    private boolean closeFinished() {
        boolean closed = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                Activity before = top();
                controller.pause().stop().destroy();
                activities.remove(controller);
                closed = true;
                Activity now = top();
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
        if (client == null || !url.startsWith("http")) {
            return;
        }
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
                InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
                document = in == null ? "" : new String(WebServer.readAll(in), "UTF-8");
            }
        } catch (Exception e) {
            client.onPageStarted(webView, url, null);
            client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", url);
            client.onPageFinished(webView, url);
            return;
        }
        out.append("page loaded: ").append(url)
                .append(document.contains("window.Leoma") ? " (Leoma script injected)" : "").append('\n');
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
    }

    /** What a person would see after a step. */
    public String report(String step) {
        settle();
        StringBuilder report = new StringBuilder("> ").append(step).append('\n').append(out);
        out.setLength(0);
        while (scriptsSeen < RecordingWebView.scripts.size()) {
            report.append("page runs: ").append(RecordingWebView.scripts.get(scriptsSeen++)).append('\n');
        }
        Activity top = top();
        report.append("screen: ").append(top == null ? "(none: the app is closed)" : top.getClass().getSimpleName()).append('\n');
        WebViewComponent page = top == null ? null : currentPage();
        if (page != null && page.webView() != null) {
            report.append("page: ").append(((WebView) page.webView().getWebView()).getUrl())
                    .append(page.getFrameTitle() == null ? "" : " title: " + page.getFrameTitle()).append('\n');
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                report.append("dialog:").append(texts(dialog.getWindow().getDecorView())).append('\n');
            }
        }
        List<Toast> toasts = shadowOf(app).getShownToasts();
        while (toastsSeen < toasts.size()) {
            View view = toasts.get(toastsSeen++).getView();
            report.append("toast: ").append(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
                    .append(view == null ? "" : texts(view)).append('\n');
        }
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.service.notification.StatusBarNotification shown : shadowOf(manager).getActiveNotifications()) {
            Notification notification = shown.getNotification();
            String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (!text.equals(notificationsSeen.put(shown.getId(), text))) {
                report.append("notification: ").append(text).append('\n');
            }
        }
        return report.toString();
    }

    private static String texts(View view) {
        StringBuilder texts = new StringBuilder();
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

    public static String describe(Intent intent) {
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            return "chooser of " + describe((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT));
        }
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                Object value = intent.getExtras().get(key);
                text.append(' ').append(key).append('=').append(value instanceof String[] ? Arrays.toString((String[]) value) : value);
            }
        }
        return text.toString();
    }

    public void stop() {
        server.stop();
        CorpEngine.getInstance().updateHomeLocation(PRODUCTION_HOST);
    }
}
