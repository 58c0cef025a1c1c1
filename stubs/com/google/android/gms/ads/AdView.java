/*
 * Stand-in for Google Mobile Ads: a banner view. No ad is fetched or drawn; the view shows as a
 * plain coloured placeholder where the banner would be.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

public class AdView extends View {
	private AdSize m_adSize = null;
	private String m_adUnitId = null;
	private AdListener m_adListener = null;

	public AdView(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(255, 200, 0));
	}

	public void setAdSize(AdSize adSize) {
		m_adSize = adSize;
	}

	public void setAdUnitId(String adUnitId) {
		m_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		m_adListener = listener;
	}

	/** The banner keeps its ad size; SetBannerRect scales it. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(m_adSize.getWidthInPixels(getContext()), m_adSize.getHeightInPixels(getContext()));
	}

	public void loadAd(AdRequest request) {
		// Loading changes nothing in the view, whereas a real banner shows the ad it loads.
		AdRequest.Answer(m_adUnitId, m_adListener, new Runnable() {
			public void run() {
			}
		});
	}
}
