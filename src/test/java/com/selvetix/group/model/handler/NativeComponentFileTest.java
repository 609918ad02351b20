/*
 * Tests NativeComponent's file handlers: choose_file, choose_file_upload, open_file and
 * upload_file. The static helpers build a page call with a chosen callback name and read answers
 * back from RecordingWebView.scripts, searching from the newest script, so a reused name gives the
 * latest answer. held fetches what the server serves at a returned URL, so it can be compared byte
 * for byte with the sample PDF. HOME_URL in the data becomes the server's /corp/travel base, as
 * the open_file intent shows.
 */
package com.selvetix.group.model.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.selvetix.group.start.HostTest;
import com.selvetix.group.start.RecordingWebView;

import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import standin.WebServer;

/** NativeComponent's file calls through the start command's host: the picker's answers and the stand-in's uploads. */
public class NativeComponentFileTest extends HostTest {

    /**
     * A relative path resolved against the working directory; answers are compared with its
     * absolute form.
     */
    static final String PDF = "examples/media/trip.pdf";

    /** A page call answered through window.Leoma.CallBack(callBack, ...). */
    static String call(String handler, String data, String callBack) {
        // The callback name is a parameter so that tests with several calls can tell the answers
        // apart.
        return "{\"Handler\":\"" + handler + "\",\"Data\":" + data + ",\"InterAction\":2,\"CallBack\":\"" + callBack + "\"}";
    }

    /** The last answer the app gave to the page under that callback name. */
    static JSONObject answer(String callBack) throws Exception {
        String head = "window.Leoma.CallBack(\"" + callBack + "\",";
        for (int i = RecordingWebView.scripts.size() - 1; i >= 0; i--) {
            String script = RecordingWebView.scripts.get(i);
            if (script.contains(head)) {
                // Takes the text after the "callBack", prefix up to the script's last character,
                // the closing parenthesis; window.Leoma.CallBack("cb",{"status":{"code":0}}) gives
                // {"status":{"code":0}}.
                return new JSONObject(script.substring(script.indexOf(head) + head.length(), script.length() - 1));
            }
        }
        throw new AssertionError("no answer " + callBack);
    }

    static int code(String callBack) throws Exception {
        return answer(callBack).getJSONObject("status").getInt("code");
    }

    /** What the stand-in server serves at a url it answered. */
    static byte[] held(String url) throws Exception {
        // Opens the URL directly, outside the app, to see what the server holds there.
        return WebServer.readAll(new URL(url).openStream());
    }

    @Test
    public void chooseFileAnswersThePickedPathAndTypeAndIsTakenAgain() throws Exception {
        String report = host.run(call("NativeComponent.choose_file", "\"pdf;doc\"", "chosen"));
        // Each extension becomes a MIME type in the picker intent: pdf becomes application/pdf and
        // doc becomes application/msword.
        assertTrue(report, report.contains("GET_CONTENT android.intent.extra.MIME_TYPES=[application/pdf, application/msword]"));
        host.run("PICK " + PDF);
        // data is itself a JSON string inside the answer, so it is parsed a second time.
        JSONObject data = new JSONObject(answer("chosen").getString("data"));
        assertEquals(new File(PDF).getAbsolutePath(), data.getString("filePath"));
        assertEquals("pdf", data.getString("fileType"));
        // the guarded call is released: a second one opens the picker; nothing picked answers Cancel
        host.run(call("NativeComponent.choose_file", "\"pdf\"", "again"));
        host.run("CANCEL");
        // CANCEL with nothing picked answers 100.
        assertEquals(100, code("again"));
    }

    @Test
    public void chooseFileUploadAnswersTheUrlOfTheHeldFile() throws Exception {
        host.run(call("NativeComponent.choose_file_upload", "{\"fileType\":\"pdf\",\"uploadUrl\":\"HOME_URL/upload\"}", "up"));
        host.run("PICK " + PDF);
        assertArrayEquals(Files.readAllBytes(new File(PDF).toPath()), held(answer("up").getJSONObject("data").getString("url")));
    }

    @Test
    public void openFileAsksAViewerForTheUri() throws Exception {
        String report = host.run(call("NativeComponent.open_file", "\"HOME_URL/trip.pdf\"", "open"));
        // HOME_URL/trip.pdf becomes the server's /corp/travel/trip.pdf in the view intent,
        // answered with code 0.
        assertTrue(report, report.contains("intent to another app: android.intent.action.VIEW " + host.server.url("/corp/travel/trip.pdf")));
        assertEquals(0, code("open"));
    }

    @Test
    public void openFileThatNoAppViewsAnswersError() throws Exception {
        // Robolectric now resolves intents against registered activities, so a view request that
        // no app handles fails and the answer is 103.
        shadowOf(host.app).checkActivities(true);
        host.run(call("NativeComponent.open_file", "\"" + PDF + "\"", "plain"));
        assertEquals(103, code("plain"));
    }

    @Test
    public void uploadFileAnswersTheServersBody() throws Exception {
        host.run(call("NativeComponent.upload_file", "{\"uploadUrl\":\"HOME_URL/upload\",\"fileType\":\"pdf\",\"filePath\":\"" + PDF
                + "\",\"uploadParams\":\"trip 42\"}", "sent"));
        JSONObject body = new JSONObject(answer("sent").getString("data"));
        // The upload sends fileType and uploadParams as fields, and the file's bytes are served at
        // the url in data.
        assertEquals("{\"fileType\":\"pdf\",\"uploadParams\":\"trip 42\"}", body.getJSONObject("fields").toString());
        assertArrayEquals(Files.readAllBytes(new File(PDF).toPath()), held(body.getString("data")));
    }

    @Test
    public void aMissingFileAnswersError() throws Exception {
        host.run(call("NativeComponent.choose_file", "\"pdf\"", "picked"));
        host.run("PICK examples/media/no-such.pdf");
        // A picked path that does not exist answers 103, and so does uploading it.
        assertEquals(103, code("picked"));
        host.run(call("NativeComponent.upload_file", "{\"uploadUrl\":\"HOME_URL/upload\",\"fileType\":\"pdf\",\"filePath\":\"no-such.pdf\"}", "sent"));
        assertEquals(103, code("sent"));
    }

    @Test
    public void httpErrorsAndEmptyFields() throws Exception {
        host.run(call("NativeComponent.upload_file", "{\"uploadUrl\":\"HOME_URL/upload/fail\",\"fileType\":\"pdf\",\"filePath\":\"" + PDF + "\"}", "tip"));
        assertEquals(105, code("tip"));
        // A failing upload URL answers 105 with the HTTP status 500 as Errcode; through
        // choose_file_upload the same failure answers 103, and an empty fileType answers 99.
        assertEquals(500, new JSONObject(answer("tip").getString("data")).getInt("Errcode"));
        host.run(call("NativeComponent.choose_file_upload", "{\"fileType\":\"pdf\",\"uploadUrl\":\"HOME_URL/upload/fail\"}", "refused"));
        host.run("PICK " + PDF);
        assertEquals(103, code("refused"));
        host.run(call("NativeComponent.upload_file", "{\"uploadUrl\":\"HOME_URL/upload\",\"fileType\":\"\",\"filePath\":\"" + PDF + "\"}", "empty"));
        assertEquals(99, code("empty"));
    }
}
