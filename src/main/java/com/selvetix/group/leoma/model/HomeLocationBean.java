/*
 * Splits a URL string into scheme, host with any port, path and query. It can then rebuild the
 * full URL or just its origin. Each setter clears the cached string, so the next toString rebuilds
 * it from the current parts.
 */
package com.selvetix.group.leoma.model;

import android.text.TextUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class HomeLocationBean {

    private String host = "";
    private String path = "";
    private String query = "";
    private String scheme = "";

    private String urlString;

    private HomeLocationBean(String urlString) {
        try {
            URL url = new URL(urlString);
            int port = url.getPort();
            host = url.getHost();
            if (port > 0) {
                host = host + ":" + port;
            }
            scheme = url.getProtocol();
            path = (url.getPath() == null) ? "" : url.getPath();
            query = (url.getQuery() == null) ? "" : url.getQuery();
        } catch (MalformedURLException e) {
        }
    }

    /**
     * Returns null for null or empty input. Otherwise it always returns a bean, even when parsing
     * failed.
     */
    public static HomeLocationBean generateLocation(String urlString) {
        if (TextUtils.isEmpty(urlString)) {
            return null;
        }
        return new HomeLocationBean(urlString);
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    public String getScheme() {
        return scheme;
    }

    public String getUrl() {
        return scheme + "://" + host + "/";
    }

    public void setHost(String host) {
        this.host = host;
        this.urlString = null;
    }

    public void setPath(String path) {
        this.path = path;
        this.urlString = null;
    }

    public void setQuery(String query) {
        this.query = query;
        this.urlString = null;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
        this.urlString = null;
    }

    @Override
    public String toString() {
        // Reuses the cached text until a setter clears it. With an empty host nothing is built,
        // and the cached value, which may be null, is returned.
        if (!TextUtils.isEmpty(urlString)) {
            return urlString;
        }
        if (!TextUtils.isEmpty(host)) {
            urlString = scheme + "://" + host + path + (TextUtils.isEmpty(query) ? "" : ("?" + query));
        }
        return urlString;
    }

}
