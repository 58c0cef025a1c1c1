/*
 * Checks that the Flurry and Umeng plugins open a session with the given key, pass events and
 * errors on to the fake agents' m_sent lists, and follow the activity's pause and resume. The
 * lists are static, so each test clears its own before recording.
 */
package com.tormetec.plugin.flurry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.flurry.android.FlurryAgent;
import com.tormetec.kitten.Kitten;
import com.tormetec.plugin.umeng.UmengAnalytics;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest
{
	@Test
	public void flurrySessionsEventsAndErrors()
	{
		Robolectric.buildActivity(Kitten.class).setup();
		FlurryAgent.m_sent.clear();
		FlurryAnalytics.Start("flurry-key");
		assertEquals("flurry-key", FlurryAgent.m_sessionKey);

		FlurryAnalytics.LogEvent("level_start");
		// Parameters come as key, value pairs, and the unpaired trailing "tail" is dropped, so
		// five strings give two entries.
		FlurryAnalytics.LogEventWithParameters("level_end", new String[] { "stars", "3", "time", "42", "tail" });
		FlurryAnalytics.ReportError("crash", "out of yarn");
		assertEquals(List.of("event level_start", "event level_end {stars=3, time=42}", "error crash: out of yarn"), FlurryAgent.m_sent);

		// Pausing ends the session, and resuming reopens it with the key that Start was given.
		FlurryAnalytics.OnPause();
		assertNull(FlurryAgent.m_sessionKey);
		FlurryAnalytics.OnResume();
		assertEquals("flurry-key", FlurryAgent.m_sessionKey);
	}

	@Test
	public void umengSessionsEventsAndOnlineConfig()
	{
		Robolectric.buildActivity(Kitten.class).setup();
		MobclickAgent.m_sent.clear();
		UmengAnalytics.Start("umeng-key");
		assertEquals("umeng-key", MobclickAgent.m_sessionKey);

		UmengAnalytics.LogEventWithParameters("level_end", new String[] { "stars", "3" });
		UmengAnalytics.ReportError("out of yarn");
		assertEquals(List.of("event level_end {stars=3}", "error out of yarn"), MobclickAgent.m_sent);

		MobclickAgent.m_serverParams.put("bonus", "double");
		// Config values are empty strings until UpdateOnlineConfig copies in the server's
		// parameters.
		assertEquals("", UmengAnalytics.GetConfigParams("bonus"));
		UmengAnalytics.UpdateOnlineConfig();
		assertEquals("double", UmengAnalytics.GetConfigParams("bonus"));
	}
}
