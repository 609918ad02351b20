/*
 * Exercises ShareManager directly on a bare Robolectric activity, without the app's host. share
 * sends one fixed ShareModel on a channel and runs the main looper, install makes a package appear
 * installed, and runEntry follows the entry activity ShareManager started to the intent it sends
 * on. The listener turns each result into "result type message" in results, so a whole test's
 * results compare as one string.
 */
package com.selvetix.group.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.selvetix.group.corpfoundation.base.Config;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.share.qq.QQApi;
import com.selvetix.group.share.system.QQEntryActivity;
import com.selvetix.group.share.system.WeiboEntryActivity;
import com.selvetix.group.share.util.ShareUtil;
import com.selvetix.htkjtrip.share.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import standin.WebServer;

import java.io.File;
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

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The expected toast and result texts are the ones for language chs, and storage
        // permission is granted so shares get past that check.
        CorpContextHolder.setContext(app);
        Config.CURRENT_LANGUAGE = "chs";
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private void share(ShareType type) {
        // The text ends in a space, and the expected EXTRA_TEXT shows it joined to the URL by a
        // newline.
        new ShareManager(activity).doOneShare(new ShareModel("Title", "Text ", "http://127.0.0.1/page", ""), type, listener);
        ShadowLooper.idleMainLooper();
    }

    private void install(String packageName) {
        // Only the package name is filled in, which is enough for the shadow package manager to
        // list the app as installed.
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void missingAppShowsTheNotInstalledToast() {
        // No channel's app is installed, so each share and QQApi.openAPP show the not-installed
        // toast: four toasts, no result and no started activity.
        ShareType[] types = {ShareType.ShareTypeWeixinCircle, ShareType.ShareTypeSinaWeibo, ShareType.ShareTypeWXWork};
        for (ShareType type : types) {
            share(type);
        }
        QQApi.generate(activity).openAPP();
        ShadowLooper.idleMainLooper();
        assertEquals(types.length + 1, ShadowToast.shownToastCount());
        assertEquals("未安装该应用", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void qqWeiboAndWeWorkGetTheShare() throws Exception {
        install("com.tencent.mobileqq");
        share(ShareType.ShareTypeQQ);
        // QQ goes through QQEntryActivity, which sends text and URL to the QQ package and
        // finishes.
        Intent sent = runEntry(QQEntryActivity.class);
        assertEquals("com.tencent.mobileqq", sent.getPackage());
        assertEquals("Text \nhttp://127.0.0.1/page", sent.getStringExtra(Intent.EXTRA_TEXT));

        install("com.sina.weibo");
        share(ShareType.ShareTypeSinaWeibo);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WeiboEntryActivity.class.getName(), started.getComponent().getClassName());
        // The Weibo entry activity is built from the started intent; a new intent with
        // _weibo_resp_errcode 1 makes it finish, and the listener records a cancel.
        ActivityController<WeiboEntryActivity> weibo = Robolectric.buildActivity(WeiboEntryActivity.class, started).create();
        weibo.newIntent(new Intent().putExtra("_weibo_resp_errcode", 1));
        assertTrue(weibo.get().isFinishing());

        install("com.tencent.wework");
        share(ShareType.ShareTypeWXWork);
        // Waits up to 100 × 20 ms for the started activity.
        for (int i = 0; i < 100 && (sent = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20); // WXWorkApi sends from its own thread
        }
        assertEquals("com.tencent.wework", sent.getPackage());
        assertEquals("Text \nhttp://127.0.0.1/page", sent.getStringExtra(Intent.EXTRA_TEXT));
        // Results arrive in the order the three shares ran.
        assertEquals("[CTShareResultSuccess ShareTypeQQ 分享成功, CTShareResultCancel ShareTypeSinaWeibo 分享已取消, "
                + "CTShareResultSuccess ShareTypeWXWork 分享成功]", results.toString());
    }

    /**
     * Runs the entry activity ShareManager started and returns what it sent to the other app.
     */
    private Intent runEntry(Class<? extends Activity> entry) {
        // The next started activity must be the expected entry class; it is built from that same
        // intent, must finish during create, and whatever it started is returned.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(entry.getName(), started.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(entry, started).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void sheetCellShowsItsOwnChannelWhateverViewItGets() {
        // Two cells with the same icon, labelled by their type names.
        ArrayList<HashMap<String, Object>> items = new ArrayList<>();
        for (ShareType type : new ShareType[]{ShareType.ShareTypeSMS, ShareType.ShareTypeCopy}) {
            HashMap<String, Object> item = new HashMap<>();
            item.put("image", R.drawable.share_sdk_sms);
            item.put("item", type.name());
            item.put("sharetype", type);
            items.add(item);
        }
        ShareCellAdapter adapter = new ShareCellAdapter(activity, items);
        FrameLayout grid = new FrameLayout(activity);
        // The view made for position 0 is passed back as the recycled view for position 1, which
        // must then show position 1's label.
        View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals("ShareTypeCopy", ((TextView) cell.findViewById(R.id.item_textView_share_sdk)).getText().toString());
    }

    @Test
    public void refusedImageDownloadLeavesNoFileForLaterShares() throws Exception {
        WebServer server = new WebServer(new File("stubs/server/www"));
        // The endpoint answers 403 with a non-empty body; after the email share, no cache file
        // named by the URL's md5 may exist under the share root.
        server.endpoint("/denied.png", (request, answer, headers) -> {
            answer.write("denied".getBytes("UTF-8"));
            return 403;
        });
        String image = server.url("/denied.png");
        new ShareManager(activity).doOneShare(new ShareModel("Title", "Text ", "http://127.0.0.1/page", image), ShareType.ShareTypeEmail, listener);
        ShadowLooper.idleMainLooper();
        server.stop();
        assertFalse(new File(ShareUtil.getShareRootPath(activity) + ShareUtil.md5(image) + ".jpg").exists());
    }

    @Test
    public void weiboSharesTheBitmapOfAnImageOnlyShare() throws Exception {
        install("com.sina.weibo");
        // Only the bitmap extra is set, with no text, and the entry activity must still send to
        // the Weibo package.
        Intent share = new Intent().putExtra("weiboo_share_image_bitmap", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        Robolectric.buildActivity(WeiboEntryActivity.class, share).create();
        Intent sent = null;
        for (int i = 0; i < 100 && (sent = shadowOf(app).getNextStartedActivity()) == null; i++) {
            Thread.sleep(20); // WeiboApi sends from its own thread
        }
        assertEquals("com.sina.weibo", sent.getPackage());
    }
}
