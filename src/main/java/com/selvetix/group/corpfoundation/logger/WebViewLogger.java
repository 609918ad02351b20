/*
 * Reports a web view problem twice: at once to the local error log, and as an uploaded ERROR
 * entry. The entry is titled with the status name, and its value is the URL and the message on two
 * lines.
 */
package com.selvetix.group.corpfoundation.logger;

public class WebViewLogger {

    public enum WebViewStatus {
        ConsoleMessage
    }

    private static WebViewLogger instance;

    public static synchronized WebViewLogger getInstance() {
        if (instance == null) {
            instance = new WebViewLogger();
        }
        return instance;
    }

    public void sendErrorLog(WebViewStatus status, String url, String msg) {
        CorpLog.e("WebViewLogger", status + " " + url + " " + msg);
        LogUtils.uploadLogAsyncly(LogUtils.buildLog(LogInfo.Level.ERROR, LogInfo.Type.MESSAGE, status.name(), url + "\n" + msg));
    }
}
