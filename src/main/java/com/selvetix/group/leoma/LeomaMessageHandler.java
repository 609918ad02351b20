/*
 * Declares a handler's three entry points: a no-argument call that returns a result, and two calls
 * that take a JSON object and a web response, one of them also taking the view delegate.
 */
package com.selvetix.group.leoma;

import android.webkit.WebResourceResponse;

import com.google.gson.JsonObject;

public interface LeomaMessageHandler {
    Object execute();

    void execute(JsonObject object,WebResourceResponse response);

    void execute(JsonObject object,WebResourceResponse response,WebViewOperationDelegate delegate);
}
