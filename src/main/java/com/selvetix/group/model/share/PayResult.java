/*
 * Extracts the text between "resultStatus={" and the next "}": for example,
 * "resultStatus={9000};memo={}" gives "9000". Empty input, or a missing marker or brace, leaves
 * resultStatus null.
 */
package com.selvetix.group.model.share;

import android.text.TextUtils;

/**
 * Reads the status of PayTask.pay's answer "resultStatus={9000};memo={...};result={...}".
 */
public class PayResult {
    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        String key = "resultStatus={";
        int start = rawResult.indexOf(key);
        int end = start < 0 ? -1 : rawResult.indexOf('}', start);
        if (end >= 0) {
            resultStatus = rawResult.substring(start + key.length(), end);
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
