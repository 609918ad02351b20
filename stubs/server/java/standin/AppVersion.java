// Stand-in for the server's app version api (basicData/appVersion): not the real server; only what this app reads.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;

/**
 * Answers the version that a server root publishes: the root is the path before "corpApi/", its data file
 * is {@code <root>/app-version.properties} under the server's folder (keys version and apk, the apk's path
 * on this server). The answer is {@code {"response":{"version":<code>,"downloadUrl":"<apk url>"}}}.
 */
public class AppVersion implements WebServer.Endpoint {

    private final WebServer server;
    private final File folder;

    public AppVersion(WebServer server, File folder) {
        this.server = server;
        this.folder = folder;
    }

    @Override
    public int answer(WebServer.Received request, ByteArrayOutputStream answer, Map<String, String> headers) throws IOException {
        int api = request.path.indexOf("corpApi/");
        File data = new File(folder, (api < 0 ? "" : request.path.substring(0, api)) + "app-version.properties");
        if (!"POST".equals(request.method) || !data.isFile()) {
            return 404;
        }
        Properties published = new Properties();
        try (InputStream in = new FileInputStream(data)) {
            published.load(in);
        }
        String json = "{\"response\":{\"version\":" + Integer.parseInt(published.getProperty("version").trim())
                + ",\"downloadUrl\":\"" + server.url(published.getProperty("apk").trim()) + "\"}}";
        answer.write(json.getBytes(StandardCharsets.UTF_8));
        headers.put("Content-Type", "application/json");
        return 200;
    }
}
