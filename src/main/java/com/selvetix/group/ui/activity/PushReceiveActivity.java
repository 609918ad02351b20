/*
 * Entry point for a tapped push notification. onCreate passes 0 to the Huawei badge helper, then
 * getExtraData reads the payload from one of three places in the launch intent.
 * dispatchNavigationWithExtraData routes to WebViewActivity through ARouter, with a page frame
 * built from the payload's "uri", and finishes this activity when the route arrives.
 */
package com.selvetix.group.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.leoma.model.FrameInfo;
import com.selvetix.group.leoma.model.InitFrame;
import com.selvetix.group.util.BadgeUtils;
import com.selvetix.htkjtrip.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiveActivity extends BaseCorpActivity {

    private static final String TAG = PushReceiveActivity.class.getSimpleName();

    /**
     * 通过 ARouter 跳转到网页页面，
     * 导航完成之后将当前 {@link PushReceiveActivity} 关闭
     */
    private void dispatchNavigationWithExtraData(String pushData) {
        // Finishes only on arrival; onLost is not overridden.
        NavCallback callback = new NavCallback() {
            @Override
            public void onArrival(Postcard postcard) {
                PushReceiveActivity.this.finish();
            }
        };
        if (pushData == null) {
            // Without a payload, WebViewActivity opens without pageData.
            ARouter.getInstance().build("/Business/WebViewActivity")
                    .navigation(this, callback);
        } else {
            String uri = "";
            JSONObject jObject;
            try {
                jObject = new JSONObject(pushData);
                // A missing "uri" key falls back to PRODUCTION_URL. Invalid JSON only prints the
                // error, and the site keeps its initial value.
                uri = jObject.optString("uri", Config.PRODUCTION_URL);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            InitFrame initFrameModel = new InitFrame();
            initFrameModel.setBackward(false);
            FrameInfo frame = new FrameInfo();
            frame.setSite(uri);
            initFrameModel.setFrame(frame);
            initFrameModel.setNavi(0);
            // REORDER_TO_FRONT brings an existing WebViewActivity to the front instead of starting
            // another, and pageData carries the new frame.
            ARouter.getInstance().build("/Business/WebViewActivity")
                    .withSerializable("pageData", initFrameModel)
                    .withFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    .navigation(this, callback);
            CorpLog.d(TAG, pushData);
        }
    }

    /**
     * Checked in this order. If the extras flag "fromServerChannel" is set, the "uri" extra is
     * wrapped as a JSON {"uri": …} string. On a Meizu brand, the payload is the "push_payload_key"
     * string extra. Otherwise it is the "push_payload_key" query parameter of the data URI.
     * Returns null when the chosen source has nothing.
     */
    private String getExtraData(Intent intent) {
        String pushData = null;
        if (intent.getExtras() != null && intent.getExtras().getBoolean("fromServerChannel", false)) {
            JSONObject push = new JSONObject();
            try {
                push.put("uri", intent.getExtras().get("uri"));
                pushData =  push.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.equals("meizu", Build.BRAND.toLowerCase())) {
            //meizu目前透传数据封装在extras中
            if (intent.getExtras() != null && intent.getExtras().size() > 0) {
                pushData = intent.getStringExtra("push_payload_key");
            }
        } else {
            if (intent.getData() != null) {
                pushData = intent.getData().getQueryParameter("push_payload_key");
                CorpLog.e(TAG, pushData);
            }
        }
        return pushData;
    }

    /**
     * Reads only the intent this activity was created with.
     */
    private void handleIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String pushData = getExtraData(intent);
            CorpLog.i(TAG, "receive data " + pushData);
            dispatchNavigationWithExtraData(pushData);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CorpLog.i(TAG, "receive offline push from rom channel");
        setContentView(R.layout.activity_launch);
        BadgeUtils.setHWBadge(0);
        handleIntent();
    }
}
