/*
 * Buffers up to 100 text lines in memory, also writing each to the local log. uploadLogInfo joins
 * them with newlines into one LogInfo sent through LogUtils. The list is guarded by its own
 * monitor and an upload empties it, so each line is sent at most once.
 */
package com.selvetix.group.corpfoundation.logger;

import android.text.TextUtils;

import com.selvetix.group.corpfoundation.http.HttpClientCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the bridge's and the screens' log lines; uploadLogInfo sends what was collected as one
 * entry.
 */
public class LeomaLogInfo {

    public enum Status {
        ONDESTORY, ONRESUME, ONSTOP, INVOKEHANDLER, INVOKEHANDLERREPEAT, LOADFAILED, NETWORK, NETWORKERROR, NETWORKTIMEOUT
    }

    private static final String TAG = "Leoma";

    private static final int MAX_LINES = 100;

    private static LeomaLogInfo instance;

    private final List<String> lines = new ArrayList<>();

    public static synchronized LeomaLogInfo getInstance() {
        if (instance == null) {
            instance = new LeomaLogInfo();
        }
        return instance;
    }

    public void addLogAtMessageLevel(Status status, String name, String data) {
        // A null name or data becomes empty: (ONRESUME, null, "x") gives "INFO ONRESUME  x", with
        // two spaces.
        add(LogInfo.Level.INFO + " " + status + " " + (name == null ? "" : name) + " " + (data == null ? "" : data));
    }

    public void addLogAtErrorLevel(String handler, int code, String data) {
        add(LogInfo.Level.ERROR + " " + handler + " code:" + code + " " + (data == null ? "" : data));
    }

    public void uploadLogInfo(LogInfo.Level level, LogInfo.Type type, HttpClientCallBack callBack) {
        String value;
        synchronized (lines) {
            // With nothing collected there is no request, and the callback is not called at all.
            if (lines.isEmpty()) {
                return;
            }
            value = TextUtils.join("\n", lines);
            // The buffer is cleared before the upload, so its lines are gone even if the upload
            // fails.
            lines.clear();
        }
        LogUtils.uploadLog(LogUtils.buildLog(level, type, TAG, value), callBack);
    }

    private void add(String line) {
        CorpLog.i(TAG, line);
        synchronized (lines) {
            // At 100 lines the oldest is dropped, so the buffer keeps the latest 100.
            if (lines.size() >= MAX_LINES) {
                lines.remove(0);
            }
            lines.add(line);
        }
    }
}
