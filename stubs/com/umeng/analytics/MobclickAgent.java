/*
 * Stand-in for Umeng analytics. Nothing is sent anywhere: it keeps what a session would send,
 * whether a session is open and under which key, and each event and error in order. The online
 * parameters live on the stand-in's server side, set by its caller; updateOnlineConfig copies them
 * to the app.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class MobclickAgent {
	/** The app key of the open session; null when no session is open. */
	public static volatile String m_sessionKey = null;
	/** Events and errors in order, as "event id {params}" and "error message". */
	public static final List<String> m_sent = new CopyOnWriteArrayList<String>();
	/** The online parameters on the server side. */
	public static final Map<String, String> m_serverParams = new ConcurrentHashMap<String, String>();
	private static volatile Map<String, String> m_appParams = new HashMap<String, String>();

	public static void onResume(Context context) {
		// Only a key set through AnalyticsConfig is used and the manifest's UMENG_APPKEY is not
		// read, so without setAppkey a resumed session reads as not open.
		m_sessionKey = AnalyticsConfig.m_appkey;
	}

	public static void onPause(Context context) {
		m_sessionKey = null;
	}

	public static void onEvent(Context context, String eventId) {
		m_sent.add("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> parameters) {
		m_sent.add("event " + eventId + " " + parameters);
	}

	public static void reportError(Context context, String message) {
		m_sent.add("error " + message);
	}

	public static void updateOnlineConfig(Context context) {
		m_appParams = new HashMap<String, String>(m_serverParams);
	}

	public static String getConfigParams(Context context, String key) {
		String value = m_appParams.get(key);
		return value == null ? "" : value;
	}
}
