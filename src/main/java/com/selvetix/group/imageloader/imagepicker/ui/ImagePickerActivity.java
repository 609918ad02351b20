/*
 * Uploads several pictures. On first creation it opens the system content picker; onActivityResult
 * then collects the chosen URIs, trims them to the allowed count and uploads each file with OkGo.
 * The fields responses, pending and failCount are shared by the callbacks: each upload ends in
 * uploaded, which stores the answer at the picture's index and decrements pending, and the last
 * one triggers finishUpload. finishUpload posts the non-null answers in pick order with the
 * failure count and closes the screen.
 */
package com.selvetix.group.imageloader.imagepicker.ui;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.group.imageloader.imagepicker.event.OnUploadFinish;
import com.selvetix.group.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.group.imageloader.imagepicker.model.MultiImagePickDto;
import com.selvetix.group.model.http.extension.HttpUtils;
import com.selvetix.group.ui.activity.BaseCorpActivity;
import com.selvetix.group.util.Utils;
import com.selvetix.htkjtrip.R;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * upload_multiple_images' screen: shows the page's tip, lets the gallery pick up to "count"
 * pictures, uploads each to "upload", then posts OnUploadFinish with the server's answers in pick
 * order and the number that failed, and closes.
 */
public class ImagePickerActivity extends BaseCorpActivity {

    /**
     * Request code that tells this screen's picker result apart from other results reaching
     * onActivityResult.
     */
    private static final int REQUEST_PICK_IMAGES = 10004;

    private MultiImagePickDto pickDto;

    /**
     * One slot per picked picture, indexed by pick position, so answers arriving out of order
     * still come out in pick order; null means failed or not yet answered.
     */
    private ImageUploadResponse[] responses;

    /**
     * Uploads still outstanding: it starts at the number of pictures, and reaching 0 triggers
     * finishUpload.
     */
    private int pending;

    private int failCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_image_picker);
        pickDto = getIntent().getParcelableExtra("EXTRA_KEY_INIT_DATA");
        ((TextView) findViewById(R.id.picker_tip)).setText(pickDto.getTip());
        // Only on a fresh start: after recreation the picker was already launched and its result
        // still arrives, so launching again would open a second picker.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // A count of 1 asks for a single picture; any other value, including 0, allows
            // several.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, pickDto.getCount() != 1);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK_IMAGES);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK_IMAGES) {
            return;
        }
        List<Uri> uris = new ArrayList<>();
        // A cancelled result or one without data leaves the list empty. A multi-select answer
        // arrives in ClipData and a single pick in getData.
        if (resultCode == RESULT_OK && data != null) {
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
        }
        // A count of 0 or less means no limit; with a count of 3 and 5 picks, only the first 3 are
        // kept.
        if (pickDto.getCount() > 0 && uris.size() > pickDto.getCount()) {
            uris = uris.subList(0, pickDto.getCount());
        }
        responses = new ImageUploadResponse[uris.size()];
        pending = uris.size();
        // With nothing picked, finishUpload posts an empty list with 0 failures and closes without
        // showing loading.
        if (uris.isEmpty()) {
            finishUpload();
            return;
        }
        EventBus.getDefault().post(new DisplayLoadingView());
        String uploadUrl = pickDto.getUpload();
        // A relative address is joined to the domain of the current home location. An address
        // starting with http is used as is, and an empty one is left unchanged.
        if (!TextUtils.isEmpty(uploadUrl) && !uploadUrl.startsWith("http")) {
            uploadUrl = HttpUtils.concatAPItoDomain(uploadUrl, CorpEngine.homeLocation().toString());
        }
        for (int i = 0; i < uris.size(); i++) {
            String path = Utils.getPath(this, uris.get(i));
            // A URI that yields no local path, or a path whose file is missing, counts as failed
            // at once without any request.
            if (TextUtils.isEmpty(path) || !new File(path).exists()) {
                uploaded(i, null);
            } else {
                upload(uploadUrl, new File(path), i);
            }
        }
    }

    private void upload(String uploadUrl, File file, final int index) {
        OkGo.<String>post(uploadUrl)
                .params("file", file)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        ImageUploadResponse result = null;
                        // Only a 200 with a non-empty body is parsed; a parse error leaves result
                        // null.
                        if (response.code() == 200 && !TextUtils.isEmpty(response.body())) {
                            try {
                                result = JsonUtils.fromJson(response.body(), ImageUploadResponse.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // An answer without data counts as a failure, the same as a network error.
                        uploaded(index, result == null || TextUtils.isEmpty(result.getData()) ? null : result);
                    }

                    @Override
                    public void onError(Response<String> response) {
                        uploaded(index, null);
                    }
                });
    }

    /**
     * Counts one picture as done; a null response counts as failed.
     */
    private void uploaded(int index, ImageUploadResponse response) {
        responses[index] = response;
        if (response == null) {
            failCount++;
        }
        // Decrements first, then tests, so only the call that takes pending from 1 to 0 runs
        // finishUpload.
        if (--pending == 0) {
            finishUpload();
        }
    }

    private void finishUpload() {
        ArrayList<ImageUploadResponse> picList = new ArrayList<>();
        // Skips failed slots: with 3 picks where the second failed, picList holds the first and
        // third answers and failCount is 1.
        for (ImageUploadResponse item : responses) {
            if (item != null) {
                picList.add(item);
            }
        }
        EventBus.getDefault().post(new OnUploadFinish(failCount, picList));
        finish();
    }
}
