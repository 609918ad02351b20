// Stand-in for the app's web server (not the real one): serves the pages under its root folder on 127.0.0.1
// and the endpoints that the app calls, for the start command and the tests. It keeps what it receives.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebServer {

    /** One request as the server received it. */
    public static class Received {
        public final String method;
        public final String path;
        public final String query;
        public final String contentType;
        public final byte[] body;
        /** The status that the server answered with (0 while it answers). */
        public volatile int status;

        Received(String method, String path, String query, String contentType, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.contentType = contentType;
            this.body = body;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        @Override
        public String toString() {
            return method + " " + path + (query == null ? "" : "?" + query) + " (" + body.length + " bytes)";
        }
    }

    /** Answers one endpoint: returns the status and fills the answer. */
    public interface Endpoint {
        int answer(Received request, ByteArrayOutputStream answer, Map<String, String> headers) throws IOException;
    }

    private final HttpServer server;
    private final File root;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());

    public WebServer(File root) throws IOException {
        this.root = root;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Adds an endpoint for the paths that end with the given suffix. */
    public void endpoint(String pathSuffix, Endpoint endpoint) {
        endpoints.put(pathSuffix, endpoint);
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Received request = new Received(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders().getFirst("Content-Type"),
                readAll(exchange.getRequestBody()));
        received.add(request);
        ByteArrayOutputStream answer = new ByteArrayOutputStream();
        Map<String, String> headers = new LinkedHashMap<>();
        int status = 404;
        Endpoint endpoint = null;
        for (Map.Entry<String, Endpoint> entry : endpoints.entrySet()) {
            if (request.path.endsWith(entry.getKey())) {
                endpoint = entry.getValue();
            }
        }
        if (endpoint != null) {
            status = endpoint.answer(request, answer, headers);
        } else {
            File file = new File(root, request.path).getCanonicalFile();
            if (file.getPath().startsWith(root.getCanonicalPath()) && file.isFile()) {
                status = 200;
                answer.write(Files.readAllBytes(file.toPath()));
                headers.put("Content-Type", contentType(file.getName()));
            }
        }
        for (Map.Entry<String, String> header : headers.entrySet()) {
            exchange.getResponseHeaders().add(header.getKey(), header.getValue());
        }
        byte[] bytes = answer.toByteArray();
        request.status = status;
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static String contentType(String name) {
        if (name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        if (name.endsWith(".json")) {
            return "application/json";
        }
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "application/octet-stream";
    }
}
