// Stand-in for OkGo (com.lzy.okgo): not the vendor's code; only the members this app calls, handing the work to okhttp3.
package com.lzy.okgo.adapter;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

public class Call<T> {

    private final Request<T, ?> request;

    public Call(Request<T, ?> request) {
        this.request = request;
    }

    /**
     * Runs the request on this thread. HTTP and network errors come back as a Response (code -1
     * when there was no answer), not as an exception.
     */
    public Response<T> execute() throws Exception {
        return request.executeSync(request.getConverter());
    }
}
