/*
 * Base class for native handlers. Leoma passes in the delegate and the call bean through
 * initMessageHandler, a subclass's execute does the work, and finishHandler puts the status and
 * data into responseData and delivers them in the way the call's interaction mode asks. Sync mode
 * returns JSON text. Async mode also calls window.Leoma.CallBack in the page, and any other mode
 * returns a WebResourceResponse. prepareAsyncExecute and FinishHandlerAsync share a pipe through
 * outStream and response.
 */
package com.selvetix.group.leoma;

import android.webkit.WebResourceResponse;

import com.selvetix.group.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.group.corpfoundation.logger.LogInfo;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.leoma.model.JsNativeBaseBean;
import com.selvetix.group.leoma.model.LeomaInteractionBean;
import com.selvetix.group.leoma.model.Status;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;

public class MessageHandler implements LeomaMessageHandler {

    protected WebViewOperationDelegate webView;
    /**
     * Reused across calls on the same instance; only the two execute overloads that take a
     * JsonObject replace it.
     */
    protected JsNativeBaseBean responseData = new JsNativeBaseBean();
    protected LeomaInteractionBean interactionData;
    /**
     * Set by prepareAsyncExecute, then written once, closed and cleared by FinishHandlerAsync or
     * finishAsyncForException.
     */
    protected PipedOutputStream outStream;
    private WebResourceResponse response;

    protected void FinishHandlerSync(ResponseStatusCode statusCode, Object data) {
        Status status = new Status();
        status.setCode(statusCode.value());
        responseData.setStatus(status);
        responseData.setData(data);
    }

    /**
     * Writes the whole reply and then closes the pipe, so the reader sees the end of the stream.
     * Any failure replaces the body with an Error reply.
     */
    private void FinishHandlerAsync(ResponseStatusCode statusCode, Object data) {
        Status status = new Status();
        try {
            status.setCode(statusCode.value());
            responseData.setStatus(status);
            responseData.setData(data);
            if (outStream != null) {
                outStream.write(JsonUtils.toJson(responseData).getBytes("UTF-8"));
                outStream.flush();
                outStream.close();
                outStream = null;
            }
        } catch (Exception e) {
            finishAsyncForException();
        }

    }

    /**
     * initMessageHandler must have run first, because interactionData is read without a null
     * check. Sync mode returns the JSON only when data is non-null, so a reply without data
     * returns null. Async mode always returns null, and the other mode returns the response.
     */
    public Object finishHandler(ResponseStatusCode statusCode, Object data) {
        Object returnValue = null;
        // Only a non-success status clears the open mark and the frame record here, which lets the
        // page call the same handler again.
        if (statusCode != ResponseStatusCode.Success) {
            Leoma.getInstance().removeHandlerFromMap(interactionData.getHandler());
            Leoma.getInstance().resetRecordWebView();
            LeomaLogInfo.getInstance().addLogAtErrorLevel(interactionData.getHandler(),
                    statusCode.value(),
                    interactionData.getData() == null ? null : interactionData.getData()
                            .toString());
            LeomaLogInfo.getInstance().uploadLogInfo(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, null);
        }
        // 1: synchronous, 2: asynchronous with JS callback, otherwise streamed response
        if (interactionData.getInterAction() == LeomaInteractionBean.SyncJSCore) {
            FinishHandlerSync(statusCode, data);
            if (data != null) {
                returnValue = JsonUtils.toJson(responseData);
            }
        } else if (interactionData.getInterAction() == LeomaInteractionBean.AsyncJSCore) {
            FinishHandlerAsync(statusCode, data);
            if (webView != null) {
                // quote turns the callback id into a valid JS string literal. An id of 7 becomes
                // "7", and a null id becomes the text "null".
                webView.executeJS
                        ("window.Leoma.CallBack("
                                        + JSONObject.quote(String.valueOf(interactionData.getCallBack()))
                                        + ","
                                        + JsonUtils.toJson(responseData) + ")",
                                null);
            }
        } else {
            // The whole reply is ready before the response is returned, so it goes in as bytes: a pipe
            // that nothing reads yet blocks this thread once the reply outgrows its 1024-byte buffer.
            FinishHandlerSync(statusCode, data);
            response = new WebResourceResponse("application/json", "UTF-8",
                    new ByteArrayInputStream(JsonUtils.toJson(responseData).getBytes(StandardCharsets.UTF_8)));
            returnValue = response;
        }
        return returnValue;
    }

    /**
     * Connects a pipe as the body of a new response so a subclass can reply later through
     * FinishHandlerAsync. If this fails, an Error body is set and false is returned.
     */
    protected boolean prepareAsyncExecute() {
        try {
            response = new WebResourceResponse("application/json", "UTF-8", null);
            outStream = new PipedOutputStream();
            PipedInputStream is = new PipedInputStream(outStream);
            response.setData(is);
        } catch (Exception e) {
            finishAsyncForException();
            return false;
        }
        return true;
    }

    void initMessageHandler(WebViewOperationDelegate webView, LeomaInteractionBean interactionData) {
        this.webView = webView;
        this.interactionData = interactionData;
    }


    /**
     * Closes the pipe when one is open, sets Error (103) with null data, and puts that reply as
     * the body of the existing response, if there is one.
     */
    private void finishAsyncForException() {
        try {
            if (outStream != null) {
                outStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        outStream = null;
        Status status = new Status();
        status.setCode(ResponseStatusCode.Error.value());
        responseData.setStatus(status);
        responseData.setData(null);
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(JsonUtils.toJson
                (responseData).getBytes());
        if (response != null) {
            response.setData(byteArrayInputStream);
        }
    }

    @Override
    public Object execute() {
        return null;
    }

    @Override
    public void execute(JsonObject object, WebResourceResponse response) {
        // Keeps the given response and starts a fresh responseData; the object and delegate
        // arguments are ignored.
        this.response = response;
        responseData = new JsNativeBaseBean();
    }

    @Override
    public void execute(JsonObject object, WebResourceResponse response, WebViewOperationDelegate delegate) {
        this.response = response;
        responseData = new JsNativeBaseBean();
    }
}
