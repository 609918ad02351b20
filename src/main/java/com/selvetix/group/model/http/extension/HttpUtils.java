/*
 * Joins API paths onto a base location and compares locations, comparing host and location strings
 * case-insensitively. The apiToAbsLocation overloads all go through concatAPItoDomain, taking the
 * base from CorpEngine's home location unless one is passed in. The isLocationEquals overloads for
 * beans, URIs and URLs turn both sides into strings and hand them to the String overload. A null
 * argument makes every comparison return false and every emptiness check return true.
 */
package com.selvetix.group.model.http.extension;

import android.text.TextUtils;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.leoma.model.HomeLocationBean;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class HttpUtils {
    public static String apiToAbsLocation(String api) {
        return concatAPItoDomain(api, CorpEngine.homeLocation().toString());
    }
    public static String apiToAbsLocation(String api, String location) {
        return concatAPItoDomain(api, location);
    }
    /**
     * Differs from apiToAbsLocation(String) only in the base string: that method uses the home
     * location's toString(), this one uses getUrl().
     */
    public static String apiToAbsLocationWithoutDir(String api) {
        return concatAPItoDomain(api, CorpEngine.homeLocation().getUrl());
    }

    /**
     * Keeps exactly one slash at the join: a single leading slash is dropped from api, and one is
     * added only when domain lacks a trailing one. So api "/a" with domain "b" and api "a" with
     * domain "b/" both give "b/a".
     */
    public static String concatAPItoDomain(String api, String domain) {
        if (api.startsWith("/")) {
            api = api.substring(1);
        }
        if (domain.endsWith("/")) {
            return domain + api;
        } else {
            return domain + "/" + api;
        }
    }

    public static URI createURI(String uriString) {
        URI uri = null;
        try {
            uri = new URI(uriString);
        } catch (URISyntaxException e) {
            // invalid syntax yields null
        }

        return uri;
    }
    public static boolean isHostEquals(HomeLocationBean a, HomeLocationBean b) {
        // A missing host on either side counts as an empty location, so it is not equal either.
        if (a == null || b == null || a.getHost() == null || b.getHost() == null) {
            return false;
        }
        // "AbC" and "abc" match, because both hosts are lowercased first.
        if (TextUtils.equals(a.getHost().toLowerCase(), b.getHost().toLowerCase())) {
            return  true;
        } else {
            return false;
        }
    }

    public static boolean isLocationEmpty(HomeLocationBean a) {
        // A bean whose string form is non-empty but whose host is empty still counts as empty.
        if (a == null || TextUtils.isEmpty(a.toString()) || TextUtils.isEmpty(a.getHost())) {
            return true;
        }
        return false;
    }

    public static boolean isLocationEmpty(URI a) {
        // A relative URI such as "a/b" has a null host and is therefore treated as empty.
        if (a == null || TextUtils.isEmpty(a.toString()) || TextUtils.isEmpty(a.getHost())) {
            return true;
        }
        return false;
    }

    public static boolean isLocationEquals(HomeLocationBean a, HomeLocationBean b) {
        if (a == null || b == null) {
            return false;
        }

        return isLocationEquals(a.toString(), b.toString());
    }

    /**
     * Both sides get a trailing slash before a case-insensitive compare, so "A/b" and "a/b/" are
     * equal. An empty or null side gives false, even when the other side is empty too.
     */
    public static boolean isLocationEquals(String locationA, String locationB) {
        if (TextUtils.isEmpty(locationA) || TextUtils.isEmpty(locationB)) {
            return false;
        }
        if (!locationA.endsWith("/")) {
            locationA += "/";
        }
        if (!locationB.endsWith("/")) {
            locationB += "/";
        }

        if (TextUtils.equals(locationA.toLowerCase(), locationB.toLowerCase())) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLocationEquals(URI a, URI b) {
        if (a == null || b == null) {
            return false;
        }

        return isLocationEquals(a.toString(), b.toString());
    }

    public static boolean isLocationEquals(URL a, URL b) {
        if (a == null || b == null) {
            return false;
        }

        return isLocationEquals(a.toString(), b.toString());
    }
}
