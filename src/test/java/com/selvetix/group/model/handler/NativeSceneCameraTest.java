package com.selvetix.group.model.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.widget.TextView;

import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.ui.activity.ImagePickerActivity;
import com.selvetix.htkjtrip.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selvetix.group.model.handler")
public class NativeSceneCameraTest {

    private final PageCalls page = new PageCalls();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(PageCalls.MediaProvider.class, "media");
        Robolectric.setupActivity(PageCalls.PageActivity.class);
        Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
    }

    @After
    public void tearDown() {
        page.stop();
    }

    /** The picker screen image_picker opened, built as the system would. */
    private ImagePickerActivity picker() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(ImagePickerActivity.class, intent).setup().get();
    }

    /** The camera the picker opened, writing the picture to EXTRA_OUTPUT and answering OK. */
    private Intent takePicture(ImagePickerActivity picker) throws Exception {
        Intent camera = shadowOf(picker).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        PageCalls.picture(PageCalls.MediaProvider.fileOf((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)));
        return answer(picker, Activity.RESULT_OK, new Intent());
    }

    /** The system screen the picker asked for, answered with a result. */
    private Intent answer(Activity activity, int resultCode, Intent result) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, result);
        return request.intent;
    }

    @Test
    public void cameraPictureIsAnsweredAsBase64Jpeg() throws Exception {
        page.call("NativeScene.image_picker", "{\"source\":1}", 2);
        takePicture(picker());

        JSONObject answer = page.answer(0);
        assertEquals(0, answer.getJSONObject("status").getInt("code"));
        String data = answer.getString("data");
        assertTrue(data.startsWith("data:image/jpeg;base64,"));
        byte[] jpeg = Base64.decode(data.substring(data.indexOf(',') + 1), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(64, bitmap.getWidth());
        // the page left quality out: the default keeps the colours (quality 0 would smear them)
        assertClose(Color.RED, bitmap.getPixel(3, 3));
        assertClose(Color.BLUE, bitmap.getPixel(11, 3));
    }

    @Test
    public void noCameraAnswers100AndNoStorage101() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        JSONObject answer = new JSONObject((String) page.call("NativeScene.image_picker", "{\"source\":1}", 1));
        assertEquals(103, answer.getJSONObject("status").getInt("code"));
        assertEquals(100, answer.getJSONObject("data").getInt("errorType"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        answer = new JSONObject((String) page.call("NativeScene.image_picker", "{\"source\":0}", 1));
        assertEquals(101, answer.getJSONObject("data").getInt("errorType"));
    }

    @Test
    public void cropKeepsThePortraitAspect() throws Exception {
        page.call("NativeScene.image_picker", "{\"source\":1,\"allowEdit\":true,\"size\":{\"width\":300,\"height\":400}}", 2);
        ImagePickerActivity picker = picker();
        takePicture(picker);

        Intent crop = answer(picker, Activity.RESULT_CANCELED, null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(300, crop.getIntExtra("aspectX", 0));
        assertEquals(400, crop.getIntExtra("aspectY", 0));
        assertEquals(100, page.answer(0).getJSONObject("status").getInt("code"));
    }

    @Test
    public void galleryPictureIsUploadedAndAFailedUploadFreesTheCall() throws Exception {
        String url = page.uploadUrl();
        File picture = PageCalls.picture(new File(app.getCacheDir(), "gallery.jpg"));
        page.call("NativeScene.image_picker", "{\"source\":0,\"upload\":\"" + url + "\"}", 2);
        answer(picker(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        JSONObject answer = page.answer(0);
        assertEquals(0, answer.getJSONObject("status").getInt("code"));
        assertEquals("http://127.0.0.1/pic/1.jpg", answer.getString("data"));
        assertTrue(new String(page.uploads.get(0), "ISO-8859-1").contains("name=\"file\"; filename=\"temp.jpg\""));

        page.call("NativeScene.image_picker", "{\"source\":0,\"upload\":\"" + url.replace("/upload", "/fail") + "\"}", 2);
        answer(picker(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(101, page.answer(1).getJSONObject("status").getInt("code"));
        page.call("NativeScene.image_picker", "{\"source\":0}", 2);
        answer(picker(), Activity.RESULT_CANCELED, null);
        assertEquals(100, page.answer(2).getJSONObject("status").getInt("code"));
    }

    @Test
    public void multipleImagesUploadUpToCountAndCountFailures() throws Exception {
        String data = "{\"upload\":\"" + page.uploadUrl() + "\",\"count\":2,\"tip\":\"Pick two\"}";
        page.call("NativeScene.upload_multiple_images", data, 2);
        Intent intent = shadowOf(app).getNextStartedActivity();
        com.selvetix.group.imageloader.imagepicker.ui.ImagePickerActivity picker = Robolectric.buildActivity(
                com.selvetix.group.imageloader.imagepicker.ui.ImagePickerActivity.class, intent).setup().get();
        assertEquals("Pick two", ((TextView) picker.findViewById(R.id.picker_tip)).getText().toString());
        ClipData picked = ClipData.newRawUri("", Uri.fromFile(PageCalls.picture(new File(app.getCacheDir(), "a.jpg"))));
        picked.addItem(new ClipData.Item(Uri.fromFile(PageCalls.picture(new File(app.getCacheDir(), "fail.jpg")))));
        picked.addItem(new ClipData.Item(Uri.fromFile(PageCalls.picture(new File(app.getCacheDir(), "c.jpg")))));
        Intent result = new Intent();
        result.setClipData(picked);
        answer(picker, Activity.RESULT_OK, result);

        JSONObject answer = page.answer(0);
        assertEquals(0, answer.getJSONObject("status").getInt("code"));
        assertEquals(1, answer.getJSONObject("data").getJSONArray("urls").length());
        assertEquals(1, answer.getJSONObject("data").getInt("failCount"));
        assertEquals(2, page.uploads.size());
        assertTrue(picker.isFinishing());

        page.call("NativeScene.upload_multiple_images", data, 2);
        picker = Robolectric.buildActivity(com.selvetix.group.imageloader.imagepicker.ui.ImagePickerActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        answer(picker, Activity.RESULT_CANCELED, null);
        assertEquals(100, page.answer(1).getJSONObject("status").getInt("code"));
    }

    private static void assertClose(int expected, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 24
                && Math.abs(Color.green(expected) - Color.green(actual)) < 24
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 24);
    }
}
