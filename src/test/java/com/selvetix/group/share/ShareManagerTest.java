package com.selvetix.group.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.GridView;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.share.qq.QQApi;
import com.selvetix.group.share.system.EmailEntryActivity;
import com.selvetix.group.share.system.QQEntryActivity;
import com.selvetix.group.share.system.SMSEntryActivity;
import com.selvetix.group.share.system.WeiboEntryActivity;
import com.selvetix.group.share.wechat.WeChatApi;
import com.selvetix.group.share.wxapi.WXBaseEntryActivity;
import com.selvetix.htkjtrip.share.R;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    private Application app;
    private Activity activity;
    private final List<String> results = new ArrayList<>();
    private final ShareManager.CTShareResultListener listener = new ShareManager.CTShareResultListener() {
        @Override
        public void onShareResultBlock(ShareResult shareResult, ShareType shareType, String message) {
            results.add(shareResult + " " + shareType + " " + message);
        }
    };
    private int shareEvents;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        CorpContextHolder.setContext(app);
        Config.CURRENT_LANGUAGE = "chs";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onShareEvent(ShareEvent event) {
        shareEvents++;
    }

    private void share(ShareType type) {
        new ShareManager(activity).doOneShare(new ShareModel("Title", "Text ", "http://127.0.0.1/page", ""), type, listener);
        ShadowLooper.idleMainLooper();
    }

    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void sheetListsThePagesChannelsAndCopyFillsTheClipboard() {
        final HashMap<Integer, String> icons = new HashMap<>();
        icons.put(ShareType.ShareTypeCopy.getValue(), "http://127.0.0.1:9/copy.png");
        int mask = ShareType.ShareTypeSMS.getValue() | ShareType.ShareTypeCopy.getValue() | ShareType.ShareTypeWeixinFriend.getValue();
        new ShareManager(activity).doCustomShare(new ShareManager.CTShareDataSourceListener() {
            @Override
            public ShareModel getShareModel(ShareType shareType) {
                ShareModel model = new ShareModel("Title", "Text ", "http://127.0.0.1/page", "");
                model.setIconMap(icons);
                return model;
            }
        }, listener, mask);
        assertTrue(ShareView.mDialog.isShowing());
        GridView grid = (GridView) ShareView.mDialog.findViewById(R.id.share_sdk_grid);
        List<Object> channels = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            channels.add(((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("sharetype"));
        }
        assertEquals("[ShareTypeWeixinFriend, ShareTypeSMS, ShareTypeCopy]", channels.toString());
        assertEquals("http://127.0.0.1:9/copy.png", ((HashMap<?, ?>) grid.getAdapter().getItem(2)).get("image"));

        grid.performItemClick(null, 2, 2);
        ShadowLooper.idleMainLooper();
        assertFalse(ShareView.mDialog.isShowing());
        assertEquals(1, shareEvents);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://127.0.0.1/page", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("[CTShareResultSuccess ShareTypeCopy 分享成功]", results.toString());
        assertEquals("已复制到剪贴板", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingAppShowsTheNotInstalledToast() {
        ShareType[] types = {ShareType.ShareTypeWeixinFriend, ShareType.ShareTypeWeixinCircle, ShareType.ShareTypeSinaWeibo,
                ShareType.ShareTypeQQ, ShareType.ShareTypeWXWork};
        for (ShareType type : types) {
            share(type);
        }
        WeChatApi.generate(activity).openAPP();
        QQApi.generate(activity).openAPP();
        ShadowLooper.idleMainLooper();
        assertEquals(types.length + 2, ShadowToast.shownToastCount());
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void smsAndEmailStartTheSystemAppsWithTheText() {
        share(ShareType.ShareTypeSMS);
        Intent sent = runEntry(SMSEntryActivity.class);
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("smsto:", sent.getDataString());
        assertEquals("Text http://127.0.0.1/page", sent.getStringExtra("sms_body"));

        share(ShareType.ShareTypeEmail);
        sent = runEntry(EmailEntryActivity.class);
        assertEquals("mailto:", sent.getDataString());
        assertEquals("Title", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text http://127.0.0.1/page", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("[CTShareResultSuccess ShareTypeSMS 分享成功, CTShareResultSuccess ShareTypeEmail 分享成功]", results.toString());
    }

    @Test
    public void qqAndWeiboHandTheShareToTheirApps() {
        install("com.tencent.mobileqq");
        share(ShareType.ShareTypeQQ);
        Intent sent = runEntry(QQEntryActivity.class);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("Text \nhttp://127.0.0.1/page", sent.getStringExtra(Intent.EXTRA_TEXT));

        install("com.sina.weibo");
        share(ShareType.ShareTypeSinaWeibo);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WeiboEntryActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<WeiboEntryActivity> weibo = Robolectric.buildActivity(WeiboEntryActivity.class, started).create();
        weibo.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
        assertTrue(weibo.get().isFinishing());
        assertEquals("[CTShareResultSuccess ShareTypeQQ 分享成功, CTShareResultCancel ShareTypeSinaWeibo 分享已取消]", results.toString());
    }

    @Test
    public void weChatAnswerReachesTheResultListener() {
        WeChatApi.generate(app);
        WXBaseEntryActivity.mShareResultListener = listener;
        WXBaseEntryActivity.shareTypeEnum = ShareType.ShareTypeWeixinFriend;
        WXBaseEntryActivity.isShowResultToast = true;

        // WeChat's answer as WeChat sends it: the SDK's own channel, from the package com.tencent.mm
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = 0;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.bundle = bundle;
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXBaseEntryActivity.class.getName(),
                app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity);

        WXBaseEntryActivity entry = Robolectric.buildActivity(WXBaseEntryActivity.class, answer).create().get();
        assertTrue(entry.isFinishing());
        assertEquals("[CTShareResultSuccess ShareTypeWeixinFriend 分享成功]", results.toString());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Runs the entry activity ShareManager started and returns what it sent to the other app.
     */
    private Intent runEntry(Class<? extends Activity> entry) {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(entry, started).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }
}
