/*
 * Builds LogInfo entries and uploads each one from a task on CorpTaskDispatcher's log queue,
 * mapping it to the three fields the log api takes. uploadLog returns at once. The optional
 * callback is called from inside the queued task.
 */
package com.selvetix.group.corpfoundation.logger;

import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.http.HttpClientCallBack;
import com.selvetix.group.model.http.HttpApis;

import java.util.HashMap;
import java.util.Map;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static LogInfo buildLog(LogInfo.Level level, LogInfo.Type type, String title, String value) {
        return new LogInfo(level, type, title, value);
    }

    /**
     * Posts the entry to the server's log api on the log thread; the callback, if any, gets the
     * server's answer or the failure.
     */
    public static void uploadLog(final LogInfo logInfo, final HttpClientCallBack callBack) {
        if (logInfo == null) {
            return;
        }
        CorpTaskDispatcher.runLogQueue(new Runnable() {
            @Override
            public void run() {
                Map<String, String> requestMap = new HashMap<String, String>();
                // The level field carries the entry's Type name, such as "MESSAGE"; the Level is
                // sent inside TagS through toString.
                requestMap.put("level", logInfo.getTag_type().toString());
                requestMap.put("TagS", logInfo.toString());
                requestMap.put("value", logInfo.getValue());
                String response = null;
                // Only runtime exceptions are caught. A null answer, whether returned by the api
                // or left by an exception, is reported as a failure.
                try {
                    response = HttpApis.uploadExceptionLog(requestMap);
                } catch (RuntimeException e) {
                    CorpLog.e(TAG, "uploadLog", e);
                }
                if (callBack != null) {
                    if (response == null) {
                        callBack.onFailure("upload failed");
                    } else {
                        callBack.onResponse(response);
                    }
                }
            }
        });
    }

    public static void uploadLogAsyncly(LogInfo logInfo) {
        // No callback is given, so the outcome shows only in the local log when an exception
        // occurs.
        uploadLog(logInfo, null);
    }

    public static void logE(Exception e) {
        // A null exception logs the message "null" with no stack trace.
        CorpLog.e(TAG, e == null ? null : e.getMessage(), e);
    }
}
