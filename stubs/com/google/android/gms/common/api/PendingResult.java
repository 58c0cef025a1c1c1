/* Stand-in for Google Play services: a result handed to its callback on the main looper. */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
	private final R m_result;

	public PendingResult(R result) {
		m_result = result;
	}

	public void setResultCallback(final ResultCallback<R> callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.onResult(m_result);
			}
		});
	}
}
