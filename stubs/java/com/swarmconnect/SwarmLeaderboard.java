/* Stand-in for Swarm's leaderboards (see Swarm.java): each takes and logs submitted scores. */
package com.swarmconnect;

import android.util.Log;

public class SwarmLeaderboard {
	public final int id;

	SwarmLeaderboard(int id) {
		this.id = id;
	}

	public static void getLeaderboardById(int id, GotLeaderboardCB callback) {
		callback.gotLeaderboard(new SwarmLeaderboard(id));
	}

	public void submitScore(int score) {
		Log.i(Swarm.TAG, "leaderboard " + id + " score " + score);
	}

	public static abstract class GotLeaderboardCB {
		public abstract void gotLeaderboard(SwarmLeaderboard leaderboard);
	}
}
