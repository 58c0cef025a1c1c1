/*
 * Stand-in for Google Mobile Ads: a full-screen ad. No ad is fetched or drawn; it is loaded from
 * onAdLoaded until show(), which tells the listener it opened.
 */
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
	private String m_adUnitId = null;
	private AdListener m_adListener = null;
	private boolean m_loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		m_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		m_adListener = listener;
	}

	public void loadAd(AdRequest request) {
		AdRequest.Answer(m_adUnitId, m_adListener, new Runnable() {
			public void run() {
				m_loaded = true;
			}
		});
	}

	public boolean isLoaded() {
		return m_loaded;
	}

	public void show() {
		m_loaded = false;
		// onAdOpened runs at once and onAdClosed never follows, unlike a real ad that the user
		// closes.
		m_adListener.onAdOpened();
	}
}
