package com.selvetix.group.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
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
    private final Map<WebView, String> documents = new HashMap<>();
    private int scriptsRun;
    private android.webkit.JsResult jsResult;
    private String jsKind;

    public Host() throws Exception {
        server = new WebServer(new File("stubs/server/www"));
        app = RuntimeEnvironment.getApplication();
        Field instance = Leoma.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RecordingWebView.scriptPages.clear();
        RecordingWebView.loads.clear();
        RecordingWebView.scripts.clear();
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
                shadowOf(failing).getWebViewClient().onReceivedError(failing, WebViewClient.ERROR_CONNECT, "net::ERR_CONNECTION_REFUSED", failing.getUrl());
                break;
            }
            case "ALERT":
            case "CONFIRM": {
                // The page calls alert(text) or confirm(text): the engine hands it to the page's chrome client.
                WebView asking = currentWebView();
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
            case "INSTALL": {
                // A person installs an app that opens links of a scheme: INSTALL <package> <scheme>.
                String[] installed = argument.split("\\s+");
                install(installed[0], Intent.ACTION_VIEW, installed[1]);
                break;
            }
            case "LINK": {
                // A link tapped in the page: the engine asks the page's client. Apps open what they are installed for;
                // the system's chooser and dialer are always there.
                WebView tapped = currentWebView();
                install("android", Intent.ACTION_CHOOSER, null);
                install("com.android.dialer", Intent.ACTION_DIAL, "tel");
                shadowOf(app).checkActivities(true);
                try {
                    if (!shadowOf(tapped).getWebViewClient().shouldOverrideUrlLoading(tapped, argument)) {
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
                        out.append("page's file input gets: ").append(java.util.Arrays.toString(files)).append('\n');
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
            case "CHOOSE": {
                // The system chooser or picker answers the app's latest request for a result: CHOOSE <uri> or CHOOSE CANCEL.
                org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(top()).getNextStartedActivityForResult();
                while (request != null && request.requestCode < 0) {
                    request = shadowOf(top()).getNextStartedActivityForResult();
                }
                boolean cancel = argument.equalsIgnoreCase("CANCEL");
                if (request == null) {
                    out.append("nothing asks for a choice\n");
                } else {
                    shadowOf(top()).receiveResult(request.intent, cancel ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                            cancel ? null : new Intent().setData(Uri.parse(argument)));
                }
                break;
            }
            default:
                out.append("unknown action ").append(name).append('\n');
        }
    }

    /** An app on the device with an activity for the action (and scheme). */
    private void install(String packageName, String action, String scheme) {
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
            worked |= runScripts();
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
        if (jsResult != null && shadowOf(jsResult).wasCancelled()) {
            out.append("page's ").append(jsKind).append(jsKind.equals("alert") ? " closes" : " returns false").append('\n');
            jsResult = null;
        }
        while (scriptsRun < RecordingWebView.scripts.size()) {
            String script = RecordingWebView.scripts.get(scriptsRun++);
            WebView page = currentPage() == null ? null : currentWebView();
            if (page != null && script.contains("window.AppBack()") && !String.valueOf(documents.get(page)).contains("AppBack")) {
                String message = "Uncaught TypeError: window.AppBack is not a function";
                out.append("page console: ").append(message).append('\n');
                shadowOf(page).getWebChromeClient().onConsoleMessage(
                        new android.webkit.ConsoleMessage(message, page.getUrl(), 1, android.webkit.ConsoleMessage.MessageLevel.ERROR));
                reported = true;
            }
        }
        return reported;
    }

    /** What a person would see after a step. */
    public String report(String step) {
        settle();
        StringBuilder report = new StringBuilder("> ").append(step).append('\n').append(out);
        out.setLength(0);
        Activity top = top();
        String current = top == null || currentPage() == null ? null : currentWebView().getUrl();
        while (scriptsSeen < RecordingWebView.scripts.size()) {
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
                text.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return text.toString();
    }

    public void stop() {
        server.stop();
        CorpEngine.getInstance().updateHomeLocation(PRODUCTION_HOST);
    }
}
