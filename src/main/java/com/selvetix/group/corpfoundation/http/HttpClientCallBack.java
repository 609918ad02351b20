/*
 * Receives a request's outcome: either a failure message or the answer.
 */
package com.selvetix.group.corpfoundation.http;

public interface HttpClientCallBack {

    void onFailure(String msg);

    void onResponse(Object response);
}
