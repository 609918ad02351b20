/*
 * Drives NativeScene's image_picker, upload_multiple_images, photo_gallery and login handlers
 * through the inherited host, whose run method takes a page call or a device action and returns a
 * report that the assertions search. Each test makes a call under its own id with call, then plays
 * the device's side: a permission answer, a camera shot, a gallery pick, cancel, back or tap. It
 * then reads the answer back by that id with answer or code. Pictures come back either as a base64
 * data URL or as an uploaded copy reached through held, and assertSamePicture compares them with
 * the example JPEGs.
 */
package com.selvetix.group.model.handler;

import static com.selvetix.group.model.handler.NativeComponentFileTest.answer;
import static com.selvetix.group.model.handler.NativeComponentFileTest.call;
import static com.selvetix.group.model.handler.NativeComponentFileTest.code;
import static com.selvetix.group.model.handler.NativeComponentFileTest.held;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.start.HostTest;
import com.selvetix.htkjtrip.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** NativeScene's pictures and login through the start command's host: camera, gallery, uploads, viewer. */
public class NativeSceneCameraTest extends HostTest {

    /**
     * Example pictures handed to the app as the camera's shot or the gallery's pick, and later
     * compared with what the handler answered.
     */
    private static final String CHECKS = "examples/media/checks.jpg";
    private static final String STRIPES = "examples/media/stripes.jpg";

    /** Same size and, pixel for pixel, near the same colours (a JPEG saved at quality 0 smears the 4 px squares). */
    private static void assertSamePicture(String given, byte[] jpeg) {
        // Comparing decoded pixels rather than file bytes lets a re-encoded copy of the same
        // picture pass.
        Bitmap expected = BitmapFactory.decodeFile(given);
        Bitmap actual = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(expected.getWidth(), actual.getWidth());
        assertEquals(expected.getHeight(), actual.getHeight());
        // Sum of absolute red, green and blue differences over every pixel, kept in a long because
        // a large picture's total can pass the int range.
        long difference = 0;
        for (int x = 0; x < expected.getWidth(); x++) {
            for (int y = 0; y < expected.getHeight(); y++) {
                int e = expected.getPixel(x, y);
                int a = actual.getPixel(x, y);
                difference += Math.abs(Color.red(e) - Color.red(a)) + Math.abs(Color.green(e) - Color.green(a))
                        + Math.abs(Color.blue(e) - Color.blue(a));
            }
        }
        // The bound averages under 30 per pixel across the three channels together; for a 40 by 40
        // picture the total must stay below 30 × 1600 = 48000, and the failure message is the
        // total itself.
        assertTrue(String.valueOf(difference), difference < 30L * expected.getWidth() * expected.getHeight());
    }

    @Test
    public void imagePickerAnswersTheCamerasPictureAsBase64() throws Exception {
        // Source 1 leads to the camera: the grant step's report must show the capture intent, and
        // the CAMERA step then supplies the shot that answers call photo, so the three steps run
        // in this order.
        host.run(call("NativeScene.image_picker", "{\"source\":1}", "photo"));
        assertTrue(host.run("PERMISSION grant").contains("intent to another app: android.media.action.IMAGE_CAPTURE"));
        host.run("CAMERA " + CHECKS);
        String data = answer("photo").getString("data");
        assertTrue(data.startsWith("data:image/jpeg;base64,"));
        // The payload after the data URL's first comma is decoded as standard base64 and compared
        // with the shot.
        assertSamePicture(CHECKS, Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT));
    }

    @Test
    public void imagePickerUploadsTheGallerysPicture() throws Exception {
        // Source 0 takes the gallery; with an upload URL the answer's data is passed to held,
        // which yields the bytes compared with the picked picture.
        host.run(call("NativeScene.image_picker", "{\"source\":0,\"upload\":\"HOME_URL/upload\"}", "up"));
        host.run("PERMISSION grant");
        host.run("PICK " + STRIPES);
        assertSamePicture(STRIPES, held(answer("up").getString("data")));
    }

    @Test
    public void imagePickerBranches() throws Exception {
        // With the camera off, the camera call answers errorType 100 inside its data; with storage
        // off, the gallery call answers 101, with no new PERMISSION step for it.
        host.run("DEVICE camera off");
        host.run(call("NativeScene.image_picker", "{\"source\":1}", "no-camera"));
        host.run("PERMISSION grant");
        assertEquals(100, answer("no-camera").getJSONObject("data").getInt("errorType"));
        host.run("DEVICE storage off");
        host.run(call("NativeScene.image_picker", "{\"source\":0}", "no-storage"));
        assertEquals(101, answer("no-storage").getJSONObject("data").getInt("errorType"));
        // A null Data answers code 99 with no device step at all.
        host.run(call("NativeScene.image_picker", "null", "no-data"));
        assertEquals(99, code("no-data"));
        // Camera and storage are switched back on so the following calls reach the picker and the
        // crop.
        host.run("DEVICE camera on");
        host.run("DEVICE storage on");
        // a refused upload answers Fail and frees the call
        host.run(call("NativeScene.image_picker", "{\"source\":0,\"upload\":\"HOME_URL/upload/fail\"}", "refused"));
        host.run("PICK " + STRIPES);
        assertEquals(101, code("refused"));
        // the crop keeps a portrait size's aspect; leaving it answers Cancel
        host.run(call("NativeScene.image_picker", "{\"source\":1,\"allowEdit\":true,\"size\":{\"width\":300,\"height\":400}}", "crop"));
        // Because allowEdit is set, the CAMERA step's report carries the crop intent, whose aspect
        // extras copy the requested 300 by 400 size.
        String report = host.run("CAMERA " + CHECKS);
        assertTrue(report, report.contains("com.android.camera.action.CROP") && report.contains("aspectX=300")
                && report.contains("aspectY=400"));
        host.run("CANCEL");
        assertEquals(100, code("crop"));
    }

    @Test
    public void aTempFileThatCannotBeWrittenAnswersFail() throws Exception {
        new File(CorpConfig.CACHE_FOLDER, "temp.jpg").mkdirs(); // a folder holds the temp file's name
        host.run(call("NativeScene.image_picker", "{\"source\":0,\"upload\":\"HOME_URL/upload\"}", "unwritten"));
        host.run("PERMISSION grant");
        // With the temp file unwritable, nothing is put over the screen after the pick, and the
        // call ends with code 101.
        assertFalse(host.run("PICK " + STRIPES).contains("over the screen"));
        assertEquals(101, code("unwritten"));
    }

    @Test
    public void aRefusedCameraAnswersDeny() throws Exception {
        host.run(call("NativeScene.image_picker", "{\"source\":1}", "denied"));
        // Denying the permission request ends the camera call with 102, with no camera step.
        host.run("PERMISSION deny");
        assertEquals(102, code("denied"));
    }

    @Test
    public void theCameraAnswersTheScreenRecreatedMeanwhile() throws Exception {
        host.run(call("NativeScene.image_picker", "{\"source\":1}", "turned"));
        host.run("PERMISSION grant");
        // The top screen is recreated between the grant and the shot; WAIT 0 shows the capture
        // intent is not sent again, and the later shot still answers the pending call with code 0.
        host.top().recreate();
        assertFalse(host.run("WAIT 0").contains("IMAGE_CAPTURE"));
        host.run("CAMERA " + CHECKS);
        assertEquals(0, code("turned"));
    }

    @Test
    public void uploadMultipleImagesAnswersTheUrlsAndFailures() throws Exception {
        // Three paths are picked against a count of 2; the answer holds one failure and a single
        // URL for the checks picture, so the missing middle file counts as failed and the stripes
        // picture is left out.
        String data = "{\"upload\":\"HOME_URL/upload\",\"count\":2,\"tip\":\"Pick two\"}";
        host.run(call("NativeScene.upload_multiple_images", data, "pictures"));
        assertEquals("Pick two", ((TextView) host.findView("picker_tip")).getText().toString());
        host.run("PICK " + CHECKS + " examples/media/no-such.jpg " + STRIPES);
        JSONObject answer = answer("pictures").getJSONObject("data");
        assertEquals(1, answer.getInt("failCount"));
        JSONArray urls = answer.getJSONArray("urls");
        assertEquals(1, urls.length());
        assertSamePicture(CHECKS, held(urls.getString(0)));

        // A second call cancelled in the picker answers code 100.
        host.run(call("NativeScene.upload_multiple_images", data, "none"));
        host.run("CANCEL");
        assertEquals(100, code("none"));
    }

    @Test
    public void photoGalleryOpensFromTheOffsetAndBackOrATapHidesIt() throws Exception {
        // index 1 opens on the second image, and offset is the rectangle the viewer opens from.
        String data = "{\"images\":[\"HOME_URL/a.jpg\",\"HOME_URL/b.jpg\"],\"index\":1,"
                + "\"offset\":{\"left\":16,\"top\":120,\"width\":80,\"height\":60}}";
        final List<Float> opening = new ArrayList<>();
        // Records once, at the first frame that has the viewer, its translation and drawn width
        // (scale times the parent's width); they must equal the offset's left, top and width.
        host.top().getWindow().getDecorView().getViewTreeObserver().addOnPreDrawListener(() -> {
            View viewer = host.findView("pic_exhibition");
            if (viewer != null && opening.isEmpty()) {
                opening.addAll(Arrays.asList(viewer.getTranslationX(), viewer.getTranslationY(), viewer.getScaleX() * ((View) viewer.getParent()).getWidth()));
            }
            return true;
        });
        assertTrue(host.run(call("NativeScene.photo_gallery", data, "one")).contains("over the screen: CorpPicExhibitionView"));
        // Values caught at the first frame, before the opening animation moves the viewer.
        assertEquals(Arrays.asList(16f, 120f, 80f), opening);
        // Once run returns, the viewer has reached its place with no vertical offset left.
        assertEquals(0, host.findView("pic_exhibition").getTranslationY(), 0);
        assertEquals(1, ((ViewPager) host.findView("pic_exhibition_pager")).getCurrentItem());
        // the page keeps its own back method, so BACK stays on it
        host.run("{\"Handler\":\"AppNavigator.register_key_event\",\"Data\":{\"back\":\"goBack\"},\"InterAction\":1}");
        host.run("BACK");
        assertNull(host.findView("pic_exhibition"));
        host.run(call("NativeScene.photo_gallery", data, "two"));
        // A tap on the viewer also hides it and frees call two with code 0.
        host.run("TAP pic_exhibition");
        assertNull(host.findView("pic_exhibition"));
        assertEquals(0, code("two"));
    }

    @Test
    public void loginGoesBackToTheFirstPageAndLoadsIt() throws Exception {
        // The frame first moves to second.html; login must then report the home page's hash route
        // as loaded and leave the current web view on it.
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"HOME_URL/second.html\"}},\"InterAction\":1}");
        String report = host.run(call("NativeScene.login", "null", "login"));
        assertTrue(report, report.contains("page loaded: " + host.homeUrl() + "travel/home.html#/home"));
        assertTrue(String.valueOf(host.currentWebView().getUrl()).endsWith("home.html#/home"));
        // Calling login again must load a page once more, so the first call leaves nothing that
        // blocks a repeat.
        assertTrue("a second login is taken", host.run(call("NativeScene.login", "null", "again")).contains("page loaded: "));
    }
}
