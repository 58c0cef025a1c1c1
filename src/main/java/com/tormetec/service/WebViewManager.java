/*
 * Manages WebViews keyed by an integer target inside a transparent RelativeLayout laid over the
 * activity's content. Each public method except OnActivityCreate posts its work with
 * runOnUiThread, and DoCreateView and DoRemoveView are the only code that adds views to or removes
 * them from the map and the layout. OnActivityCreate must run before any other method because each
 * one uses m_activity. Targets survive activity recreation, but the recreated views are blank,
 * with no page, size, position or visibility carried over.
 */
package com.tormetec.service;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.LogManager;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class WebViewManager
{
	private static TormetecActivity m_activity = null;
	private static RelativeLayout m_webViewLayout = null;
	/**
	 * One view per target; creating a target again replaces its view.
	 */
	private static HashMap<Integer, WebView> m_webViews = new HashMap<Integer, WebView>();
	
	public static void OnActivityCreate(TormetecActivity activity)
	{
		WebViewManager.m_activity = activity;
		m_webViewLayout = new RelativeLayout(m_activity);
		m_webViewLayout.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	m_activity.addContentView(m_webViewLayout, params);
    	
    	// Recreate the existing web views inside the new activity's layout; the old ones are destroyed
    	Set<Integer> targets = new HashSet<Integer>(m_webViews.keySet());
    	// The old views belong to the previous layout, so they are destroyed directly;
    	// DoRemoveView would try to remove them from the new layout.
    	for (WebView view : m_webViews.values()) view.destroy();
    	m_webViews.clear();
    	
    	for (final int target : targets)
    	{
    		DoCreateView(target);
    	}
	}
	
	public static void LoadWeb(final int target, final String url)
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// The target must already exist; an unknown target gives null here and loadUrl
				// throws on the UI thread.
				WebView webView = m_webViews.get(target);
				webView.loadUrl(url);				
			}
		});
	}
	
	public static void CreateView(final int target)
	{
		m_activity.runOnUiThread(new Runnable()
		{			
			@Override
			public void run()
			{
				DoCreateView(target);
			}
		});
	}
	
	public static void RemoveView(final int target)
	{
		m_activity.runOnUiThread(new Runnable()
		{			
			@Override
			public void run()
			{
				DoRemoveView(target);
			}
		});
	}
	
	public static void SetViewVisible(final int target, final boolean visible)
	{
		m_activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_webViews.containsKey(target) == true)
				{
					WebView webView = m_webViews.get(target);
					// INVISIBLE hides the page but keeps its space in the layout.
					webView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
				}
			}
		});		
	}
	
	public static void SetViewRect(final int target, final double pointX, final double pointY, final double width, final double height)
	{
		m_activity.runOnUiThread(new Runnable()
		{			
			@Override
			public void run()
			{
				if (m_webViews.containsKey(target) == true)
				{
					DisplayMetrics metrics = new DisplayMetrics();
					m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
					RelativeLayout.LayoutParams webViewLayoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
					webViewLayoutParams.leftMargin = (int)pointX;
					// pointY is measured from the bottom of the screen
					webViewLayoutParams.topMargin = (int)(metrics.heightPixels - (pointY + height));
					WebView webView = m_webViews.get(target);
					
					// indexOfChild returns -1 when the view is not in the current overlay layout.
					if (m_webViewLayout.indexOfChild(webView) == -1)
					{
						LogManager.LogWarn("WebView not found, position: " + pointX + " " + pointY);
					}
					else
					{
						m_webViewLayout.updateViewLayout(webView, webViewLayoutParams);
					}
				}
			}
		});
	}
	
	
	private static void DoCreateView(int target)
	{
		// Removing first replaces an existing view for this target instead of leaving the old one
		// in the layout.
		DoRemoveView(target);
		WebViewClient webViewClient = new WebViewClient()
		{
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url)
		    {
		    	// Every link opens in the same view instead of another app; returning true marks
		    	// the load as handled.
		    	view.loadUrl(url);
		    	return true;
		    }
		};
		
		WebView view = new WebView(m_activity);
		view.setWebViewClient(webViewClient);
		view.getSettings().setJavaScriptEnabled(true);
		// The view gets default layout params until SetViewRect gives it a size and position.
		m_webViewLayout.addView(view);
		m_webViews.put(target, view);
	}
	
	private static void DoRemoveView(int target)
	{
		if (m_webViews.containsKey(target) == true)
		{
			WebView view = m_webViews.get(target);
			// The view is detached from the layout before it is destroyed.
			m_webViewLayout.removeView(view);
			view.destroy();
			m_webViews.remove(target);
		}
	}
}
