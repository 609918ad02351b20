// Stand-in for the app server's device binding (/Account/BindDevice): not the real server; only what this app calls.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the devices bound for push: the form the app posts (push_token, identifier, platform, token,
 * language), one binding per push token, a later one replacing the earlier. A form without push_token is
 * refused (400).
 */
public class DeviceBindings implements WebServer.Endpoint {

    public final Map<String, Map<String, String>> bindings = new LinkedHashMap<>();

    @Override
    public synchronized int answer(WebServer.Received request, ByteArrayOutputStream answer, Map<String, String> headers)
            throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : request.bodyText().split("&")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                form.put(URLDecoder.decode(pair.substring(0, index), "UTF-8"),
                        URLDecoder.decode(pair.substring(index + 1), "UTF-8"));
            }
        }
        headers.put("Content-Type", "text/plain; charset=utf-8");
        String pushToken = form.get("push_token");
        if (pushToken == null || pushToken.isEmpty()) {
            answer.write("push_token missing".getBytes(StandardCharsets.UTF_8));
            return 400;
        }
        bindings.put(pushToken, form);
        answer.write(("bound " + form + ", " + bindings.size() + " device(s)").getBytes(StandardCharsets.UTF_8));
        return 200;
    }
}
