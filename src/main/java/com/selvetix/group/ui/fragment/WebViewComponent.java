/*
 * A fragment that shows a CorpWebView under a NavigationBar and sends lifecycle, back and
 * activity-result events on to the web view. The web view is created once in onCreate and added to
 * a freshly inflated root in each onCreateView, and in onDestroy it is detached and destroyed. The
 * bar's setup comes from a NavigationBarModel that onCreateView reads from the arguments under
 * KEY_BAR_DTO. Its style decides whether the bar is hidden, transparent or pushes the web view
 * down. Load, post, reload and stop requests are queued onto the UI thread through
 * CorpTaskDispatcher, and the inherited loadingView is added over the root or removed from it as
 * loading starts and ends.
 */
package com.selvetix.group.ui.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ctrip.ct.corpdebug.R;
import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.corpfoundation.listener.OnLoadWVErrorListener;
import com.selvetix.group.corpfoundation.listener.OnLoadingDisplayListener;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.utils.ConvertUtils;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.WebViewOperationDelegate;
import com.selvetix.group.leoma.model.InitFrame;
import com.selvetix.group.leoma.model.LeomaInteractionBean;
import com.selvetix.group.leoma.model.NavigationBarModel;
import com.selvetix.group.model.protocol.NaviBarUpdateBackListener;
import com.selvetix.group.model.protocol.NavigationOperationListener;
import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.ShareResult;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.ui.widget.CorpWebView;
import com.selvetix.group.ui.widget.NavigationBar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

public class WebViewComponent extends BaseFragment implements OnLoadWVErrorListener, OnLoadingDisplayListener, NaviBarUpdateBackListener, NavigationOperationListener {
    /**
     * Arguments key under which onCreateView expects a serialized NavigationBarModel; without it
     * the bar keeps its layout defaults and is not initialised.
     */
    public static final String KEY_BAR_DTO = "KEY_BAR_DTO";

    protected ViewGroup rootView;
    private CorpWebView mCorpWebView;

    private NavigationBar mNavigationBar;

    private NavigationBarModel navigationBarModel;

    private static final int LOAD_TIME = 500;

    private static final int MESSAGE_TIMEOUT = 1001;
    private static final int MESSAGE_LOAD_ENOUGH_TIME = 1002;

    /**
     * Reset to an empty string by every initWebView(url, postData) call; nothing else in this
     * class reads it.
     */
    public String AntiInterceptUrl;
    private String siteUrl;

    /**
     * Only initWebView(url, postData) sets this, to the first requested address; open-in-browser
     * and share use it, while getUrl asks the web view for its current page.
     */
    private String url;

    private int mIndex;

    public WebViewComponent() {

    }



    /**
     * Builds an AppNavigator.init_frame request with SyncJSCore interaction and backward set to
     * true; a jumpPage of -1 leaves the index unset, and onClickHomeButton passes 0.
     */
    private LeomaInteractionBean generateInitFrameReq(int jumpPage) {
        LeomaInteractionBean frameReq = new LeomaInteractionBean();
        frameReq.setHandler("AppNavigator.init_frame");
        frameReq.setInterAction(LeomaInteractionBean.SyncJSCore);

        InitFrame initFrame = new InitFrame();
        initFrame.setBackward(true);

        if (jumpPage != -1) {
            initFrame.setIndex(jumpPage);
        }

        frameReq.setData(initFrame);
        return frameReq;
    }


    /**
     * Requires navigationBarModel to be non-null, which onCreateView checks first. The bar is made
     * visible before the switch so that style 0 can hide it and style 3 can give it a transparent
     * background, while other styles keep the default. initItems runs even when the bar is hidden.
     */
    private void initNaviBar() {
        mNavigationBar.setVisibility(View.VISIBLE);
        mNavigationBar.setListener(this);
        mCorpWebView.setListener(this);
        switch (navigationBarModel.getStyle()) {
            case 0:
                mNavigationBar.setVisibility(View.GONE);
                break;
            case 3:
                mNavigationBar.setTransparentBg();
                break;
        }
        mNavigationBar.initItems(navigationBarModel);
    }

    public boolean canGoBack() {
        return mCorpWebView.canGoBack();
    }

    /**
     * WebView calls must run on the UI thread, so the clear is queued there and this method can be
     * called from any thread.
     */
    public void clearCache(final boolean includeDiskFiles) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mCorpWebView.clearCache(includeDiskFiles);
            }
        });
    }

    /**
     * After the delay, the overlay is added only when it has no parent, so repeated calls never
     * add it twice. Making it clickable lets it consume taps meant for the web view below, and
     * bringToFront lifts it above both the web view and the bar.
     */
    @Override
    public void displayLoading(long delay) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView.getParent() == null) {
                    loadingView.setClickable(true);
                    rootView.addView(loadingView);
                    loadingView.showLoading();
                    loadingView.bringToFront();
                }
            }
        }, delay);
    }

    public void executeJS(String url, ValueCallback callback) {
        mCorpWebView.executeJS(url, callback);
    }

    @Override
    public String getFragmentName() {
        return WebViewComponent.class.getSimpleName();
    }

    public String getFrameTitle() {
        return mCorpWebView.getFrameTitle();
    }

    public String getJsBackMethod() {
        return mCorpWebView.getJsBackMethod();
    }

    public String getSiteUrl() {
        return siteUrl;
    }

    /**
     * Returns the page the web view is showing now, which can differ from the url field after
     * in-page navigation.
     */
    public String getUrl() {
        return mCorpWebView.getUrl();
    }

    public View getWebView() {
        return mCorpWebView.getWebView();
    }

    /**
     * Hides the overlay on every call but removes it only when it is attached, so calling this
     * without a matching displayLoading does no harm.
     */
    @Override
    public void hideLoading(long delay) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                loadingView.hideLoading();
                if (loadingView.getParent() != null) {
                    rootView.removeView(loadingView);
                }
            }
        }, delay);
    }

    /**
     * Uses the inherited mContext, so it must run after that is set; onCreate calls it only when
     * no web view exists yet.
     */
    public void initWebView() {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mCorpWebView = new CorpWebView(mContext);
        mCorpWebView.setLayoutParams(params);
        mCorpWebView.setLoadingDisplayListener(this);
    }

    /**
     * Does not create the web view, so it depends on onCreate having run. A null or empty postData
     * does a plain load. Otherwise every entry is form-encoded into a POST body, and any exception
     * while encoding falls back to a plain load of the same url.
     */
    public void initWebView(String url, JsonObject postData) {
        this.url = url;
        this.AntiInterceptUrl = "";
        CorpConfig.loadingUrl = url;
        if (postData == null || postData.entrySet().size() < 1) {
            loadUrl(url);
        } else {
            try {
                StringBuilder sb = new StringBuilder();
                Iterator<Map.Entry<String, JsonElement>> entries = postData.entrySet().iterator();
                while (entries.hasNext()) {
                    Map.Entry<String, JsonElement> entry = entries.next();
                    // A string value is sent as its text, any other value as its JSON; keys and values are URL-encoded.
                    JsonElement value = entry.getValue();
                    String pair = URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(
                            value.isJsonPrimitive() ? value.getAsString() : value.toString(), "UTF-8");
                    // Adds the separator only when another entry follows, so the body never ends
                    // with "&".
                    if (entries.hasNext()) {
                        sb.append(pair + "&");
                    } else {
                        sb.append(pair);
                    }
                }
                // For example, {"a":"x y","b":2} becomes a=x+y&b=2; encoded values hold no quotes.
                postUrl(url, sb.toString().replaceAll("\"", "").getBytes());

            } catch (Exception ex) {
                loadUrl(url);
            }


        }
    }

    public boolean isPageFinished() {

        return mCorpWebView.isPageFinished();
    }

    /**
     * Queued on the UI thread like the other web view operations, so background callers can use
     * it.
     */
    public void loadUrl(final String url) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mCorpWebView.loadUrl(url);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCorpWebView.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Returns what the web view decides, so the host can tell whether the event was used for
     * in-page back or should close the screen.
     */
    @Override
    public boolean onBackPressed() {
        return mCorpWebView.onBackPressed();
    }

    /**
     * Leaves the web history alone and routes to the WebViewActivity with a backward InitFrame.
     * REORDER_TO_FRONT brings an existing instance of that activity forward instead of stacking a
     * new one, and the launch starts from the activity on top of ActivityStack.
     */
    @Override
    public void onClickBackButton() {
        InitFrame initFrame = new InitFrame();
        initFrame.setBackward(true);
        ARouter.getInstance().build("/Business/WebViewActivity")
               .withSerializable("pageData", initFrame)
               .withFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
               .navigation(ActivityStack.Instance().curr());
    }

    @Override
    public void onClickCloseButton() {
        // getActivity is null while the fragment is detached, so the close is then ignored.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onClickHomeButton() {
        //go to tab home
        LeomaInteractionBean bean = generateInitFrameReq(0);
        // Sends the home init_frame request with index 0 through Leoma, with no result callback.
        Leoma.getInstance().LeomaInterActionDispatcher(bean, null);
    }

    @Override
    public void onClickOpenUrlButton() {
        // Opens the initially requested url in an external app chosen by the user; NEW_TASK is set
        // on the chooser intent.
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.setData(Uri.parse(url));
        startActivity(Intent.createChooser(intent, "请选择浏览器").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    public void onClickRefreshButton() {
        reloadWebView();
    }


    @Override
    public void onClickShareButton() {
        // The manager takes the current activity here, before the share call is queued on the UI
        // thread.
        final ShareManager shareManager = new ShareManager(CorpEngine.currentActivity());
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                shareManager.doCustomShare(new ShareManager.CTShareDataSourceListener() {
                    @Override
                    public ShareModel getShareModel(ShareType shareType) {
                        // Built on request for each share type from the bar title, the app name
                        // and the url field, with an empty last argument.
                        return new ShareModel(navigationBarModel.getTitle(), MyContextWrapper.getContextWrapper().
                                getString(R.string.app_name), url, "");
                    }
                }, new ShareManager.CTShareResultListener() {
                    @Override
                    public void onShareResultBlock(ShareResult shareResult, ShareType shareType, String message) {
                        CorpTaskDispatcher.runBackGround(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });

                    }
                }, 4335);
            }
        });
    }

    /**
     * The null check keeps an existing web view, and the page it has loaded, if onCreate runs
     * again on this instance.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (mCorpWebView == null) {
            initWebView();
        }

    }

    /**
     * The web view fills the root, so with every style except 2 the bar sits over the page. Style
     * 2 adds a 42dp top margin so that the page starts below the bar.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            CorpLog.e("WebViewComponent", "onCreateView: init loadingView index is " + mIndex);
            rootView = (ViewGroup) inflater.inflate(com.selvetix.htkjtrip.R.layout.fragment_container, container, false);
            mNavigationBar = (NavigationBar) rootView.findViewById(com.selvetix.htkjtrip.R.id.topBar);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                    .MATCH_PARENT);
            Bundle args = getArguments();
            if (args != null) {
                navigationBarModel = (NavigationBarModel) args.getSerializable(KEY_BAR_DTO);
            }

            if (navigationBarModel != null) {
                initNaviBar();

                if (navigationBarModel.getStyle() == 2) {
                    params.setMargins(0, ConvertUtils.dipToPx(42), 0, 0);
                }
            }

            // The web view lives longer than the fragment's views, so it may still be attached to
            // an earlier root. It must be detached first because addView throws when the child
            // already has a parent.
            View webView = mCorpWebView.getWebView();
            if (webView.getParent() != null) {
                ((ViewGroup) webView.getParent()).removeView(webView);
            }
            webView.setLayoutParams(params);
            rootView.addView(webView);
            // The web view is added after the bar and would cover it, so the bar is brought back
            // to the front and made clickable so taps on it do not reach the page.
            mNavigationBar.setClickable(true);
            mNavigationBar.bringToFront();
            return rootView;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * The web view is detached from its parent before being destroyed, and Leoma's recorded web
     * view is reset first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Leoma.getInstance().resetRecordWebView();
        if (mCorpWebView.getWebView() != null) {
            ViewGroup parent = (ViewGroup) mCorpWebView.getWebView().getParent();
            if (null != parent) {
                parent.removeView(mCorpWebView.getWebView());
            }
        }

        mCorpWebView.onDestroy();

    }


    @Override
    public void onLoadWVError() {
        hideLoading(0);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCorpWebView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mCorpWebView.onResume();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A non-null state means the fragment was recreated, so the page is reloaded and not left
        // blank or stale.
        if (savedInstanceState != null) {
            reloadWebView();
        }
    }

    /**
     * The body is posted as given; initWebView(url, postData) builds it as form-encoded bytes.
     */
    public void postUrl(final String url, final byte[] bytes) {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mCorpWebView.postUrl(url, bytes);
            }
        });
    }

    public void reloadWebView() {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mCorpWebView.reload();
            }
        });
    }

    /**
     * May be called before the views exist: the title is stored on the web view when it exists,
     * and the bar is updated on the UI thread only once it has been found. Exceptions are printed
     * and swallowed.
     */
    public void setFrameTitle(final String title) {
        try {
            if (mCorpWebView != null) {
                mCorpWebView.setFrameTitle(title);
                if (mNavigationBar != null) {
                    CorpTaskDispatcher.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            mNavigationBar.setTitle(title);
                        }
                    });
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //设置是否显示导航栏

    public void setIsDisplay(boolean isDisPlay) {

        // Fresh params on each call mean hiding drops the 42dp margin and showing adds it back
        // only for style 2. Showing reads navigationBarModel, so that must be non-null.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .MATCH_PARENT);
        if (isDisPlay) {
            mNavigationBar.setVisibility(View.VISIBLE);
            if (navigationBarModel.getStyle() == 2) {
                params.setMargins(0, ConvertUtils.dipToPx(42), 0, 0);
            }
        } else {
            mNavigationBar.setVisibility(View.GONE);
        }
        mCorpWebView.getWebView().setLayoutParams(params);
    }

    public void setJsBackMethod(String method) {
        mCorpWebView.setJsBackMethod(method);
    }

    public void setReferer(String header) {
        mCorpWebView.setReferer(header);
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    @Override
    public void shouldUpdateBackText(boolean shouldUpdateText) {
        // Has no effect while the bar is hidden. true shows the dialog_return string, and false
        // restores the model's own pre-title.
        if (mNavigationBar.getVisibility() == View.VISIBLE) {
            if (shouldUpdateText) {
                mNavigationBar.setPreTitle(getResources().getString(com.selvetix.htkjtrip.R.string.dialog_return));
            } else {
                mNavigationBar.setPreTitle(navigationBarModel.getPreTitle());
            }
        }
    }

    public void stopLoading() {
        CorpTaskDispatcher.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                mCorpWebView.stopLoading();
            }
        });
    }

    /**
     * Exposes the CorpWebView through the WebViewOperationDelegate interface so callers do not
     * depend on the concrete widget.
     */
    public WebViewOperationDelegate webView() {
        return mCorpWebView;
    }

    public void webViewGoBack() {
        // Unlike the load methods, this is not queued through CorpTaskDispatcher, so the caller
        // must already be on the UI thread.
        mCorpWebView.goBack();
    }



}//end class
