/*
 * Wraps FlurryAgent in static calls. Start stores the API key and opens a session on the current
 * TormetecActivity. OnPause ends that session and OnResume reopens it with the stored key, so
 * Start must run before OnResume. The logging methods forward events and errors directly.
 */
package com.tormetec.plugin.flurry;

import com.flurry.android.FlurryAgent;
import com.tormetec.core.TormetecActivity;

import java.util.Map;
import java.util.TreeMap;

public class FlurryAnalytics {
    
    /**
     * Kept by Start so that OnResume can reopen a session with the same key.
     */
    private static String m_apiKey = "";
    
    public static void Start(String apiKey) {

        m_apiKey = apiKey;

        // configure Flurry
        FlurryAgent.setLogEnabled(true);
        FlurryAgent.setCaptureUncaughtExceptions(true);

        // init Flurry
        FlurryAgent.onStartSession(TormetecActivity.Instance(), apiKey);
    }
    
    public static void OnPause() {
        // stop Flurry
        FlurryAgent.onEndSession(TormetecActivity.Instance());
    }
    
    public static void OnResume() {
        // init Flurry
        FlurryAgent.onStartSession(TormetecActivity.Instance(), m_apiKey);
    }

    public static void LogEvent(String eventId) {
        FlurryAgent.logEvent(eventId);
    }
    
    public static void LogEventWithParameters(String eventId, String[] namedValues)
    {
        Map<String, String> params = MakeParameters(namedValues);
        FlurryAgent.logEvent(eventId, params);
    }
    
    /**
     * Reads namedValues as alternating key and value entries. paramCount rounds down, so five
     * entries give two pairs (indices 0/1 and 2/3) and the last entry is ignored. A repeated key
     * keeps its later value, and the TreeMap keeps keys sorted.
     */
    private static Map<String, String> MakeParameters(String[] namedValues)
    {
        Map<String, String> params = new TreeMap<String, String>();
        // An empty array skips the loop and yields an empty map.
        if (namedValues.length > 0)
        {
            int paramCount = namedValues.length / 2; 
            for (int pi = 0; pi < paramCount; ++pi)
            {
                int i = pi * 2;
                params.put(namedValues[i], namedValues[i + 1]);
            }
        }
        return params;
    }
    
    public static void ReportError(String errorId, String message) {
        FlurryAgent.onError(errorId, message, new Exception()); // Pass a dummy throwable
    }
    
}
