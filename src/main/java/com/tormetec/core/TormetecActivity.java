package com.tormetec.core;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tormetec.plugin.gms.AdBannerManager;
import com.tormetec.plugin.gms.CloudStorage;
import com.tormetec.service.WebViewManager;
import com.tormetec.utils.LogManager;
import com.tormetec.utils.WaitableBool;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Base class for Android activities in this project.
 * Provides a set of static helper functions.
 */
public class TormetecActivity extends Cocos2dxActivity {
	
	/** Reference to the most-recently-instantiated activity */
	private static TormetecActivity m_instance = null;
	
	/** Holds a list of all registered activity result listeners. */
	private static List<ActivityResultListener> m_activityResultListeners = new CopyOnWriteArrayList<ActivityResultListener>();

	
	/**
	 * m_instance is set before super.onCreate, so any code reached from the base class setup that
	 * calls Instance() already gets this activity.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Note that we're creating a new instance; it becomes the active one.
		m_instance = this;

		super.onCreate(savedInstanceState);

		// This runs after super.onCreate because AdBannerManager adds an overlay layer on top of
		// the content the base activity has set up.
		AdBannerManager.OnCreate(this);
		WebViewManager.OnActivityCreate(this);

		// The listener is installed before the first conceal, so any later exit from low-profile
		// mode gets re-applied.
		InitNavigationBarListener();
		ConcealNavigationBar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Low-profile mode is re-applied on every resume.
		ConcealNavigationBar();
	}

	@Override
	protected void onStop() {
		super.onStop();
		CloudStorage.Disconnect();
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Send it to all registered listeners.
		for (ActivityResultListener listener: m_activityResultListeners)
		{
			// Listeners run in registration order. The first one to return true ends dispatch and
			// skips the default handler. A listener that throws is logged and the next one is
			// tried. The copy-on-write list lets listeners be added while this loop runs.
			try {
				if (listener.OnActivityResult(requestCode, resultCode, data)) {
					return;
				}
			} catch (Exception ex) {
				LogManager.LogWarn("Listener " + listener.getClass().getName() + " failed: " + ex.getMessage());
			}
		}
		
		// If it's not handled, forward it to the default handler.
		switch (requestCode) {
		// The resolution request code reaches CloudStorage only when no listener has claimed it.
		case CloudStorage.REQUEST_CODE_RESOLUTION:
			CloudStorage.HandleActivityResult(resultCode);
			break;
		default:
			LogManager.LogDebug("onActivityResult handled by default, request code: " + requestCode);
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	
	/** Gets the last-created instance of TormetecActivity, which is assumed to be the active one. */
	public static TormetecActivity Instance() {
		// This is null until the first onCreate runs.
		return m_instance;
	}
	

	/**
	 * Registers a listener for the onActivityResult method.
	 */
	public static void AddActivityResultListener(ActivityResultListener listener) {
		// Duplicates are not checked, so a listener added twice is called twice.
		m_activityResultListeners.add(listener);
	}
	
	/**
	 * Returns the application's version name.
	 */
	public static String GetPackageVersion() {
        String version;
        try {
            // Any failure returns "0.0.0", including a null m_instance.
            PackageInfo pInfo = m_instance.getPackageManager().getPackageInfo(m_instance.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (Exception e) {
            Log.v("GameApp, GetPackageVersion", e.toString());
            version = "0.0.0";
        }
        return version;
    }
	
	/**
	 * Displays a popup dialog box with a "Continue" / "Abort" option. Returns
	 * 1 to continue and 3 to abort.
	 */
	public static int Alert(String title, String message) {
		// A one-element array lets the click handlers, which run on the UI thread, hand back a
		// value that is read after Await.
		final int[] result = new int[]{ 0 };
		final WaitableBool done = new WaitableBool();
		
		// Construct the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(m_instance);
		builder.setTitle(title);
		builder.setMessage(message);
		// The dialog is not cancelable, so it can only close through a button that sets done;
		// otherwise Await would never return.
		builder.setCancelable(false);
		
		builder.setPositiveButton("Continue", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result[0] = 1;
				done.SetTrue();
			}
		});

		builder.setNegativeButton("Abort", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				result[0] = 3;
				done.SetTrue();
			}
		});
		
		// Show it.
        m_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
				AlertDialog dialog = builder.create();
				dialog.show();
            }
        });

		// Wait for a response and return the result.
		done.Await();
		return result[0];
	}

	/**  将状态栏和虚拟按键设为低调模式（辅助功能） */
	private void ConcealNavigationBar(){
		View v = this.getWindow().getCurrentFocus();
		// Before any view has focus, the flag goes on the window's decor view.
		if (v == null) v = this.getWindow().getDecorView();
		int _systemUiVisibility = v.getSystemUiVisibility();
        // The low-profile flag is added without clearing the view's other visibility flags.
        _systemUiVisibility |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        v.setSystemUiVisibility(_systemUiVisibility);
    }

    /** 设置监听，如果低调模式被退出，则重新设置 */
	private void InitNavigationBarListener(){

		View decorView = this.getWindow().getDecorView();
		final TormetecActivity activity = this;
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				LogManager.LogDebug("UI Visibility Changed: " + visibility);
				// When low-profile mode has been left, it is re-applied after 1000 ms. Each exit
				// starts a new Timer, cancelled after its one run so that its thread ends.
				if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) { // 低调模式已退出，1秒后再设置

					final Timer timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The Timer fires on a background thread, so the view change is posted
							// to the UI thread.
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									activity.ConcealNavigationBar();
								}
							});
							timer.cancel();
						}
					}, 1000);
				}
			}
		});
	}
}
