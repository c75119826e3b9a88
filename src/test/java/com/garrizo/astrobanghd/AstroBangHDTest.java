/*
 * Drives the game activity through Robolectric's lifecycle and checks, through GameSide, what it
 * handed to the game library. The checks cover opening at start, keys, and the progress and
 * settings kept in the activity's preferences across pause, resume, destroy and a restart.
 */
package com.garrizo.astrobanghd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.swarmconnect.Swarm;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

/** Start, saved progress and settings, and keys on the activity that Robolectric starts. */
@RunWith(RobolectricTestRunner.class)
public class AstroBangHDTest {

	@After
	public void logOutOfSwarm() {
		// Swarm has no call that clears its private flag, so reflection turns it off; otherwise a
		// test that set it would leave Swarm enabled for the next.
		ReflectionHelpers.setStaticField(Swarm.class, "initialized", false);
		AstroBangHD.achievementsMap = null;
	}

	@Test
	public void startsTheGame() {
		// setup() runs create, start and resume, so the game is open and the GL view attached once
		// it returns.
		AstroBangHD game = Robolectric.buildActivity(AstroBangHD.class).setup().get();

		assertTrue(GameSide.isOpen());
		assertEquals(game.getApplicationInfo().sourceDir, GameSide.apkFile());
		assertEquals("assets", GameSide.path());
		assertTrue(GameSide.gameCenter());
		ViewGroup content = game.findViewById(android.R.id.content);
		assertSame(game.astroBangHDView, content.getChildAt(0));
		assertSame(game, game.astroBangHDView.renderer.astroBangHD);
		// The screen-off receiver registered here must be gone again after destroy (see
		// keepsProgressAndSettings).
		assertTrue(shadowOf(game.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));
		assertNotNull(game.mCocos);
		assertNull("Swarm is off until it was enabled", AstroBangHD.achievementsMap);
		assertTrue(ShadowLog.getLogsForTag("Bee").isEmpty());
	}

	@Test
	public void initialisesSwarmAtStartWhenEnabled() {
		// With the flag set before setup, the activity treats Swarm as enabled at start and holds
		// an achievements map straight away.
		ReflectionHelpers.setStaticField(Swarm.class, "initialized", true);

		Robolectric.buildActivity(AstroBangHD.class).setup();

		assertNotNull(AstroBangHD.achievementsMap);
	}

	@Test
	public void keepsProgressAndSettings() {
		ActivityController<AstroBangHD> controller = Robolectric.buildActivity(AstroBangHD.class).setup();
		AstroBangHD game = controller.get();
		assertTrue(game.LibGetPlaySound() && game.LibGetPlayMusic());
		assertEquals(1, game.LibGetNumStagesNormal());
		assertEquals(0, game.LibGetBestScoreCrazy());

		// Values written while paused are read back on resume, so settings are reloaded on each
		// resume, not only at create.
		controller.pause();
		SharedPreferences prefs = game.getPreferences(Context.MODE_PRIVATE);
		prefs.edit().putInt("BestScoreNormal", 1500).putBoolean("PlayMusic", false).commit();
		controller.resume();
		assertEquals(1500, game.LibGetBestScoreNormal());
		assertFalse(game.LibGetPlayMusic());

		// Clearing the preferences first shows that pause writes every value back, even untouched
		// ones such as SpeedNormal as 0.
		game.LibSetSpeedCrazy(4);
		prefs.edit().clear().commit();
		controller.pause();
		assertTrue(GameSide.isPaused());
		assertEquals(4, prefs.getInt("SpeedCrazy", 0));
		assertEquals(0, prefs.getInt("SpeedNormal", -1));
		assertEquals(1500, prefs.getInt("BestScoreNormal", 0));
		assertFalse(prefs.getBoolean("PlayMusic", true));

		controller.stop().destroy();
		assertFalse(GameSide.isOpen());
		assertFalse(shadowOf(game.getApplication()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_OFF)));

		AstroBangHD restarted = Robolectric.buildActivity(AstroBangHD.class).setup().get();
		assertEquals(1500, restarted.LibGetBestScoreNormal());
		assertEquals(4, restarted.LibGetSpeedCrazy());
		assertFalse(restarted.LibGetPlayMusic());
	}

	@Test
	public void consumesMenuAndSearchButNotBack() {
		AstroBangHD game = Robolectric.buildActivity(AstroBangHD.class).setup().get();

		// Menu and Search are consumed without finishing, while Back, sent as a down and up pair,
		// finishes the activity.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_SEARCH, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SEARCH)));
		assertFalse(game.isFinishing());

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}
}
