/*
 * Abstracts the web view that the bridge drives, covering loading, navigation, script execution,
 * lifecycle, layer type and activity results. Leoma and its handlers work only through this
 * interface. getWebView supplies the underlying View, which LeomaInterface uses to post work onto
 * the UI thread.
 */
package com.selvetix.group.leoma;

import android.content.Intent;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

/**
 * 这一坨方法，都是抄系统WebView
 */
public interface WebViewOperationDelegate {
    void postUrl(String url, byte[] postData);

    void loadUrl(String url);

    void loadMidPage(String url);

    void setLayoutParams(android.view.ViewGroup.LayoutParams layoutParams);

    /**
     * Async handlers deliver their callbacks through this, passing a null callback.
     */
    void executeJS(String command, ValueCallback callback);

    boolean canGoBack();

    boolean onBackPressed();

    void goBack();

    View getWebView();

    void setFrameTitle(String frameTitle);

    String getFrameTitle();

    void reload();

    void stopLoading();

    /**
     * LeomaInterface calls this from a task posted to the view's UI thread.
     */
    void setLayerType(int layerType, Paint paint);

    void onPause();

    void onDestroy();

    void clearCache(boolean includeDiskFiles);

    void setJsBackMethod(String method);

    String getJsBackMethod();

    void onResume();

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
