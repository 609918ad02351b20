package com.selvetix.group.model.handler;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selvetix.group.leoma.Leoma;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.selvetix.group.model.handler")
public class NativeComponentFileTest {

    private final PageCalls page = new PageCalls();

    @Test
    public void chooseFileCanBeCalledAgain() throws Exception {
        Activity activity = Robolectric.setupActivity(PageCalls.PageActivity.class);
        Leoma.getInstance().removeHandlerFromMap("NativeComponent.choose_file");
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf");
        new FileOutputStream(file).close();
        for (int i = 0; i < 2; i++) {
            page.call("NativeComponent.choose_file", "\"pdf\"", 2);
            ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            JSONObject answer = page.answer(i);
            assertEquals(0, answer.getJSONObject("status").getInt("code"));
            assertEquals(file.getPath(), new JSONObject(answer.getString("data")).getString("filePath"));
        }
    }

    @Test
    public void uploadFileWithAnEmptyFieldIsIllegal() throws Exception {
        page.call("NativeComponent.upload_file", "{\"uploadUrl\":\"http://127.0.0.1/upload\",\"fileType\":\"pdf\"}", 2);
        assertEquals(99, page.answer(0).getJSONObject("status").getInt("code"));
    }
}
