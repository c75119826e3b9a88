/* Stand-in for Swarm's logged-in user (see Swarm.java): the local user that init logs in. */
package com.swarmconnect;

public class SwarmActiveUser {
}
