/*
 * Tests banners and the interstitial against fake ad classes. Results reach the native game as
 * strings in NativeGame.m_calls, and banner views live in the ad overlay, which is child 1 of the
 * content view. Ads load through the main looper, so each test idles it before checking what the
 * game heard.
 */
package com.tormetec.plugin.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.tormetec.kitten.Kitten;

import java.util.List;

import libkitten.NativeGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	@Before
	public void clearCalls()
	{
		// m_calls is static and shared across tests, so each test starts from an empty list.
		NativeGame.m_calls.clear();
	}

	@Test
	public void bannersLoadIntoTheOverlayAndAreLaidOutShownAndRemoved()
	{
		Kitten kitten = Robolectric.buildActivity(Kitten.class).setup().get();
		ViewGroup overlay = (ViewGroup) ((ViewGroup) kitten.findViewById(android.R.id.content)).getChildAt(1);

		AdBannerManager.CreateAdsView(1, "banner-unit");
		// An empty unit id makes the fake fail, and the game hears OnReceiveADFail with error code
		// 1; the view is still added, which is why the overlay has two children.
		AdBannerManager.CreateAdsView(2, "");
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("OnReceiveADSuccess[1]", "OnReceiveADFail[2, errorCode:1]"), NativeGame.m_calls);
		assertEquals(2, overlay.getChildCount());
		AdView banner = (AdView) overlay.getChildAt(0);

		// Placed from the bottom of the screen, and scaled from the banner's own size
		AdBannerManager.SetBannerRect(1, 10, 20, 640, 100);
		DisplayMetrics metrics = kitten.getResources().getDisplayMetrics();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) banner.getLayoutParams();
		assertEquals(10, params.leftMargin);
		assertEquals(metrics.heightPixels - 120, params.topMargin);
		assertEquals(640 / (320 * metrics.density), banner.getScaleX(), 0.01);
		assertEquals(100 / (50 * metrics.density), banner.getScaleY(), 0.01);

		AdBannerManager.SetAdViewVisible(1, false);
		assertEquals(View.INVISIBLE, banner.getVisibility());
		AdBannerManager.SetAdViewVisible(1, true);
		assertEquals(View.VISIBLE, banner.getVisibility());

		// Bringing the banner to the front makes it the overlay's last child.
		AdBannerManager.BringToFront(1);
		assertEquals(banner, overlay.getChildAt(1));

		// GetAdViewContainer gives 1 while the banner exists and 0 once it is removed, at which
		// point it has also left the overlay.
		assertEquals(1, AdBannerManager.GetAdViewContainer(1));
		AdBannerManager.RemoveAdView(1);
		assertFalse(AdBannerManager.IsAdViewExisted(1));
		assertEquals(0, AdBannerManager.GetAdViewContainer(1));
		assertEquals(-1, overlay.indexOfChild(banner));
	}

	@Test
	public void bannerEventsReachTheGame()
	{
		// The listener tags each event with the banner id it was built with, here 5.
		AdBannerListener listener = new AdBannerListener(5);
		listener.onAdClosed();
		listener.onAdLeftApplication();
		assertEquals(List.of("OnAdClosed[5]", "OnAdLeftApplication[5]"), NativeGame.m_calls);
	}

	@Test
	public void interstitialTellsTheGameWhenLoadedAndShowsOnlyThen()
	{
		Robolectric.buildActivity(Kitten.class).setup();
		AdInterstitial.DoCreateAdView("interstitial-unit");
		// Showing before any load does nothing, and the game hears nothing.
		AdInterstitial.DoShowAd();
		ShadowLooper.idleMainLooper();
		assertFalse(AdInterstitial.m_interstitialAd.isLoaded());
		assertTrue(NativeGame.m_calls.isEmpty());

		assertTrue(AdInterstitial.DoRequestAd());
		ShadowLooper.idleMainLooper();
		assertEquals(List.of("OnReceiveAd[]"), NativeGame.m_calls);
		assertTrue(AdInterstitial.m_interstitialAd.isLoaded());

		// Showing uses up the loaded ad, so another request is needed before the next show.
		AdInterstitial.DoShowAd();
		ShadowLooper.idleMainLooper();
		assertFalse(AdInterstitial.m_interstitialAd.isLoaded());
	}
}
