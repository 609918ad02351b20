/*
 * Builds and sends the app's HTTP traffic: OkGo calls for coordinate conversion and push-token
 * binding, OkHttpClient factories that stamp each request with the headers from createHeaders, and
 * a blocking HttpURLConnection post for exception logs. Both client factories use one timeout for
 * connect, read and write, and pick the cookie jar by Android version. Both run the header
 * interceptor first; the two-argument form adds a retry interceptor instead of
 * HttpErrorLogInterceptor. createCVHeader gathers device and display details into parameters, with
 * filterSites taking one of the two FILTER constants.
 */
package com.selvetix.group.model.http;

import android.os.Build;
import android.text.TextUtils;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.logger.LeomaLogInfo;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.model.http.extension.HttpUtils;
import com.selvetix.group.model.http.extension.OkHttpCookieHandler;
import com.selvetix.group.util.AppUtils;
import com.selvetix.group.util.CookieUtils;
import com.selvetix.group.util.EncryptUtils;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.SPCookieStore;

import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.TimeUnit;


import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

public class HttpApis {

    /**
     * Values for the filterSites parameter that createCVHeader puts into its parameter set.
     */
    public static final int FILTER_CHECK_VERSION = 0; //检测版本号
    public static final int FILTER_UPDATE_SITES = 1;  //更新站点

    /**
     * 将Google地址转化为高德地址
     *
     * @param lat      纬度
     * @param lng      经度
     * @param callback 返回值
     */
    public static void convertGoogleToAMap(double lat, double lng, StringCallback callback) {
        // Config.googleConvertURL receives longitude first and latitude second, which is the
        // reverse of this method's parameter order; the GET is asynchronous, and its result
        // reaches only the callback.
        String url = String.format(Config.googleConvertURL, lng, lat);
        OkGo.<String>get(url).execute(callback);
    }


    /**
     * 获取客户端信息
     */
    private static HttpParams createCVHeader(int filterSites) {

        // Width and height become strings by appending "", and the language is upper-cased, so
        // "en" becomes "EN".
        HttpParams params = new HttpParams();
        params.put("deviceType", "Android");
        params.put("versionName", DeviceUtils.getVersionName());
        params.put("deviceNumber", AppUtils.getDeviceNO(CorpConfig.appContext));
        params.put("appIdentifier", DeviceUtils.getPackageName());
        params.put("width", DeviceUtils.getDisplayWidth() + "");
        params.put("height", DeviceUtils.getDisplayHeight() + "");
        params.put("language", Config.CURRENT_LANGUAGE.toUpperCase());
        // Math.random gives a new value in [0, 1) on every call, so no two parameter sets built
        // here are identical.
        params.put("n", Math.random() + "");
        params.put("filterSites", filterSites);
        return params;
    }

    /**
     * The token argument and the push token are sent as separate fields; when no push token is
     * stored, the global device number is sent in its place.
     */
    public static void bindPushToken(String token) {
        String pushToken = CorpConfig.PUSH_TOKEN;
        if (TextUtils.isEmpty(pushToken)) {
            pushToken = CorpConfig.GLOBAL_DEVICE_NO;
        }
        PostRequest<String> stringPostRequest = OkGo.<String>post(HttpUtils.apiToAbsLocation("/Account/BindDevice"))
                .params("push_token", pushToken)
                .params("identifier", CorpConfig.appContext.getPackageName())
                .params("platform", "android")
                .params("token", token)
                .params("language", Config.CURRENT_LANGUAGE.toUpperCase());
        // The call is asynchronous and fire-and-forget: both outcomes only log the response body,
        // so a failed binding is neither retried nor reported to the caller.
        stringPostRequest
                .execute(new StringCallback() {
                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        CorpLog.d("ContentValues", response.body());
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        CorpLog.d("ContentValues", response.body());
                    }
                });
    }

    /**
     * The timeout is in milliseconds and applies separately to connecting, reading and writing. On
     * Lollipop and later, OkHttpCookieHandler manages cookies; on earlier versions, cookies
     * persist in SharedPreferences through SPCookieStore.
     */
    public static OkHttpClient createCustomHttpClient(long timeout) {
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .cookieJar(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new OkHttpCookieHandler() : new CookieJarImpl(new SPCookieStore(CorpConfig.appContext))) // 使用SPCookieStore保存cookie，使用sharepreference保存cookie
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        // Request.Builder.headers replaces every existing header, so any header
                        // the caller set is dropped and only those from createHeaders are sent.
                        okhttp3.Request request = chain.request().newBuilder()
                                .headers(createHeaders(chain.request().url().toString()))
                                .build();
                        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.NETWORK, request.url().toString(), null);
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(new HttpErrorLogInterceptor())
                .build();
    }
    /**
     * Runs synchronously on the calling thread. Only the values are URL-encoded into the form
     * body: {a: "x y", b: "1"} gives "a=x+y&b=1", in the map's iteration order. Returns the reply
     * text, or null on any IOException. A null map, key or value throws instead.
     */
    public static String uploadExceptionLog(Map params) {
        String response = null;
        HttpURLConnection connection = null;
        try {
            StringBuffer param = new StringBuffer();
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                param.append(entry.getKey().toString()).append("=").append(URLEncoder.encode(entry.getValue().toString(), "UTF-8")).append("&");
            }
            String paramStr = param.toString();
            // Drops the trailing ampersand left by the loop; an empty map leaves paramStr empty.
            if (param.length() > 0) {
                paramStr = param.deleteCharAt(param.length() - 1).toString();

            }
            URL url = new URL(HttpUtils.apiToAbsLocation("basicData/appPrintLog"));

            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            byte[] mydata = paramStr.getBytes();
            connection.getOutputStream().write(mydata, 0, mydata.length);
            connection.getOutputStream().flush();
            connection.getOutputStream().close();
            // For an error status, getInputStream throws an IOException, which lands in the catch
            // and yields a null result.
            InputStream inputStream = connection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line = reader.readLine();
            StringBuffer buffer = new StringBuffer();
            // Every line, the last included, is followed by the platform separator, so a one-line
            // reply "ok" comes back as "ok" plus a newline.
            String lineSeparator = System.getProperty("line.separator");
            while (line != null) {
                buffer.append(line);
                buffer.append(lineSeparator);
                line = reader.readLine();
            }
            response = buffer.toString();
            reader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }
    public static String replaceProtocolToHttps(String url) {
        if (!TextUtils.isEmpty(url) && url.startsWith("http://")) {
            return url.replaceFirst("http", "https");
        }
        return url;
    }

    /* 获取请求头信息 */
    public static Headers createHeaders(String url) {
        Headers.Builder builder = new Headers.Builder();
        try {
            // The value joins the global device number and the current milliseconds with "+" and
            // is encoded by EncryptUtils; if encoding throws, only this header is left out.
            builder.add("ctripecName", EncryptUtils.encode(CorpConfig.GLOBAL_DEVICE_NO + "+" + System.currentTimeMillis()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        builder.add("devicInfoStr", DeviceUtils.getDevString(CorpConfig.appContext));
        builder.add("versionCode", "" + DeviceUtils.getVersionCode(CorpConfig.appContext));
        builder.add("versionName", DeviceUtils.getVersionName());
        builder.add("User-Agent", AppUtils.getCommonUA());
        // Headers.Builder.add rejects a null value; getTokenValue gives "" when there is no token.
        builder.add("token", CookieUtils.getTokenValue());
        // Every request carries the production URL as its Referer, whatever host it targets.
        builder.add("Referer", Config.PRODUCTION_URL);
        return builder.build();
    }

    /**
     * 获取client
     *
     * @param retryCount 重试次数
     */
    public static OkHttpClient createCustomHttpClient(long timeout, int retryCount) {
        // Builds the same client as the one-argument overload, except that a retry interceptor
        // follows the header interceptor and HttpErrorLogInterceptor is not added.
        return new OkHttpClient.Builder()
                .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(timeout, TimeUnit.MILLISECONDS)
                .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                .cookieJar(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new OkHttpCookieHandler() : new CookieJarImpl(new SPCookieStore(CorpConfig.appContext))) //使用SPCookieStore保存cookie，使用sharepreference保存cookie
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        okhttp3.Request request = chain.request().newBuilder()
                                .headers(createHeaders(chain.request().url().toString()))
                                .build();
                        LeomaLogInfo.getInstance().addLogAtMessageLevel(LeomaLogInfo.Status.NETWORK, request.url().toString(), null);
                        return chain.proceed(request);
                    }
                })
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Interceptor.Chain chain) throws IOException {
                        // The request already carries the headers set by the interceptor before
                        // this one, so each retry resends them unchanged, including the same
                        // encoded timestamp.
                        okhttp3.Request request = chain.request();
                        // Only non-2xx responses are retried; an IOException from proceed
                        // propagates at once, with no further attempt.
                        okhttp3.Response response = chain.proceed(request);
                        int tryCount = 0;
                        // Allows up to retryCount extra attempts, e.g. 2 gives 3 calls in total.
                        // Each failed response is closed before it is replaced.
                        while (!response.isSuccessful() && tryCount < retryCount) {
                            tryCount++;
                            response.close();
                            response = chain.proceed(request);
                        }
                        return response;
                    }
                })
                .build();
    }
}
