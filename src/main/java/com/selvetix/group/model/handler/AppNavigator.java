/*
 * Factory of MessageHandler instances, one per H5-to-native call, each built fresh by a static
 * method and run through execute. Every handler calls super.execute first, reads interactionData,
 * and ends with finishHandler and a ResponseStatusCode: usually Illegal for missing, empty or
 * malformed data, Error when no target activity or fragment exists, and Success otherwise. The
 * actions reach the current web activity through CorpEngine, open pages through ARouter, post
 * NotifyLoadResultEvent on EventBus, or pass a JavaScript call to a chosen web view fragment.
 */
package com.selvetix.group.model.handler;

import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;
import com.selvetix.group.leoma.model.InitFrame;
import com.selvetix.group.leoma.model.WebViewLoadResultBean;
import com.selvetix.group.model.event.NotifyLoadResultEvent;
import com.selvetix.group.ui.activity.BaseCorpWebActivity;
import com.selvetix.group.ui.fragment.WebViewComponent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用本地 native 方法
 *
 * @description 跳转
 */
public class AppNavigator {

    /**
     * 设置 状态栏文字
     */
    public static MessageHandler frame_title() {
        // The payload's toString becomes the title, so a number like 5 becomes "5"; null or empty
        // text is Illegal.
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                String title = interactionData.getData().toString();
                if (TextUtils.isEmpty(title)) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                // Error when no web activity is current; a missing loading web view is skipped and
                // still reports Success.
                BaseCorpWebActivity webActivity = CorpEngine.currentWebActivity();
                if (webActivity == null) {
                    return finishHandler(ResponseStatusCode.Error, null);
                }
                if (webActivity.getLoadingWebView() != null) {
                    webActivity.getLoadingWebView().setFrameTitle(title);
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * H5 初始化 Native 主frame
     */
    public static MessageHandler init_frame() {
        // The payload may already be an InitFrame; otherwise it is round-tripped through JSON, for
        // example from a map, to build one.
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                InitFrame initFrame;
                if (interactionData.getData() instanceof InitFrame) {
                    initFrame = (InitFrame) interactionData.getData();
                } else {
                    String jsonStr = JsonUtils.toJson(interactionData.getData());
                    initFrame = JsonUtils.fromJson(jsonStr, InitFrame.class);
                }

                // Opens the web view page with the InitFrame as pageData; REORDER_TO_FRONT brings
                // an existing instance of that activity forward instead of stacking a new one.
                ARouter.getInstance().build("/Business/WebViewActivity")
                        .withSerializable("pageData", initFrame)
                        .withFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                        .navigation(ActivityStack.Instance().curr());

                // Success means the navigation was issued, not that the page loaded.
                return finishHandler(ResponseStatusCode.Success, null);
            }


        };
    }

    public static MessageHandler notify_load_webview_result() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                // Converts the payload to a WebViewLoadResultBean through JSON; a null bean or an
                // empty url is Illegal.
                String jsonStr = JsonUtils.toJson(interactionData.getData());
                WebViewLoadResultBean resultBean = JsonUtils.fromJson(jsonStr, WebViewLoadResultBean.class);

                if (resultBean == null || TextUtils.isEmpty(resultBean.getUrl())) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }

                // Subscribers receive the success flag and url; the reply goes back right after
                // posting, without waiting for them.
                EventBus.getDefault().post(new NotifyLoadResultEvent(resultBean.isSuccess(), resultBean.getUrl()));
                return finishHandler(ResponseStatusCode.Success, null);
            }


        };
    }

    public static MessageHandler display_naviBar() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                try {
                    // A payload that does not parse as a JSON object returns Illegal. With no
                    // isDisplay key nothing changes, but Success is still returned.
                    JSONObject jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                    if (jsonObject.has("isDisplay")) {
                        // optBoolean gives false for a value it cannot read as a boolean, e.g.
                        // "yes".
                        final boolean isDisplay = jsonObject.optBoolean("isDisplay");

                        // The activity lookup and the view change run later on the UI thread, so
                        // Success is returned before the change is applied.
                        CorpTaskDispatcher.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                BaseCorpWebActivity webActivity = CorpEngine.currentWebActivity();
                                if (webActivity != null && webActivity.getLoadingWebView() != null) {
                                    webActivity.getLoadingWebView().setIsDisplay(isDisplay);
                                }
                            }
                        });
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }


                return finishHandler(ResponseStatusCode.Success, null);
            }


        };
    }

    public static MessageHandler base_handler() {
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();

                if (interactionData.getData() == null) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }

                // A parse error is only printed; a null jsonObject skips to the plain Success
                // reply.
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //判断需要动态执行 js 方法的 webView
                if (jsonObject != null && jsonObject.has("executeWebView") && jsonObject.has("jsToCall")) {
                    // executeWebView and jsToCall must both be present; with no current web
                    // activity the call still reports Success.
                    BaseCorpWebActivity webActivity = CorpEngine.currentWebActivity();
                    if (webActivity == null) return finishHandler(ResponseStatusCode.Success, null);

                    String targetWebId = jsonObject.optString("executeWebView");
                    // An empty target id ends with Cancel.
                    if (TextUtils.isEmpty(targetWebId)) {
                        return finishHandler(ResponseStatusCode.Cancel, null);
                    }
                    String method = jsonObject.optString("jsToCall");
                    // The activity is looked up a second time; Error results only if it has become
                    // null since the first check.
                    BaseCorpWebActivity activity = CorpEngine.currentWebActivity();
                    if (activity == null) {
                        return finishHandler(ResponseStatusCode.Error, null);
                    }

                    // Finds the fragment for targetWebId; if no fragment is found, the result is
                    // Error.
                    WebViewComponent webViewFragment = activity.getFragmentByUrl(targetWebId);
                    if (webViewFragment != null) {
                        // Appends "()" when missing: "refresh" becomes "refresh()", while
                        // "refresh(1)" is kept as it is.
                        if (!method.endsWith("()")) {
                            method += "()";
                        }
                        webViewFragment.executeJS(method, null);
                        return finishHandler(ResponseStatusCode.Success, null);
                    } else {
                        return finishHandler(ResponseStatusCode.Error, null);
                    }
                }

                //H5 只需返回成功即可
                return finishHandler(ResponseStatusCode.Success, null);
            }


        };
    }

    public static MessageHandler register_key_event() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();

                try {
                    // Any JSON failure while converting or parsing the payload returns Illegal.
                    JSONObject jsonObject = new JSONObject(JsonUtils.toJson(interactionData.getData()));

                    if (jsonObject.has("back")) {
                        String method = jsonObject.optString("back");
                        if (!TextUtils.isEmpty(method)) {
                            // Stores the JS function name on this handler's web view; an empty
                            // value leaves the previous one in place.
                            webView.setJsBackMethod(method);
                        }
                    }
                    if (jsonObject.has("home")) {
                        String method = jsonObject.optString("home");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }


                return finishHandler(ResponseStatusCode.Success, null);
            }

        };
    }
}
