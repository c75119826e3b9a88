/*
 * Stand-in for Swarm's achievements (see Swarm.java): the map holds a locked achievement for each
 * id asked of it, and unlock() marks one unlocked.
 */
package com.swarmconnect;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class SwarmAchievement {
	public final int id;
	public boolean unlocked = false;

	SwarmAchievement(int id) {
		this.id = id;
	}

	public void unlock() {
		unlocked = true;
		Log.i(Swarm.TAG, "achievement " + id + " unlocked");
	}

	public static void getAchievementsMap(GotAchievementsMapCB callback) {
		Log.i(Swarm.TAG, "achievements map");
		callback.gotMap(new HashMap<Integer, SwarmAchievement>() {
			@Override
			public SwarmAchievement get(Object id) {
				return computeIfAbsent((Integer) id, SwarmAchievement::new);
			}
		});
	}

	public static abstract class GotAchievementsMapCB {
		public abstract void gotMap(Map<Integer, SwarmAchievement> map);
	}
}
