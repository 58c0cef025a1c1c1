/*
 * Stand-in for the cocos2d-x engine's activity. The engine, its GL view and its renderer are not
 * rebuilt: a plain focusable view stands where the game's surface would be, and it draws nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * Unlike cocos2d-x, onCreate here initialises no Cocos2dxHelper or native engine; it only sets the
 * context.
 */
public class Cocos2dxActivity extends Activity {
	/** The activity last created, as the engine hands it to the game's Java helpers. */
	private static Context sContext = null;

	public static Context getContext() {
		return sContext;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sContext = this;

		View surface = new View(this);
		surface.setFocusable(true);
		surface.setFocusableInTouchMode(true);
		setContentView(surface);
		surface.requestFocus();
	}
}
