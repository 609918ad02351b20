/*
 * Static factory methods, each returning a new MessageHandler that answers one web-bridge request
 * about the app or device. They cover cache size and clearing, app and device info, push-token
 * binding, clipboard, logging, language switching and custom resource updates. Each anonymous
 * handler calls super.execute() before reading interactionData, then returns finishHandler's
 * result with a status code. Handlers share state only through static config, SharedPreferences
 * and NativeStorage. res_update feeds the private getCustomResource, which fetches asynchronously
 * and writes the custom resource preferences after the handler has already answered.
 */
package com.selvetix.group.model.handler;

import android.content.ClipData;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.http.NetworkResponse;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.utils.DeviceUtils;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.corpfoundation.utils.SharedPreferenceUtils;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;
import com.selvetix.group.leoma.model.ResourceUpdateBean;
import com.selvetix.group.model.dto.Bar;
import com.selvetix.group.model.dto.CustomResourceUpdate;
import com.selvetix.group.model.dto.DeviceAppInfo;
import com.selvetix.group.model.dto.PushToken;
import com.selvetix.group.model.event.SwitchLanguageEvent;
import com.selvetix.group.model.http.HttpApis;
import com.selvetix.group.model.http.extension.HttpUtils;
import com.selvetix.group.util.AppUtils;
import com.selvetix.group.util.SharedPrefUtils;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.Locale;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no instance state; callers use only the static factories.
 */
public class DeviceApp {

    /**
     * b
     * kb
     * mb
     * gb
     */
    public static MessageHandler app_cache_size() {
        // Sums the H5, file and image cache sizes. The sum is treated as kilobytes: "b" multiplies
        // by 1024, "mb" divides by 1024 and "gb" divides by 1024 twice. "kb" or any other unit
        // leaves the sum unchanged. The unit is matched after lowercasing and trimming, so " MB "
        // also matches. Example: a sum of 3072 with "mb" returns 3.0.
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String unit = (String) interactionData.getData();
                double size = AppUtils.getH5CacheSize() + AppUtils.getFileCacheSize() + AppUtils.getImageCacheSize();
                if (unit.toLowerCase(Locale.getDefault()).trim().equals("b")) {
                    size = size * 1024;
                } else if (unit.toLowerCase(Locale.getDefault()).trim().equals("mb")) {
                    size = size / 1024;
                } else if (unit.toLowerCase(Locale.getDefault()).trim().equals("gb")) {
                    size = size / 1024 / 1024;
                }
                // Rounds half-up to two decimals before returning, so 2.3456 becomes 2.35.
                BigDecimal bigDecimal = new BigDecimal(size);
                size = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                return finishHandler(ResponseStatusCode.Success, size);
            }
        };
    }

    public static MessageHandler app_clear_cache() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                // Deleting the H5 cache is posted to the UI handler and runs later. Every other
                // step below runs right away on the calling thread, so Success may be returned
                // before the H5 cache is gone.
                CorpContextHolder.getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.deleteH5CacheFile();
                    }
                });

                //删除动态包的下载
                File resourceFile = new File(CorpConfig.WEBRESOURCE_FILE_PATH);
                try {
                    // A failed deletion is only logged; clearing continues with the next step.
                    FileUtils.deleteDirectory(resourceFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //清除动态包下载信息
                SharedPrefUtils.getCompleteCorpSitesPref().edit().clear().commit();
                //删除缓存目录
                File cacheFile = new File(CorpConfig.CACHE_FOLDER);
                try {
                    FileUtils.deleteDirectory(cacheFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Each key of the CORPSITES JSON names a per-site preference file: the key with
                // "/" replaced by "_", then "_", then that site's version. For example, key "a/b"
                // with version "3" gives "a_b_3".
                if (!TextUtils.isEmpty(CorpConfig.CORPSITES)) {
                    try {
                        JSONObject json = new JSONObject(CorpConfig.CORPSITES);
                        Iterator<String> iterator = json.keys();
                        while (iterator.hasNext()) {
                            String key = iterator.next();
                            String sharedPreName = key.replace("/", "_") + "_" + json.getJSONObject(key).optString("version");
                            if (sharedPreName.endsWith("/")) {
                                sharedPreName = sharedPreName.replace("/", "");
                            }
                            SharedPreferences sharedPreferences = SharedPreferenceUtils.getSharedPreferences(sharedPreName);
                            // A site whose preference file cannot be obtained is skipped.
                            if (sharedPreferences != null) {
                                sharedPreferences.edit().clear().commit();
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Resets the guide images and the custom resource preferences written by
                // getCustomResource.
                SharedPrefUtils.saveGuideImages("");
                SharedPrefUtils.getCustomResourcePref().edit().clear().commit();

                //清除Storage
                CorpConfig.appContext.getSharedPreferences("NativeStorage", Context.MODE_PRIVATE).edit().clear().apply();
                // NativeStorage is cleared both in its persisted preferences, which apply writes
                // asynchronously, and in its in-memory sessions.
                NativeStorage.sessions.clear();
                CorpLog.d("app_clear_cache", "done");
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Reports the OS release, app version name and "android". app_identifier is always an empty
     * string.
     */
    public static MessageHandler app_info() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                DeviceAppInfo info = new DeviceAppInfo();
                info.setOs_version(DeviceUtils.getReleaseVersion());
                info.setApp_identifier("");
                info.setApp_version(DeviceUtils.getVersionName());
                info.setPlatform("android");
                return finishHandler(ResponseStatusCode.Success, info);
            }
        };
    }

    /**
     * A null payload finishes as Illegal. An empty token still finishes as Success, but no bind
     * request is made.
     */
    public static MessageHandler bind_device() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                } else {
                    String token = interactionData.getData().toString();
                    if (!TextUtils.isEmpty(token)) {
                        HttpApis.bindPushToken(token);
                    }
                    return finishHandler(ResponseStatusCode.Success, null);
                }
            }
        };
    }

    /**
     * Writes the page's message to the debug log; empty messages are not logged.
     */
    public static MessageHandler console_log() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String msg = interactionData.getData().toString();
                if (!TextUtils.isEmpty(msg)) {
                    CorpLog.d("DeviceApp.console_log", msg);
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Copies the payload string to the system clipboard. A null or empty payload finishes as
     * Illegal and nothing is copied.
     */
    public static MessageHandler copy_to_paste_board() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String info = (String) interactionData.getData();
                if (!TextUtils.isEmpty(info)) {
                    // Before Honeycomb only the text-based ClipboardManager exists. Newer versions
                    // set a plain-text ClipData labelled "infoToCopy".
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                       ClipboardManager clipboard = (ClipboardManager)CorpConfig.appContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        clipboard.setText(info);
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager)CorpConfig.appContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("infoToCopy", info);
                        clipboard.setPrimaryClip(clip);
                    }
                }
                return finishHandler(TextUtils.isEmpty(info) ? ResponseStatusCode.Illegal : ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Returns the screen width and height from Config's static fields and the device UUID.
     */
    public static MessageHandler device_info() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                JsonObject result = new JsonObject();
                result.addProperty("width", Config.ScreenWidth);
                result.addProperty("height", Config.ScreenHeight);
                result.addProperty("deviceId", DeviceUtils.getUUID());
                return finishHandler(ResponseStatusCode.Success, result);
            }
        };
    }

    /**
     * Sends an asynchronous POST to the API path joined to the home domain. Only an HTTP 200 reply
     * with a non-null update is applied. A delete flag clears all custom resource preferences.
     * Otherwise only non-empty icon strings and colour values above 0 are stored, and the version
     * is saved as PREF_RES_VER. A delete therefore leaves the stored version unchanged.
     */
    private static void getCustomResource(String api, final String version) {

        String url = HttpUtils.concatAPItoDomain(api, CorpEngine.homeLocation().toString());

        CorpLog.d("getCustomResource", url);

        OkGo.<String>post(url).execute(new StringCallback() {
            @Override
            public void onSuccess(com.lzy.okgo.model.Response<String> response) {
                if (response.code() == 200) {
                    CorpLog.d("getCustomResource", "Get Custom Resource Success");
                    NetworkResponse<CustomResourceUpdate> res = JsonUtils.fromJson(response.body(), new TypeToken<NetworkResponse<CustomResourceUpdate>>() {
                    });
                    CustomResourceUpdate update = res == null ? null : res.getResponse();
                    if (update == null) {
                        return;
                    }
                    Bar bar;
                    SharedPreferences pref = SharedPrefUtils.getCustomResourcePref();
                    if (update.isDeleteNativeResource()) {
                        pref.edit().clear().apply();
                    } else {
                        SharedPreferences.Editor editor = pref.edit();
                        if (!TextUtils.isEmpty(update.getLoading())) {
                            editor.putString("loading", update.getLoading());
                        }
                        bar = update.getBar();
                        if (bar != null) {
                            if (!TextUtils.isEmpty(bar.getBack()))
                                editor.putString("back", bar.getBack());
                            if (!TextUtils.isEmpty(bar.getClose()))
                                editor.putString("close", bar.getClose());
                            if (!TextUtils.isEmpty(bar.getHome()))
                                editor.putString("home", bar.getHome());
                            // Colours are stored as decimal strings. A value of 0 or below is
                            // skipped and any earlier stored value is kept.
                            if (bar.getBackground() > 0)
                                editor.putString("background", String.valueOf(bar.getBackground()));
                            if (bar.getForeground() > 0)
                                editor.putString("foreground", String.valueOf(bar.getForeground()));
                            if (bar.getForegroundS() > 0)
                                editor.putString("foregroundS", String.valueOf(bar.getForegroundS()));
                        }
                        editor.apply();
                        SharedPreferenceUtils.putString("PREF_RES_VER", version);
                    }
                }
            }
        });
    }

    /**
     * Location requests are handled by a separate handler class rather than an anonymous one.
     */
    public static MessageHandler location_analysis() {
        return new AMapLocationHandler();
    }

    /**
     * Returns the stored push token together with the package name, "android" and the device UUID.
     */
    public static MessageHandler push_token() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                PushToken token = new PushToken();
                token.setToken(CorpConfig.PUSH_TOKEN);
                token.setIdentifier(CorpConfig.appContext.getPackageName());
                token.setPlatform("android");
                token.setUuid(DeviceUtils.getUUID());

                return finishHandler(ResponseStatusCode.Success, token);
            }
        };
    }

    /**
     * A forced update fetches whenever an API path is given. Otherwise it fetches only when the
     * requested version differs from PREF_RES_VER; for example, stored "5" and requested "5" fetch
     * nothing. The handler answers Success at once, without waiting for the fetch to finish.
     */
    public static MessageHandler res_update() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String json = JsonUtils.toJson(interactionData.getData());
                ResourceUpdateBean resourceUpdateBean = JsonUtils.fromJson(json, ResourceUpdateBean.class);
                if (resourceUpdateBean == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                if (resourceUpdateBean.isForce()) {
                    if (!TextUtils.isEmpty(resourceUpdateBean.getApi()))
                        getCustomResource(resourceUpdateBean.getApi(), resourceUpdateBean.getVer());
                } else {
                    String version = resourceUpdateBean.getVer();
                    if (!TextUtils.equals(version, SharedPreferenceUtils.getString("PREF_RES_VER", ""))) {
                        if (!TextUtils.isEmpty(resourceUpdateBean.getApi()))
                            getCustomResource(resourceUpdateBean.getApi(), version);
                    }
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Acknowledges the request with Success and does no other work.
     */
    public static MessageHandler site_update() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * A null or empty language finishes as Error. Otherwise it updates the app language and posts
     * a SwitchLanguageEvent for subscribers. It then rebinds the push token stored under "token"
     * in NativeStorage.
     */
    public static MessageHandler switch_language_context() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                String language = interactionData.getData() == null ? null : interactionData.getData().toString();
                if (TextUtils.isEmpty(language)) {
                    return finishHandler(ResponseStatusCode.Error, null);
                } else {
                    DeviceUtils.shouldUpdateAppLanguage(language, false);
                    EventBus.getDefault().post(new SwitchLanguageEvent());
                    HttpApis.bindPushToken(NativeStorage.getValueFromStorage("token"));
                    return finishHandler(ResponseStatusCode.Success, null);
                }
            }
        };
    }
}
