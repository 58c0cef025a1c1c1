/*
 * Manages AdMob banner views drawn over the game. OnCreate must run first: it stores the activity
 * and adds a transparent RelativeLayout layer for the banners. The other methods post their work
 * to the UI thread and look up banners in a map keyed by the caller's target id. Creating a banner
 * replaces any banner with the same target, adds it to the layer and requests an ad. Load,
 * failure, close and leave events return through AdBannerListener to the native methods. Moving,
 * hiding, fronting or removing an unknown target does nothing beyond a log line.
 */
package com.tormetec.plugin.gms;

import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.LogManager;

import java.util.HashMap;

/**
 * This class is used to manage AdMobs ad banner controls.
 */
public class AdBannerManager {
	/**
	 * Set by OnCreate and used unchecked by every other method, so OnCreate is a precondition for
	 * all of them.
	 */
	private static TormetecActivity m_activity = null;		
	private static RelativeLayout m_adViewLayer = null;
	/**
	 * Maps target id to its banner; each target holds at most one view because CreateAdsView
	 * removes the old one first.
	 */
	private static HashMap<Integer, AdView> m_adViews = new HashMap<Integer, AdView>();
	/**
	 * Every banner uses this one size; SetBannerRect derives its scale factors from the size's
	 * pixel dimensions.
	 */
	private static AdSize m_adSize = AdSize.BANNER;
	
	public static void OnCreate(TormetecActivity activity) 
	{
		m_activity = activity;
		
		m_adViewLayer = new RelativeLayout(m_activity);
		m_adViewLayer.setBackgroundColor(Color.TRANSPARENT);
		
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
        	FrameLayout.LayoutParams.WRAP_CONTENT,
        	FrameLayout.LayoutParams.WRAP_CONTENT);
        m_activity.addContentView(m_adViewLayer, params);
	}
	
    /**
     * pointY is measured upward from the bottom of the screen, so topMargin is screen height minus
     * (pointY + height). For example, on a 1920-pixel-high display, pointY 0 and height 100 give
     * topMargin 1820, which places the banner on the bottom edge.
     */
    public static void SetBannerRect(final int target, final double pointX, final double pointY, final double width, final double height) {
    	m_activity.runOnUiThread(new Runnable() {
            public void run() {
				if (m_adViews.containsKey(target)) {
					DisplayMetrics dm = new DisplayMetrics();
					m_activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) width, (int) height);
					params.leftMargin = (int)(pointX);
					params.topMargin = (int)(dm.heightPixels - (pointY + height));

					AdView adView = m_adViews.get(target);

					// If the banner is 320 pixels wide and the requested width is 640, scaleX
					// becomes 2, stretching the fixed-size banner to the requested rectangle.
					int viewWidth = m_adSize.getWidthInPixels(m_activity);
					int viewHeight = m_adSize.getHeightInPixels(m_activity);
                    // scale for android sdk ver > 10
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        adView.setScaleX((float) (width / viewWidth));
                        adView.setScaleY((float) (height / viewHeight));
                    }
					// The layout is updated only while the view is still a child of the layer.
					if (-1 != m_adViewLayer.indexOfChild(adView)) {
						m_adViewLayer.updateViewLayout(adView, params);
					}
				}
            }});
    }
    
	public static boolean IsAdViewExisted(int target) {
		return m_adViews.containsKey(target);
	}

	/**
	 * Implemented in native code and called by AdBannerListener for the matching target.
	 */
	public native static void OnReceiveADSuccess(int target);
	public native static void OnReceiveADFail(int target, String message);
	public native static void OnAdClosed(int target);
	public native static void OnAdLeftApplication(int target);


    
	/**
	 * The old banner for this target is removed before the new one is added, so the map and the
	 * layer stay in step with one view per target.
	 */
	public static void CreateAdsView(final int target, final String mediationId) {
		try {
			m_activity.runOnUiThread(new Runnable() {
				public void run() {
					DoRemoveView(target);
					
		            AdView adView = new AdView(m_activity);
		            adView.setAdSize(m_adSize);
		            adView.setAdUnitId(mediationId);
		            adView.setAdListener(new AdBannerListener(target));
		            
		            m_adViewLayer.addView(adView);
		            m_adViews.put(target, adView);
		            // This posts a further runnable, which finds the view because it was put into
		            // the map just above.
		            LoadAdRequeset(target);
				}
			});
		} catch (Exception e) { }
	}
	
	public static void RemoveAdView(int target) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
                DoRemoveView(target);
            }
        });
	}
	
	public static void SetAdViewVisible(final int target, final boolean visible) {
        m_activity.runOnUiThread(new Runnable() {
            public void run() {
				if (m_adViews.containsKey(target)) {
					AdView adView = m_adViews.get(target);
					adView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
            }});
	}
	
	public static int GetAdViewContainer(int target) {
		// Returns the target itself when a banner exists for it, otherwise 0.
		return !m_adViews.containsKey(target) ? 0 : target;
	}
	
	public static void BringToFront(final int target) {
		m_activity.runOnUiThread(new Runnable() {
			public void run() {
				AdView ad = m_adViews.get(target);
				if (null == ad) {
					LogManager.LogVerbose("Error target. target:"+target);
					return;
				}
				ad.bringToFront();
			}
		});
	}

	public static void LoadAdRequeset(final int target) {
    	m_activity.runOnUiThread(new Runnable() {
            public void run() {
				if (m_adViews.containsKey(target)) {
					AdView adView = m_adViews.get(target);
					AdRequest request = new AdRequest.Builder().build();
					adView.loadAd(request);
				}
            }});
	}
	
	private static boolean IsHigherThanAPI18() {
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	
	/**
	 * Changes the view hierarchy, so it is called only from runnables posted to the UI thread.
	 */
	private static void DoRemoveView(int target) {
		if (m_adViews.containsKey(target)) {
			AdView adView = m_adViews.get(target);
			
			m_adViewLayer.removeView(adView);
			m_adViews.remove(target);
		}
	}
}
