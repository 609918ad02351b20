/*
 * Wraps the platform WebView as the app's hybrid page host: it loads pages, fetches the main
 * document itself through OkGo to put the Leoma bridge script in front of it, and exposes a
 * LeomaCore JavaScript interface whose calls reach the handlers only for pages on the home host.
 * Navigation runs from loadUrl/postUrl through shouldOverrideUrlLoading (scheme routing, payment
 * hand-off, leomacmd commands) and shouldInterceptRequest (fetch and inject) to the page
 * callbacks, which drive the loading indicator, splash, error mask and back-text listener. The
 * fields loadUrl, originLoadUrl, isPostMethod and postData are shared by these steps and by
 * reload(). Flags such as isPageFinished, isFinishInject and isReceivedError carry state across
 * the callbacks of one load. CorpWebViewHandler moves reload and error-page requests onto the
 * thread that built the view, and the view also shifts itself up when the soft keyboard covers the
 * touched point.
 */
package com.selvetix.group.ui.widget;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.android.arouter.launcher.ARouter;
import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.base.Env;
import com.selvetix.group.corpfoundation.listener.OnLoadingDisplayListener;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.group.corpfoundation.logger.LogInfo;
import com.selvetix.group.corpfoundation.logger.WebViewLogger;
import com.selvetix.group.corpfoundation.ui.IOSConfirm;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.LeomaInterface;
import com.selvetix.group.leoma.WebViewOperationDelegate;
import com.selvetix.group.leoma.model.HomeLocationBean;
import com.selvetix.group.leoma.model.InitFrame;
import com.selvetix.group.leoma.model.LeomaInteractionBean;
import com.selvetix.group.model.handler.WebviewReloadOptimize;
import com.selvetix.group.model.http.extension.HttpUtils;
import com.selvetix.group.model.protocol.NaviBarUpdateBackListener;
import com.selvetix.group.model.protocol.OnNoNetRetryListerner;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;
import com.selvetix.group.util.AppUtils;
import com.selvetix.htkjtrip.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.convert.StringConvert;
import com.lzy.okgo.model.Response;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;
import okhttp3.MediaType;

/**
 * Implements WebViewOperationDelegate, so the bridge code (LeomaInterface is built with this view)
 * can run scripts, read and set the frame title and JS back method, load inline HTML, and pass on
 * back presses and activity results.
 */
public class CorpWebView extends WebView implements WebViewOperationDelegate {

    private static final String TAG = CorpWebView.class.getSimpleName();

    /**
     * Last visible-frame height seen by the keyboard listener; it starts at the full screen
     * height, so the first layout pass is treated as the keyboard-hidden state.
     */
    private int currentHeight = Config.ScreenHeight;
    /**
     * Pixels the view was shifted up when the keyboard appeared; the listener uses it to animate
     * the view back down.
     */
    private float scrollSize = 0;
    /**
     * Y of the last ACTION_DOWN, recorded in dispatchTouchEvent; the keyboard listener shifts the
     * view only when this point falls below the new visible height.
     */
    private float touchY = 0;

    /**
     * Set on the chooser intent and checked in onActivityResult to tell file-chooser results from
     * other activity results.
     */
    private static final int FILE_CHOOSER_REQUEST_CODE = 4097;

    /**
     * Single-Uri file callback; onActivityResult answers it with data.getData() or null and then
     * clears it.
     */
    private ValueCallback<Uri> filePathCallback;
    /**
     * Multi-Uri callback stored by onShowFileChooser; onActivityResultAboveL answers it once and
     * clears it.
     */
    private ValueCallback<Uri[]> filePathCallbackAboveL;


    /**
     * Script back method set through the delegate; onPageStarted clears it for .htm URLs so the
     * page's own window.AppBack is used again after a reload.
     */
    private String jsBackMethod;
    private IOSConfirm jsAlert;
    private String frameTitle;
    /**
     * Told after each finished page whether the back text should show, based on canGoBack.
     */
    private NaviBarUpdateBackListener listener;

    /**
     * True while the current origin was opened by postUrl; reload and the intercepted fetch then
     * repeat a POST with postData. Every loadUrl call clears it, javascript: URLs included.
     */
    private boolean isPostMethod;
    private byte[] postData;

    /**
     * Seconds since epoch of the last retry tap on the error mask; onReceivedError compares it
     * with the current time to decide how soon the splash resets.
     */
    private long timeStamp;

    /**
     * Full user agent built by AppUtils from the WebView defaults and applied in setSettings; it
     * is public, so other code can read it.
     */
    public String userAgent;
    private Context ctx;
    /**
     * URL the next intercepted main-document fetch must match. loadUrl, postUrl and every
     * shouldOverrideUrlLoading call set it; onPageFinished clears it when the finished URL
     * matches; shouldInterceptRequest refills it from originLoadUrl when it is empty.
     */
    private String loadUrl;

    /**
     * Retry helper built with messageHandler. It is reset on success, at the start of each routed
     * navigation and on page failures, and asked to degrade on every page start.
     */
    private WebviewReloadOptimize reloadOpt;
    /**
     * Built on the thread that constructs the view, so messages posted from the background fetch
     * thread are handled on that thread.
     */
    Handler messageHandler = new CorpWebViewHandler(this);

    /**
     * Message codes handled by CorpWebViewHandler. SHOW_ERROR_PAGE is sent from the fetch's catch
     * block; RELOAD is not sent anywhere in this class.
     */
    public static final int RELOAD = 0;
    public static final int SHOW_ERROR_PAGE = 1;

    /**
     * Set by a main-page failure or by the missing-Leoma console error, and reset on each page
     * start; while set, the splash stays up and the CSS shortcut in onLoadResource is skipped.
     */
    private boolean isReceivedError;
    private boolean isPageFinished;       // 是否加载完毕
    private boolean isFinishInject;       // 是否完成注入

    /**
     * Becomes true on the first CSS, JS, PNG or JPG resource after a page start; onPageFinished
     * hides the splash only when it is set.
     */
    private boolean isLoadResource;
    private OnLoadingDisplayListener mLoadingDisplayListener;

    /**
     * URL of the last explicit loadUrl or postUrl; reload replays it and the failure log reports
     * it.
     */
    private String originLoadUrl;
    /**
     * volatile because onPageStarted writes it on the UI thread while the bridge's Invoke reads it
     * on the WebView's JavaScript binder thread.
     */
    private volatile String pageUrl;      // 当前页面地址(onPageStarted)
    /**
     * Referer header for the payment host checked in shouldOverrideUrlLoading; when it is empty, a
     * fixed default is sent.
     */
    private String referer;

    private String redirectUrl;

    /**
     * Counts history entries added before the page finished, so one back press can skip all of
     * them at once. It drops to zero after such a back press, or when a non-payment navigation is
     * routed after the page has finished.
     */
    private int mRedirectedCount = 0;      // 页面重定向次数

    /**
     * Runs in a fixed order: the bridge interface and keyboard listener are set first, then the
     * default user agent is read before setSettings replaces it, so CorpConfig.webViewVersion
     * holds the stock WebView agent string. The clients are installed before reloadOpt is created.
     */
    public CorpWebView(Context ctx) {
        super(ctx);

        this.ctx = ctx;
        initJSInterface();

        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        dispatchKeyBoardEvent();

        String ua = getSettings().getUserAgentString();
        // Only the first view built records the version, because later constructions see a
        // non-empty CorpConfig.webViewVersion.
        if (!TextUtils.isEmpty(ua)) {
            if (TextUtils.isEmpty(CorpConfig.webViewVersion)) {
                CorpConfig.webViewVersion = ua;
            }
        }

        setSettings();
        this.initWebViewClient();
        if (this.reloadOpt == null) {
            this.reloadOpt = new WebviewReloadOptimize(ctx, messageHandler);
        }
    }

    /**
     * Opens url with an ACTION_VIEW intent for an outside app. It returns true in every case, so
     * the WebView never tries to render the custom scheme itself. When no app handles it and
     * message is non-empty, a single-button dialog shows message instead.
     */
    private boolean awakenThirdApp(String url, String message) {

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            /* 没有可处理该协议的应用时 提示用户 */
            if (!TextUtils.isEmpty(message)) {
                new IOSConfirm.Builder(getContext())
                        .setMessage(message)
                        .setPositiveButton(getResources().getString(R.string.dialog_ok)
                                , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).createAlert().show();
            }
        }
        return true;
    }

    /**
     * Maps a leomacmd host to a bridge handler. navi goes to AppNavigator.init_frame with the
     * whole query as JSON, and open_url goes to Business.open_url with only the query's url
     * string. Other hosts, and pages not on the home host, are ignored. The query must parse as a
     * JSON object; a parse failure throws to the catch in shouldOverrideUrlLoading, which then
     * returns false.
     */
    private void dispatchHandler(String host, String query) {
        LeomaInteractionBean interactionBean = new LeomaInteractionBean();

        String handler = "";
        if ("navi".equals(host)) {
            handler = "AppNavigator.init_frame";
        } else if ("open_url".equals(host)) {
            handler = "Business.open_url";
        }

        if (!TextUtils.isEmpty(handler) && isOwnSite(pageUrl)) {      // 只处理本站页面的leomacmd链接
            interactionBean.setHandler(handler);
            interactionBean.setInterAction(LeomaInteractionBean.SyncJSCore);
            JsonObject data = new JsonParser().parse(query).getAsJsonObject();
            interactionBean.setData("open_url".equals(host) ? data.get("url").getAsString() : data);
            Leoma.getInstance().LeomaInterActionDispatcher(interactionBean, null);
        }
    }

    /**
     * Moves the whole view up when the soft keyboard would cover the touched point and back down
     * when the keyboard closes, by comparing the visible display-frame height with currentHeight
     * on every layout pass. It acts only while the current activity is a BaseCorpWebActivity, and
     * never on release 4.0.4.
     */
    private void dispatchKeyBoardEvent() {
        this.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(11)
            @Override
            public void onGlobalLayout() {
                Activity act = CorpEngine.currentActivity();
                if (act == null || !(act instanceof BaseCorpWebActivity)) {
                    return;
                }
                if (DeviceUtils.getReleaseVersion().startsWith("4.0.4")) {
                    return;
                }
                Rect rect = new Rect();
                CorpWebView.this.getWindowVisibleDisplayFrame(rect);
                int height = rect.height();
                // A currentHeight more than 200 px below the screen height means the keyboard was
                // last seen up; a rise of more than 200 px now means it closed, so the shift is
                // undone. Example: screen 1920, current 1100, new height 1920 gives 820 > 200, so
                // the view animates from -820 back to 0. scrollSize is cleared either way.
                if (Config.ScreenHeight - currentHeight > 200) {
                    // 显示键盘的情况
                    if (height - currentHeight > 200) {
                        ObjectAnimator obj = ObjectAnimator.ofFloat(getWebView(), "translationY", -(int) scrollSize, 0);
                        obj.setDuration(300);
                        obj.setInterpolator(new DecelerateInterpolator());
                        obj.start();
                    }

                    scrollSize = 0;
                } else {
                    // 隐藏键盘的情况
                    if (touchY < height) {
                        currentHeight = height;
                        return;
                    }
                    if (height != Config.ScreenHeight) {
                        // The shift equals the lost height. Example: a drop from 1920 to 1100 with
                        // a touch at y 1500 gives a scrollSize of 820, and the view moves up 820
                        // px.
                        scrollSize = currentHeight - height;
                        // A loss under 200 px, such as 1920 to 1800, is not treated as a keyboard:
                        // the height is recorded and nothing moves.
                        if (scrollSize < 200) { //处理在有弹出对话框又按了一次返回导致高度不对
                            scrollSize = 0;
                            currentHeight = height;
                            return;
                        }
                        ObjectAnimator obj = ObjectAnimator.ofFloat(getWebView(), "translationY", 0, -(int) scrollSize);
                        obj.setDuration(300);
                        obj.setInterpolator(new AccelerateDecelerateInterpolator());
                        obj.start();
                    }
                }
                // Records the new height as the baseline for the next layout pass.
                currentHeight = height;
            }
        });
    }

    /**
     * The host check uses pageUrl, the main-frame URL from the last onPageStarted, and a blocked
     * call returns null to the script.
     */
    private void initJSInterface() {
        //新增js Interface: only the pages of the app's own site reach the handlers
        this.addJavascriptInterface(new LeomaInterface(this) {
            @Override
            @JavascriptInterface
            public String Invoke(String dataString) {
                return isOwnSite(pageUrl) ? super.Invoke(dataString) : null;
            }
        }, "LeomaCore");
    }

    /**
     * Compares the host of url, taken through HomeLocationBean.generateLocation, with the
     * configured home location. It gates the bridge interface, leomacmd commands and geolocation.
     */
    private static boolean isOwnSite(String url) {
        return HttpUtils.isHostEquals(HomeLocationBean.generateLocation(url), CorpEngine.homeLocation());
    }

    private void initWebViewClient() {

        setWebViewClient(new WebViewClient() {

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean reload) {
                super.doUpdateVisitedHistory(view, url, reload);
                // Each history entry added before onPageFinished counts as a redirect for the back
                // key.
                if (!isPageFinished) {
                    mRedirectedCount++;
                }
            }

            /**
             * 通过加载的资源来判断js是否成功注入
             * 加载资源的时候调用此方法
             * @param view
             * @param resource 资源地址
             */
            @Override
            public void onLoadResource(WebView view, String resource) {

                super.onLoadResource(view, resource);

                // 假如要请求的资源中有css,之前已经注入
                if (resource.contains(".css") && isFinishInject && !isReceivedError) {    // css文件
                    isLoadResource = true;
                } else if (resource.contains(".css") || resource.contains(".js")
                        || resource.contains(".png") || resource.contains(".jpg")) {
                    // 注入完成后首次加载资源时延迟去掉loading
                    if (isFinishInject) {
                        // Only the first matching resource after injection schedules
                        // hideLoading(3000), because later ones see isLoadResource already set.
                        // Matching is by substring, so a URL like a.json also counts as .js.
                        if (!isLoadResource) {
                            if (mLoadingDisplayListener != null) {
                                mLoadingDisplayListener.hideLoading(3000);
                            }
                        }
                    }
                    isLoadResource = true;
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {

                CorpLog.i("onPageFinished", url);

                super.onPageFinished(view, url);

                // On success the retry state is reset. If a failure was recorded, only the pending
                // retry messages are dropped and the failed flag is cleared.
                if (reloadOpt.getLoadFailed()) {
                    reloadOpt.removeMessages();
                    reloadOpt.setLoadFailed(false);
                } else {
                    reloadOpt.reset();
                }

                isPageFinished = true;

                // Reaching the login route deletes every WebView cookie, session and persistent
                // alike.
                if (url.contains("html#/Login")) {
                    removeCookie();
                }

                view.clearFocus();
                view.requestFocus();

                // Clearing loadUrl once the requested page finishes means a later intercept with
                // no new navigation falls back to originLoadUrl, so only that URL is fetched and
                // injected again.
                if (url.equals(loadUrl)) {
                    loadUrl = "";
                }
                CorpWebView.this.redirectUrl = url.contains("history://") ? CorpWebView.this.redirectUrl : url;

                CorpSplashView splashView = CorpSplashView.getInstance();

                // The splash hides at once only if the page loaded without a main-page error and
                // fetched at least one tracked resource; otherwise it stays up.
                if (splashView != null && splashView.isAdded() && !isReceivedError) {
                    if (isLoadResource) {
                        splashView.hideAll(0);
                    }
                }

                if (null != listener) {
                    if (canGoBack()) {
                        CorpLog.i(TAG, "can go back true");
                        listener.shouldUpdateBackText(true);
                    } else {
                        CorpLog.i(TAG, "can go back false");
                        listener.shouldUpdateBackText(false);
                    }
                }

                if (jsBackMethod != null) {
                    CorpWebView.this.setJsBackMethod(jsBackMethod);
                }

                if (null != mLoadingDisplayListener) {
                    mLoadingDisplayListener.hideLoading(0);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {

                CorpWebView.this.isPageFinished = false;
                pageUrl = url;

                // With a loading listener set and no network type reported, the method returns
                // here. The retry degrade, the flag resets, the back-method reset and the super
                // call are then all skipped for this start.
                if (null != mLoadingDisplayListener) {
                    String netWorkType = DeviceUtils.getNetWorkType();
                    if (TextUtils.isEmpty(netWorkType)) {
                        return;
                    }

                    mLoadingDisplayListener.displayLoading(0);
                }

                reloadOpt.retryDegrade();

                isReceivedError = false;
                isLoadResource = false;

                if (url.contains(".htm")) {  // 页面刷新后，需要把JsBackMethod变为null，保证js里AppBack有效
                    jsBackMethod = null;

                }
                setJsBackMethod(jsBackMethod);

                CorpLog.i("onPageStarted", url);
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

                CorpLog.e("onReceivedError", "url:" + failingUrl + ";errorcode:" + errorCode + ";description:" + description);

                // Decides whether a failure concerns the page. Failing URLs ending in jpg, png,
                // gif, bmp or css, and cache-miss errors, are ignored; anything else counts as a
                // page failure.
                boolean noNet = true;
                if (failingUrl.endsWith("jpg")
                        || failingUrl.endsWith("png")
                        || failingUrl.endsWith("gif")
                        || failingUrl.endsWith("bmp")
                        || failingUrl.endsWith("css")) {
                    noNet = false;
                }

                // 过滤缓存问题
                if (description.contains("ERR_CACHE_MISS")) {
                    noNet = false;
                }

                if (noNet) {
                    // A page failure resets the retry state, marks the error, and reports
                    // originLoadUrl rather than failingUrl in the uploaded log.
                    reloadOpt.reset();

                    isReceivedError = true;

                    //向服务器发送UI异常日志
                    LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.LOADFAILED
                            , originLoadUrl
                            , "errorcode:" + errorCode + ";description:" + description);
                    LeomaLogInfo.getInstance().uploadLogInfo(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, null);

                    super.onReceivedError(view, errorCode, description, failingUrl);

                    // If the splash is on screen, it resets at once when at least 2 s have passed
                    // since the last retry tap, and after 2000 ms otherwise. Example: a retry at
                    // 100 s and a failure at 101 s give 1 < 2, so reset(2000) is called.
                    if (CorpSplashView.getInstance() != null && CorpSplashView.getInstance().isShowing()) {
                        if (Calendar.getInstance().getTimeInMillis() / 1000 - timeStamp >= 2) {
                            CorpSplashView.getInstance().reset(0);
                        } else {
                            CorpSplashView.getInstance().reset(2000);
                        }
                    } else {
                        // Without the splash, only the listed WebViewClient error codes show the
                        // error mask; other codes leave the page as it is.
                        switch (errorCode) {
                            case ERROR_AUTHENTICATION:
                            case ERROR_BAD_URL:
                            case ERROR_CONNECT:
                            case ERROR_FAILED_SSL_HANDSHAKE:
                            case ERROR_FILE:
                            case ERROR_FILE_NOT_FOUND:
                            case ERROR_HOST_LOOKUP:
                            case ERROR_IO:
                            case ERROR_PROXY_AUTHENTICATION:
                            case ERROR_REDIRECT_LOOP:
                            case ERROR_TIMEOUT:
                            case ERROR_TOO_MANY_REQUESTS:
                            case ERROR_UNKNOWN:
                            case ERROR_UNSUPPORTED_AUTH_SCHEME:
                            case ERROR_UNSUPPORTED_SCHEME:
                            case ERROR_UNSAFE_RESOURCE:
                                showErrorPage();
                                break;
                            default:
                                break;
                        }
                    }

                }
            }

            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // From API 23 this overload fires for every resource, not only the main frame, so
                // the extension filter in the legacy handler applies to all of them.
                onReceivedError(view
                        , error.getErrorCode()
                        , error.getDescription().toString()
                        , request.getUrl().toString());
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 证书校验失败时不继续加载
                handler.cancel();

                reloadOpt.reset();
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                // Unwraps the request to its URL so that both API levels share the string
                // overload.
                return shouldInterceptRequest(view, request.getUrl().toString());
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, final String url) {
                CorpLog.e(TAG, "shouldInterceptRequest url is : " + url);

                WebResourceResponse resp = null;
                if (!TextUtils.isEmpty(url) && !url.contains("wx.tenpay.com")) {

                    if (TextUtils.isEmpty(loadUrl)) {
                        loadUrl = originLoadUrl;    // 确保loadUrl赋值
                    }

                    if (!url.equalsIgnoreCase(loadUrl)
                            || url.startsWith("https://mapi.alipay.com")) {
                        return super.shouldInterceptRequest(view, url);
                    }

                    if (loadUrl.endsWith("png") || loadUrl.endsWith("jpg")) {   // 页面是图片无需再加载一遍
                        return super.shouldInterceptRequest(view, url);
                    }

                    CorpLog.e("shouldInterceptRequest", url);

                    String html = null;
                    try {
                        // postUrl打开的页面以POST带原数据请求
                        final Response<String> okResponse = (isPostMethod && loadUrl.equals(originLoadUrl)
                                ? OkGo.<String>post(loadUrl).upBytes(postData, MediaType.parse("application/x-www-form-urlencoded"))
                                : OkGo.<String>get(loadUrl)).converter(new StringConvert()).retryCount(0).adapt().execute();
                        // A missing response or a non-200 status returns null, so the WebView
                        // requests the URL itself, without the injected script.
                        if (okResponse == null || okResponse.code() != 200) {
                            return resp;
                        }

                        // 302重定向到其他地址时交给WebView重新加载
                        if (okResponse.getRawResponse().priorResponse() != null
                                && okResponse.getRawResponse().priorResponse().code() == 302
                                && !okResponse.getRawResponse().request().url().toString().equals(loadUrl)) {

                            // The redirect target goes through loadUrl on the UI thread, which
                            // makes it the new loadUrl and originLoadUrl, so its own request is
                            // intercepted and injected; null is returned for the old request.
                            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                @Override
                                public void run() {
                                    loadUrl(okResponse.getRawResponse().request().url().toString());
                                }
                            });

                            return resp;
                        }

                        html = okResponse.body();

                    } catch (Exception e) {
                        e.printStackTrace();
                        messageHandler.sendEmptyMessage(SHOW_ERROR_PAGE);     // 在UI线程显示错误页
                    }
                    if (!TextUtils.isEmpty(html)) {
                        // When the body contains the declaration, its first 15 characters (the
                        // length of "<!DOCTYPE html>") are cut, and a fresh declaration, the
                        // bridge script and CRLFs are put in front. Example: "<!DOCTYPE
                        // html><html>…" becomes "<!DOCTYPE
                        // html>\r\n<script>…</script>\r\n<html>…".
                        int index = 0;
                        if (html.contains("<!DOCTYPE html>")) {     // 判断是否包含 <!DOCTYPE html>
                            index = "<!DOCTYPE html>".length();
                        }
                        html = html.substring(index, html.length());
                        html = "<!DOCTYPE html>\r\n<script>" + Leoma.getInstance().getInjectJs() + "</script>\r\n" + html;
                        // getBytes uses the platform default charset, which is UTF-8 on Android
                        // and matches the declared encoding.
                        InputStream stream = new ByteArrayInputStream(html.getBytes());
                        resp = new WebResourceResponse("text/html", "utf-8", stream);       // 注入JS

                        // Marks injection as done, so onLoadResource can begin hiding the loading
                        // indicator.
                        isFinishInject = true;
                    }
                } else {
                    return super.shouldInterceptRequest(view, url);
                }
                return resp;
            }

            @TargetApi(21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return shouldOverrideUrlLoading(view, request.getUrl().toString());
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                CorpLog.e("shouldOverrideUrlLoading", url);

                boolean result = true;

                reloadOpt.reset();

                loadUrl = url;        // url重定向处理
                if (url.contains("wx.tenpay.com")) {
                    // The payment page is reloaded with an explicit Referer header; when no
                    // referer was set, a fixed default is used.
                    Map<String, String> maps = new HashMap<>();
                    maps.put("Referer", TextUtils.isEmpty(referer) ? "https://b2c.corp-travel.example" : referer);
                    loadUrl(url, maps);
                } else if (url.contains("tel:")) {
                    if (url.contains("tel://")) {
                        url = url.replace("tel://", "tel:");
                    }
                    ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                } else if (url.contains("history://")) {
                    // history 链接不做处理
                } else if (url.startsWith("weixin://wap/pay")) { //判断是否是微信支付
                    String message = CorpWebView.this.getContext().getResources().getString(R.string.wechat_not_installed);
                    result = awakenThirdApp(url, message);
                } else if (url.startsWith("baiduboxlite://") || url.startsWith("baiduboxapp://")) {
                    String message = CorpWebView.this.getContext().getResources().getString(R.string.adv_baidu_box_suggest);
                    result = awakenThirdApp(url, message);
                } else if (url.contains("Home/Home/Home")) {
                    // Going through loadUrl makes this home URL the new origin for reload and for
                    // the interceptor.
                    loadUrl(url);
                } else if (url.startsWith("upwrp://")) {
                    result = awakenThirdApp(url, null);
                } else {
                    // Any other URL is offered to Alipay's PayTask first. If it takes the URL,
                    // result stays true, and the return URL from its callback is loaded on the UI
                    // thread.
                    Activity activity = CorpEngine.currentActivity();
                    PayTask task = new PayTask(activity);
                    boolean intercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(final H5PayResultModel result) {
                            // 支付宝结束跳回移动站回调
                            final String forwardUrl = result.getReturnUrl();
                            if (!TextUtils.isEmpty(forwardUrl)) {
                                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadUrl(forwardUrl);
                                    }
                                });
                            }
                        }
                    });
                    if (!intercepted) {
                        if (url.startsWith("alipays:") || url.startsWith("alipay")) {
                            result = awakenThirdApp(url, null);
                        } else {
                            if (url.contains("leomacmd")) {
                                try {
                                    String leomacmdUrl = url.substring(url.indexOf("leomacmd"), url.length());
                                    leomacmdUrl = URLDecoder.decode(leomacmdUrl, "utf-8");
                                    leomacmdUrl = leomacmdUrl.replace("leomacmd", "http");
                                    URL cmdUrl = new URL(leomacmdUrl);
                                    String host = cmdUrl.getHost();

                                    String query = cmdUrl.getQuery();

                                    if (!TextUtils.isEmpty(host)) {

                                        dispatchHandler(host, query);
                                        result = true;
                                    } else {
                                        result = false;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    result = false;
                                }
                            } else {
                                result = false;
                            }
                            // 页面已加载完毕时重定向计数清零
                            if (isPageFinished) {
                                mRedirectedCount = 0;
                            }
                        }
                    }
                }
                return result;
            }

        });

        //setWebChromeClient用于控制弹窗、标题等其它不属于html的其它事件
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                CorpLog.e("onConsoleMessage", consoleMessage.message());

                // A page without window.AppBack (see onBackPressed) falls back to the native back
                // handling in onKeyUp.
                if ("Uncaught TypeError: window.AppBack is not a function".equals(consoleMessage.message())) {
                    onKeyUp(KeyEvent.KEYCODE_BACK, null);
                }

                // The missing-Leoma error marks the load as failed and replays the original
                // request through reload(); every other message goes to the WebView error log.
                if (consoleMessage.message().contains("Uncaught ReferenceError: Leoma is not defined")) {
                    // 如果失败reload 重新加载
                    isReceivedError = true;
                    reload();
                } else {
                    WebViewLogger.getInstance().sendErrorLog(WebViewLogger.WebViewStatus.ConsoleMessage
                            , loadUrl
                            , consoleMessage.message());
                }
                // Returning true tells the WebView the message was handled, so it does not print
                // it to its own console.
                return true;
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Location access is granted only to origins on the home host, and the false
                // retain flag keeps the WebView from remembering the answer.
                callback.invoke(origin, isOwnSite(origin), false);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // OK answers the page with confirm, and closing the alert with back answers cancel
                // through the cancel listener, so the waiting script gets a reply on both paths.
                jsAlert = getBaseIOSConfirmBuilder(message, result).createAlert();
                jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();        // 返回键关闭弹窗时也回复页面
                    }
                });
                jsAlert.setCancelable(true);
                jsAlert.show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
                CorpLog.d("onJsConfirm", message);
                jsAlert = getBaseIOSConfirmBuilder(message, result)
                        .setNegativeButton(ctx.getResources().getString(R.string.dialog_cancel)
                                , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                        dialog.dismiss();
                                    }
                                }).createConfirm();
                jsAlert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();        // 返回键关闭弹窗时也回复页面
                    }
                });
                // The confirm can't be dismissed by back or an outside tap, so the page waits for
                // OK or Cancel. The cancel listener still answers when onBackPressed calls
                // jsAlert.cancel().
                jsAlert.setCancelable(false);
                jsAlert.show();

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            // For Android 5.0
            @Override
            @TargetApi(21)
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Stores the callback until the chooser activity returns, and returns true to tell
                // the WebView this view handles the request.
                filePathCallbackAboveL = filePathCallback;
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                boolean allowMultiple = fileChooserParams.getMode() == WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE;
                openFileChooserActivity(acceptTypes, allowMultiple);
                return true;
            }
        });
    }

    /**
     * Answers filePathCallbackAboveL once and clears it. A wrong request code, a non-OK result or
     * empty data gives null; a single pick comes from the data string and several picks from
     * ClipData, so three chosen images give a 3-element array.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent data) {
        if (filePathCallbackAboveL == null) return;
        Uri[] results = null;
        if (requestCode != FILE_CHOOSER_REQUEST_CODE) {
            filePathCallbackAboveL.onReceiveValue(null);
            filePathCallbackAboveL = null;
            return;
        }
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                } else {
                    ClipData clipData = data.getClipData();
                    if (clipData != null) {
                        results = new Uri[clipData.getItemCount()];
                        for (int i = 0; i < clipData.getItemCount(); i++) {
                            results[i] = clipData.getItemAt(i).getUri();
                        }
                    }
                }
            }
        }
        filePathCallbackAboveL.onReceiveValue(results);
        filePathCallbackAboveL = null;
    }

    private void openFileChooserActivity(String[] acceptTypes, boolean allowMultiple) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        String[] mimeType = null;
        String acceptType = "*/*";
        if (acceptTypes != null && acceptTypes.length == 1) {
            acceptType = acceptTypes[0];
        } else {
            mimeType = new String[]{"image/*", "video/*"};
        }
        intent.setType(acceptType);
        if (mimeType != null) intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, allowMultiple);
        Activity current = CorpEngine.currentActivity();
        current.startActivityForResult(Intent.createChooser(intent, ""), FILE_CHOOSER_REQUEST_CODE);
    }

    @SuppressWarnings("deprecation")
    private void removeCookie() {

        // The sync manager is created first because the pre-Lollipop branch calls
        // CookieSyncManager.getInstance(), which requires an instance to exist.
        CookieSyncManager.createInstance(CorpContextHolder.getContext());
        CookieManager manager = CookieManager.getInstance();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop the removals run without callbacks, and flush writes the emptied store
            // to storage; older releases use the deprecated call and a sync instead.
            manager.removeSessionCookies(null);
            manager.removeAllCookies(null);
            manager.flush();
        } else {
            manager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setSettings() {

        WebSettings settings = getSettings();

        // The built agent is kept in userAgent as well as applied to the settings.
        userAgent = AppUtils.getUserAgent(settings);
        settings.setUserAgentString(userAgent);

        settings.setJavaScriptEnabled(true);

        settings.setAppCacheEnabled(true);
        settings.setAppCachePath(CorpConfig.appContext.getCacheDir().getAbsolutePath());

        settings.setDomStorageEnabled(true);

        settings.setDatabaseEnabled(true);

        settings.setSaveFormData(true);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);       // 不允许file页面用脚本读取其他本地文件
        settings.setAllowUniversalAccessFromFileURLs(false);  // 不允许file本地文档跨域请求

        settings.setTextZoom(100);

        if (Env.isDebug) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // From Lollipop, third-party cookies are off by default and must be turned on for each
            // WebView.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load plain HTTP sub-resources.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
    }

    private void showErrorPage() {

        // Shows the splash mask. Its retry stores the tap time in seconds for the 2-second check
        // in onReceivedError, then replays the original request. The loading indicator is hidden
        // and the current load stopped.
        CorpSplashView.getInstance(CorpEngine.currentActivity()
                , new OnNoNetRetryListerner() {               // 设置网络错误监听
                    @Override
                    public void onRetry() {
                        timeStamp = Calendar.getInstance().getTimeInMillis() / 1000;
                        reload();
                    }
                }

        ).showMask(0);

        if (null != mLoadingDisplayListener) {
            mLoadingDisplayListener.hideLoading(0);
        }

        stopLoading();      // 停止加载页面
    }

    // 低版本系统下将WebView的cookie同步给OkGo
    private void syncCookieLoadForRequest(String url) {
        // Below Lollipop, copies the WebView cookies for url into OkGo's cookie store, so the OkGo
        // fetch in shouldInterceptRequest sends them. Each ;-separated pair is parsed against the
        // URL. Any exception only prints the trace, and because the save is the last step, the
        // store is then left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                String cookie = CookieManager.getInstance().getCookie(url);
                HttpUrl httpUrl = HttpUrl.parse(url);
                if (!TextUtils.isEmpty(cookie)) {
                    String[] cookies = cookie.split(";");
                    List<Cookie> cookieArray = new ArrayList<>(cookies.length);
                    for (String c : cookies) {
                        Cookie handledCookie = Cookie.parse(httpUrl, c);
                        cookieArray.add(handledCookie);
                    }
                    OkGo.getInstance().getCookieJar().getCookieStore().saveCookie(httpUrl, cookieArray);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /** Override **/

    @Override
    public boolean canGoBackOrForward(int steps) {
        // True when the current index plus steps falls inside the back/forward list. Example: 3
        // entries at index 2, steps -1 gives 1 (true) and steps 1 gives 3 (false). An empty list
        // reports index -1, so the result is false.
        boolean canGoBackOrForward = false;
        WebBackForwardList list = copyBackForwardList();
        if (list.getCurrentIndex() >= 0) {
            int index = list.getCurrentIndex() + steps;
            if (index >= 0 && index < list.getSize()) {
                canGoBackOrForward = true;
            }
        }

        return canGoBackOrForward;
    }

    @Override
    public boolean canGoForward() {
        return canGoBackOrForward(1);
    }

    @Override
    public void destroy() {
        // clearCache empties the WebView cache of the whole app, not just this view's.
        if (CorpConfig.isWebViewCleanCache) {
            clearCache(true);
        }
        super.destroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Stores the press position for the keyboard listener.
            touchY = ev.getY();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void executeJS(final String str, final ValueCallback callback) {
        // Runs the script on the UI thread, where evaluateJavascript must be called. An empty
        // script is dropped, and its callback is never called.
        if (!TextUtils.isEmpty(str)) {
            CorpTaskDispatcher.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    evaluateJavascript("javascript:" + str, callback);
                }
            });
        }
    }

    /**
     * 创建基础IOSConfirm.Builder
     * 调用者只需处理特殊环节,如下:
     * 1. positiveButton点击相对应的处理代码
     * 2. 创建dialog 如 createAlert
     *
     * @param message 显示message内容
     * @param result  JsResult
     * @return IOSConfirm.Builder baseIOSConfirmBuilder
     */
    public IOSConfirm.Builder getBaseIOSConfirmBuilder(String message, JsResult result) {
        // The positive button answers result with confirm before dismissing, so callers only add
        // cancel paths and the dialog type.
        IOSConfirm.Builder baseIOSConfirmBuilder = new IOSConfirm.Builder(ctx)
                .setMessage(message)
                .setPositiveButton(ctx.getResources().getString(R.string.dialog_ok)
                        , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                                dialog.dismiss();
                            }
                        });
        return baseIOSConfirmBuilder;
    }

    @Override
    public String getFrameTitle() {
        return frameTitle;
    }

    @Override
    public String getJsBackMethod() {
        return jsBackMethod;
    }

    @Override
    public View getWebView() {
        // The keyboard animations translate the object returned here, which is this view.
        return this;
    }

    public boolean isPageFinished() {
        return isPageFinished;
    }

    @Override
    public void loadMidPage(String html) {
        // Loads the HTML directly without touching loadUrl or originLoadUrl, so reload still
        // replays the previous origin.
        loadData(html, "text/html", "utf-8");
    }

    @Override
    public void loadUrl(String url) {

        CorpLog.d(TAG, "loadUrl is " + url);

        isPostMethod = false;
        if (url.startsWith("javascript")) {
            super.loadUrl(url);
        } else {
            if (url.startsWith("/data")) {
                url = "file://" + url;
            }
            this.redirectUrl = url;
            this.originLoadUrl = url;
            this.loadUrl = url;
            syncCookieLoadForRequest(loadUrl);
            super.loadUrl(url);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code, or with no pending callback, are ignored. The array
        // callback takes priority; the single callback gets data.getData() only on RESULT_OK.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE
                && (filePathCallback != null || filePathCallbackAboveL != null)) {

            if (filePathCallbackAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (filePathCallback != null) {

                Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // An open JS dialog is cancelled, which answers its JsResult. Otherwise the page's
        // window.AppBack decides, and a page without AppBack ends in onKeyUp through
        // onConsoleMessage. The press is always reported as handled.
        if (jsAlert != null && jsAlert.isShowing()) {
            jsAlert.cancel();
        } else {
            executeJS("window.AppBack()", null);
        }
        return true;
    }

    @Override
    public void onDestroy() {

        CorpLog.e(TAG, "onDestroy");

        if (null != mLoadingDisplayListener) {
            mLoadingDisplayListener.hideLoading(0);
        }

        // Clean load cotent
        stopLoading();
        removeAllViews();

        // destroy() first clears the app's WebView cache when CorpConfig.isWebViewCleanCache is
        // set.
        destroy();

        reloadOpt.reset();      // 如果页面卸载则清空错误重新加载信息
        reloadOpt.unregisterReceiver();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = true;
        // Back walks the WebView history. After redirects it goes back mRedirectedCount entries at
        // once, e.g. a count of 2 calls goBack twice. With no history it routes to
        // /Business/WebViewActivity with a backward InitFrame, bringing an existing instance to
        // the front. Other keys go to the WebView.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Handle Webview Back History
            if (canGoBack()) {
                if (mRedirectedCount > 0) {
                    while (mRedirectedCount > 0) {
                        goBack();
                        mRedirectedCount--;
                    }
                    mRedirectedCount = 0;
                } else {
                    goBack();
                }
            } else {
                InitFrame frame = new InitFrame();
                frame.setBackward(true);
                ARouter.getInstance().build("/Business/WebViewActivity").withSerializable("pageData", frame).withFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT).navigation(ActivityStack.Instance().curr());
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void postUrl(String url, byte[] postData) {

        CorpLog.i(TAG, "this is a post method");
        // Sets the same state as loadUrl, plus POST mode and the body, which reload and the
        // intercepted fetch re-send as form-urlencoded. A javascript: URL goes through loadUrl and
        // so clears POST mode.
        if (url.startsWith("javascript")) {
            loadUrl(url);
        } else {
            if (url.startsWith("/data")) {
                url = "file://" + url;
            }
            this.redirectUrl = url;
            this.originLoadUrl = url;
            this.loadUrl = url;
            syncCookieLoadForRequest(loadUrl);
            isPostMethod = true;
            this.postData = postData;
            super.postUrl(url, postData);
        }
    }

    @Override
    public void reload() {
        // Replays the original request, not the WebView's current entry: a POST origin is
        // re-posted with the saved body, and anything else is loaded by GET through loadUrl. After
        // in-page navigation, reload therefore returns to originLoadUrl.
        if (isPostMethod) {
            postUrl(originLoadUrl, postData);
        } else {
            loadUrl(originLoadUrl);
        }
    }

    @Override
    public void setFrameTitle(String title) {
        frameTitle = title;
    }

    @Override
    public void setJsBackMethod(String jsMethod) {
        jsBackMethod = jsMethod;
    }

    public void setListener(NaviBarUpdateBackListener listener) {
        this.listener = listener;
    }

    public void setLoadingDisplayListener(OnLoadingDisplayListener listener) {
        this.mLoadingDisplayListener = listener;
    }

    public void setReferer(String referer) {
        this.referer = referer;
    }

    /**
     * Static and holding the view only through a WeakReference, so queued messages do not keep a
     * discarded view alive; messages that arrive after the view is collected are dropped.
     */
    public static class CorpWebViewHandler extends Handler {

        private WeakReference<CorpWebView> weakReference;

        public CorpWebViewHandler(CorpWebView view) {
            weakReference = new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CorpWebView view = weakReference.get();
            if (view != null) {
                switch (msg.what) {
                    case RELOAD:
                        view.reload();
                        break;
                    case SHOW_ERROR_PAGE:
                        view.showErrorPage();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
