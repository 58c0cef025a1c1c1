/*
 * Stores a device ID and a user ID through two RecordFile stores, each with one copy in app
 * storage and one on the SD card, and caches the device ID in a static field. GetDeviceID prefers
 * the app copy, then the SD copy, and rewrites whichever copy is missing or different. Only when
 * both copies are empty does it derive a fresh ID from the hardware serial, ANDROID_ID or a random
 * UUID. A derived or renewed ID stays in memory until SaveDeviceID writes it to both copies.
 */
package com.tormetec.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.RecordFile;

import java.util.UUID;

public class DeviceID
{
	private static String m_deviceId = "";
	/**
	 * These initializers run when the class is first used, so TormetecActivity's context must be
	 * available by then.
	 */
	private static Context m_context = TormetecActivity.getContext();
	private static RecordFile m_deviceFile = new RecordFile("INSTALLATION", TormetecActivity.getContext());
	private static RecordFile m_userIdFile = new RecordFile("USERID", TormetecActivity.getContext());
	private static final String INSTALLATION = "INSTALLATION";
	private static final String USERID = "USERID";

	public static boolean IsFirstInstall()
	{
		// This overwrites the cached ID, so an ID derived but not yet saved is replaced by the
		// empty string when no stored copy exists.
		m_deviceId = m_deviceFile.ReadFromApp();
		
		if (m_deviceId.equals("") == true)
		{
			m_deviceId = m_deviceFile.ReadFromSD();
			
			if (m_deviceId.equals("") == true)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public static String GetDeviceID()
	{
		try
		{
			String id1 = m_deviceFile.ReadFromApp();
			String id2 = m_deviceFile.ReadFromSD();
			
			if (id1.equals("") == false)
			{
				// Example: app holds "abc" and SD holds "xyz", so the SD copy becomes "abc"; the
				// app copy always wins a mismatch.
				if (id1.equals(id2) == false || id2.equals("") == true)
				{
					m_deviceFile.WriteToSD(id1);
				}
				
				m_deviceId = id1;
				return m_deviceId;
			}
			else
			{
				if (id2.equals("") == false)
				{
					// Only the SD copy exists, so it is copied back into app storage.
					m_deviceFile.WriteToApp(id2);
					m_deviceId = id2;
					return id2;
				}
				else
				{
					// No stored ID exists, so one is derived here but not written. SaveDeviceID
					// persists it.
					// A serial that reads as unknown is shared by many devices, so ANDROID_ID is used.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD && !Build.UNKNOWN.equals(Build.SERIAL))
					{
						m_deviceId = Build.SERIAL;
						return m_deviceId;
					}
					else
					{
						String id3 = Settings.Secure.getString(m_context.getContentResolver(), Settings.Secure.ANDROID_ID); 
						
						// "9774d56d682e549c" is a known non-unique ANDROID_ID shared by many devices
						if (id3 == null || id3.equals("") == true || id3.equals("9774d56d682e549c") == true)
						{
							m_deviceId = UUID.randomUUID().toString();
							return m_deviceId;
						}
						else
						{
							m_deviceId = id3;
							return m_deviceId;
						}
					}
				}
			}
		}
		catch(Exception ex)
		{
			// Read, write and settings failures are rethrown unchecked, so they reach the caller.
			throw new RuntimeException(ex);
		}
	}
	
	public static String RenewDeviceID()
	{
		// Only the cached ID changes; both stored copies keep the old ID until SaveDeviceID runs.
		m_deviceId = UUID.randomUUID().toString();
		return m_deviceId;
	}
	
	public static void SaveDeviceID()
	{
		try
		{
			// An empty cache means no ID was read, derived or renewed since the last
			// IsFirstInstall or load, so nothing is written.
			if (m_deviceId.equals("") == false)
			{
				m_deviceFile.WriteToApp(m_deviceId);
				m_deviceFile.WriteToSD(m_deviceId);
			}
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	public static void SaveUserId(String userId)
	{
		try
		{
			m_userIdFile.WriteToApp(userId);
			m_userIdFile.WriteToSD(userId);
		}
		catch(Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}
	
	public static String GetUserId()
	{
		String userId = m_userIdFile.ReadFromApp();
		
		if (userId.equals("") == true)
		{
			// Unlike GetDeviceID, the SD value is not copied back, so a missing app copy stays
			// missing.
			userId = m_userIdFile.ReadFromSD();
		}
		
		return userId;
	}
}
