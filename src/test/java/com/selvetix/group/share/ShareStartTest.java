/*
 * Sends share calls through the host as page JSON: share opens NativeComponent.share's sheet with
 * the given platform entries, and platformShare calls Business.platform_share for one platform
 * number. TEXT holds the title, text and URL both use, and the reports show HOME_URL/second.html
 * reaching other apps as the server's /corp/travel/second.html. An app counts as present only
 * after an INSTALL step.
 */
package com.selvetix.group.share;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvetix.group.share.wxapi.WXBaseEntryActivity;
import com.selvetix.group.start.HostTest;

import org.junit.Test;

/**
 * Sharing through the start command's host; none of the other apps is on the device.
 */
public class ShareStartTest extends HostTest {

    private static final String TEXT = "\"shareTitle\":\"Trip\",\"shareInfo\":\"Join \",\"shareUrl\":\"HOME_URL/second.html\"";

    private String share(String platforms) throws Exception {
        return host.run("{\"Handler\":\"NativeComponent.share\",\"Data\":{\"show\":true," + TEXT
                + ",\"shareImg\":\"HOME_URL/share.png\",\"platforms\":[" + platforms + "]},\"InterAction\":1}");
    }

    private String platformShare(int platform, String content) throws Exception {
        return host.run("{\"Handler\":\"Business.platform_share\",\"Data\":{\"platform\":" + platform + content + "},\"InterAction\":1}");
    }

    @Test
    public void sheetShowsThePagesChannelsAndEachTapGivesItsResult() throws Exception {
        // Platforms 0 and 6 give a two-channel sheet plus cancel; the first email tap, before
        // storage is allowed, only toasts the permission message, and each later tap needs the
        // sheet opened again.
        String report = share("{\"platform\":0,\"logoUrl\":\"HOME_URL/share.png?logo\"},{\"platform\":6}");
        assertTrue(report, report.contains("dialog: [微信好友] [邮件] [取消]"));
        assertTrue(host.run("TAP_TEXT 邮件").contains("toast: 请到设置->应用->权限中打开SD卡读写权限！"));
        host.run("ALLOW WRITE_EXTERNAL_STORAGE");
        share("{\"platform\":0},{\"platform\":6}");
        assertTrue(host.run("TAP_TEXT 微信好友").contains("toast: 未安装该应用"));
        share("{\"platform\":0},{\"platform\":6}");
        report = host.run("TAP_TEXT 邮件");
        // The email intent carries the title as subject, and the text followed by the resolved URL
        // as body.
        assertTrue(report, report.contains("intent to another app: android.intent.action.SENDTO mailto: "
                + "android.intent.extra.SUBJECT=Trip android.intent.extra.TEXT=Join " + host.server.url("/corp/travel/second.html")));
        // The logoUrl given for platform 0 was fetched from the server.
        assertTrue(host.server.received.toString(), host.server.received.toString().contains("share.png?logo"));
    }

    @Test
    public void platformShareDeliversTheTextOrShowsTheMissingAppToast() throws Exception {
        host.run("ALLOW WRITE_EXTERNAL_STORAGE");
        // Platform 0 with no content toasts the not-installed message; platforms 7 and 5 then give
        // an SMS intent and a clipboard copy, while 3 toasts the not-installed message.
        assertTrue(platformShare(0, "").contains("toast: 未安装该应用"));
        String report = platformShare(7, "," + TEXT);
        assertTrue(report, report.contains("smsto: sms_body=Join " + host.server.url("/corp/travel/second.html")));
        assertTrue(platformShare(5, "," + TEXT).contains("toast: 已复制到剪贴板"));
        assertTrue(host.run("CLIPBOARD").contains("clipboard: Join " + host.server.url("/corp/travel/second.html")));
        assertTrue(platformShare(3, "," + TEXT).contains("toast: 未安装该应用"));
    }

    @Test
    public void navigationBarShareButtonOpensTheSheet() throws Exception {
        // A right bar button of type 3 with a type 2 sub-item yields a more menu holding share;
        // the call names no platforms, and the sheet then lists all eight channels.
        host.run("{\"Handler\":\"AppNavigator.init_frame\",\"Data\":{\"frame\":{\"site\":\"HOME_URL/second.html\"},"
                + "\"bar\":{\"style\":1,\"title\":\"Trip\",\"right\":[{\"type\":3,\"subItem\":[{\"type\":2}]}]},\"navi\":0},\"InterAction\":1}");
        assertTrue(host.run("TAP_TEXT 更多").contains("menu: [分享]"));
        String report = host.run("TAP_TEXT 分享");
        assertTrue(report, report.contains("dialog: [微信好友] [朋友圈] [新浪微博] [QQ好友] [短信] [邮件] [复制链接] [企业微信] [取消]"));
    }

    @Test
    public void weChatAnswerReachesTheResultListener() throws Exception {
        host.run("ALLOW WRITE_EXTERNAL_STORAGE");
        host.run("INSTALL com.tencent.mm");
        // With WeChat installed the share goes out as a webpage object; the next share is held
        // until WECHAT_ANSWER 0 returns to the web screen with the success toast, after which
        // platform 7 goes through.
        String report = platformShare(0, "," + TEXT);
        assertTrue(report, report.contains("_wxwebpageobject_webpageUrl=" + host.server.url("/corp/travel/second.html")));
        assertFalse("held until WeChat answers", platformShare(7, "," + TEXT).contains("smsto"));
        report = host.run("WECHAT_ANSWER 0");
        assertTrue(report, report.contains("screen: WebViewActivity\n") && report.contains("toast: 分享成功"));
        assertTrue("the listener let the call go", platformShare(7, "," + TEXT).contains("smsto"));
    }

    @Test
    public void weChatAnswerWithNoShareWaitingClosesItsScreen() throws Exception {
        WXBaseEntryActivity.mShareResultListener = null; // as after a process restart
        host.run("INSTALL com.tencent.mm");
        // With no listener waiting, the answer still returns to the web screen.
        String report = host.run("WECHAT_ANSWER 0");
        assertTrue(report, report.contains("screen: WebViewActivity\n"));
    }
}
