/*
 * Stand-in for the Swarm social-gaming SDK, a sign-in, leaderboard and achievement service that
 * no longer runs. It logs a local user in and logs what the game asks of it (tag "Swarm").
 */
package com.swarmconnect;

import android.app.Activity;
import android.util.Log;

import com.swarmconnect.delegates.SwarmLoginListener;

public class Swarm {
	static final String TAG = "Swarm";
	private static boolean initialized = false;

	public static boolean isEnabled() {
		return initialized;
	}

	public static boolean isInitialized() {
		return initialized;
	}

	public static void init(Activity activity, int appId, String appKey, SwarmLoginListener listener) {
		Log.i(TAG, "init app " + appId);
		initialized = true;
		listener.loginStarted();
		listener.userLoggedIn(new SwarmActiveUser());
	}

	public static void enableAlternativeMarketCompatability() {
		Log.i(TAG, "alternative market mode on");
	}

	public static void showAchievements() {
		Log.i(TAG, "show achievements");
	}

	public static void showLeaderboards() {
		Log.i(TAG, "show leaderboards");
	}
}
