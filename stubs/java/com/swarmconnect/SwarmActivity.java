/* Stand-in for Swarm's base activity (see Swarm.java): a plain Activity. */
package com.swarmconnect;

import android.app.Activity;

public class SwarmActivity extends Activity {
}
