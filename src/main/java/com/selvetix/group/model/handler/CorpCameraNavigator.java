/*
 * Takes a web page's image-picker request, lets the user pick or capture a picture natively, and
 * returns it either inline as a base64 JPEG data URI or by uploading a JPEG file. execute checks
 * the camera permission, parses the request into a CameraOption plus optional "size" and
 * "thirdPartyExtraData" objects, validates the source and storage, and calls dispatchCamera.
 * dispatchCamera copies the size into the option and doDispatch starts the ImagePicker. The picker
 * callback decodes the first image, scales it if a size was given, and passes it to compressImage,
 * whose upload branch finishes later through onSuccess or onFailure. genInstance hands out one
 * lazily created instance, so the option, size, file path and loading view fields are reused by
 * each new request.
 */
package com.selvetix.group.model.handler;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.view.ViewGroup;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.group.corpfoundation.permission.PermissionUtil;
import com.selvetix.group.corpfoundation.permission.RationaleType;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.corpfoundation.utils.IOUtils;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;
import com.selvetix.group.model.component.ImagePicker;
import com.selvetix.group.model.dto.CameraOption;
import com.selvetix.group.model.http.extension.HttpUtils;
import com.selvetix.group.model.protocol.ImagePickerCallback;
import com.selvetix.group.model.protocol.OnUploadFinishListener;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;
import com.selvetix.group.ui.fragment.WebViewComponent;
import com.selvetix.group.ui.widget.CTLoadingView;
import com.selvetix.group.util.AppUtils;
import com.selvetix.group.util.UploadUtil;
import com.selvetix.htkjtrip.R;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as a bridge MessageHandler and also acts as the upload listener, so UploadUtil reports the
 * upload result back to onSuccess and onFailure on this same object.
 */
public class CorpCameraNavigator extends MessageHandler implements OnUploadFinishListener {

    public static final int CAMERA_OPTION_NOTE = 1101;
    /**
     * Set by genInstance on its first call and returned on every later call.
     */
    public static CorpCameraNavigator instance;
    private CTLoadingView loadingView;
    /**
     * Set by execute to a fixed temp.jpg in the cache folder. compressImage writes the JPEG here
     * before uploading it.
     */
    private String corpFilePath;
    /**
     * The request's "size" object, or null when the request has none. dispatchCamera reads it to
     * set the target width and height.
     */
    private JSONObject sizeObject;
    /**
     * The request's "thirdPartyExtraData" object, or null. It is passed unchanged to the upload
     * call.
     */
    private JSONObject thirdPartyExtraObject;
    /**
     * Each picker outcome ends in finishHandler: cancel maps to Cancel and failure maps to Fail.
     * On success the picture goes on to compressImage, or the request finishes with Fail when the
     * file or its decode is missing.
     */
    private ImagePickerCallback imagePickerCallback = new ImagePickerCallback() {
        @Override
        public void onPickCancel() {
            finishHandler(ResponseStatusCode.Cancel, null);
        }

        @Override
        public void onPickFailed() {
            finishHandler(ResponseStatusCode.Fail, null);
        }

        @Override
        public void onPickSuccess(ArrayList<ImagePicker.ImageInfo> result) {
            // Only the first picked image is used, even when the picker returns several.
            if (!IOUtils.isListEmpty(result)) {
                File selectedPic = new File(result.get(0).originImagePath);
                if (selectedPic.exists()) {
                    Bitmap bm = getBitmapFromFile(selectedPic);
                    if (bm == null) {
                        finishHandler(ResponseStatusCode.Fail, null);
                        return;
                    }
                    // A value of 0 means no limit on that side. Scaling runs only when at least
                    // one side was requested, and resizeImage keeps the original length for a zero
                    // side.
                    if (width != 0 || height != 0) {
                        bm = resizeImage(bm, width, height);
                    }
                    compressImage(bm);
                } else {
                    finishHandler(ResponseStatusCode.Fail, null);
                }
            }
        }
    };
    /**
     * The pipe from the latest dispatch. dispatchCamera flushes and closes the previous pipe
     * before replacing it.
     */
    private PipedOutputStream requestPip = null;
    /**
     * Target size in pixels taken from the request's "size". It is reset to 0 on each dispatch.
     */
    private int width;
    private int height;
    private ImagePicker imagePicker;
    /**
     * 相机设置
     */
    private CameraOption option = null;

    /**
     * Private so that callers go through genInstance. One ImagePicker is created here and reused
     * for every request.
     */
    private CorpCameraNavigator() {
        imagePicker = new ImagePicker();

    }

    /**
     * Creates the instance the first time it is called and returns that same instance afterwards.
     */
    public static CorpCameraNavigator genInstance() {
        if (instance == null) {
            instance = new CorpCameraNavigator();
        }
        return instance;
    }

    /**
     * Shows a loading overlay over the current web activity's content view, then encodes the
     * bitmap as JPEG at option.getQuality(). With an upload URL it writes the file and uploads it,
     * and the overlay is hidden later in onSuccess or onFailure. Without one it finishes at once
     * with a data URI and hides the overlay here. Any exception hides the overlay if it exists and
     * reports Fail.
     */
    private void compressImage(Bitmap bitmap) {
        try {
            Activity ac = CorpEngine.currentWebActivity();
            loadingView = new CTLoadingView((ViewGroup) ac.getWindow().getDecorView().findViewById(android.R.id.content), ac, null);
            loadingView.updateLoading(true, true);
            if (!TextUtils.isEmpty(option.getUpload())) {
                File noteFile = new File(corpFilePath);
                FileOutputStream outputStream = new FileOutputStream(noteFile);
                try {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, option.getQuality(), outputStream);
                    outputStream.flush();
                } finally {
                    outputStream.close();
                }

                String uploadUrl = option.getUpload();
                // An absolute URL is stored as given. A relative path is joined to the home
                // location's domain. The result is kept in CorpEngine, where the upload code reads
                // it.
                if (uploadUrl.startsWith("http") || uploadUrl.startsWith("https")) {
                    CorpEngine.getInstance().noteUploadUrl = uploadUrl;
                } else {
                    CorpEngine.getInstance().noteUploadUrl = HttpUtils.concatAPItoDomain(uploadUrl, CorpEngine.homeLocation().toString());
                }

                // Returns right away. The outcome comes back through this object's onSuccess or
                // onFailure.
                UploadUtil.handleCameraOption(noteFile, this, width, height, thirdPartyExtraObject);
            } else {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, option.getQuality(), bos);
                bos.flush();
                bos.close();
                byte[] byteObj = bos.toByteArray();
                // The image_picker handler is removed from the registry before the success result
                // is sent, just as onSuccess does for the upload path.
                Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
                // The "data:image/jpeg;base64," prefix makes the returned string usable directly
                // as an image source on the page.
                finishHandler(ResponseStatusCode.Success, "data:image/jpeg;base64," + Base64.encodeToString(byteObj, Base64.DEFAULT));
                loadingView.updateLoading(false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (loadingView != null) {
                loadingView.updateLoading(false, true);
            }
            finishHandler(ResponseStatusCode.Fail, null);
        }
    }

    /**
     * Falls back to a default CameraOption when none is set. Sources 0 and 2 need readable storage
     * and source 1 needs an enabled camera; if the check fails the request finishes with Deny.
     * execute clamps the source to 0–2 before it gets here.
     */
    private void doDispatch() {
        if (option == null) {
            option = new CameraOption();
        }
        switch (option.getSource()) {
            case 0:
            case 2: {
                if (DeviceUtils.isSDCardReadable()) {
                    imagePicker.startMediaEngine(option, imagePickerCallback);
                } else {
                    finishHandler(ResponseStatusCode.Deny, null);
                }
                break;
            }
            case 1: {
                if (DeviceUtils.isCameraEnabled(CorpConfig.appContext)) {
                    imagePicker.startMediaEngine(option, imagePickerCallback);
                } else {
                    finishHandler(ResponseStatusCode.Deny, null);
                }
                break;
            }
        }
    }


    /**
     * Closes the previous request's pipe, stores the new option and pipe, and derives width and
     * height from sizeObject. For example, {"width":800} gives width 800 and height 0. Any
     * exception, such as a non-numeric width, is only logged, and then no picker is started.
     */
    public void dispatchCamera(CameraOption option, PipedOutputStream pip) {
        try {
            if (requestPip != null) {
                requestPip.flush();
                requestPip.close();
            }
            this.option = option;
            this.requestPip = pip;
            // Resetting here keeps a request without "size" from inheriting the previous request's
            // dimensions.
            width = height = 0;
            if (sizeObject != null) {
                if (sizeObject.has("width")) {
                    width = sizeObject.getInt("width");
                }
                if (sizeObject.has("height")) {
                    height = sizeObject.getInt("height");
                }
                // The size is copied into the option because getBitmapFromFile reads the limits
                // from the option, not from these fields.
                option.setWidth(width);
                option.setHeight(height);
            }
            doDispatch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With the camera permission granted, it validates the request and starts capture, returning
     * null because the result arrives asynchronously. Without the permission, it denies if the
     * permission was already checked; otherwise it prompts the user and, on a grant, re-dispatches
     * the same interaction so that execute runs again.
     */
    @Override
    public Object execute() {
        super.execute();
        if (AppUtils.checkPermission(Manifest.permission.CAMERA)) {
            String data = JsonUtils.toJson(interactionData.getData());
            CameraOption option = JsonUtils.fromJson(data, CameraOption.class);
            if (option == null) {
                return finishHandler(ResponseStatusCode.Illegal, null);
            }
            try {
                // The raw JSON is parsed a second time to read the nested objects. If parsing
                // fails, the error is only logged and sizeObject and thirdPartyExtraObject keep
                // their values from the previous request.
                JSONObject extra = new JSONObject(data);
                if (extra.has("size")) {
                    sizeObject = extra.getJSONObject("size");
                } else {
                    sizeObject = null;
                }
                if (extra.has("thirdPartyExtraData")) {
                    thirdPartyExtraObject = extra.getJSONObject("thirdPartyExtraData");
                } else {
                    thirdPartyExtraObject = null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Any source outside 0–2 falls back to 0.
            if (option.getSource() < 0 || option.getSource() > 2) {
                option.setSource(0);
            }
            // errorType 100 means the camera source was requested but the camera is not enabled.
            // errorType 101 means a non-camera source was requested without mounted storage. For
            // example, source 2 with no card finishes as Error {"errorType":101}.
            if (option.getSource() == 1 && !DeviceUtils.isCameraEnabled(CorpConfig.appContext)) {
                JsonObject extra = new JsonObject();
                extra.addProperty("errorType", 100);
                return finishHandler(ResponseStatusCode.Error, extra);
            } else if (option.getSource() != 1 && !DeviceUtils.isSDCardMounted()) {
                JsonObject extra = new JsonObject();
                extra.addProperty("errorType", 101);
                return finishHandler(ResponseStatusCode.Error, extra);
            } else {
                // The path is the same for every request, so each upload overwrites the previous
                // temp.jpg.
                corpFilePath = CorpConfig.CACHE_FOLDER + File.separator + "temp.jpg";
                dispatchCamera(option, outStream);
            }
        } else {
            if (Leoma.getInstance().isPermissionChecked(Manifest.permission.CAMERA)) {
                finishHandler(ResponseStatusCode.Deny, null);
            } else {
                PermissionUtil.requestPermissions(ActivityStack.Instance().curr(), new IPermissionCallBack() {
                                                      @Override
                                                      public void onPermissionsGranted(boolean hasPermission, List<String> denyPermissions) {
                                                          //授予了权限，重新执行
                                                          if (hasPermission) {
                                                              // Re-runs the original interaction through the
                                                              // dispatcher so the permission branch now succeeds.
                                                              Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                                                          } else {
                                                              finishHandler(ResponseStatusCode.Deny, null);
                                                          }
                                                      }
                                                  }, new RationaleType[]{RationaleType.CAMERA},
                        new String[]{Manifest.permission.CAMERA});
                // The handler is unregistered as soon as the prompt is shown, before the user
                // answers.
                Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
            }

        }
        return null;
    }


    /**
     * 从指定路径获取图片，压缩后返回图片
     */
    public Bitmap getBitmapFromFile(File path) {

        // Decodes the image in two passes. The first pass reads only the bounds; the second
        // decodes with inSampleSize set to the larger integer ratio of source size to target size,
        // floored at 1. Only a side with a target above 0 counts. On OutOfMemoryError it shows a
        // toast through the loading web view's JS and returns null, which the picker callback
        // reports as Fail.
        try {
            if (path != null && path.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                //不去真的解析图片，只是获取图片的头部信息，宽高；
                options.inJustDecodeBounds = true;
                // 获取原始图片大小
                BitmapFactory.decodeFile(path.getPath(), options);
                options.inJustDecodeBounds = false;
                options.inSampleSize = 1;
                // 采样率+ 大小的配置
                if (option.getWidth() > 0 || option.getHeight() > 0) {
                    // Example: a 4000x3000 photo with width 800 and height 0 gives widthRatio 5
                    // and heightRatio 1, so inSampleSize is 5. An image smaller than the target
                    // gives a ratio of 0, which the floor raises to 1.
                    int widthRatio = option.getWidth() <= 0 ? 1 : options.outWidth / option.getWidth();
                    int heightRatio = option.getHeight() <= 0 ? 1 : options.outHeight / option.getHeight();
                    if (widthRatio > heightRatio) {
                        options.inSampleSize = widthRatio >= 1 ? widthRatio : 1;
                    } else {
                        options.inSampleSize = heightRatio >= 1 ? heightRatio : 1;
                    }
                }

                return BitmapFactory.decodeFile(path.getPath(), options);
            }
        } catch (OutOfMemoryError e) {
            // The notice is shown only when the current activity is a BaseCorpWebActivity that has
            // a loading web view. In every case the method still returns null.
            Activity ac = CorpEngine.currentActivity();
            if(ac instanceof BaseCorpWebActivity){
                WebViewComponent comp = ((BaseCorpWebActivity) ac).getLoadingWebView();
                if(comp != null){
                    comp.executeJS("fw.Toast(\"" + ac.getResources().getString(R.string.oom_notice) + "\")", null);
                }
            }
        }

        return null;
    }

    /**
     * Called by the upload code on failure. It hides the overlay that compressImage showed and
     * reports Fail.
     */
    @Override
    public void onFailure() {
        loadingView.updateLoading(false, true);
        finishHandler(ResponseStatusCode.Fail, null);
    }

    /**
     * Parses the upload reply into an ImageUploadResponse. When its data field is empty, the whole
     * response object is returned; otherwise only the data string is returned. The handler is
     * unregistered only after a successful parse. A parse error or an empty reply reports Fail.
     */
    @Override
    public void onSuccess(String response) {
        CorpLog.d("uploadNoteAttachment", response);
        loadingView.updateLoading(false, true);
        if (TextUtils.isEmpty(response)) {
            finishHandler(ResponseStatusCode.Fail, null);
        } else {
            try {
                ImageUploadResponse imageInfo = JsonUtils.fromJson(response, new TypeToken<ImageUploadResponse>() {
                });
                if(TextUtils.isEmpty(imageInfo.getData())) {
                    finishHandler(ResponseStatusCode.Success, imageInfo);
                } else {
                    finishHandler(ResponseStatusCode.Success, imageInfo.getData());
                }
                Leoma.getInstance().removeHandlerFromMap("NativeScene.image_picker");
            } catch (Exception e) {
                e.printStackTrace();
                finishHandler(ResponseStatusCode.Fail, null);
            }
        }
    }

    //图片缩放到指定宽高
    public Bitmap resizeImage(Bitmap bitmap, int w, int h) {
        // Scales width and height independently, so the aspect ratio can change. A zero target
        // keeps that side. Example: a 1000x500 bitmap with w 500 and h 0 gives scales 0.5 and 1.0
        // and an output of 500x500. The true flag turns on bilinear filtering.
        int oriWidth = bitmap.getWidth();
        int oriHeight = bitmap.getHeight();
        w = w == 0 ? oriWidth : w;
        h = h == 0 ? oriHeight : h;

        float scaleWidth = (float) w / (float) oriWidth;
        float scaleHeight = (float) h / (float) oriHeight;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        return Bitmap.createBitmap(bitmap, 0, 0, oriWidth, oriHeight, matrix, true);
    }
}
