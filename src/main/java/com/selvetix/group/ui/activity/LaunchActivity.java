/*
 * Startup screen that sets up the window and then hands off at once. onCreate makes the window
 * fullscreen and extends into the display cutout, and fills the guide image list after an update
 * or a new install. init then stores the push token, fixes the home host from preferences, starts
 * an asynchronous version check and dispatches an AppNavigator.init_frame action for
 * Config.LAUNCH_URL through Leoma. The activity finishes in the same call and never sets a content
 * view.
 */
package com.selvetix.group.ui.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.http.BaseResponse;
import com.selvetix.group.corpfoundation.http.CtripHTTPClient;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.LeomaHandlerGenerator;
import com.selvetix.group.leoma.model.FrameInfo;
import com.selvetix.group.leoma.model.InitFrame;
import com.selvetix.group.model.dto.AppVersionBean;
import com.selvetix.group.model.handler.NativeStorage;
import com.selvetix.group.model.http.DownloadManagerController;
import com.selvetix.group.model.http.LaunchService;
import com.selvetix.htkjtrip.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LaunchActivity extends BaseCorpActivity {
    /**
     * Built from WebViewActivity, so this class logs under that class's name.
     */
    private final String TAG = WebViewActivity.class.getSimpleName();

    /**
     * Drawable resource ids for the first-run guide, chosen by language in initGuidePage.
     */
    private ArrayList<Integer> pictures = new ArrayList<>();

    /**
     * processHomeLocation runs before the init_frame action is dispatched, so the stored home
     * location is applied first. The version check is only enqueued, and its callback touches no
     * views of this activity, so finishing right away does not stop it.
     */
    private void init() {
        NativeStorage.setValueToStorage("push_token", CorpConfig.PUSH_TOKEN);
        processHomeLocation();
        checkAppVersion();
        InitFrame initFrameModel = new InitFrame();
        FrameInfo frame = new FrameInfo();
        initFrameModel.setFrame(frame);
        frame.setSite(Config.LAUNCH_URL);
        Leoma.getInstance().LeomaInterActionDispatcher(LeomaHandlerGenerator.getInstance().generateLeomaHandler("AppNavigator.init_frame", initFrameModel), null);
        finish();
    }

    /**
     * 初始化首次启动引导图
     */
    private void initGuidePage() {
        // "chs" and "cht" both take the Chinese images; every other language gets the "_en" set.
        if(Config.CURRENT_LANGUAGE.equals("chs") || Config.CURRENT_LANGUAGE.equals("cht")){
            pictures.add(R.drawable.bg_splash_guide_1);
            pictures.add(R.drawable.bg_splash_guide_2);
            pictures.add(R.drawable.bg_splash_guide_3);
        }else {
            pictures.add(R.drawable.bg_splash_guide_1_en);
            pictures.add(R.drawable.bg_splash_guide_2_en);
            pictures.add(R.drawable.bg_splash_guide_3_en);
        }

    }

    /**
     * Asks the server for the published version; a newer one is downloaded (DownloadCompleteReceiver installs it).
     */
    private void checkAppVersion() {
        // Posts an empty body with no media type. A null body, such as on an error status, leaves
        // the version null and nothing is downloaded. An integer comparison decides: server
        // version 42 against installed 41 downloads, tagged "42"; 41 against 41 does not. Network
        // failures are only logged.
        CtripHTTPClient.getInstance().create(LaunchService.class).getAppVersion(RequestBody.create(null, ""))
                .enqueue(new Callback<BaseResponse<AppVersionBean>>() {
                    @Override
                    public void onResponse(Call<BaseResponse<AppVersionBean>> call, Response<BaseResponse<AppVersionBean>> response) {
                        AppVersionBean version = response.body() == null ? null : response.body().getResponse();
                        if (version != null && version.getVersion() > DeviceUtils.getVersionCode(CorpConfig.appContext)) {
                            DownloadManagerController.getInstance().executeDownloadTask(version.getDownloadUrl(), String.valueOf(version.getVersion()));
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseResponse<AppVersionBean>> call, Throwable t) {
                        CorpLog.e(TAG, "appVersion", t);
                    }
                });
    }

    /**
     * Reads the "isLock" flag into the global Config.LockURL. Unlocked, the stored URL is reset to
     * PROD_HOST. Locked, the stored URL, when not empty, is pushed into CorpEngine and also saved
     * under "PREF_DNS".
     */
    private void processHomeLocation() {
        SharedPreferences locationPref = SharedPreferenceUtils.getSharedPreferences("switch_urls_share_pref_name");
        Config.LockURL = SharedPreferenceUtils.getBoolean(locationPref, "isLock", false);
        if(!Config.LockURL) {
            SharedPreferenceUtils.putString(locationPref, "current_url_key", Config.PROD_HOST);
        } else {
            String homelocation = SharedPreferenceUtils.getString(locationPref, "current_url_key", "");
            if(!TextUtils.isEmpty(homelocation)) {
                CorpEngine.getInstance().updateHomeLocation(homelocation);
                SharedPreferenceUtils.putString("PREF_DNS", homelocation);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**全屏且在如下两行代码*/
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature has to run before any content is added to the window, so it comes
        // before super.onCreate.
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        /**刘海屏全面屏设置*/
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            Class<?> layoutParamsExCls = lp.getClass();
            try {
                // The field is set through reflection on the live LayoutParams. The value 1 is
                // LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES on API 28, which lets the content
                // reach into the cutout. If the field cannot be found or set, only the stack trace
                // is printed.
                Field field = layoutParamsExCls.getDeclaredField("layoutInDisplayCutoutMode");
                field.setAccessible(true);
                field.set(lp, 1);
                getWindow().setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only an update or a new install fills the guide list; any other status skips it, and
        // init runs in every case.
        switch (CorpEngine.getInstance().appStatus()) {
            case Update:
            case NewInstall:
                initGuidePage();
                break;
            default:
                break;
        }

        init();
    }
}
