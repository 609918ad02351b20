/*
 * Holds the push SDK's settings. Most values are stored as key/value pairs in one private
 * SharedPreferences file and read back with fixed defaults. The app identifier is different: it is
 * looked up once from the manifest meta-data and kept in a static field. The storage folder path
 * joins an external-storage root, computed once at class load, with that cached identifier, so
 * getAppID must run before getPushFolder or the folder name ends in "null". Log deletion walks the
 * per-app and shared log folders recursively, and checkServerIp picks a server address from a
 * fixed list.
 */
package ctrip.android.pushsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public class PushConfig {

	private static final String PUSH_CFG_NAME = "push_cfg_v1";
	
	//appID
	public static final String CTRIP_APP_ID = "1";
	/**
	 * Cached identifier. It is null until getAppID resolves it or setACID pins it to CTRIP_APP_ID.
	 * getPushFolder reads it directly without triggering a lookup.
	 */
	private static String appID; // 具体哪个APP的标识
	
	/**
	 * Stays null if the initializer's lookup throws; every path built from it would then start
	 * with "null".
	 */
	private static String PUSH_FOLDER;
	
	static {
		// Any exception from the storage lookup is swallowed, so loading this class does not fail
		// here.
		try {
			PUSH_FOLDER = Environment.getExternalStorageDirectory().getPath() + "/CtripPushSDK";
		} catch (Exception e) {
		}
	}
	
	/**
	 * Builds root + "/" + appID and creates any missing directories on each call. The mkdirs
	 * result is ignored, so the returned path is not guaranteed to exist.
	 */
	public static String getPushFolder() {
		String pushFolder = PUSH_FOLDER + "/" + appID;
		File file = new File(pushFolder);
		if(!file.exists()) {
			file.mkdirs();
		}
		return pushFolder;
	}
	
	//serverIP
	private static List<String> DEFAULT_IP_ARRAY = Arrays.asList("203.0.113.1", "203.0.113.2", "203.0.113.3");
	
	public static List<String> TEST_PUSH_IP = Arrays.asList("10.2.25.125", "10.2.9.158");
	
	/**
	 * Returns the first resolved address that is also in the default list. If the input is null,
	 * empty, or has no match, it returns a random default instead. For example, with resolved
	 * addresses [A, B] where only B is listed, the loop returns B.
	 */
	public static String checkServerIp(InetAddress[] addressArray) {
		String ip = null;
		if(addressArray == null || addressArray.length <= 0) {
			//随机一个
			int size = DEFAULT_IP_ARRAY.size();
			// nextInt(size) yields 0..size-1, so with three defaults the index is 0, 1 or 2.
			int i = new Random().nextInt(size);
			ip = DEFAULT_IP_ARRAY.get(i);
			return ip;
		}
		// The loop returns on the first match. After a full pass without a match, ip holds the
		// last address seen, but it is discarded for a random pick.
		for(int i = 0; i < addressArray.length; i++) {
			ip = addressArray[i].getHostAddress();
			if(DEFAULT_IP_ARRAY.contains(ip)) {
				return ip;
			}
		}
		//随机一个
		int size = DEFAULT_IP_ARRAY.size();
		int i = new Random().nextInt(size);
		ip = DEFAULT_IP_ARRAY.get(i);
		return ip;
	}
	
	public static boolean isCtripApp(Context context) {
		// A null context reports false without attempting any lookup.
		if(context == null) {
			return false;
		}
		return CTRIP_APP_ID.equals(getAppID(context));
	}
	
	/**
	 * The result is memoized: once appID is set, the context is ignored and the manifest is never
	 * read again. A null context with nothing cached returns null and caches nothing.
	 */
	public static String getAppID(Context context) {
		if(appID != null) {
			return appID;
		}
		if(context == null) {
			return null;
		}
		PackageManager pm;
		ApplicationInfo applicationInfo;
		try {
			pm = context.getPackageManager();
			applicationInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if(applicationInfo.metaData != null) {
				if(applicationInfo.metaData.containsKey("appID")) {
					// The value is converted with toString, so a numeric meta-data entry such as 5
					// becomes "5". If the key maps to null, the resulting exception lands in the
					// generic catch below and the default is used.
					appID = applicationInfo.metaData.get("appID").toString();
				} else {
					appID = CTRIP_APP_ID;
					Log.d("getAppID", "没有找到AppID配置，赋默认值：" + appID);
				}
			} else {
				appID = CTRIP_APP_ID;
				Log.d("getAppID", "没有找到AppID配置:metaData is null，赋默认值：" + appID);
			}
			Log.d("devuser", appID);
		} catch (NameNotFoundException e) {
			// Each failure path falls back to CTRIP_APP_ID, so with a non-null context this method
			// never returns null.
			appID = CTRIP_APP_ID;
			Log.d("getAppID", "没有找到AppID配置:NameNotFoundException，赋默认值：" + appID);
		} catch (Exception e) {
			e.printStackTrace();
			appID = CTRIP_APP_ID;
			Log.d("getAppID", "没有找到AppID配置:Exception，赋默认值：" + appID);
		}
		return appID;
	}
	
	//EnableLog
	public static void setEnableLog(Context context, boolean enableLog) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean("EnableLog", enableLog);
		// commit writes synchronously, so the flag is stored before any log files are deleted
		// below.
		editor.commit();
		if(!enableLog) {
			getAppID(context); // the per-app logs folder is named after the app ID
			deletePushLogFile();
		}
	}
	
	public static boolean getEnableLog(Context context) {
		if(context == null) {
			return false;
		}
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean("EnableLog", false);
	}
	
	static void deletePushLogFile() {
		// Clears two folders: the per-app "logs" folder and a shared "logs" folder directly under
		// the root.
		String logFolder = getPushFolder() + "/logs";
		File file = new File(logFolder);
		doDeleteFile(file);
		//删除static log下的文件
		logFolder = PUSH_FOLDER + "/logs";
		file = new File(logFolder);
		doDeleteFile(file);
	}
	
	/**
	 * Deletes depth-first: files directly, directories only after their children, because
	 * File.delete fails on a non-empty directory. A path that is neither a file nor a directory,
	 * such as a missing one, is left untouched. All delete results are ignored.
	 */
	static void doDeleteFile(File file) {
		File[] fileArray;
        if(file.isFile()) {
            file.delete();
            return;
        }
        if(file.isDirectory()) {
            fileArray = file.listFiles();
            // listFiles returns null when a directory cannot be listed. In that case the directory
            // is simply deleted as if it were empty.
            if(fileArray == null || fileArray.length == 0) {
                file.delete();
                return;
            }
            for(int i = 0; i < fileArray.length; i++) {
                doDeleteFile(fileArray[i]);
            }
            file.delete();
        }
	}
	
	
	//ServerIP
	public static void setServerIP(Context context, String serveIP) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ServerIP", serveIP);
		editor.commit();
	}
	
	public static String getServerIP(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// Host used when no server IP has been stored.
		String def = "push.example";
		return sp.getString("ServerIP", def);
	}

	//ServerPort
	public static void setServerPort(Context context, int serverPort) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("ServerPort", serverPort);
		editor.commit();
	}

	public static int getServerPort(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// Port used when none has been stored.
		int def = 80;
		return sp.getInt("ServerPort", def);
	}
	
	//acid
	public static void setACID(Context context, String acid) {
		// For any app other than the default, the stored ACID is prefixed with the app ID and an
		// underscore. For example, app ID "7" and acid "abc" store "7_abc". The default app stores
		// the acid unchanged and pins the cached ID to "1".
		if(!isCtripApp(context)) {
			acid = getAppID(context) + "_" + acid;
		} else {
			appID = CTRIP_APP_ID;
		}
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("acid", acid);
		editor.commit();
	}
	
	public static String getACID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		String def = "";
		// Returns "" when no ACID has been stored.
		return sp.getString("acid", def);
	}
	
	//env
	static void setUBTEnv(Context context, String env) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("UBTEnv", env);
		editor.commit();
	}
	
	static String getUBTEnv(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// The environment defaults to "PRD" when unset.
		String def = "PRD";
		return sp.getString("UBTEnv", def);
	}
	
	static void setUBTAppId(Context context, String appId) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("UBTAppId", appId);
		editor.commit();
	}
	
	static String getUBTAppId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		String def = "";
		return sp.getString("UBTAppId", def);
	}
	
	static void setUBTClientId(Context context, String clientId) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("UBTClientId", clientId);
		editor.commit();
	}
	
	static String getUBTClientId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		String def = "";
		return sp.getString("UBTClientId", def);
	}
	
	//IconName
	static void setIconName(Context context, String iconName) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("IconName", iconName);
		editor.commit();
	}
	
	static String getIconName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		String def = "";
		return sp.getString("IconName", def);
	}
	
	//ContentTitle
	static void setContentTitle(Context context, String contentTitle) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ContentTitle", contentTitle);
		editor.commit();
	}
	
	static String getContentTitle(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		String def = "";
		return sp.getString("ContentTitle", def);
	}
	
	//ContentText
	static void setContentText(Context context, String contentText) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putString("ContentText", contentText);
		editor.commit();
	}
	
	static String getContentText(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		String def = "";
		return sp.getString("ContentText", def);
	}
	
	//HeartbeatSuccessCount
	static void setHeartbeatSuccessCount(Context context, int count) {
		// Overwrites the stored count with the given value; no increment happens here.
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("HeartbeatSuccessCount", count);
		editor.commit();
	}
	
	static int getHeartbeatSuccessCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		// Reads 0 until a count has been stored.
		return sp.getInt("HeartbeatSuccessCount", 0);
	}
	
	//HeartbeatFailCount
	static void setHeartbeatFailCount(Context context, int count) {
		Editor editor = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE).edit();
		editor.putInt("HeartbeatFailCount", count);
		editor.commit();
	}
	
	static int getHeartbeatFailCount(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PUSH_CFG_NAME, Context.MODE_PRIVATE);
		return sp.getInt("HeartbeatFailCount", 0);
	}
	
	/**
	 * Public mutable flag, false by default; nothing in this class reads it.
	 */
	public static boolean API26 = false;
}
