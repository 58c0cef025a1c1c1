/*
 * Walks through one launch of the Kitten activity under Robolectric with fake services. It first
 * sets up the device's account, billing service and storage. It then makes each plugin call from a
 * game thread through Game, as the native side would, and prints what comes back. Meanwhile the
 * test thread pumps the main looper, which is where callbacks such as an ad loading or the cloud
 * client connecting arrive, so the game thread's polling loops can end. The purchase runs on a
 * thread of its own because the test must deliver the store screen's result while the call is
 * still in progress.
 */
package com.tormetec.kitten;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.vending.billing.InAppBillingService;
import com.flurry.android.FlurryAgent;
import com.tormetec.notification.AlarmReceiver;
import com.tormetec.plugin.flurry.FlurryAnalytics;
import com.tormetec.plugin.gms.AdBannerManager;
import com.tormetec.plugin.gms.AdInterstitial;
import com.tormetec.plugin.gms.CloudStorage;
import com.tormetec.plugin.googleplay.GooglePlayStore;
import com.tormetec.plugin.googleplay.PurchaseResult;
import com.tormetec.plugin.googleplay.util.IabResult;
import com.tormetec.plugin.googleplay.util.SkuDetails;
import com.tormetec.plugin.umeng.UmengAnalytics;
import com.tormetec.service.DeviceID;
import com.tormetec.service.PlatformService;
import com.tormetec.service.WebViewManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.concurrent.FutureTask;

import libkitten.NativeGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentSenderRequest;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The start: the host launches Kitten, then this plays the native game's part, one call of each
 * service from a thread of its own, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class KittenExample
{
	@Test
	public void start() throws Exception
	{
		Kitten kitten = Robolectric.buildActivity(Kitten.class).setup().get();

		// The device's part: a Google account, the store installed, storage mounted
		shadowOf(AccountManager.get(kitten)).addAccount(new Account("player@example.com", "com.google"));
		// The fake store's catalogue; gems_100 is the product that QueryProducts and BuyProduct
		// ask for later.
		InAppBillingService store = new InAppBillingService(kitten.getApplication());
		store.AddProduct("gems_100", "$0.99", "100 gems", "A pouch of gems");
		// A bindService call with exactly the action and package that IabHelper.startSetup builds
		// is answered with this fake store.
		shadowOf(kitten.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "InAppBillingService"), store);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

		Game.Call(() -> {
			FlurryAnalytics.Start("flurry-key");
			FlurryAnalytics.LogEvent("game_start");
			UmengAnalytics.Start("umeng-key");
			UmengAnalytics.LogEventWithParameters("level_end", new String[] { "stars", "3" });
			System.out.println("Flurry session " + FlurryAgent.m_sessionKey + " got " + FlurryAgent.m_sent);
			System.out.println("Umeng session " + MobclickAgent.m_sessionKey + " got " + MobclickAgent.m_sent);

			AdBannerManager.CreateAdsView(1, "banner-unit");
			AdInterstitial.DoCreateAdView("interstitial-unit");
			AdInterstitial.DoRequestAd();
			// Polls because the interstitial loads through the main looper, which Game.Finish
			// pumps on the test thread; calling DoShowAd before the load would show nothing.
			while (!NativeGame.m_calls.contains("OnReceiveAd[]"))
				Thread.sleep(5);
			AdInterstitial.DoShowAd();

			CloudStorage.Initialize();
			// The same kind of wait, this time for the cloud client's connection callback before
			// saving.
			while (!CloudStorage.IsConnected())
				Thread.sleep(5);
			CloudStorage.Save(1, "level 3, 120 coins");
			System.out.println("Cloud save: saved and loaded \"" + CloudStorage.Load(1) + "\"");

			// Initialize and QueryProducts hand back plain Objects, so the results are cast to the
			// billing types to read them.
			System.out.println("Store: " + ((IabResult) GooglePlayStore.Initialize("no key here")).getMessage());
			for (Object product : GooglePlayStore.QueryProducts(new String[] { "gems_100" }))
				System.out.println("Store product: " + ((SkuDetails) product).getSku() + ", " + ((SkuDetails) product).getTitle() + ", " + ((SkuDetails) product).getPrice());

			DeviceID.IsFirstInstall();
			DeviceID.RenewDeviceID();
			DeviceID.SaveDeviceID();
			System.out.println("Device id: " + DeviceID.GetDeviceID());

			System.out.println("Alarm set: " + AlarmReceiver.Start(1, "Feed the kitten", "08:00:00", true));
			WebViewManager.CreateView(1);
			WebViewManager.LoadWeb(1, "https://example.com/news");
			PlatformService.OpenURL("https://example.com/");
			return null;
		});

		// The store's purchase screen is the device's part: it hands back its unpaid answer
		FutureTask<Object> buy = Game.Start(() -> GooglePlayStore.BuyProduct("gems_100", "payload"));
		IntentSenderRequest flow = Game.AwaitIntentSender(kitten);
		// The request code is taken from the recorded intent sender, so it matches what IabHelper
		// stored and handleActivityResult accepts the result.
		shadowOf(kitten).callOnActivityResult(flow.requestCode, Activity.RESULT_CANCELED, InAppBillingService.FLOW_RESULT);
		PurchaseResult purchase = (PurchaseResult) Game.Finish(buy);
		System.out.println("Store purchase of gems_100: response " + purchase.response + ", " + purchase.message);

		AlarmManager alarms = (AlarmManager) kitten.getSystemService(Activity.ALARM_SERVICE);
		// Reads the alarm that AlarmReceiver.Start scheduled on the game thread.
		System.out.println("Alarm due: " + new Date(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime));
		// Child 2 of the content view is the web view layer, after the engine's view and the ad
		// layer.
		ViewGroup webLayer = (ViewGroup) ((ViewGroup) kitten.findViewById(android.R.id.content)).getChildAt(2);
		System.out.println("Web view loaded: " + shadowOf((WebView) webLayer.getChildAt(0)).getLastLoadedUrl());
		// Drains every recorded activity start, one per pass, until none is left.
		for (Intent started = shadowOf(kitten).getNextStartedActivity(); started != null; started = shadowOf(kitten).getNextStartedActivity())
			System.out.println("Intent started: " + started);
		System.out.println("The native game received: " + NativeGame.m_calls);
	}
}
