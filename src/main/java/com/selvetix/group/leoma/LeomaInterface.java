/*
 * Exposes methods to page JavaScript through Android's JavascriptInterface bridge. Invoke parses a
 * JSON call into an interaction bean, keeps the raw text for logging and passes the bean to the
 * Leoma dispatcher together with this bridge's delegate. The other methods report the user agent
 * and the cached view size in dip, and switch the view's layer type on the UI thread.
 */
package com.selvetix.group.leoma;

import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.utils.ConvertUtils;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.leoma.model.LeomaInteractionBean;

public class LeomaInterface {
    private WebViewOperationDelegate wv;

    public LeomaInterface(WebViewOperationDelegate wv) {
        this.wv = wv;
    }

    /**
     * Any failure, including malformed JSON, yields null for the page.
     */
    @JavascriptInterface
    public String Invoke(String dataString) {
        // get handler and data
        // parse data and emit
        CorpLog.e("dataString", dataString);
        try {
            if (dataString != null && dataString.length() > 0) {
                LeomaInteractionBean leomaInteractionBean = JsonUtils.fromJson(dataString,
                        LeomaInteractionBean.class);
                leomaInteractionBean.setRawData(dataString);
                // A handler result that is not a String, such as a WebResourceResponse from the
                // streamed mode, throws ClassCastException here; the catch below handles it and
                // the page gets null.
                return (String) Leoma.getInstance()
                        .LeomaInterActionDispatcher(leomaInteractionBean, wv);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @JavascriptInterface
    public String UserAgent() {
        // The user agent is read only when the delegate is itself a WebView; any other delegate
        // gives "".
        if (wv instanceof WebView) {
            WebSettings settings = ((WebView) wv).getSettings();
            return settings.getUserAgentString();
        }

        return "";
    }

    @JavascriptInterface
    public int Height() {
        // The value is cached in shared Config, where 0 means not yet computed. It is converted
        // once from the screen height in pixels.
        if (Config.webViewHeight == 0) {
            Config.webViewHeight = ConvertUtils.pxToDip(Config.ScreenHeight);
        }
        return Config.webViewHeight;
    }

    @JavascriptInterface
    public int Width() {
        if (Config.webViewWidth == 0) {
            Config.webViewWidth = ConvertUtils.pxToDip(Config.ScreenWidth);
        }
        return Config.webViewWidth;
    }

    @JavascriptInterface
    public void activateHardwareLayer() {
        // Methods marked @JavascriptInterface run on a WebView background thread, so the layer
        // change is posted to the view's UI thread.
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_HARDWARE, null);
                CorpLog.i("LeomaLayer", "HardwareType");
            }
        });
    }

    @JavascriptInterface
    public void activateSoftwareLayer() {
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                CorpLog.i("LeomaLayer", "SoftwareType");
            }
        });
    }

    @JavascriptInterface
    public void inactivateLayer() {
        wv.getWebView().post(new Runnable() {
            @Override
            public void run() {
                wv.setLayerType(View.LAYER_TYPE_NONE, null);
                CorpLog.i("LeomaLayer", "NoneType");
            }
        });
    }

}
