/*
 * Exposes file picking, file opening, uploading and sharing as bridge handlers: each static
 * factory builds a fresh MessageHandler whose execute reads the caller's interactionData and
 * answers through finishHandler. open_file and share return finishHandler's value straight from
 * execute. The picker and upload handlers return null and call finishHandler later, from an
 * EventBus subscriber or an OkGo callback. The picker handlers register on the default EventBus
 * after launching the chooser, receive the result as an OnFileSelected event, then unregister and
 * remove their Leoma map entry. Per-request state, such as the upload URL, lives in fields of the
 * anonymous handler, so execute and the later callback share it.
 */
package com.selvetix.group.model.handler;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.utils.IOUtils;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;
import com.selvetix.group.model.event.OnFileSelected;
import com.selvetix.group.model.handler.bean.UploadFileBean;
import com.selvetix.group.model.handler.bean.UploadResult;
import com.selvetix.group.model.share.ShareObject;
import com.selvetix.group.model.share.SharePlatformInfo;
import com.selvetix.group.share.ShareEvent;
import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.ShareResult;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;
import com.selvetix.group.util.FileUtils;
import com.selvetix.group.util.Utils;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础功能组件
 */

public class NativeComponent {

    /**
     * Builds a handler whose data is a semicolon-separated list of file types; it opens the system
     * content picker and later reports the chosen file's path and extension as a JSON string.
     */
    public static MessageHandler choose_file() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                // Null data is rejected as Illegal without starting any activity.
                if (null != interactionData.getData()) {
                    String fileTypeStr = interactionData.getData().toString();
                    String[] fileTypes = fileTypeStr.split(";");
                    // String.split drops trailing empty strings, so input made only of separators
                    // such as ";;" yields an empty array, which is answered as Illegal here.
                    if (IOUtils.isArrayEmpty(fileTypes)) {
                        finishHandler(ResponseStatusCode.Illegal, null);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        String[] mimeTypes = new String[fileTypes.length];
                        for (int i = 0; i < fileTypes.length; i++) {
                            String fileType = FileUtils.getFileType(fileTypes[i]);
                            String mimeType = FileUtils.getIntentSpecificTypeByFileType(fileType);
                            intent.setType(i == 0 ? mimeType : "*/*");
                            mimeTypes[i] = mimeType;
                        }
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);

                        // The picker result is expected back as an OnFileSelected event, which
                        // this handler subscribes to below; registering right after launching is
                        // enough because the result arrives later.
                        ActivityStack.Instance().curr().startActivityForResult(intent, BaseCorpWebActivity.FILE_CHOOSER_RESULT_CODE);
                        // The isRegistered guard avoids EventBus's exception for registering the
                        // same subscriber twice if execute runs again on this instance.
                        if (!EventBus.getDefault().isRegistered(this)) {
                            EventBus.getDefault().register(this);
                        }
                    }
                } else {
                    finishHandler(ResponseStatusCode.Illegal, null);
                }
                // Every branch has either already called finishHandler or leaves it to
                // onFileSelected, so the return value carries no result.
                return null;
            }

            // Receives the picker result; it first drops the "NativeComponent.choose_file" entry
            // from Leoma's handler map and unregisters, so a later selection event does not reach
            // this finished handler.
            @Subscribe
            public void onFileSelected(OnFileSelected fileSelected) {
                Leoma.getInstance().removeHandlerFromMap("NativeComponent.choose_file");
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                Uri uri = fileSelected.uri;
                // Get the File path from the Uri
                if (uri != null) {
                    // Utils.getPath turns the content Uri into a filesystem path; an empty result
                    // is answered as Error because no File can be built from it.
                    String path = Utils.getPath(CorpContextHolder.getContext(), uri);
                    if (TextUtils.isEmpty(path)) {
                        finishHandler(ResponseStatusCode.Error, null);
                    } else {
                        CorpLog.e("choose_file", "onFileSelected: " + path);
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("filePath", path);
                                // The type is the text after the last dot: "report.pdf" gives
                                // "pdf"; a name without a dot gives lastIndexOf -1, so
                                // substring(0) returns the whole name.
                                jsonObject.put("fileType", file.getName().substring(file.getName().lastIndexOf(".") + 1));
                                finishHandler(ResponseStatusCode.Success, jsonObject.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                                finishHandler(ResponseStatusCode.Error, null);
                            }
                        } else {
                            finishHandler(ResponseStatusCode.Error, null);
                        }
                    }
                } else {
                    // A null Uri means nothing was selected and is answered as Cancel rather than
                    // Error.
                    finishHandler(ResponseStatusCode.Cancel, null);
                }
            }
        };
    }

    /**
     * 选择文件并上传
     */
    public static MessageHandler choose_file_upload() {
        // Works like choose_file, but the data is an object with fileType and uploadUrl, and the
        // selected file is posted to that URL; the answer carries the URL taken from the server's
        // reply.
        return new MessageHandler() {
            // Set in execute and read in onFileSelected after the picker returns; optString leaves
            // it as an empty string when the key is missing.
            private String uploadUrl;

            @Override
            public String execute() {
                super.execute();
                if (null != interactionData.getData()) {
                    try {
                        // The data is serialized back to JSON text and reparsed as a JSONObject; a
                        // parse failure falls to the catch below and is answered as Illegal.
                        JSONObject dataObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                        String fileTypeStr = dataObject.optString("fileType");
                        String[] fileTypes = fileTypeStr.split(";");
                        uploadUrl = dataObject.optString("uploadUrl");
                        if (IOUtils.isArrayEmpty(fileTypes)) {
                            finishHandler(ResponseStatusCode.Illegal, null);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            String[] mimeTypes = new String[fileTypes.length];
                            for (int i = 0; i < fileTypes.length; i++) {
                                String fileType = FileUtils.getFileType(fileTypes[i]);
                                String mimeType = FileUtils.getIntentSpecificTypeByFileType(fileType);
                                intent.setType(i == 0 ? mimeType : "*/*");
                                mimeTypes[i] = mimeType;
                            }
                            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                            intent.addCategory(Intent.CATEGORY_OPENABLE);

                            ActivityStack.Instance().curr().startActivityForResult(intent, BaseCorpWebActivity.FILE_CHOOSER_RESULT_CODE);
                            if (!EventBus.getDefault().isRegistered(this)) {
                                EventBus.getDefault().register(this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        finishHandler(ResponseStatusCode.Illegal, null);
                    }
                } else {
                    finishHandler(ResponseStatusCode.Illegal, null);
                }
                return null;
            }

            @Subscribe
            public void onFileSelected(OnFileSelected fileSelected) {
                // Removes the "NativeComponent.choose_file_upload" map entry and unregisters
                // before handling the result, as choose_file does.
                Leoma.getInstance().removeHandlerFromMap("NativeComponent.choose_file_upload");
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                Uri uri = fileSelected.uri;
                if (uri != null) {
                    String path = Utils.getPath(CorpContextHolder.getContext(), uri);
                    if (TextUtils.isEmpty(path)) {
                        finishHandler(ResponseStatusCode.Error, null);
                    } else {
                        CorpLog.e("choose_file", "onFileSelected: " + path);
                        File file = new File(path);
                        if (file.exists()) {
                            try {
                                List<HttpParams.FileWrapper> files = new ArrayList<>();
                                // The file goes as one multipart part named "file" whose filename
                                // is URL-encoded, so spaces and non-ASCII characters travel
                                // escaped; "a b.pdf" becomes "a+b.pdf".
                                files.add(new HttpParams.FileWrapper(file, URLEncoder.encode(file.getName()), MediaType.parse("multipart/form-data")));
                                // The upload is asynchronous: onFileSelected returns at once and
                                // finishHandler is called from the callback.
                                OkGo.<String>post(uploadUrl)
                                        .addFileWrapperParams("file", files)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onError(Response<String> response) {
                                                super.onError(response);
                                                finishHandler(ResponseStatusCode.Error, null);
                                            }

                                            @Override
                                            public void onSuccess(Response<String> response) {
                                                {
                                                    // A non-200 status or an empty body is routed to
                                                    // onError, so the caller gets Error exactly as for a
                                                    // transport failure.
                                                    if (response.code() != 200 || response.body().length() <= 0) {
                                                        onError(response);
                                                    } else {
                                                        CorpLog.e("upload_file", "onSuccess: " + response.body());
                                                        // The body is parsed as ImageUploadResponse and its
                                                        // data field becomes the url of the UploadResult
                                                        // passed back.
                                                        ImageUploadResponse imageUploadResponse = JsonUtils.fromJson(response.body(), new TypeToken<ImageUploadResponse>() {
                                                        });
                                                        UploadResult result = new UploadResult();
                                                        result.setUrl(imageUploadResponse.getData());
                                                        finishHandler(ResponseStatusCode.Success, result);
                                                    }
                                                }
                                            }
                                        });
                            } catch (Exception e) {
                                e.printStackTrace();
                                finishHandler(ResponseStatusCode.Error, null);
                            }
                        } else {
                            finishHandler(ResponseStatusCode.Error, null);
                        }
                    }
                } else {
                    finishHandler(ResponseStatusCode.Cancel, null);
                }
            }
        };
    }

    /**
     * Opens the given URI string in whichever app handles ACTION_VIEW for it and answers
     * synchronously.
     */
    public static MessageHandler open_file() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (null != interactionData.getData()) {
                    String filePathStr = interactionData.getData().toString();
                    Uri file = Uri.parse(filePathStr);
                    Intent intent = new Intent(Intent.ACTION_VIEW, file);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        CorpContextHolder.getApplication().startActivity(intent);
                    } catch (Exception e) {
                        // no app views it (ActivityNotFoundException), or a file:// URI (FileUriExposedException)
                        e.printStackTrace();
                        return finishHandler(ResponseStatusCode.Error, null);
                    }
                    // Success only means an activity was started; nothing reports whether the file
                    // was actually shown.
                    return finishHandler(ResponseStatusCode.Success, null);
                } else {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
            }
        };

    }

    /**
     * Builds a handler that shows a custom share panel from a ShareObject and answers Success once
     * the panel is handed to the UI thread, without waiting for the user's choice.
     */
    public static MessageHandler share() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                final JSONObject jsonObject;
                try {
                    // Any serialization or JSON error is answered as Error, not Illegal as in the
                    // file handlers.
                    jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                } catch (Exception e) {
                    e.printStackTrace();
                    return finishHandler(ResponseStatusCode.Error, null);
                }
                // The object must contain a "show" key; only its presence is checked here.
                if (jsonObject == null || !jsonObject.has("show")) {
                    return finishHandler(ResponseStatusCode.Error, null);
                }
                // A share needs a current web activity; without one it fails before registering on
                // EventBus.
                if (CorpEngine.currentWebActivity() == null) {
                    return finishHandler(ResponseStatusCode.Error, null);
                } else {
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    final ShareObject shareData = JsonUtils.fromJson(jsonObject.toString(), ShareObject.class);
                    // Platform values are ORed into one mask and their logo URLs keyed by
                    // platform; platforms 1 and 4 give mask 5, and a platform listed twice keeps
                    // its last logo URL.
                    int platForms = 0;
                    final Map<Integer, String> iconMap = new HashMap<>();
                    for (SharePlatformInfo info : shareData.getPlatforms()) {
                        platForms = platForms | info.getPlatform();
                        iconMap.put(info.getPlatform(), info.getLogoUrl());
                    }
                    final ShareManager shareManager = new ShareManager(CorpEngine.currentActivity());
                    // The anonymous Runnable can only capture effectively final locals, hence this
                    // final copy of the mask that was built in the loop.
                    final int finalPlatForms = platForms;
                    CorpTaskDispatcher.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            shareManager.doCustomShare(new ShareManager.CTShareDataSourceListener() {
                                @Override
                                public ShareModel getShareModel(ShareType shareType) {
                                    // Every share type gets the same title, text, URL and image;
                                    // only Sina Weibo also drops the handler's map entry at this
                                    // point.
                                    ShareModel shareModel = new ShareModel(shareData.getShareTitle(),
                                            shareData.getShareInfo(), shareData.getShareUrl(), shareData.getShareImg());
                                    shareModel.setIconMap(iconMap);
                                    if (shareType == ShareType.ShareTypeSinaWeibo) {
                                        Leoma.getInstance().removeHandlerFromMap("NativeComponent.share");
                                    }
                                    return shareModel;
                                }
                            }, new ShareManager.CTShareResultListener() {
                                @Override
                                public void onShareResultBlock(ShareResult shareResult, ShareType shareType, String s) {
                                    // The share result is not forwarded, since the handler has
                                    // already answered Success; only its map entry is removed.
                                    Leoma.getInstance().removeHandlerFromMap("NativeComponent.share");
                                }
                            }, finalPlatForms);
                        }
                    });
                    return finishHandler(ResponseStatusCode.Success, null);
                }
            }

            // A ShareEvent also removes the map entry and is the only path here that unregisters
            // this handler from EventBus.
            @Subscribe
            public void onShareEvent(ShareEvent shareEvent) {
                Leoma.getInstance().removeHandlerFromMap("NativeComponent.share");
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
            }
        };
    }

    /**
     * Posts an existing local file, named in the data as filePath, to uploadUrl together with
     * fileType and uploadParams, and relays the server's raw response body.
     */
    public static MessageHandler upload_file() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                if (null != interactionData.getData()) {
                    String uploadParams = JsonUtils.toJson(interactionData.getData());
                    UploadFileBean fileBean = JsonUtils.fromJson(uploadParams, UploadFileBean.class);
                    // uploadUrl, fileType and filePath must all be non-empty or the request is
                    // Illegal; uploadParams is not checked.
                    if (TextUtils.isEmpty(fileBean.getUploadUrl()) || TextUtils.isEmpty(fileBean.getFileType()) || TextUtils.isEmpty(fileBean.getFilePath())) {
                        finishHandler(ResponseStatusCode.Illegal, null);
                        return null;
                    }
                    File file = new File(fileBean.getFilePath());
                    if (file.exists()) {
                        // Form fields are fileData (the file), fileType and uploadParams; OkGo
                        // sends asynchronously, so execute returns null before the reply.
                        OkGo.<String>post(fileBean.getUploadUrl())
                                .params("fileData", file)
                                .params("fileType", fileBean.getFileType())
                                .params("uploadParams", fileBean.getUploadParams())
                                .execute(new StringCallback() {
                                    @Override
                                    public void onError(Response<String> response) {
                                        super.onError(response);
                                        // Failures answer ErrorTip with a JSON object; a 500 reply
                                        // gives Result false, Errcode 500, the fixed message and
                                        // an empty Response.
                                        JSONObject object = new JSONObject();
                                        try {
                                            object.put("Result", false);
                                            object.put("Errcode", response.code());
                                            object.put("ErrMessage", "网络请求失败");
                                            object.put("Response", "");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        finishHandler(ResponseStatusCode.ErrorTip, object.toString());
                                    }

                                    @Override
                                    public void onSuccess(Response<String> response) {
                                        {
                                            // A non-200 status or empty body also goes through
                                            // onError, so a 201 reply ends as Errcode 201 in the
                                            // ErrorTip object.
                                            if (response.code() != 200 || response.body().length() <= 0) {
                                                onError(response);
                                            } else {
                                                CorpLog.e("upload_file", "onSuccess: " + response.body());
                                                // The body is passed through unparsed, so its format
                                                // is whatever the server returns.
                                                finishHandler(ResponseStatusCode.Success, response.body());
                                            }
                                        }
                                    }
                                });
                    } else {
                        finishHandler(ResponseStatusCode.Error, null);
                    }
                } else {
                    finishHandler(ResponseStatusCode.Illegal, null);
                }
                return null;
            }
        };
    }
}
