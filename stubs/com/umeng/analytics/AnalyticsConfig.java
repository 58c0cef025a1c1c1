/* Stand-in for Umeng analytics: the app key that MobclickAgent's sessions are opened under. */
package com.umeng.analytics;

public final class AnalyticsConfig {
	static volatile String m_appkey = null;

	public static void setAppkey(String appkey) {
		m_appkey = appkey;
	}
}
