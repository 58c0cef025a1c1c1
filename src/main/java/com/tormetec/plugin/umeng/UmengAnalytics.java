/*
 * Wraps MobclickAgent analytics calls in static methods that pass the current TormetecActivity
 * instance and catch any Exception, logging its message as a warning so no failure reaches the
 * caller. Start sets the app key and then reports a resume, OnPause and OnResume forward pause and
 * resume, and the remaining methods send events, error reports and online-config requests.
 */
package com.tormetec.plugin.umeng;

import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.LogManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengAnalytics
{
	public static void Start(String appkey)
	{
		try
		{
			AnalyticsConfig.setAppkey(appkey);
			// Start reports a resume itself, so it takes the place of an OnResume call when the
			// session begins.
			MobclickAgent.onResume(TormetecActivity.Instance());
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
		}		
	}
	
	public static void OnPause()
	{
		try
		{
			MobclickAgent.onPause(TormetecActivity.Instance());
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
		}
	}
	
	public static void OnResume()
	{
		try
		{
			MobclickAgent.onResume(TormetecActivity.Instance());
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
		}
	}
	
	public static void LogEvent(String eventId)
	{
		try
		{
			LogManager.LogDebug("Umeng log event: " + eventId);
			MobclickAgent.onEvent(TormetecActivity.Instance(), eventId);
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
		}
	}
	
	public static void LogEventWithParameters(String eventId, String[] namedValues)
	{
		try
		{
			// Example: {"level","3","mode","hard"} becomes {level=3, mode=hard}; a null array
			// throws at its length check and the catch below logs it.
			HashMap<String, String> params = MakeParameters(namedValues);
			MobclickAgent.onEvent(TormetecActivity.Instance(), eventId, params);
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
		}
	}
	
	// namedValues holds alternating name/value pairs
	private static HashMap<String, String> MakeParameters(String[] namedValues)
	{
		HashMap<String, String> params = new HashMap<String, String>();
		
		if (namedValues.length > 0)
		{
			// Integer division drops an unpaired trailing name: 5 entries give 2 pairs and
			// namedValues[4] is ignored.
			int paramCount = namedValues.length / 2;
			
			for (int pi = 0; pi < paramCount; pi++)
			{
				int i = pi * 2;
				// A repeated name keeps its last value because put overwrites the earlier one.
				params.put(namedValues[i], namedValues[i + 1]); 
			}
			
			return params;
		}
		else
		{
			return params;
		}
	}
	
	public static void ReportError(String message)
	{
		try
		{
			MobclickAgent.reportError(TormetecActivity.Instance(), message);
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
		}
	}
	
	public static void UpdateOnlineConfig()
	{
		try
		{
			MobclickAgent.updateOnlineConfig(TormetecActivity.Instance());
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
		}		
	}
	
	public static String GetConfigParams(String key)
	{		
		String value = "";
		
		try
		{
			value = MobclickAgent.getConfigParams(TormetecActivity.Instance(), key);
			LogManager.LogDebug("Umeng config param \"" + key + "\" is \"" + value + "\"");
		}
		catch(Exception ex)
		{
			LogManager.LogWarn(ex.getMessage());
			// If the debug log throws after a successful read, this discards the value too, so
			// every exception returns the empty string.
			value = "";
		}
		
		return value;
	}
}
