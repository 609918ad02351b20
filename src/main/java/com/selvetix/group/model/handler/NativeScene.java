/*
 * Maps native scene requests to handlers: login, map and photo_gallery fire an action and return
 * Success at once, easyride_map and pickup_location succeed without doing anything else, and
 * image_picker comes from CorpCameraNavigator. upload_multiple_images opens an image picker and
 * answers later. That handler registers on the default EventBus so the picker flow can reach it
 * through DisplayLoadingView and OnUploadFinish events, keeping a loading view in a field between
 * the two.
 */
package com.selvetix.group.model.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.IntentConfig;
import com.selvetix.group.corpfoundation.utils.ConvertUtils;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.imageloader.imagepicker.event.DisplayLoadingView;
import com.selvetix.group.imageloader.imagepicker.event.OnUploadFinish;
import com.selvetix.group.imageloader.imagepicker.model.ImageUploadResponse;
import com.selvetix.group.imageloader.imagepicker.model.MultiImagePickDto;
import com.selvetix.group.imageloader.imagepicker.ui.ImagePickerActivity;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;
import com.selvetix.group.model.dto.ExhibitionObject;
import com.selvetix.group.model.dto.Rect;
import com.selvetix.group.model.dto.UploadMultiResult;
import com.selvetix.group.model.event.LoginEvent;
import com.selvetix.group.ui.activity.BaseCorpActivity;
import com.selvetix.group.ui.widget.CTLoadingView;
import com.selvetix.group.ui.widget.CorpPicExhibitionView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 复合单场景
 */

public class NativeScene {

    public static MessageHandler easyride_map() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * 图片选择
     */
    public static MessageHandler image_picker() {
        return CorpCameraNavigator.genInstance();
    }

    /**
     * 登录
     */
    public static MessageHandler login() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // The LoginEvent is posted and Success returned immediately; the outcome of the
                // login is not reported back.
                EventBus.getDefault().post(new LoginEvent());
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    public static MessageHandler map() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Opens the location screen through ARouter, passing the data reserialized as JSON
                // under EXTRA_LOCACT_GPS, or null when there is no data; Success only means
                // navigation was requested.
                ARouter.getInstance().build(IntentConfig.ROUTER_LOCATION_ACTIVITY)
                        .withString(IntentConfig.EXTRA_LOCACT_GPS, interactionData.getData() == null ? null : JsonUtils.toJson(interactionData.getData()))
                        .navigation(CorpEngine.currentActivity());
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * 图片展览
     */
    public static MessageHandler photo_gallery() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Data must be non-null with a non-empty string form, otherwise the answer is
                // Illegal.
                if (null != interactionData.getData() && !TextUtils.isEmpty(interactionData.getData().toString())) {
                    String json = JsonUtils.toJson(interactionData.getData());
                    ExhibitionObject exhibition = JsonUtils.fromJson(json, ExhibitionObject.class);
                    //转换尺寸
                    Rect offset = exhibition.getOffset();
                    // The offset's height, width, left and top are converted from dp to pixels in
                    // place before the exhibitor uses them.
                    if (offset != null) {
                        offset.setHeight(ConvertUtils.dipToPx(offset.getHeight()));
                        offset.setWidth(ConvertUtils.dipToPx(offset.getWidth()));
                        offset.setLeft(ConvertUtils.dipToPx(offset.getLeft()));
                        offset.setTop(ConvertUtils.dipToPx(offset.getTop()));
                    }
                    // The exhibitor is shown only on a BaseCorpActivity; on any other activity
                    // nothing is shown, yet Success is still returned.
                    if (CorpEngine.currentActivity() instanceof BaseCorpActivity) {
                        CorpPicExhibitionView.showExhibitor((BaseCorpActivity) CorpEngine.currentActivity(), exhibition);
                    }
                    return finishHandler(ResponseStatusCode.Success, null);
                } else {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
            }
        };
    }

    public static MessageHandler pickup_location() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * 批量上传图片
     */
    public static MessageHandler upload_multiple_images() {
        return new MessageHandler() {
            // Created when DisplayLoadingView arrives and hidden on OnUploadFinish; stays null if
            // no activity was current at that point.
            CTLoadingView loadingView;

            // Runs on the main thread because it builds a view, covering the current activity's
            // content view with a CTLoadingView.
            @Subscribe(threadMode = ThreadMode.MAIN)
            public void displayLoadingView(DisplayLoadingView event) {
                Activity activity = CorpEngine.currentActivity();
                if (activity != null) {
                    ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    loadingView = new CTLoadingView(decorView, activity, null);
                    loadingView.updateLoading(true, true);
                }
            }

            @Override
            public Object execute() {
                super.execute();
                if (null != interactionData.getData() && !TextUtils.isEmpty(interactionData.getData().toString())) {
                    // Registration comes before the picker starts so the loading and finish events
                    // from that flow reach this handler.
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this);
                    }
                    String json = JsonUtils.toJson(interactionData.getData());
                    MultiImagePickDto pickDto = JsonUtils.fromJson(json, MultiImagePickDto.class);
                    Intent intent = new Intent(CorpEngine.currentActivity(), ImagePickerActivity.class);
                    intent.putExtra("EXTRA_KEY_INIT_DATA", pickDto);
                    CorpEngine.currentActivity().startActivity(intent);
                } else {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                // The answer for a valid request comes later from uploadFinish.
                return null;
            }

            @Subscribe(threadMode = ThreadMode.MAIN)
            public void uploadFinish(OnUploadFinish onUploadFinish) {
                // Hides the loading view if one was shown, then unregisters so later events do not
                // reach this finished handler.
                if (loadingView != null) {
                    loadingView.updateLoading(false, false);
                }
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this);
                }
                int failCount = onUploadFinish.getFailCount();
                ArrayList<ImageUploadResponse> dataList = onUploadFinish.getPicList();
                // An empty list with no failures is Cancel and an empty list with failures is
                // Fail; otherwise Success carries every returned URL plus the fail count, so 3
                // uploaded and 1 failed gives three URLs with failCount 1.
                if (dataList.size() == 0) {
                    if (failCount == 0) {
                        finishHandler(ResponseStatusCode.Cancel, null);
                    } else {
                        finishHandler(ResponseStatusCode.Fail, null);
                    }
                } else {
                    UploadMultiResult uploadMultiResult = new UploadMultiResult();
                    String[] urls = new String[dataList.size()];
                    for (int i = 0; i < dataList.size(); i++) {
                        urls[i] = dataList.get(i).getData();
                    }
                    uploadMultiResult.setUrls(urls);
                    uploadMultiResult.setFailCount(failCount);
                    finishHandler(ResponseStatusCode.Success, uploadMultiResult);
                }
            }
        };
    }
}
