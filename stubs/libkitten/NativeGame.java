/*
 * Stand-in for the native game library (libKitten): Robolectric shadows of the native callbacks
 * that the Java side calls into the game. Each call is recorded in order as its name and
 * arguments; IsUseServerData answers the choice its caller sets, false (local data wins) by default.
 */
package libkitten;

import com.tormetec.plugin.gms.AdBannerManager;
import com.tormetec.plugin.gms.AdInterstitial;
import com.tormetec.plugin.gms.CloudStorage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Under Robolectric, each nested class stands in for the named plugin class, so its callbacks only
 * log to the shared list; nothing here clears the list or resets the flag between tests.
 */
public class NativeGame
{
	/** The calls the game received, as "Name[arg, ...]". */
	public static final List<String> m_calls = new CopyOnWriteArrayList<String>();

	/** The game's answer to IsUseServerData. */
	public static volatile boolean m_useServerData = false;

	private static void Record(String name, Object... args)
	{
		m_calls.add(name + Arrays.toString(args));
	}

	@Implements(AdBannerManager.class)
	public static class AdBanners
	{
		@Implementation
		protected static void OnReceiveADSuccess(int target) { Record("OnReceiveADSuccess", target); }

		@Implementation
		protected static void OnReceiveADFail(int target, String message) { Record("OnReceiveADFail", target, message); }

		@Implementation
		protected static void OnAdClosed(int target) { Record("OnAdClosed", target); }

		@Implementation
		protected static void OnAdLeftApplication(int target) { Record("OnAdLeftApplication", target); }
	}

	@Implements(AdInterstitial.class)
	public static class Interstitial
	{
		@Implementation
		protected static void OnReceiveAd() { Record("OnReceiveAd"); }
	}

	@Implements(CloudStorage.class)
	public static class Cloud
	{
		@Implementation
		protected static boolean IsUseServerData(String serverDataString, String localDataString)
		{
			Record("IsUseServerData", serverDataString, localDataString);
			return m_useServerData;
		}
	}
}
