// Stand-in for OkGo (com.lzy.okgo): not the vendor's code; only the members this app calls, handing the work to okhttp3.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.Call;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.net.SocketTimeoutException;

import okhttp3.OkHttpClient;

/**
 * A request on OkGo's client. The answer is split as OkGo does: 404 and 5xx, a failed call or a
 * failed conversion go to onError, everything else is converted and goes to onSuccess.
 */
public abstract class Request<T, R extends Request> {

    protected final String url;

    protected final HttpParams params = new HttpParams();

    protected int retryCount = 3;

    protected Converter<T> converter;

    public Request(String url) {
        this.url = url;
    }

    /**
     * A null value is left out.
     */
    @SuppressWarnings("unchecked")
    public R params(String key, String value) {
        params.put(key, value);
        return (R) this;
    }

    /**
     * How many times a timed-out call is tried again.
     */
    @SuppressWarnings("unchecked")
    public R retryCount(int retryCount) {
        this.retryCount = retryCount;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public Converter<T> getConverter() {
        return converter;
    }

    public Call<T> adapt() {
        return new Call<>(this);
    }

    protected abstract okhttp3.Request generateRequest();

    /**
     * Runs on OkGo's client; the callback is called on the main looper.
     */
    public void execute(final Callback<T> callback) {
        OkGo.getInstance().getOkHttpClient().dispatcher().executorService().execute(new Runnable() {
            @Override
            public void run() {
                final Response<T> response = executeSync(callback);
                OkGo.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        int code = response.code();
                        if (response.getException() == null && code != -1 && code != 404 && code < 500) {
                            callback.onSuccess(response);
                        } else {
                            callback.onError(response);
                        }
                    }
                });
            }
        });
    }

    public Response<T> executeSync(Converter<T> converter) {
        okhttp3.Response raw;
        try {
            raw = call();
        } catch (Throwable e) {
            return new Response<>(null, null, e);
        }
        if (raw.code() == 404 || raw.code() >= 500) {
            raw.close();
            return new Response<>(null, raw, null);
        }
        try {
            return new Response<>(converter == null ? null : converter.convertResponse(raw), raw, null);
        } catch (Throwable e) {
            return new Response<>(null, raw, e);
        }
    }

    private okhttp3.Response call() throws IOException {
        OkHttpClient client = OkGo.getInstance().getOkHttpClient();
        int tried = 0;
        while (true) {
            try {
                return client.newCall(generateRequest()).execute();
            } catch (SocketTimeoutException e) {
                if (tried++ >= retryCount) {
                    throw e;
                }
            }
        }
    }

}
