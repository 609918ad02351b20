/*
 * Converts between raw push-channel bytes and JSON messages. decodePackage reads a UTF-8 payload,
 * picks a response type from the integer "svc" field and builds it from the parsed object. The
 * encoders start from newPushJson, which sets "ver" to 1. They then add a service code (1 for
 * login, 4 for heartbeat, 7 for ack) and whatever user and message ids that request needs. The key
 * constants name the JSON fields that both directions share.
 */
package ctrip.android.pushsdk.connect;

import android.util.Log;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

final public class ProtocolHandler {
	public static final String	KEY_VERSION				= "ver";										// 版本号
	public static final String	KEY_SERVICE				= "svc";										// 消息业务类型
	public static final String	KEY_KEEP_ALIVE			= "alive";										// 心跳间隔
	public static final String	KEY_CACHE_ID_EXPIRE		= "cacheIdExpire";								// 消息id缓存过期时间
	public static final String	KEY_CACHE_BODY_EXPIRE	= "cacheBodyExpire";							// 消息体缓存过期时间
	public static final String	KEY_ACID				= "acid";										// 用户标识
	public static final String	KEY_MESSAGEID			= "mid";										// 消息id
	public static final String	KEY_BODY				= "body";										// 消息体
	public static final String	KEY_EXPIRED_TIME		= "expired";									// 过期时间
	public static final String	KEY_TITLE				= "title";										// 标题
	public static final String	KEY_EXTENSION			= "ext";										// 扩展字段

	/**
	 * Returns null when "svc" is anything other than 2, 3, 4 or 6, so callers must handle a null
	 * package. Invalid JSON, or a missing or non-integer "svc", becomes a ProtocolException that
	 * wraps the JSONException.
	 */
	static BasePackage decodePackage(byte[] pkg)
			throws ProtocolException {
		String jsonStr;
		try {
			jsonStr = new String(pkg, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			jsonStr = new String(pkg);
		}
		Log.d("Protocol", "jsonStr = " + jsonStr);

		try {
			JSONObject json = new JSONObject(jsonStr);
			BasePackage rsp = null;
			switch (json.getInt(KEY_SERVICE)) {
				// 登录返回
				case 2:
					rsp = new LoginResponse(json);
					break;
				// 心跳返回
				case 4:
					// Unlike the other cases, the heartbeat reply is built without the parsed
					// JSON.
					rsp = new HeartbeatResponse();
					break;
				// 推送消息拉取返回
				case 6:
					rsp = new PushMessage(json);
					break;
				// 消息拉取返回无消息
				case 3:
					rsp = new NoMessageResponse(json);
					break;
			}
			return rsp;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new ProtocolException(e);
		}
	}

	static String encodeLoginRequest(String aid) {
		JSONObject obj = null;
		try {
			obj = newPushJson();
			// Login is service 1; decodePackage maps the matching reply, service 2, to
			// LoginResponse.
			obj.put(ProtocolHandler.KEY_SERVICE, 1);
			obj.put(ProtocolHandler.KEY_ACID, aid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	static String encodeHeartBeatRequest() {
		JSONObject obj = null;
		try {
			obj = newPushJson();
			obj.put(ProtocolHandler.KEY_SERVICE, 4);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// 处理消息ACK
	static String encodePushMsgAct(String aid, String messageId) {
		JSONObject obj = null;
		try {
			obj = newPushJson();
			// Service 7 acknowledges one pushed message (decoded from service 6), identified by
			// the user id and message id.
			obj.put(ProtocolHandler.KEY_SERVICE, 7);
			obj.put(ProtocolHandler.KEY_ACID, aid);
			obj.put(ProtocolHandler.KEY_MESSAGEID, messageId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	// 创建消息头
	private static JSONObject newPushJson() {
		JSONObject obj = new JSONObject();
		try {
			obj.put(ProtocolHandler.KEY_VERSION, 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj;
	}
}
