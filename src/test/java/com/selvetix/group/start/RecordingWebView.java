/*
 * Shadows WebView so that every load, post and script evaluation is recorded after Robolectric's
 * own handling, letting the host report and act on them. The lists are static and synchronized, so
 * they collect from every WebView and every calling thread. NavigatorTest, for example, compares
 * scripts.size() before and after a bridge call.
 */
package com.selvetix.group.start;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's WebView, keeping every load and every script run so that the host can act on them. */
@Implements(WebView.class)
public class RecordingWebView extends ShadowWebView {

    /**
     * Each entry is {the WebView, the URL}.
     */
    public static final List<Object[]> loads = Collections.synchronizedList(new ArrayList<Object[]>());
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());
    /** The URL of the page each of the scripts ran in. */
    public static final List<String> scriptPages = Collections.synchronizedList(new ArrayList<String>());

    @RealObject
    private WebView webView;

    @Implementation
    protected void loadUrl(String url, java.util.Map<String, String> headers) {
        super.loadUrl(url, headers);
        loads.add(new Object[]{webView, url});
    }

    @Implementation
    protected void postUrl(String url, byte[] postData) {
        // Posts are recorded as plain loads of the URL; postData is not kept in these lists.
        super.loadUrl(url);
        loads.add(new Object[]{webView, url});
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        super.evaluateJavascript(script, callback);
        // The URL is read when the script is evaluated, so a page change afterwards does not alter
        // the entry.
        scriptPages.add(webView.getUrl());
        scripts.add(script);
    }
}
