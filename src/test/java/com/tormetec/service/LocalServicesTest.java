/*
 * Exercises the app's local services under Robolectric, with a freshly set-up Kitten activity in
 * each test. It covers AlarmReceiver scheduling and its notification, DeviceID's copies in app
 * storage and on the SD card, PlatformService's outgoing intents, and WebViewManager's views on
 * the activity's overlay. Each test reads the effects back through Robolectric shadows of the
 * alarm, notification and activity services, not through the classes under test. None of these
 * calls is handed the activity, which is why each test builds one first.
 */
package com.tormetec.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.tormetec.kitten.Kitten;
import com.tormetec.notification.AlarmReceiver;
import com.tormetec.utils.RecordFile;

import java.io.File;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalServicesTest
{
	@Test
	public void alarmsAreSetAtTheNextTimeOfDayAndPostTheNotification()
	{
		Kitten kitten = Robolectric.buildActivity(Kitten.class).setup().get();
		AlarmManager alarms = (AlarmManager) kitten.getSystemService(Context.ALARM_SERVICE);

		assertTrue(AlarmReceiver.Start(1, "Feed the kitten", "08:00:00", true));
		// A repeating alarm is set as RTC with a one-day interval, at the next 08:00:00 after now,
		// so it always falls within the coming day.
		ScheduledAlarm daily = shadowOf(alarms).getNextScheduledAlarm();
		assertEquals(AlarmManager.RTC, daily.type);
		assertEquals(AlarmManager.INTERVAL_DAY, daily.interval);
		long wait = daily.triggerAtTime - System.currentTimeMillis();
		assertTrue(wait > 0 && wait <= AlarmManager.INTERVAL_DAY);
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(daily.triggerAtTime);
		// The check compares seconds past midnight, so hour, minute and second are tested at once:
		// 08:00:00 gives 8*3600 + 0*60 + 0 = 28800.
		assertEquals(8 * 3600, at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND));

		assertTrue(AlarmReceiver.Start(2, "Play time", "20:30:00", false));
		// A time not written in the form "20:30:00" is refused, and no alarm is scheduled for it.
		assertFalse(AlarmReceiver.Start(3, "Never", "8 o'clock", false));
		AlarmReceiver.CancelAlarm(1);
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		// Cancelling id 1 leaves only alarm 2, a one-shot RTC_WAKEUP alarm with interval 0. The
		// repeat flag therefore picks both the alarm type and whether an interval is set.
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.RTC_WAKEUP, scheduled.get(0).type);
		assertEquals(0, scheduled.get(0).interval);

		Intent broadcast = shadowOf(scheduled.get(0).operation).getSavedIntent();
		// The alarm's saved broadcast is handed straight to onReceive, as the alarm firing would
		// do. It posts notification id 123 with the title Kitten and the alarm's own text.
		new AlarmReceiver().onReceive(kitten, broadcast);
		NotificationManager notifications = (NotificationManager) kitten.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(notifications).getNotification(123);
		assertEquals("Kitten", shadowOf(notification).getContentTitle());
		assertEquals("Play time", shadowOf(notification).getContentText());
	}

	@Test
	public void deviceIdIsSavedToAppAndSdAndKeptInStep()
	{
		Kitten kitten = Robolectric.buildActivity(Kitten.class).setup().get();
		// Mounted external storage lets DeviceID write its SD copy as well as the app copy.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A fresh app has no saved id yet, so it counts as a first install.
		assertTrue(DeviceID.IsFirstInstall());
		// A serial that reads as unknown is not taken for the id
		ShadowBuild.setSerial(Build.UNKNOWN);
		assertNotEquals(Build.UNKNOWN, DeviceID.GetDeviceID());

		String id = DeviceID.RenewDeviceID();
		DeviceID.SaveDeviceID();
		// After SaveDeviceID writes the id, the install no longer counts as first, and GetDeviceID
		// gives back the renewed id.
		assertFalse(DeviceID.IsFirstInstall());
		assertEquals(id, DeviceID.GetDeviceID());

		// An id found only on the SD card is copied back to app storage
		File appCopy = new File(kitten.getFilesDir(), "INSTALLATION");
		assertTrue(appCopy.delete());
		assertEquals(id, DeviceID.GetDeviceID());
		// Reading the id therefore has a side effect: GetDeviceID can write to app storage.
		assertTrue(appCopy.exists());

		DeviceID.SaveUserId("player-7");
		// The user id is stored the same way, under the name USERID, as the SD read below shows.
		assertEquals("player-7", DeviceID.GetUserId());

		// Storage that is not mounted for writing keeps its copy
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_SHARED);
		DeviceID.SaveUserId("player-8");
		assertEquals("player-8", DeviceID.GetUserId());
		// The SD copy still holds player-7 while GetUserId gives player-8, so here the id is read
		// from the app copy, not the stale SD one.
		assertEquals("player-7", new RecordFile("USERID", kitten).ReadFromSD());
	}

	@Test
	public void platformServicesStartTheirIntents()
	{
		Kitten kitten = Robolectric.buildActivity(Kitten.class).setup().get();
		PlatformService.SendUserFeedbackMail("Kitten", 12, 345, "Crash report");
		// Each call starts one activity, and the shadow's queue gives them back in the order they
		// were started.
		Intent mail = shadowOf(kitten).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		// The subject wraps the app name and both numbers in brackets, followed by [Android] and
		// the version [1.0], and ends with the message text.
		assertEquals("[Kitten][12][345][Android][1.0]Crash report", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		PlatformService.AppReview();
		// AppReview opens the market details page for the app's own package.
		assertEquals("market://details?id=com.tormetec.kitten", shadowOf(kitten).getNextStartedActivity().getDataString());
		PlatformService.OpenURL("https://example.com/news");
		assertEquals("https://example.com/news", shadowOf(kitten).getNextStartedActivity().getDataString());
		PlatformService.OpenFacebookPage("kittenfans");
		assertEquals("fb://profile/kittenfans", shadowOf(kitten).getNextStartedActivity().getDataString());
	}

	@Test
	public void webViewsLoadArePlacedAndComeBackInANewActivity()
	{
		Kitten kitten = Robolectric.buildActivity(Kitten.class).setup().get();
		ViewGroup overlay = WebOverlay(kitten);
		WebViewManager.CreateView(1);
		WebViewManager.LoadWeb(1, "https://example.com/news");
		// CreateView puts the WebView in the overlay as its first child.
		WebView view = (WebView) overlay.getChildAt(0);
		assertEquals("https://example.com/news", shadowOf(view).getLastLoadedUrl());

		// Placed from the bottom of the screen
		WebViewManager.SetViewRect(1, 10, 20, 300, 200);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		assertEquals(300, params.width);
		assertEquals(10, params.leftMargin);
		// y is measured from the bottom of the screen: topMargin = heightPixels - (20 + 200) =
		// heightPixels - 220. Meanwhile x = 10 goes straight into leftMargin and the width of 300
		// is kept.
		assertEquals(kitten.getResources().getDisplayMetrics().heightPixels - 220, params.topMargin);

		WebViewManager.SetViewVisible(1, false);
		assertEquals(View.INVISIBLE, view.getVisibility());

		ViewGroup newOverlay = WebOverlay(Robolectric.buildActivity(Kitten.class).setup().get());
		// A new activity's overlay receives a new WebView for id 1 rather than the old view
		// object, so views are rebuilt for each activity.
		assertEquals(1, newOverlay.getChildCount());
		assertNotSame(view, newOverlay.getChildAt(0));

		WebViewManager.RemoveView(1);
		// RemoveView takes the view off the current activity's overlay.
		assertEquals(0, newOverlay.getChildCount());
	}

	/**
	 * Returns child 2 of the activity's content view, where WebViewManager's views are placed. The
	 * index depends on the order in which Kitten adds its children, so a change to that order
	 * breaks these lookups.
	 */
	private static ViewGroup WebOverlay(Kitten kitten)
	{
		return (ViewGroup) ((ViewGroup) kitten.findViewById(android.R.id.content)).getChildAt(2);
	}
}
