/*
 * Reacts to DownloadManager broadcasts for the one download whose id is kept in
 * CorpConfig.downloadID. On completion it looks up the finished file's location, checks that the
 * byte counts match, and launches the package installer on it. When that download's notification
 * is clicked, it opens the system downloads list instead.
 */
package com.selvetix.group.model.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.selvetix.group.config.CorpConfig;
import com.selvetix.group.corpfoundation.base.CorpContextHolder;
import com.selvetix.group.corpfoundation.logger.CorpLog;

import java.io.File;

public class DownloadCompleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
			// A missing id extra defaults to -1, which matches only if CorpConfig.downloadID also
			// holds -1.
			long downloadApkId = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downloadApkId == CorpConfig.downloadID) {
				String filePath = getDownloadFilePath(downloadApkId);
				if(!TextUtils.isEmpty(filePath)){
					installApk(context,filePath);
				}
			}
		}else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
			long[] ids = intent
					.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
			for (long id : ids) {
				if (id == CorpConfig.downloadID) {
					Intent i = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
					// A receiver's context is not an activity, so starting an activity from it
					// needs FLAG_ACTIVITY_NEW_TASK.
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(i);
				}
			}
		}
	}

	/**
	 * Returns the file location as a URI string, or null when no successful row exists for the id
	 * or the byte counts differ. Because the query filters by id and successful status together, a
	 * failed or running download yields an empty cursor. The cursor is closed on every path.
	 */
	private String getDownloadFilePath(long downloadId) {
		String filePath = null;
		DownloadManager dManager = (DownloadManager) CorpConfig.appContext
				.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(downloadId);
		query.setFilterByStatus(DownloadManager.STATUS_SUCCESSFUL);
		Cursor cur = dManager.query(query);
		if (!cur.moveToFirst()) {
			cur.close();
			return null;
		} else {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				filePath = cur.getString(cur
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
			} else {
				filePath = cur.getString(cur
						.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
				if (!filePath.startsWith("file://")) {
					filePath = "file://" + filePath;
				}
			}
			CorpLog.d("isDownloadComplete",filePath);
			long downloadBytes = cur.getLong(cur
					.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
			long totalBytes = cur.getLong(cur
					.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
			cur.close();
			boolean isDownloadCompleteWithSize = downloadBytes == totalBytes;
			if (!isDownloadCompleteWithSize)
				return null;
			return filePath;
		}
	}

	private void installApk(Context context, String filePath) {
		DownloadManager manager = (DownloadManager) context
				.getSystemService(Context.DOWNLOAD_SERVICE);
		if (manager == null)
			return;

		Intent install = new Intent(Intent.ACTION_VIEW);
		Uri uri = Uri.parse(filePath);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			if (uri != null) {
				CorpLog.i("DownloadManager", uri.toString());

				File file = new File(uri.getPath());
				String authority = context.getPackageName() + ".fileprovider";
				Uri contentUri = FileProvider.getUriForFile(CorpContextHolder.getContext(),authority,file);
				install.setDataAndType(contentUri,"application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			} else {
				CorpLog.i("DownloadManager", "download error");
				return;
			}
		} else {
			if (uri != null) {
				CorpLog.i("DownloadManager", uri.toString());
				CorpLog.i("DownloadManager", uri.toString());
				install.setDataAndType(uri,
						"application/vnd.android.package-archive");
				install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			} else {
				CorpLog.i("DownloadManager", "download error");
				return;
			}
		}
		context.startActivity(install);
	}
}
