package com.tormetec.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.LogManager;

public class PlatformService
{
	public static void SendUserFeedbackMail(String gameName, int gameId, int userId, String titleDescription)
	{
		String appVersionName = TormetecActivity.GetPackageVersion();
		// Example: gameName "Quest", gameId 7, userId 42, version "1.2" and description "Bug" give
		// "[Quest][7][42][Android][1.2]Bug".
		String title = "[" + gameName + "][" + gameId + "][" + userId + "][Android][" + appVersionName + "]" + titleDescription;
		String body = "\r\n\r\n\r\n Game:" + gameName + "\r\n GameVersion:" + appVersionName + "\r\n Platform:Android\r\n";
		String url = "mailto:feedback@studio.example";
		
		Intent mail = new Intent(Intent.ACTION_SENDTO);
		mail.setType("text/plain");
		mail.putExtra(Intent.EXTRA_SUBJECT, title);
		mail.putExtra(Intent.EXTRA_TEXT, body);
		mail.setData(Uri.parse(url));
		mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// No catch here, so when no app handles the mail intent the exception reaches the caller.
		TormetecActivity.Instance().startActivity(mail);
	}
	
	public static void AppReview()
	{
		// The market scheme needs an installed store app; without one startActivity throws and
		// only a warning is logged.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + TormetecActivity.Instance().getPackageName()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try
		{
			TormetecActivity.Instance().startActivity(i);
		}
		catch(Exception ex)
		{
			LogManager.LogWarn("startActivity() failed: " + ex.getMessage()); 
		}
	}
	
	public static void OpenURL(String url)
	{
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		try
		{
			TormetecActivity.Instance().startActivity(i);
		}
		catch(Exception ex)
		{
			LogManager.LogWarn("startActivity() failed: " + ex.getMessage()); 
		}
	}
	
	public static void OpenFacebookPage(final String facebookId)
	{		
		final TormetecActivity activity = TormetecActivity.Instance();
		
		activity.runOnUiThread(new Runnable()
		{			
			@Override
			public void run()
			{
				try
				{
					final Uri facebook = Uri.parse("fb://profile/" + facebookId);
					LogManager.LogInfo("Open Facebook app: " + facebook);
					Intent i = new Intent(Intent.ACTION_VIEW, facebook);					
					activity.startActivity(i);
					
					Handler handler = new Handler();    
					handler.postDelayed(new Runnable()
					{
					   @Override
					   public void run()
					   {
						   Intent j = new Intent(Intent.ACTION_VIEW, facebook);
						   activity.startActivity(j);
					   }
					}, 2 * 1000);    					
				}
				catch(Exception ex)
				{
					LogManager.LogInfo("Facebook app not found: " + ex.getMessage());
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + facebookId));
					activity.startActivity(i);
				}
			}
		});
	}
}
