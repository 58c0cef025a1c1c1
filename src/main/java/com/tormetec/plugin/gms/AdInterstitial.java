/*
 * Manages a single AdMob interstitial. DoCreateAdView builds it with an ad unit id, DoRequestAd
 * loads an ad into it and DoShowAd shows it once loaded. Each method posts its work to the UI
 * thread of a cached activity. A successful load is reported to native code through OnReceiveAd.
 * DoShowAd does not call Prepare, so a create or request call must come first to set the activity.
 */
package com.tormetec.plugin.gms;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.LogManager;

/**
 * This class is used to show AdMobs interstitial ad. This class only applies
 * to Android.
 */
public class AdInterstitial {
	
	// Member fields	
	static InterstitialAd m_interstitialAd = null;
	/**
	 * This is taken from TormetecActivity.Instance() on first use and kept afterwards, even if a
	 * newer activity is created.
	 */
	static TormetecActivity m_activity = null;
	
	/**
	 * Each call replaces m_interstitialAd, so a previously loaded ad is dropped and must be
	 * requested again.
	 */
	public static void DoCreateAdView(final String adId) {	
		Prepare();
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
            	m_interstitialAd = new InterstitialAd(m_activity);
        		m_interstitialAd.setAdUnitId(adId);
        		m_interstitialAd.setAdListener(new AdListener() {
					@Override
					public void onAdClosed() {
					}

					@Override
        			public void onAdLoaded() {
        				OnReceiveAd();
                		LogManager.LogVerbose("The interstitial is loaded");
        			}
        			
        			@Override
        			public void onAdFailedToLoad(int errorCode) {       
                		LogManager.LogVerbose("The interstitial load fail, errorCode:"+errorCode);
        			}
        		});
            }});
	}

	/**
	 * Always returns true; whether the load succeeded arrives later through the listener.
	 */
	public static boolean DoRequestAd() {
		Prepare();
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
        		// Does nothing if no interstitial has been created yet.
        		if (m_interstitialAd != null) {
        			AdRequest adRequest = new AdRequest.Builder().build();
        			m_interstitialAd.loadAd(adRequest);
        		}
            }});
		
		return true;		
	}

	public native static void OnReceiveAd();
	
	public static void DoShowAd() {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
        		// isLoaded stays false until a load succeeds, so a show call made before then is
        		// skipped without notice.
        		if (m_interstitialAd != null && m_interstitialAd.isLoaded()) {
        			m_interstitialAd.show();
        		}
            }});		
	}
	
	/**
	 * Takes the activity only when none is cached, so later calls keep the first activity seen.
	 */
	private static void Prepare() {
		if (m_activity == null) {
			m_activity = TormetecActivity.Instance();
		}
	}
}
