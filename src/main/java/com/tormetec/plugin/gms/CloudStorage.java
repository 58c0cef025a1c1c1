/*
 * Keeps one shared Google API client for the app-state cloud service and offers blocking save and
 * load of strings by integer key. Initialize builds the client from the first Google account on
 * the device and starts connecting, while Connect also attaches the connection listeners once.
 * Save and Load act only while the client is connected; otherwise they log a warning and return
 * nothing or an empty string. Load waits for the asynchronous result. A version conflict is
 * settled by the native IsUseServerData choice, which is written back to the service.
 */
package com.tormetec.plugin.gms;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.Barrier;
import com.tormetec.utils.LogManager;

public class CloudStorage
{
	/**
	 * Request code for the resolution activity started when a connection fails with a resolvable
	 * error; HandleActivityResult retries the connection when that activity reports RESULT_OK.
	 */
	public static final int REQUEST_CODE_RESOLUTION = 13500;

	private static GoogleApiClient m_client = null;

	/**
	 * Holds the string from the latest load or conflict resolution; the Load callback writes it
	 * and the calling thread reads it after the barrier.
	 */
	private static String m_loadString = "";

	private static boolean m_isFirst = true;

	/**
	 * Builds the client only on the first call, so later calls just retry the connection; unlike
	 * Connect, it never attaches the connection listeners.
	 */
	public static void Initialize()
	{
		if(m_client == null)
		{
			Create();
		}

		DoConnect();
	}

	public static boolean IsConnected()
	{
		return (m_client == null) ? false : m_client.isConnected();
	}

	public static void Connect()
	{
		// Listeners are attached once, on the first Connect that has a client, so repeated calls
		// do not stack duplicate callbacks.
		if(m_isFirst && m_client != null)
		{
			m_isFirst = false;
			RegisterConnection();
		}
		DoConnect();
	}

	/**
	 * With no Google account the client stays null; later calls then log a warning and do nothing,
	 * and IsConnected returns false.
	 */
	private static void Create()
	{
		Account[] accounts = AccountManager.get(TormetecActivity.Instance()).getAccountsByType("com.google");
		if(accounts.length > 0)
		{
			m_client = new GoogleApiClient.Builder(TormetecActivity.Instance())
			.addApi(AppStateManager.API)
			.addScope(AppStateManager.SCOPE_APP_STATE)
			.setAccountName(accounts[0].name)
			.build();
		}
		else
		{
			LogManager.LogWarn("GoogleApiClient Create Fail. accounts.length = 0");
		}
	}

	/**
	 * Calls connect only when the client exists and is neither connected nor connecting, so
	 * repeated calls do not restart a connection in progress.
	 */
	private static void DoConnect()
	{
		if(m_client == null)
		{
			LogManager.LogWarn("Connect fail. m_client = null");
		}
		else if(m_client.isConnected())
		{
			LogManager.LogWarn("Connect is already exist. m_client.isConnected() == true");
		}
		else if(m_client.isConnecting())
		{
			LogManager.LogWarn("Connect is already Connecting. m_client.isConnecting() == true");
		}
		else
		{
			m_client.connect();
		}
	}

	private static void RegisterConnection()
	{
		if(m_client == null)
		{
			LogManager.LogWarn("Register failed. m_client = null");
		}
		else
		{
			m_client.registerConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks()
			{
				@Override
				public void onConnected(Bundle connectionHint)
				{
					LogManager.LogVerbose("GoogleApiClient connect success.");
				}
				@Override
				public void onConnectionSuspended(int cause)
				{
					LogManager.LogVerbose("GoogleApiClient onConnectionSuspended cause:" + cause);
				}
			});

			m_client.registerConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener()
			{
				public void onConnectionFailed(ConnectionResult result)
				{
					// Errors without a resolution are only logged; otherwise the resolution
					// activity is started under REQUEST_CODE_RESOLUTION.
					if(!result.hasResolution())
					{
						LogManager.LogWarn("registerConnectionFailedListener Fail. result:" + result.toString());
					}
					else
					{
						try
						{
							result.startResolutionForResult(TormetecActivity.Instance(), REQUEST_CODE_RESOLUTION);
						}
						catch(IntentSender.SendIntentException e)
						{
							Log.wtf("TAG", "Exception while starting resolution activity", e);
						}

					}
				}
			});
		}
	}

	public static void Save(final int key, final String saveString)
	{
		if(m_client == null)
		{
			LogManager.LogWarn("Save fail. m_client = null");
		}
		else if(!m_client.isConnected())
		{
			LogManager.LogWarn("Save fail. !m_client.isConnected() ");
		}
		else
		{
			// The string is encoded with the platform default charset, and the update is sent
			// without waiting for its result.
			AppStateManager.update(m_client, key, saveString.getBytes());
		}
	}

	public static String Load(final int key)
	{
		String ret = "";

		if(m_client == null)
		{
			LogManager.LogWarn("Load fail. m_client = null");
		}
		else if(!m_client.isConnected())
		{
			LogManager.LogWarn("Load fail. !m_client.isConnected() ");
		}
		else
		{
			// Built for two and awaited both here and at the end of the result callback, so this
			// thread reads m_loadString only after the callback has stored the loaded or resolved
			// value.
			final Barrier barrier = new Barrier(2);

			PendingResult<AppStateManager.StateResult> pendingResult = AppStateManager.load(m_client, key);
			pendingResult.setResultCallback(new ResultCallback<AppStateManager.StateResult>()
			{
				@Override
				public void onResult(final AppStateManager.StateResult result)
				{
					final AppStateManager.StateConflictResult conflictResult = result.getConflictResult();
					final AppStateManager.StateLoadedResult loadedResult = result.getLoadedResult();

					// Missing local data loads as an empty string, and a result with neither part
					// leaves m_loadString as the previous load set it.
					if(loadedResult != null)
					{
						byte[] localData = loadedResult.getLocalData();

						if(localData == null)
						{
							m_loadString = "";
						}
						else
						{
							m_loadString = new String(localData);
						}
						LogManager.LogVerbose("processStateLoaded(loadedResult);" + m_loadString);
						LogManager.LogVerbose("Key:" + key);
					}
					else if(conflictResult != null)
					{
						processStateConflict(conflictResult);
						LogManager.LogVerbose("Conflict(conflictResult)");
					}
					barrier.Await();
				}
			});
			barrier.Await();

			ret = m_loadString;
		}

		return ret;
	}

	public static void HandleActivityResult(int resultCode)
	{
		if(resultCode == Activity.RESULT_OK)
		{
			DoConnect();
		}
	}

	public static void Disconnect()
	{
		if(m_client == null)
		{
			LogManager.LogWarn("Disconnect End. m_client = null");
		}
		else if(m_client.isConnected())
		{
			m_client.disconnect();
		}
	}

	/**
	 * Implemented in native code; true makes the server copy win the conflict, and false keeps the
	 * local copy.
	 */
	public static native boolean IsUseServerData( String serverDataString, String localDataString);

	private static void processStateConflict(AppStateManager.StateConflictResult result)
	{
		byte[] serverData = result.getServerData();
		byte[] localData = result.getLocalData();
		String localDataString = new String(localData);
		String serverDataString = new String(serverData);

		byte[] resolveData = localData;

		if(IsUseServerData(serverDataString, localDataString))
		{
			resolveData = serverData;
		}

		// Load returns the resolved copy.
		m_loadString = new String(resolveData);

		AppStateManager.resolve(m_client, result.getStateKey(), result.getResolvedVersion(), resolveData);
	}

}
