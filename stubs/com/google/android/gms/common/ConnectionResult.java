/*
 * Stand-in for Google Play services: the outcome of a failed connection. Sign-in is not rebuilt,
 * so the stand-in client never fails; a result with a resolution starts it for the activity.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {
	private final int m_statusCode;
	private final PendingIntent m_resolution;

	public ConnectionResult(int statusCode, PendingIntent resolution) {
		m_statusCode = statusCode;
		m_resolution = resolution;
	}

	public boolean hasResolution() {
		return m_resolution != null;
	}

	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
		// There is no hasResolution check here; the real method starts nothing when there is no
		// resolution.
		activity.startIntentSenderForResult(m_resolution.getIntentSender(), requestCode, null, 0, 0, 0);
	}

	@Override
	public String toString() {
		return "ConnectionResult{statusCode=" + m_statusCode + ", resolution=" + m_resolution + "}";
	}
}
