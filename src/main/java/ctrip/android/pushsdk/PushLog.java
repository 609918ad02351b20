/*
 * Sends push SDK messages to logcat and to per-tag daily text files, but only while PushConfig's
 * logging flag is on. Both e and d check the flag before writing to logcat and then call
 * logToFile, which checks it again. logToFile builds a timestamped line and appends it under the
 * logs subfolder of PushConfig's push folder.
 */
package ctrip.android.pushsdk;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PushLog {

	private static final String tag = "PushLog";
	
	//tag
	public static final String TAG_ALARM = "Alarm";
	
	public static final String TAG_DAEMON = "Daemon";
	
	public static final String TAG_WAKEUP = "Wakeup";
	
	public static final String TAG_UBT = "UBT";
	
	public static final String TAG_PUSH_SERVICE = "PushService";
	
	public static final String TAG_MSG_CENTER = "MsgCenter";
	
	public static final String TAG_CONNECTION = "connection";
	
	public static void e(String tag, String msg) {
		// The flag is re-read from SharedPreferences on every call, using the context held by
		// PushSDK.
		if(PushConfig.getEnableLog(PushSDK.getContext())) {
			Log.e(tag, msg);
		}
		logToFile(tag, msg);
	}
	
	public static void d(String tag, String msg) {
		if(PushConfig.getEnableLog(PushSDK.getContext())) {
			Log.d(tag, msg);
		}
		logToFile(tag, msg);
	}
	
	private static void logToFile(String tag, String msg) {
		if(!PushConfig.getEnableLog(PushSDK.getContext())) {
			return;
		}
		// File output is skipped when external storage is not mounted; only a logcat error is
		// written.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Log.e(tag, "没有找到SD卡");
			return;
		}
		
		String logFolder = PushConfig.getPushFolder() + "/logs/";
		File file = new File(logFolder);
		if(!file.exists()) {
			file.mkdirs();
		}
		// 线程区分
		String threadName = Thread.currentThread().getName();
		// Falls back to the numeric thread id when the thread name is empty.
		if(TextUtils.isEmpty(threadName)) {
			threadName = Long.toString(Thread.currentThread().getId());
		}
		
		Date date = new Date();
		// Formatters are created on every call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()); 
		// Produces lines of the form "[HH:mm:ss] [thread] message" in files named
		// "<tag>_<yyyy-MM-dd>.txt", for example "UBT_yyyy-MM-dd.txt" for tag "UBT".
		msg = String.format("[%s] [%s] %s\n", timeFormat.format(date), threadName, msg);
		String fileName = String.format("%s_%s.txt", tag, dayFormat.format(date));
		append2File(fileName, msg);
	}
	
	private static void append2File(String fileName, String msg) {
		String logFolder = PushConfig.getPushFolder() + "/logs/";
		//BufferedWriter
		BufferedWriter bufferedWriter = null;
		try {
		    // Opens in append mode, so each call adds one line to that day's file; the stream is
		    // opened and closed per message.
		    bufferedWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(logFolder + fileName, true)));  
			bufferedWriter.write(msg);
			bufferedWriter.flush();
		} catch (FileNotFoundException e) {
			Log.e(tag, "创建文件失败");
			e.printStackTrace();
		} catch(IOException e) {
			Log.e(tag, "写入文件失败");
			e.printStackTrace();
		} finally {
			// Closing happens in finally, so the file handle is released even after a write
			// failure.
			if(bufferedWriter != null) {
				try {
					bufferedWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
