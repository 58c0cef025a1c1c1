/*
 * Stand-in for Google Play services: the client of the signed-in account. Sign-in is not rebuilt:
 * connect() is connecting until the main looper runs, then connected, and tells the registered
 * callbacks; it never fails, so failed-connection listeners are never called.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		public Builder(Context context) {
		}

		/**
		 * Every Builder argument is dropped, so every built client is the same, with no API, scope
		 * or account.
		 */
		public Builder addApi(String api) {
			return this;
		}

		public Builder addScope(String scope) {
			return this;
		}

		public Builder setAccountName(String accountName) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}

	private final List<ConnectionCallbacks> m_callbacks = new CopyOnWriteArrayList<ConnectionCallbacks>();
	private volatile boolean m_connecting = false;
	private volatile boolean m_connected = false;

	public void connect() {
		m_connecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (m_connecting) {
					m_connecting = false;
					m_connected = true;
					for (ConnectionCallbacks callbacks : m_callbacks) {
						callbacks.onConnected(null);
					}
				}
			}
		});
	}

	public void disconnect() {
		m_connecting = false;
		m_connected = false;
	}

	public boolean isConnected() {
		return m_connected;
	}

	public boolean isConnecting() {
		return m_connecting;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
		m_callbacks.add(callbacks);
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
	}
}
