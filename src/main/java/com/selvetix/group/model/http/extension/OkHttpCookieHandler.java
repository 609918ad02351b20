/*
 * Backs OkHttp's cookie jar with the WebView's shared CookieManager, so HTTP calls and web pages
 * read and write one cookie store. Before a request, loadForRequest fetches the cookie string
 * stored for the URL, splits it into pairs and parses each against that URL. After a response,
 * saveFromResponse writes every returned cookie back under the response URL.
 */
package com.selvetix.group.model.http.extension;

import android.webkit.CookieManager;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.Env;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class OkHttpCookieHandler implements CookieJar {

    //cookies shared with the webview
    private CookieManager webviewCookieManager;

    public OkHttpCookieHandler() {
        this.webviewCookieManager = CookieManager.getInstance();
    }

    //request added cookies
    @Override
    public List<Cookie> loadForRequest(final HttpUrl url) {

        String link = url.toString();
        String cookie = webviewCookieManager.getCookie(link);
        // In debug builds these two exact URLs are sent the cookies stored for the home location
        // instead of their own.
        if (Env.isDebug && (url.toString().equals("http://test.example/mintlim4j/imbottommenu/buFaqInfo") || url.toString().equals("http://test.example/mintlim4j/imbottommenu/orderAction"))) {
            cookie = webviewCookieManager.getCookie(CorpEngine.homeLocation().toString());
        }
        if (null != cookie && !cookie.isEmpty()) {
            // A stored string like "a=1; b=2" splits into two pieces, each parsed into its own
            // cookie.
            String[] strCookies = cookie.split(";");
            List<Cookie> cookies = new ArrayList<>(strCookies.length);
            for (String strCookie : strCookies) {
                // Cookie.parse returns null for a malformed pair, which is left out of the list.
                Cookie parsed = Cookie.parse(url, strCookie);
                if (parsed != null) {
                    cookies.add(parsed);
                }
            }
            return cookies;
        } else {
            return Collections.emptyList();
        }
    }

    //save server returned cookie to webview
    @Override
    public void saveFromResponse(final HttpUrl url,
                                 final List<Cookie> cookies) {
        String link = url.toString();
        for (Cookie c : cookies) {
            webviewCookieManager.setCookie(link, c.toString());
        }
    }
}
