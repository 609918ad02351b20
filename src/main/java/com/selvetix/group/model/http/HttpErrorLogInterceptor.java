/*
 * Reports failed HTTP calls to the log service. intercept passes each request on; when the call
 * throws or returns a non-2xx status, it builds a message from the type, URL, status and body. It
 * uploads that message unless it matches the previous upload. The body is read from a copy of the
 * buffered source, so the caller can still consume it.
 */
package com.selvetix.group.model.http;

import com.selvetix.group.corpfoundation.http.HttpClientCallBack;
import com.selvetix.group.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.group.corpfoundation.logger.LogInfo;
import com.selvetix.group.corpfoundation.logger.LogUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

/**
 * 记录请求、响应信息
 */
public class HttpErrorLogInterceptor implements Interceptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    /**
     * Holds only the most recent uploaded entry: identical errors in a row upload once, but two
     * alternating errors each upload every time.
     */
    private LogInfo lastLog;

    /**
     * Produces "[TYPE url] - yyyy-MM-dd HH:mm:ss", then the status code and body on their own
     * lines when a response exists; after a timeout, response is null, so only the first line is
     * sent.
     */
    private String getMessage(Response response, String type, String url) {
        StringBuilder message = new StringBuilder();
        message.append("[").append(type + " ").append(url).append("]")
                .append(" - ")
                .append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(System.currentTimeMillis()));
        if (response != null) {
            message.append("\n" + response.code()).append("\n" + getResponseBody(response) + "\n");
        }
        return message.toString();
    }

    /**
     * Produces the same text without the timestamp, so repeats of one error compare equal even
     * when they happen at different seconds.
     */
    private String getMessageWithoutTimeStamp(Response response, String type, String url) {
        StringBuilder message = new StringBuilder();
        message.append("[").append(type + " ").append(url).append("]");
        if (response != null) {
            message.append("\n" + response.code()).append("\n" + getResponseBody(response) + "\n");
        }
        return message.toString();
    }

    private String getResponseBody(Response response) {
        ResponseBody responseBody;
        BufferedSource source;
        Buffer buffer;
        responseBody = response.body();
        source = responseBody.source();
        String str_resBody = "";
        try {
            // Buffers the whole body in memory; reading a clone leaves the original bytes for the
            // response's consumer. Any failure yields an empty string.
            source.request(Long.MAX_VALUE); // request the entire body.
            buffer = source.buffer();
            Buffer clone = buffer.clone();
            str_resBody = clone.readString(UTF8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return str_resBody;
    }

    private void uploadLog(Response response, String type, String url) {
        //异常信息上报
        String s = getMessage(response, type, url);
        LogInfo logInfo = LogUtils.buildLog(LogInfo.Level.INFO, LogInfo.Type.MESSAGE, "", s);
        logInfo.setValueWithoutTimeStamp(getMessageWithoutTimeStamp(response, type, url));
        if (lastLog == null || !lastLog.getLevel().equals(logInfo.getLevel()) || !lastLog.getTag_type().equals(logInfo.getTag_type()) || !lastLog.getValueWithoutTimeStamp().equals(logInfo.getValueWithoutTimeStamp()) || !lastLog.getTitle().equals(logInfo.getTitle())) {
            lastLog = logInfo;
            // Both callback methods are empty, so a failed upload is neither retried nor logged.
            LogUtils.uploadLog(logInfo, new HttpClientCallBack() {

                @Override
                public void onFailure(String msg) {

                }

                @Override
                public void onResponse(Object response) {

                }
            });
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        okhttp3.Response response = null;
        okhttp3.Request request = chain.request();
        try {
            // The outcome is passed through unchanged: an unsuccessful response is still returned,
            // and exceptions are rethrown after logging.
            response = chain.proceed(request);
            if (response == null) {
                uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
                throw new NullPointerException();
            }
            if (!response.isSuccessful()) {
                uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
            }
            return response;
        } catch (SocketTimeoutException e) {
            uploadLog(response, LeomaLogInfo.Status.NETWORKTIMEOUT.toString(), request.url().toString());
            throw e;
        } catch (Exception e) {
            uploadLog(response, LeomaLogInfo.Status.NETWORKERROR.toString(), request.url().toString());
            throw e;
        }
    }
}
