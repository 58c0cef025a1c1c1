/*
 * Tests CloudStorage's save, load, conflict handling and reconnection against fake Google API
 * classes. Load runs on a game thread through Game.Call, because it waits for answers delivered on
 * the main looper. Tests run in name order: the accountless case, then conflict, then connected,
 * then stop.
 */
package com.tormetec.plugin.gms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tormetec.kitten.Game;
import com.tormetec.kitten.Kitten;

import java.util.List;

import libkitten.NativeGame;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** CloudStorage keeps its client for good once built: the test without an account runs first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CloudStorageTest
{
	@Test
	public void accountlessSaveDoesNothingAndLoadIsEmpty() throws Exception
	{
		Robolectric.buildActivity(Kitten.class).setup();
		CloudStorage.Initialize();
		CloudStorage.Save(1, "lost");
		// With no account nothing connects, the save is dropped, and Load gives an empty string.
		assertFalse(CloudStorage.IsConnected());
		assertEquals("", Game.Call(() -> CloudStorage.Load(1)));
	}

	@Test
	public void connectedSaveThenLoadGivesTheString() throws Exception
	{
		Connect();
		assertTrue(CloudStorage.IsConnected());
		CloudStorage.Save(1, "level 3");
		assertEquals("level 3", Game.Call(() -> CloudStorage.Load(1)));
	}

	@Test
	public void conflictAsksTheGameWhichCopyWins() throws Exception
	{
		Kitten kitten = Connect().get();
		// A second client writes slot 2, as another device would.
		GoogleApiClient otherDevice = new GoogleApiClient.Builder(kitten).build();
		NativeGame.m_calls.clear();

		// Local data wins by default, and the conflict is resolved
		CloudStorage.Save(2, "mine");
		AppStateManager.update(otherDevice, 2, "theirs".getBytes());
		// The conflict is found on the first Load: the game is asked with the server copy first
		// and the local copy second, keeps the local one, and the second Load raises no new
		// question.
		assertEquals("mine", Game.Call(() -> CloudStorage.Load(2)));
		assertEquals("mine", Game.Call(() -> CloudStorage.Load(2)));
		assertEquals(List.of("IsUseServerData[theirs, mine]"), NativeGame.m_calls);

		// The server copy when the game picks it
		AppStateManager.update(otherDevice, 2, "theirs again".getBytes());
		// The game's answer comes from this static flag; the finally block resets it so later
		// tests see the default.
		NativeGame.m_useServerData = true;
		try
		{
			assertEquals("theirs again", Game.Call(() -> CloudStorage.Load(2)));
		}
		finally
		{
			NativeGame.m_useServerData = false;
		}
		// Once the server copy has won, it is what Load keeps returning.
		assertEquals("theirs again", Game.Call(() -> CloudStorage.Load(2)));
	}

	@Test
	public void stopDisconnectsAndAResolutionResultConnectsAgain()
	{
		ActivityController<Kitten> controller = Connect();
		// Stopping the activity disconnects the client.
		controller.pause().stop();
		assertFalse(CloudStorage.IsConnected());

		// 13500 reaches CloudStorage when no listener claims it
		shadowOf(controller.get()).callOnActivityResult(CloudStorage.REQUEST_CODE_RESOLUTION, Activity.RESULT_OK, null);
		ShadowLooper.idleMainLooper();
		assertTrue(CloudStorage.IsConnected());
	}

	/** Launches the app with a Google account on the device, and connects. */
	private static ActivityController<Kitten> Connect()
	{
		ActivityController<Kitten> controller = Robolectric.buildActivity(Kitten.class).setup();
		// The account must be on the device before connecting, as the accountless test shows;
		// idling the looper afterwards delivers the connection callback.
		shadowOf(AccountManager.get(controller.get())).addAccount(new Account("player@example.com", "com.google"));
		CloudStorage.Initialize();
		CloudStorage.Connect();
		ShadowLooper.idleMainLooper();
		return controller;
	}
}
