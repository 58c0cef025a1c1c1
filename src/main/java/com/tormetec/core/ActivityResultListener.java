package com.tormetec.core;

import android.content.Intent;

/**
 * Listener interface for onActivityResult.
 */
public interface ActivityResultListener {
	/**
	 * Handle an onActivityResult event.
	 * @param requestCode An application specific code identifying the type of request.
	 *                    This value comes from the result of the startActivityForResult call.
	 * @param resultCode The integer result from the target activity, usually
	 *                   Activity.RESULT_OK or Activity.RESULT_CANCELED.
	 * @param data An Intent representing data returned by the target activity.
	 * @return True if this listener handled the event; false to allow another listener
	 *         (the default implementation) to handle it.
	 */
	public boolean OnActivityResult(int requestCode, int resultCode, Intent data);
}
