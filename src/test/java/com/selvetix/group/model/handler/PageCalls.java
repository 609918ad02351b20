package com.selvetix.group.model.handler;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.WebViewOperationDelegate;
import com.selvetix.group.leoma.model.LeomaInteractionBean;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;
import com.selvetix.group.ui.fragment.WebViewComponent;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The page's side of handler tests: calls made as a page makes them through Leoma, the answers
 * the app runs on the page, and a small upload server that answers {"data": url}, or a 500 for
 * the path /fail or a file name starting with "fail".
 */
public class PageCalls {

    /** A web screen with no pages: the activity that page calls run over. */
    public static class PageActivity extends BaseCorpWebActivity {
        @Override
        public WebViewComponent getFragmentByUrl(String url) {
            return null;
        }

        @Override
        public WebViewComponent getLoadingWebView() {
            return null;
        }
    }

    public final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    public final List<byte[]> uploads = Collections.synchronizedList(new ArrayList<byte[]>());

    private final WebViewOperationDelegate page = (WebViewOperationDelegate) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class[]{WebViewOperationDelegate.class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (method.getName().equals("executeJS")) {
                        scripts.add((String) args[0]);
                    }
                    return null;
                }
            });

    private HttpServer server;

    /** A page call; data is the page's JSON. Returns what the call returns at once. */
    public Object call(String handler, String data, int interAction) {
        LeomaInteractionBean bean = new LeomaInteractionBean();
        bean.setHandler(handler);
        bean.setData(data == null ? null : JsonUtils.fromJson(data, Object.class));
        bean.setInterAction(interAction);
        bean.setCallBack("cb");
        return Leoma.getInstance().LeomaInterActionDispatcher(bean, page);
    }

    /** The n-th answer given through window.Leoma.CallBack, waiting for background work. */
    public JSONObject answer(int n) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (scripts.size() <= n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        String script = scripts.get(n);
        return new JSONObject(script.substring(script.indexOf(',') + 1, script.length() - 1));
    }

    public String uploadUrl() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", exchange -> {
                byte[] body = readAll(exchange.getRequestBody());
                uploads.add(body);
                boolean fail = exchange.getRequestURI().getPath().equals("/fail")
                        || new String(body, "ISO-8859-1").contains("filename=\"fail");
                byte[] answer = ("{\"data\":\"http://127.0.0.1/pic/" + uploads.size() + ".jpg\"}").getBytes("UTF-8");
                exchange.sendResponseHeaders(fail ? 500 : 200, answer.length);
                OutputStream out = exchange.getResponseBody();
                out.write(answer);
                out.close();
            });
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    /** Writes a JPEG of red and blue 8 px squares, 64 x 48. */
    public static void picture(OutputStream out) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                bitmap.setPixel(x, y, (x / 8 + y / 8) % 2 == 0 ? Color.RED : Color.BLUE);
            }
        }
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        out.close();
    }

    public static File picture(File file) throws IOException {
        picture(new FileOutputStream(file));
        return file;
    }

    /**
     * The device's media store, as far as the camera intent needs it: Android hands the camera a
     * content Uri for the app's file:// EXTRA_OUTPUT (scan_file); the camera writes to its file.
     */
    public static class MediaProvider extends ContentProvider {
        private static final List<File> files = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            if ("scan_file".equals(method)) {
                files.add(new File(arg));
                out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + (files.size() - 1)));
            }
            return out;
        }

        /** The file behind a Uri this store gave out. */
        public static File fileOf(Uri uri) {
            return files.get(Integer.parseInt(uri.getLastPathSegment()));
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
