/*
 * Starts an APK download through the system DownloadManager and remembers the task's ID in
 * CorpConfig.downloadID, so the next call can cancel that task before enqueuing another. The
 * single instance is created lazily by the first getInstance call.
 */
package com.selvetix.group.model.http;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.ctrip.ct.corpdebug.R;
import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.corpfoundation.logger.CorpLog;

public class DownloadManagerController {
    private static DownloadManagerController instance;

    private DownloadManagerController() {
    }

    public static DownloadManagerController getInstance() {
        if (instance == null) {
            instance = new DownloadManagerController();
        }
        return instance;
    }

    /**
     * A null or empty url throws IllegalArgumentException before anything is built; otherwise the
     * request is only enqueued, so the download runs asynchronously after this returns.
     */
    public void executeDownloadTask(String url, String nameSuffix) {
        if (!TextUtils.isEmpty(url)) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(CorpConfig.appContext.getResources().getString(R.string.app_name));
            request.setDescription(CorpConfig.appContext.getResources().getString(com.selvetix.htkjtrip.R.string.download_description));
            //设置文件类型为*.apk
            request.setMimeType("application/vnd.android.package-archive");
            // 在通知栏中显示下载
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //设置文件保存路径为SDCard的Download目录
            String fileName = "CorpCtrip" + (TextUtils.isEmpty(nameSuffix) ? "" : nameSuffix) + ".apk";
            // For example, suffix "_2" gives CorpCtrip_2.apk, while a null or empty suffix gives
            // CorpCtrip.apk.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            DownloadManager downloader = (DownloadManager) CorpConfig.appContext.getSystemService(Context.DOWNLOAD_SERVICE);
            // Without the service the method returns quietly, and the stored ID is left untouched.
            if (downloader == null) {
                CorpLog.e("DownloadManagerController", "DownloadManager is null");
                return;
            }
            // Zero means no earlier task has been recorded.
            if (CorpConfig.downloadID != 0) {
                //删除掉之前的下载请求,保证本地最多只存在一个下载任务
                downloader.remove(CorpConfig.downloadID);
            }
            // The new ID is kept so that the next call can remove this task.
            CorpConfig.downloadID = downloader.enqueue(request);
        } else
            throw new IllegalArgumentException("DownloadUrl should not be null or empty!");
    }
}
