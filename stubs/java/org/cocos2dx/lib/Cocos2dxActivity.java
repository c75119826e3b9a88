/*
 * Stand-in for the Java helper of the cocos2d-x engine: constructed with the activity, it logs the
 * state of the background music (tag "Cocos2dx").
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

public class Cocos2dxActivity {
	static final String TAG = "Cocos2dx";

	public Cocos2dxActivity(Context context) {
		Log.i(TAG, "engine helper created");
	}

	public static void pauseBackgroundMusic() {
		Log.i(TAG, "background music paused");
	}

	public static void resumeBackgroundMusic() {
		Log.i(TAG, "background music playing");
	}

	public static void stopBackgroundMusic() {
		Log.i(TAG, "background music stopped");
	}
}
