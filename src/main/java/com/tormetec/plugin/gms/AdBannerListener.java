/*
 * Forwards AdMob banner events for one banner slot to the native callbacks in AdBannerManager,
 * passing along the target id given at construction; the opened event is only logged.
 */
package com.tormetec.plugin.gms;

import com.google.android.gms.ads.AdListener;
import com.tormetec.utils.LogManager;

public class AdBannerListener extends AdListener {
	/**
	 * Slot identifier; AdBannerManager keys its banner views by this same value.
	 */
	private int m_target;
	
	public AdBannerListener(int target)
	{
		m_target = target;
	}
	
	  @Override
      public void onAdClosed() {
          LogManager.LogVerbose("onAdClosed Target:" + m_target);
          AdBannerManager.OnAdClosed(m_target);
      }

      @Override
      public void onAdFailedToLoad(int errorCode) {
    	  // The error code is passed to native code as text, for example errorCode:3.
    	  AdBannerManager.OnReceiveADFail(m_target, "errorCode:" +  errorCode);
      }
      @Override
      public void onAdLeftApplication() {
    	  LogManager.LogVerbose("onAdLeftApplication Target:" + m_target);
    	  AdBannerManager.OnAdLeftApplication(m_target);
      }

      @Override
      public void onAdLoaded() {
    	  LogManager.LogVerbose("onReceiveAd Target:" + m_target);
          AdBannerManager.OnReceiveADSuccess(m_target);
      }

      @Override
      public void onAdOpened() {
    	  LogManager.LogVerbose("onAdOpened Target:" + m_target);
      }
}
