/* Stand-in for Google Mobile Ads: a banner size in dp. */
package com.google.android.gms.ads;

import android.content.Context;

public final class AdSize {
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int m_width;
	private final int m_height;

	/**
	 * Takes any size unchecked, unlike Google Mobile Ads, which rejects invalid negative sizes.
	 */
	public AdSize(int width, int height) {
		m_width = width;
		m_height = height;
	}

	public int getWidthInPixels(Context context) {
		return (int) (m_width * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public int getHeightInPixels(Context context) {
		return (int) (m_height * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
