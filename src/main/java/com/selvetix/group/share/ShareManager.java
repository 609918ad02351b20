/*
 * Drives one share from pick to platform: a public entry point either shows the ShareView dialog
 * (doCommonShare, doCustomShare) or goes straight to startToShare (doOneShare). startToShare
 * checks the model, storage permission and app install, then stores the type, model and result
 * listener in fields. It hands the model mHandler and asks it to prepare its text and image. The
 * model answers by posting a download code to mHandler. The handler runs shareFromShareType, which
 * reads those fields and launches an entry activity, calls a platform API or copies to the
 * clipboard. Because the fields are shared, a second share started before that message arrives
 * replaces the first one's data.
 */
package com.selvetix.group.share;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.PermissionChecker;
import android.util.Log;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.MyContextWrapper;
import com.selvetix.group.share.qq.QQApi;
import com.selvetix.group.share.system.EmailEntryActivity;
import com.selvetix.group.share.system.QQEntryActivity;
import com.selvetix.group.share.system.SMSEntryActivity;
import com.selvetix.group.share.system.WeiboEntryActivity;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.group.share.wechat.WeChatApi;
import com.selvetix.group.share.weibo.WeiboApi;
import com.selvetix.group.share.wxapi.WXBaseEntryActivity;
import com.selvetix.group.share.wxwork.WXWorkApi;
import com.selvetix.htkjtrip.share.R;

import org.greenrobot.eventbus.EventBus;

public class ShareManager {
    /**
     * Codes that ShareModel puts in Message.arg1 once its image step ends; mHandler treats all
     * three alike, so a failed download still leads to a share, with imageUrl left remote.
     */
    public static final int DOWNLOAD_FAIL = 2;
    public static final int DOWNLOAD_NOT = 3;
    public static final int DOWNLOAD_SUCCESS = 1;
    public static final int SHARE_TO_CLIPBOARD = 5;
    public static final int SHARE_TO_WXWORK = 6;
    public static final int SHARE_TO_SMS = 7;

    /**
     * Optional; after each share that passes the install check, it is told which type was
     * dispatched.
     */
    private CTShareClickListener mShareClickListener;

    /**
     * Set only in startToShare and read later in shareFromShareType and copyToClipboard, which run
     * from mHandler.
     */
    private CTShareResultListener mShareResultListener;
    private Context mContext;
    private ShareModel mShareModel;
    private ShareType mShareType;

    /**
     * Built with the no-argument constructor, so it belongs to the Looper of the thread that
     * creates this ShareManager, and shareFromShareType runs there whichever thread ShareModel
     * posts from.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case DOWNLOAD_SUCCESS:
                case DOWNLOAD_FAIL:
                case DOWNLOAD_NOT:
                    shareFromShareType();
                    break;
                default:
                    break;
            }
        }
    };

    public ShareManager(@NonNull Context context) {
        mContext = context;
        // Each manager builds the platform API objects up front; failures are only logged.
        initSDKApi();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(@Nullable String title, @Nullable String text) {
        // Puts the text on the system clipboard, shows a hint and reports Success for
        // ShareTypeCopy; mShareResultListener must already be set, which startToShare does before
        // this path can be reached.
        ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(title, text);
        clipboardManager.setPrimaryClip(clipData);

        ShareUtil.showToast(mContext, MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_copy_success_hint));
        mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess, ShareType.ShareTypeCopy,
                mContext.getResources().getString(R.string.share_sdk_success));
    }

    private void initSDKApi() {
        // One try covers all four calls, so an exception from an earlier generate skips the later
        // ones in this call; WeChatApi and WXWorkApi are generated again at dispatch time.
        try {
            WeiboApi.generate(mContext);
            WeChatApi.generate(mContext);
            WXWorkApi.generate(mContext);
            QQApi.generate(mContext);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(ShareManager.class.getSimpleName(), e.getMessage());
        }
    }

    /**
     * Shows the share dialog with the given item listener; a cancel tap reports Cancel with
     * ShareTypeCancel, and a null context shows nothing and reports nothing.
     */
    private void openShareWindow(ShareView.ShareItemButtonSelectedListener itemButtonSelectedListener, ShareModel model, final CTShareResultListener resultListener) {
        if (mContext == null) return;
        ShareView.ShareCancelButtonClickedListener cancelButtonClickedListener = new ShareView.ShareCancelButtonClickedListener() {
            @Override public void onCancelButtonClicked() {
                resultListener.onShareResultBlock(ShareResult.CTShareResultCancel, ShareType.ShareTypeCancel, "收起浮层");
            }
        };
        // ShareView.mDialog is static, so any dialog still open from an earlier call, even one
        // from another manager, is closed before the new one is shown.
        if (ShareView.mDialog != null) {
            ShareView.mDialog.dismiss();
        }
        ShareView.showShareView(mContext, model, itemButtonSelectedListener, cancelButtonClickedListener);
        // Read again after showShareView, which may replace it; whenever the new dialog is
        // dismissed, a ShareEvent goes to the default EventBus.
        if (ShareView.mDialog != null) {
            ShareView.mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override public void onDismiss(DialogInterface dialog) {
                    EventBus.getDefault().post(new ShareEvent());
                }
            });
        }
    }

    /**
     * Only the message and the toast flag travel in the Intent; FLAG_ACTIVITY_NEW_TASK lets
     * startActivity work when mContext is not an Activity.
     */
    private void shareToSMS(ShareModel model) {
        Intent intent = new Intent(mContext, SMSEntryActivity.class);
        intent.putExtra("sms_show_result_toast", model.isShowResultToast());
        intent.putExtra("sms_share_content", model.getMessage());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void shareFromShareType() {
        // The install check is repeated because time has passed since startToShare; on failure
        // only a toast is shown and the result listener hears nothing.
        if (ShareUtil.isShowShareBtWithShareType(mShareType)) {
            switch (mShareType) {
                case ShareTypeWeixinFriend:
                    // For each target, the listener and type go into static fields of the
                    // receiving class before the share starts, since the Intent and API calls
                    // carry only content.
                    WXBaseEntryActivity.mShareResultListener = mShareResultListener;
                    WXBaseEntryActivity.shareTypeEnum = mShareType;
                    WXBaseEntryActivity.isShowResultToast = mShareModel.isShowResultToast();

                    WeChatApi.generate(mContext).shareToWeChat(mShareModel);
                    break;
                case ShareTypeWeixinCircle:
                    WXBaseEntryActivity.mShareResultListener = mShareResultListener;
                    WXBaseEntryActivity.shareTypeEnum = mShareType;
                    WXBaseEntryActivity.isShowResultToast = mShareModel.isShowResultToast();
                    WeChatApi.generate(mContext).shareToTimeLine(mShareModel);
                    break;
                case ShareTypeSinaWeibo:
                    WeiboEntryActivity.shareResultListener = mShareResultListener;
                    WeiboEntryActivity.shareTypeEnum = mShareType;
                    shareToWeibo(mShareModel);
                    break;
                case ShareTypeQQ:
                    QQEntryActivity.shareTypeEnum = mShareType;
                    QQEntryActivity.shareResultListener = mShareResultListener;
                    shareToQQ(mShareModel);
                    break;
                case ShareTypeEmail:
                    EmailEntryActivity.shareTypeEnum = mShareType;
                    EmailEntryActivity.shareResultListener = mShareResultListener;
                    shareToEmail(mShareModel);
                    break;
                case ShareTypeSMS:
                    SMSEntryActivity.shareTypeEnum = mShareType;
                    SMSEntryActivity.shareResultListener = mShareResultListener;
                    shareToSMS(mShareModel);
                    break;
                case ShareTypeCopy:
                    // The title goes in as the clip label and the message as the clip text; for
                    // Copy the message already ends with the URL.
                    copyToClipboard(mShareModel.getTitle(), mShareModel.getMessage());
                    break;
                // Success is reported as soon as shareToWXWork returns, without any callback from
                // the other app.
                case ShareTypeWXWork:
                    WXWorkApi.generate(mContext).shareToWXWork(mShareModel);
                    mShareResultListener.onShareResultBlock(ShareResult.CTShareResultSuccess,ShareType.ShareTypeWXWork,
                            MyContextWrapper.getContextWrapper().getString(R.string.share_sdk_success));
                    break;
                // ShareTypeQQZone, ShareTypeIM and ShareTypeOSMore have no case, so if they pass
                // the install check nothing is shared, yet the click listener below is still told.
                default:
                    break;
            }
            if (mShareClickListener != null) {
                mShareClickListener.doClick(mShareType);
            }
        } else {
            // The message is read through a context wrapped with Config.CURRENT_LANGUAGE rather
            // than through mContext's own resources.
            ContextWrapper contextWrapper = MyContextWrapper.wrap(mContext, Config.CURRENT_LANGUAGE);
            ShareUtil.showToast(mContext, contextWrapper.getResources().getString(R.string.share_sdk_app_not_install));
        }
    }

    /**
     * By now the message may end with webpageUrl, and imageUrl may be a local file path set by
     * ShareModel.
     */
    private void shareToEmail(ShareModel model) {
        Intent intent = new Intent(mContext, EmailEntryActivity.class);
        intent.putExtra("email_share_title", model.getTitle());
        intent.putExtra("email_share_content", model.getMessage());
        intent.putExtra("email_share_image_url", model.getImageUrl());
        intent.putExtra("email_share_webpage_url", model.getWebpageUrl());
        intent.putExtra("email_show_result_toast", model.isShowResultToast());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void shareToQQ(ShareModel model) {
        Intent intent = new Intent(mContext, QQEntryActivity.class);
        intent.putExtra("qq_share_title", model.getTitle());
        intent.putExtra("qq_share_content", model.getMessage());
        intent.putExtra("qq_share_image_url", model.getImageUrl());
        try {
            // The bitmap is attached only below 1024 * 512 = 524288 bytes. A 360x360 ARGB_8888
            // bitmap (518400 bytes) goes in, while a 512x256 one (exactly 524288) is left out, so
            // only qq_share_image_url is sent.
            if (model.getBitMap().getByteCount() < 1024 * 512) {
                intent.putExtra("qq_share_image_bitmap", model.getBitMap());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        intent.putExtra("qq_share_webpage_url", model.getWebpageUrl());
        intent.putExtra("qq_show_result_toast", model.isShowResultToast());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    private void shareToWeibo(ShareModel model) {
        Intent intent = new Intent(mContext, WeiboEntryActivity.class);
        // Same layout as shareToQQ; the extra keys are spelled weiboo_ and must match what
        // WeiboEntryActivity reads.
        intent.putExtra("weiboo_share_title", model.getTitle());
        intent.putExtra("weiboo_share_content", model.getMessage());
        intent.putExtra("weiboo_share_image_url", model.getImageUrl());
        try {
            if (model.getBitMap().getByteCount() < 1024 * 512) {
                intent.putExtra("weiboo_share_image_bitmap", model.getBitMap());
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        intent.putExtra("weiboo_share_webpage_url", model.getWebpageUrl());
        intent.putExtra("weiboo_show_result_toast", model.isShowResultToast());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    /**
     * Only prepares the share. After the null, storage-permission and install checks, it stores
     * the share in fields and lets the model report back through mHandler, which does the actual
     * share. Each failed check shows a toast and reports nothing to resultListener.
     */
    private void startToShare(ShareType shareTypeEnum, ShareModel model, CTShareResultListener resultListener) {
        Log.d("ShareManager", "startToShare: "+ model);

        if (shareTypeEnum == null || model == null) {
            ShareUtil.showToast(mContext, "内容为空，分享失败");
        } else {
            // Checked for every type, including those that write no file.
            int hasWriteStoragePermission = PermissionChecker.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (hasWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ShareUtil.showToast(mContext, "请到设置->应用->权限中打开SD卡读写权限！");
            } else {
                if (isThirdAppInstallWithShareType(shareTypeEnum)) {
                    mShareType = shareTypeEnum;
                    mShareModel = model;
                    mShareResultListener = resultListener;
                    // Must come before formatWithShareType, which posts its result through this
                    // handler.
                    mShareModel.setHandler(mHandler);
                    mShareModel.formatWithShareType(mContext, mShareType);
                } else {
                    ContextWrapper contextWrapper = MyContextWrapper.wrap(mContext, Config.CURRENT_LANGUAGE);
                    ShareUtil.showToast(mContext, contextWrapper.getResources().getString(R.string.share_sdk_app_not_install));
                }
            }
        }
    }

    public void doCommonShare(final ShareModel model, final CTShareResultListener resultListener) {
        // Resets the static ShareView.shareTypes to 0 for this window; the same model is used for
        // every item picked.
        ShareView.shareTypes = 0;
        openShareWindow(new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType shareTypeEnum) {
                startToShare(shareTypeEnum, model, resultListener);
            }
        }, model, resultListener);
    }

    public void doCustomShare(final CTShareDataSourceListener dataSourceListener, final CTShareResultListener resultListener) {
        ShareView.shareTypes = 0;
        // The window is built from the ShareTypeOSMore model, while each pick asks the data source
        // again for that type's own model; a null answer ends in the empty-content toast.
        ShareModel osMoreShareModel = dataSourceListener.getShareModel(ShareType.ShareTypeOSMore);
        openShareWindow(new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType shareTypeEnum) {
                startToShare(shareTypeEnum, dataSourceListener.getShareModel(shareTypeEnum), resultListener);
            }
        }, osMoreShareModel, resultListener);
    }

    public void doCustomShare(final CTShareDataSourceListener dataSourceListener, final CTShareResultListener resultListener, int shareTypes) {
        // Same as the two-argument form, but hands shareTypes to ShareView through its static
        // field.
        ShareView.shareTypes = shareTypes;
        ShareModel osMoreShareModel = dataSourceListener.getShareModel(ShareType.ShareTypeOSMore);
        openShareWindow(new ShareView.ShareItemButtonSelectedListener() {
            @Override
            public void onItemButtonSelected(ShareType shareTypeEnum) {
                startToShare(shareTypeEnum, dataSourceListener.getShareModel(shareTypeEnum), resultListener);
            }
        }, osMoreShareModel, resultListener);
    }

    /**
     * Skips the dialog, so this path yields no cancel result and no ShareEvent.
     */
    public void doOneShare(@NonNull ShareModel model, @NonNull ShareType shareTypeEnum, CTShareResultListener listener) {
        startToShare(shareTypeEnum, model, listener);
    }

    public boolean isThirdAppInstallWithShareType(ShareType shareTypeEnum) {
        return ShareUtil.isShowShareBtWithShareType(shareTypeEnum);
    }

    public void setShareClickListener(CTShareClickListener shareClickListener) {
        mShareClickListener = shareClickListener;
    }

    public interface CTShareClickListener {
        void doClick(ShareType shareType);
    }

    public interface CTShareDataSourceListener {

        ShareModel getShareModel(@NonNull ShareType shareTypeEnum);
    }

    /**
     * Receives the outcome, the channel and a text message. It is called here from
     * copyToClipboard, the WXWork branch and the cancel button, and handed to the entry classes
     * for the other types.
     */
    public interface CTShareResultListener {
        void onShareResultBlock(ShareResult shareResult, ShareType shareType, String message);
    }
}
