/*
 * Stand-in for Google Mobile Ads: an ad request. No ad network is reached; a load is answered on
 * the main looper, as the network's reply would arrive: loaded when an ad unit id is set, an
 * invalid request when it is empty or missing.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class AdRequest {
	public static final int ERROR_CODE_INVALID_REQUEST = 1;

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}

	/** Answers a load of the given ad unit; onLoaded runs just before the listener is told. */
	static void Answer(final String adUnitId, final AdListener listener, final Runnable onLoaded) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				// An unset id fails through the listener here; the real loadAd throws
				// IllegalStateException instead.
				if (adUnitId == null || adUnitId.isEmpty()) {
					listener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
				} else {
					onLoaded.run();
					listener.onAdLoaded();
				}
			}
		});
	}
}
