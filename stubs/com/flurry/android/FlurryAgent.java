/*
 * Stand-in for the Flurry analytics agent. Nothing is sent anywhere: it keeps what a session would
 * send, whether a session is open and under which key, and each event and error in order.
 */
package com.flurry.android;

import android.content.Context;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FlurryAgent {
	public static volatile boolean m_logEnabled = false;
	public static volatile boolean m_captureUncaughtExceptions = false;
	/** The key of the open session; null when no session is open. */
	public static volatile String m_sessionKey = null;
	/** Events and errors in order, as "event name {params}" and "error id: message". */
	public static final List<String> m_sent = new CopyOnWriteArrayList<String>();

	public static void setLogEnabled(boolean enabled) {
		m_logEnabled = enabled;
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		m_captureUncaughtExceptions = capture;
	}

	public static void onStartSession(Context context, String apiKey) {
		m_sessionKey = apiKey;
	}

	public static void onEndSession(Context context) {
		m_sessionKey = null;
	}

	public static void logEvent(String eventId) {
		m_sent.add("event " + eventId);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		m_sent.add("event " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, Throwable exception) {
		// The exception is dropped and only the id and message are kept, whereas Flurry's onError
		// also reports the throwable.
		m_sent.add("error " + errorId + ": " + message);
	}
}
