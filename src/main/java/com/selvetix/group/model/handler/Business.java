/*
 * Bridges requests from a web page to native actions: each static factory returns a new
 * MessageHandler whose execute reads the page's interactionData, does one job (payment, contacts,
 * sharing, opening a URL, badge, exit dialog) and replies through finishHandler with a
 * ResponseStatusCode and a payload. Handlers that finish synchronously return finishHandler's
 * result from execute. Asynchronous ones return null and call finishHandler later from a listener
 * or background task. Several of them also remove their own "Business.<name>" entry from Leoma's
 * handler map. The contact handlers share Leoma's set of checked permissions, which decides
 * whether a permission prompt may still be shown.
 */
package com.selvetix.group.model.handler;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.config.CorpEngine;
import com.selvetix.group.corpfoundation.base.ActivityStack;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.base.CorpTaskDispatcher;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.corpfoundation.logger.CorpLog;
import com.selvetix.group.corpfoundation.permission.IPermissionCallBack;
import com.selvetix.group.corpfoundation.permission.PermissionUtil;
import com.selvetix.group.corpfoundation.permission.RationaleType;
import com.selvetix.group.corpfoundation.ui.IOSConfirm;
import com.selvetix.group.corpfoundation.utils.JsonUtils;
import com.selvetix.group.leoma.Leoma;
import com.selvetix.group.leoma.MessageHandler;
import com.selvetix.group.leoma.ResponseStatusCode;
import com.selvetix.group.leoma.WebViewOperationDelegate;
import com.selvetix.group.model.dto.Contact;
import com.selvetix.group.model.protocol.OnPayFinishListener;
import com.selvetix.group.model.protocol.OnPickListener;
import com.selvetix.group.model.share.AlipayApi;
import com.selvetix.group.model.share.ShareOpenApp;
import com.selvetix.group.share.ShareManager;
import com.selvetix.group.share.ShareModel;
import com.selvetix.group.share.ShareResult;
import com.selvetix.group.share.ShareType;
import com.selvetix.group.share.qq.QQApi;
import com.selvetix.group.share.wechat.WeChatApi;
import com.selvetix.group.share.weibo.WeiboApi;
import com.selvetix.group.share.wxwork.WXWorkApi;
import com.selvetix.group.ui.activity.BaseCorpActivity;
import com.selvetix.group.util.AppUtils;
import com.selvetix.group.util.BadgeUtils;
import com.selvetix.group.util.ContactUtil;
import com.selvetix.group.util.DialogUtils;
import com.selvetix.htkjtrip.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every factory call builds a fresh anonymous handler, so no request state is kept in this class
 * between calls; shared state lives in Leoma, the activity stack and the current activity.
 */
public class Business {

    /**
     * 支付宝是否安装
     */
    public static MessageHandler alipay_is_installed() {
        // The flag is returned with Success whether or not the app is present; the dialog is only
        // an extra step for the missing case.
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                boolean isInstalled = AlipayApi.generate(CorpContextHolder.getContext()).isInstalled();
                if (!isInstalled) {
                    try {
                        // The dialog is built on the activity at the top of the stack; any
                        // exception while building or showing it is caught below, so the flag is
                        // still returned.
                        final Activity activity = ActivityStack.Instance().curr();
                        IOSConfirm.Builder builder = new IOSConfirm.Builder(activity);
                        builder.setMessage(MyContextWrapper.getContextWrapper().getString(R.string.tips_install_alipay));
                        builder.setPositiveButton(MyContextWrapper.getContextWrapper().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // OK opens the download page through ACTION_VIEW from the same
                                // activity, then dismisses the dialog.
                                Uri uri = Uri.parse("https://d.alipay.com");
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);
                                dialog.dismiss();
                            }
                        });
                        builder.setNegativeButton(MyContextWrapper.getContextWrapper().getString(com.ctrip.ct.corpdebug.R.string.cancel), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        IOSConfirm confirm = builder.createConfirm();
                        // The dialog is not cancelable, so the user must press one of its two
                        // buttons to leave it.
                        confirm.setCancelable(false);
                        confirm.show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return finishHandler(ResponseStatusCode.Success, isInstalled);
            }
        };
    }

    /**
     * Starts a payment from the page's sign, signType and orderDetail fields and answers later,
     * from the pay listener.
     */
    public static MessageHandler alipay_deal() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                try {
                    // Called with the application context before the no-argument generate() used
                    // for pay below.
                    AlipayApi.generate(CorpConfig.appContext);
                    // Without request data there is nothing to pay, so the call ends as Illegal
                    // before any parsing.
                    if (null == interactionData) {
                        return finishHandler(ResponseStatusCode.Illegal, false);
                    }
                    // The data object is serialised back to JSON text and reparsed so each field
                    // can be read as a string; an absent field stays null.
                    JsonObject json = new JsonParser().parse(JsonUtils.toJson(interactionData.getData())).getAsJsonObject();
                    String sign = (json.has("sign") ? json.get("sign").getAsString() : null);
                    String signType = (json.has("signType") ? json.get("signType").getAsString() : null);
                    String orderDetail = (json.has("orderDetail") ? json.get("orderDetail").getAsString() : null);
                    // signType is optional and defaults to RSA; sign and orderDetail are both
                    // required, and either one missing ends the call as Illegal.
                    if (null == signType) {
                        signType = "RSA";
                    }
                    if (null == sign || null == orderDetail) {
                        return finishHandler(ResponseStatusCode.Illegal, false);
                    }
                    prepareAsyncExecute();
                    // The sign is URL-encoded and each remaining '+' (an encoded space) becomes
                    // %2B, then both values are appended in quotes: sign "ab c" with default type
                    // gives orderDetail + &sign="ab%2Bc"&sign_type="RSA".
                    String signOrderDetail = orderDetail + "&sign=" + "\"" + URLEncoder.encode(sign, "utf-8").replace("+", "%2B") + "\"" + "&sign_type=" + "\"" + signType + "\"";
                    AlipayApi.generate().pay(signOrderDetail, new OnPayFinishListener() {
                        @Override
                        public void finishWithResult(String result) {
                            // The entry is dropped first, then the result string is mapped: 9000
                            // gives Success/true, 8000 or 6004 give Error, 6001 gives Cancel, and
                            // anything else, null included, gives Fail.
                            Leoma.getInstance().removeHandlerFromMap("Business.alipay_deal");
                            if (TextUtils.equals(result, "9000")) {
                                finishHandler(ResponseStatusCode.Success, true);
                            } else {
                                if (TextUtils.equals(result, "8000") || TextUtils.equals(result, "6004")) {
                                    finishHandler(ResponseStatusCode.Error, false);
                                } else {
                                    if (TextUtils.equals(result, "6001")) {
                                        finishHandler(ResponseStatusCode.Cancel, false);
                                    } else {
                                        finishHandler(ResponseStatusCode.Fail, false);
                                    }
                                }
                            }
                        }
                    });
                } catch (Exception e) {
                    // An exception while parsing, encoding or starting the payment reports Error
                    // at once; execute still returns null.
                    finishHandler(ResponseStatusCode.Error, false);
                    e.printStackTrace();
                }
                // The reply always goes through finishHandler, either from the listener or from
                // the catch block, never through this return value.
                return null;
            }
        };
    }

    /**
     * Lets the user pick one contact in the system picker and returns it, asking for both
     * permissions first if needed.
     */
    public static MessageHandler system_contacts() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                // Both permissions must already be granted to open the picker directly.
                if (AppUtils.checkPermission(Manifest.permission.READ_CONTACTS) &&
                        AppUtils.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    Activity currentActivity = CorpEngine.currentActivity();
                    // Only a BaseCorpActivity can hold the pick listener, so any other current
                    // activity ends the call as Fail.
                    if (currentActivity instanceof BaseCorpActivity) {
                        // The picker is started with REQUEST_DEVICE_CONTACTS and the listener is
                        // then set on the same activity, which reports a cancel or the chosen
                        // Contact.
                        currentActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), BaseCorpActivity.REQUEST_DEVICE_CONTACTS);
                        ((BaseCorpActivity) currentActivity).setPickListener(new OnPickListener() {
                            @Override
                            public void onPickCancel() {
                                // A cancel replies Cancel with a null payload.
                                finishHandler(ResponseStatusCode.Cancel, null);
                            }

                            @Override
                            public void onPickFinish(Contact contact) {
                                // The map entry is removed before the picked contact is returned
                                // with Success.
                                Leoma.getInstance().removeHandlerFromMap("Business.system_contacts");
                                finishHandler(ResponseStatusCode.Success, contact);
                            }
                        });
                    } else {
                        finishHandler(ResponseStatusCode.Fail, null);
                    }
                } else {
                    // The system prompt is used only while neither permission is marked checked;
                    // once either one is, the call is answered Deny without asking again.
                    if ((!Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_CONTACTS)) &&
                            (!Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_PHONE_STATE))) {
                        final Activity currentActivity = CorpEngine.currentActivity();
                        if (currentActivity instanceof BaseCorpActivity) {
                            // When hasPermission is true the callback repeats the direct path
                            // above; otherwise it replies Deny.
                            PermissionUtil.requestPermissions(CorpEngine.currentActivity(), new IPermissionCallBack() {
                                @Override
                                public void onPermissionsGranted(boolean hasPermission, List<String> permissions) {
                                    CorpLog.e("onPermissionsGranted", "" + hasPermission);
                                    if (!hasPermission) {
                                        finishHandler(ResponseStatusCode.Deny, null);
                                    } else {
                                        currentActivity.startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), BaseCorpActivity.REQUEST_DEVICE_CONTACTS);
                                        ((BaseCorpActivity) currentActivity).setPickListener(new OnPickListener() {
                                            @Override
                                            public void onPickCancel() {
                                                finishHandler(ResponseStatusCode.Cancel, null);
                                            }

                                            @Override
                                            public void onPickFinish(Contact contact) {
                                                Leoma.getInstance().removeHandlerFromMap("Business.system_contacts");
                                                finishHandler(ResponseStatusCode.Success, contact);
                                            }
                                        });
                                    }
                                    // Both permissions are marked checked whatever the answer, so
                                    // later calls without them go straight to Deny while these
                                    // marks are held.
                                    Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_CONTACTS);
                                    Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_PHONE_STATE);
                                }
                            }, new RationaleType[]{RationaleType.CONTACTS}, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE});
                        } else {
                            // Without a BaseCorpActivity no prompt is shown and the call fails.
                            finishHandler(ResponseStatusCode.Fail, null);
                        }
                    } else {
                        finishHandler(ResponseStatusCode.Deny, null);
                    }
                }
                return null;
            }
        };
    }

    /**
     * 获取通讯录列表
     */
    public static MessageHandler device_contacts() {
        // Returns the whole formatted contact map from ContactUtil, asking for both permissions
        // first if needed.
        return new MessageHandler() {

            @Override
            public String execute() {
                super.execute();
                if (AppUtils.checkPermission(Manifest.permission.READ_CONTACTS) &&
                        AppUtils.checkPermission(Manifest.permission.READ_PHONE_STATE)) {
                    // The contacts are read on a background task; execute returns null and the map
                    // is sent from there.
                    CorpTaskDispatcher.runBackGround(new Runnable() {
                        @Override
                        public void run() {
                            Map<String, StringBuilder> contactMap = ContactUtil.getFormatContactMap();
                            // A null or empty map counts as Fail, though it is still passed as the
                            // payload.
                            if ((null != contactMap) && contactMap.size() > 0) {
                                finishHandler(ResponseStatusCode.Success, contactMap);
                            } else {
                                finishHandler(ResponseStatusCode.Fail, contactMap);
                            }
                        }
                    });
                } else {
                    if ((!Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_CONTACTS)) &&
                            (!Leoma.getInstance().isPermissionChecked(Manifest.permission.READ_PHONE_STATE))) {
                        // The prompt uses the top activity of ActivityStack, with no check on the
                        // activity type.
                        PermissionUtil.requestPermissions(ActivityStack.Instance().curr(), new IPermissionCallBack() {
                            @Override
                            public void onPermissionsGranted(boolean hasPermission, List<String> permissions) {
                                if (hasPermission) {
                                    // On grant, the original request data and web view are handed
                                    // back to Leoma's dispatcher, so the request is handled again
                                    // now that the permissions are held.
                                    Leoma.getInstance().LeomaInterActionDispatcher(interactionData, webView);
                                } else {
                                    finishHandler(ResponseStatusCode.Deny, null);
                                }
                                Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_CONTACTS);
                                Leoma.getInstance().addCheckedPermission(Manifest.permission.READ_PHONE_STATE);
                            }
                        }, new RationaleType[]{RationaleType.CONTACTS}, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE});
                    } else {
                        finishHandler(ResponseStatusCode.Deny, null);
                    }
                }
                return null;
            }
        };
    }

    /**
     * 打开分享
     * 用于 分享图片，文字，网址等
     */
    public static MessageHandler platform_share() {
        // Either opens a platform's app or shares an image, text or URL, and replies as soon as
        // that is started.
        return new MessageHandler() {
            @Override
            public Object execute() {
                super.execute();
                try {
                    // The request data is serialised to JSON text and read as a JSONObject; a
                    // missing platform key ends the call as Error.
                    JSONObject object = new JSONObject(JsonUtils.toJson(interactionData.getData()));
                    if (null == object || !object.has("platform")) {
                        return finishHandler(ResponseStatusCode.Error, null);
                    }
                    ShareOpenApp shareOpenApp = JsonUtils.fromJson(object.toString(), ShareOpenApp.class);
                    // With no image, text or URL there is nothing to share, so only the app is
                    // opened: 0 and 2 use WeChatApi, 1 WeiboApi, 3 QQApi, 6 WXWorkApi, and any
                    // other number opens nothing.
                    if ((TextUtils.isEmpty(shareOpenApp.getShareImg())) && (TextUtils.isEmpty(shareOpenApp.getShareInfo()))
                            && (TextUtils.isEmpty(shareOpenApp.getShareUrl()))) {
                        switch (shareOpenApp.getPlatform()) {
                            case 0:
                            case 2:
                                WeChatApi.generate(CorpEngine.currentActivity()).openAPP();
                                break;
                            case 1:
                                try {
                                    // Only the Weibo launch catches its own exceptions, so a
                                    // failure there still ends in Success.
                                    WeiboApi.generate(CorpEngine.currentActivity()).openApp();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 3:
                                QQApi.generate(CorpEngine.currentActivity()).openAPP();
                                break;
                            case 6:
                                WXWorkApi.generate(CorpEngine.currentActivity()).openAPP();
                                break;
                        }
                        // The entry is removed right after the launch, as no result callback
                        // follows on this path.
                        Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                    } else {
                        ShareModel shareModel = new ShareModel(shareOpenApp.getShareTitle(), shareOpenApp.getShareInfo(),
                                shareOpenApp.getShareUrl(), shareOpenApp.getShareImg());
                        ShareManager shareManager = new ShareManager(CorpEngine.currentActivity());
                        // doOneShare uses the share type from the request; its listener only drops
                        // the map entry and does not change the reply.
                        shareManager.doOneShare(shareModel, shareOpenApp.getShareType(), new ShareManager.CTShareResultListener() {
                            @Override
                            public void onShareResultBlock(ShareResult result, ShareType type, String message) {
                                Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                            }
                        });
                        // For platform 1 the entry is also dropped at once, without waiting for
                        // the share listener.
                        if (shareOpenApp.getPlatform() == 1) {/*weibo*/
                            Leoma.getInstance().removeHandlerFromMap("Business.platform_share");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A JSONException while reading the data ends the call as Fail.
                    return finishHandler(ResponseStatusCode.Fail, null);
                }
                // Success means the app launch or share was started, not that it completed.
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Opens the URL sent by the page in an external browser picked through the system chooser.
     */
    public static MessageHandler open_url() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                // The data is taken as the URL through toString; null or empty data ends the call
                // as Illegal.
                String url = interactionData.getData() == null ? null : interactionData.getData().toString();
                if (TextUtils.isEmpty(url)) {
                    return finishHandler(ResponseStatusCode.Illegal, null);
                }
                if (!url.startsWith("http") && !url.startsWith("https")) {
                    url = CorpEngine.homeLocation().getScheme() + "://" + url;
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // The chooser is started from the application context, which on Android needs
                // FLAG_ACTIVITY_NEW_TASK because there is no calling activity.
                CorpConfig.appContext.startActivity(Intent.createChooser(intent, "请选择浏览器").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Calls a page callback with fixed first arguments 0 and 2 and the code as a string: callback
     * "cb" with code "X" runs cb(0,2,"X"), and a null code gives cb(0,2,""). An empty callback
     * runs nothing.
     */
    private static void onAppNotInstalled(WebViewOperationDelegate webView, String code, String callback) {
        if (code == null) {
            code = "";
        }
        if (!TextUtils.isEmpty(callback)) {
            webView.executeJS(callback + "(0,2,\"" + code + "\")", null);
        }
    }

    /**
     * Sets the app icon badge count from the page's number on devices whose manufacturer matches
     * the second literal.
     */
    public static MessageHandler unhandle_order_count() {
        return new MessageHandler() {

            @Override
            public Object execute() {
                super.execute();
                if (!Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
                    if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
                        // The data must be a Double, as Gson yields for JSON numbers; 5.0 becomes
                        // a badge of 5. Other manufacturers skip the badge, yet every call replies
                        // Success.
                        int count = ((Double) interactionData.getData()).intValue();
                        BadgeUtils.setHWBadge(count);
                    }
                }
                return finishHandler(ResponseStatusCode.Success, null);
            }
        };
    }

    /**
     * Asks the user to confirm leaving the app.
     */
    public static MessageHandler app_terminate() {
        return new MessageHandler() {
            @Override
            public String execute() {
                super.execute();
                // The exit dialog is posted to the UI thread; execute returns null and no
                // finishHandler reply is sent here.
                CorpTaskDispatcher.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showConfirmExitAppDialog(CorpEngine.currentActivity());
                    }
                });
                return null;
            }
        };
    }
}
