/*
 * Activity that loads the native Kitten library once, when the class is first initialized, and
 * otherwise inherits everything from TormetecActivity.
 */
package com.tormetec.kitten;

import android.os.Bundle;

import com.tormetec.core.TormetecActivity;

/**
 * The base Cocos2d-x loader activity.
 */
public class Kitten extends TormetecActivity {	
	static
	{
		System.loadLibrary("Kitten");
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
