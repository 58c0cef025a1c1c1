/*
 * Robolectric tests of the Kitten activity's host behaviour: the overlay layers it adds, keeping
 * the low-profile system UI flag, sending activity results through TormetecActivity's listeners,
 * the package version, the blocking Alert dialog and the language string. Calls that wait on the
 * main thread, like Alert, run on a game thread through Game while the test thread pumps the
 * looper.
 */
package com.tormetec.kitten;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.tormetec.core.TormetecActivity;
import com.tormetec.localize.Language;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class KittenTest
{
	@Test
	public void launchAddsOverlaysAndKeepsLowProfile() throws Exception
	{
		ActivityController<Kitten> controller = Robolectric.buildActivity(Kitten.class).setup();
		Kitten kitten = controller.get();
		ViewGroup content = kitten.findViewById(android.R.id.content);
		// The engine's view, then the ad layer and the web view layer
		assertEquals(3, content.getChildCount());

		View focused = kitten.getWindow().getCurrentFocus();
		assertTrue((focused.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);

		// Leaving low-profile mode gets it back a second later
		focused.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		kitten.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_VISIBLE);
		// Polls for up to three seconds and idles the main looper each time, because the flag is
		// put back by work on the main looper after a delay, not at once.
		long end = System.currentTimeMillis() + 3000;
		while ((focused.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0 && System.currentTimeMillis() < end)
		{
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue((focused.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);

		// With no view focused, a resume puts the flag on the decor view
		focused.setFocusable(false);
		// Pausing and resuming makes the activity apply the flag again, this time with no focused
		// view to take it.
		controller.pause().resume();
		assertTrue((kitten.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LOW_PROFILE) != 0);
	}

	@Test
	public void activityResultsGoToListenersInOrderUntilOneClaimsThem() throws Exception
	{
		Kitten kitten = Robolectric.buildActivity(Kitten.class).setup().get();
		final List<String> heard = new ArrayList<String>();
		// Listeners run in the order they were added, and one that throws is passed over. The
		// first listener claims only 7001, so 7001 never reaches the second, while 7002 reaches
		// all three.
		TormetecActivity.AddActivityResultListener((requestCode, resultCode, data) -> {
			heard.add("broken " + requestCode);
			throw new IllegalStateException("broken listener");
		});
		TormetecActivity.AddActivityResultListener((requestCode, resultCode, data) -> {
			heard.add("first " + requestCode);
			return requestCode == 7001;
		});
		TormetecActivity.AddActivityResultListener((requestCode, resultCode, data) -> {
			heard.add("second " + requestCode);
			return false;
		});

		shadowOf(kitten).callOnActivityResult(7001, Activity.RESULT_OK, new Intent());
		shadowOf(kitten).callOnActivityResult(7002, Activity.RESULT_OK, new Intent());
		assertEquals(List.of("broken 7001", "first 7001", "broken 7002", "first 7002", "second 7002"), heard);
	}

	@Test
	public void packageVersionIsTheManifestVersionName()
	{
		Robolectric.buildActivity(Kitten.class).setup();
		// Read from the manifest's versionName once the activity has been set up.
		assertEquals("1.0", TormetecActivity.GetPackageVersion());
	}

	@Test
	public void alertAnswersContinueWithOneAndAbortWithThree() throws Exception
	{
		Robolectric.buildActivity(Kitten.class).setup();
		assertEquals(1, Answer(AlertDialog.BUTTON_POSITIVE));
		assertEquals(3, Answer(AlertDialog.BUTTON_NEGATIVE));
	}

	private static int Answer(int button) throws Exception
	{
		// Alert blocks until a button is pressed, so it runs on a game thread; the loop pumps the
		// main looper until the dialog that Alert posts is showing.
		FutureTask<Integer> alert = Game.Start(() -> TormetecActivity.Alert("Quit?", "Progress is saved."));
		AlertDialog dialog = null;
		while (dialog == null || !dialog.isShowing())
		{
			Thread.sleep(5);
			ShadowLooper.idleMainLooper();
			dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		}
		dialog.getButton(button).performClick();
		return Game.Finish(alert);
	}

	@Test
	public void languageIsTheDefaultLocale()
	{
		Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
		// GetLanguage joins the language and country with an underscore, so SIMPLIFIED_CHINESE
		// gives zh_CN.
		assertEquals("zh_CN", Language.GetLanguage());
	}
}
