package com.garrizo.astrobanghd;

/**
 * Test side of the native stand-in: plays the game's part (requests and bonuses, each read once
 * or until the next LibOpen) and reads back what the Java shell handed to the game.
 */
final class GameSide {
	static {
		System.loadLibrary("astrobanghd");
	}

	static native void setOpenUrl(int url);
	static native void setShowAchievements(boolean on);
	static native void setShowLeaderboards(boolean on);
	/** Index in the order bomb, shield, missile, health, extra life, 2x, 4x, 8x score. */
	static native void setBonus(int index, boolean on);

	static native int calls();
	static native boolean isOpen();
	static native boolean isPaused();
	static native boolean gameCenter();
	static native boolean hires();
	static native float delta();
	static native String path();
	static native String apkFile();
	/** "x,y,w,h" as LibInit got it. */
	static native String area();
	/** "Begin|Moved|End finger x,y;" for each touch since the last read. */
	static native String touches();
}
