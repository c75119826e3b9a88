/*
 * Plays the GL thread's part for the renderer of a started game: the test calls onSurfaceChanged
 * and onDrawFrame itself and reads back through GameSide what reached the game. Touches go through
 * the view's queueEvent, so each check first waits for that queue to drain. Store links, scores
 * and achievements are checked through started intents and the "Swarm" log tag.
 */
package com.garrizo.astrobanghd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.MotionEvent;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import com.swarmconnect.Swarm;

/**
 * Screen on/off, game area, frames, touch, store links and Swarm on the renderer of the started
 * game; the test plays the GL thread's part.
 */
@RunWith(RobolectricTestRunner.class)
public class AstroBangHDViewRendererTest {
	ActivityController<AstroBangHD> controller;
	AstroBangHD game;
	AstroBangHDViewRenderer renderer;
	String viewport;
	/**
	 * A dynamic proxy for GL10 that stores glViewport's width and height as "WxH" and does nothing
	 * for any other call; viewport stays null until glViewport is called.
	 */
	final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
			(proxy, method, args) -> {
				if (method.getName().equals("glViewport")) viewport = args[2] + "x" + args[3];
				return null;
			});

	@Before
	public void startTheGame() {
		controller = Robolectric.buildActivity(AstroBangHD.class).setup();
		game = controller.get();
		renderer = game.astroBangHDView.renderer;
	}

	@After
	public void resetStatics() {
		// These statics outlive the activity, so each goes back to its default for the next test.
		AstroBangHD.IsScreenOn = true;
		AstroBangHD.IsGoogleMarket = true;
		AstroBangHD.achievementsMap = null;
		ReflectionHelpers.setStaticField(Swarm.class, "initialized", false);
	}

	/**
	 * Idling the main looper runs the receivers before the caller checks IsScreenOn.
	 */
	void broadcast(String action) {
		game.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void followsTheScreenGoingOffAndOn() {
		broadcast(Intent.ACTION_SCREEN_OFF);
		assertFalse(AstroBangHD.IsScreenOn);
		// While the screen is off, neither a frame nor a size change calls into the game or sets a
		// viewport.
		int calls = GameSide.calls();
		renderer.onDrawFrame(gl);
		renderer.onSurfaceChanged(gl, 1280, 720);
		assertEquals(calls, GameSide.calls());
		assertNull(viewport);

		broadcast(Intent.ACTION_SCREEN_ON);
		assertTrue(AstroBangHD.IsScreenOn);
		renderer.onSurfaceChanged(gl, 1280, 720);
		assertEquals("1280x720", viewport);
	}

	@Test
	public void sizesTheGameAreaOnce() {
		// A 1280x720 surface gives an area 640 high and 640*1280/720 = 1137.7, truncated to 1137,
		// wide, with hires on. A later size change keeps the first area and viewport.
		renderer.onSurfaceChanged(gl, 1280, 720);
		assertEquals("1280x720", viewport);
		assertTrue(GameSide.hires());
		assertEquals("0,0,1137,640", GameSide.area());

		renderer.onSurfaceChanged(gl, 480, 320);
		assertEquals("1280x720", viewport);
		assertEquals("0,0,1137,640", GameSide.area());
	}

	@Test
	public void sizesTheGameAreaByAspectAndModel() {
		renderer.SetViewDimensions(1024, 768);
		assertEquals(960, renderer.w_game);
		assertEquals(720, renderer.h_game);

		// MODEL is restored in finally so later tests see the default even if the call throws. For
		// this model a 600x420 surface gets a 600x400 viewport and a 960x640 area with hires off.
		ReflectionHelpers.setStaticField(Build.class, "MODEL", "Kindle Fire");
		try {
			renderer.onSurfaceChanged(gl, 600, 420);
		} finally {
			ReflectionHelpers.setStaticField(Build.class, "MODEL", "robolectric");
		}
		assertEquals("600x400", viewport);
		assertFalse(GameSide.hires());
		assertEquals("0,0,960,640", GameSide.area());
	}

	@Test
	public void handsTheTimeSinceTheLastUpdateToTheGame() {
		renderer.onDrawFrame(gl);
		// The first frame has no earlier update and gets 1/30 s; after that the delta is the clock
		// time between frames, 250 ms here.
		assertEquals(0.033333335f, GameSide.delta(), 1e-6f);
		ShadowSystemClock.advanceBy(Duration.ofMillis(250));
		renderer.onDrawFrame(gl);
		assertEquals(0.25f, GameSide.delta(), 1e-6f);
	}

	String touch(int action, float x, float y) throws InterruptedException {
		game.astroBangHDView.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		return touchesHandled();
	}

	String touchesHandled() throws InterruptedException {
		// Queued events run in order, so once this latch counts down every touch queued before it
		// has reached the game.
		CountDownLatch handled = new CountDownLatch(1);
		game.astroBangHDView.queueEvent(handled::countDown);
		assertTrue(handled.await(5, TimeUnit.SECONDS));
		return GameSide.touches();
	}

	@Test
	public void playsByTouch() throws InterruptedException {
		// A 960x480 surface gives a 1280x640 area, so touches scale by 640/480: 300,150 becomes
		// 400,200.
		renderer.onSurfaceChanged(gl, 960, 480);
		assertEquals("Begin 0 400,200;", touch(MotionEvent.ACTION_DOWN, 300, 150));
		assertEquals("Moved 0 440,200;", touch(MotionEvent.ACTION_MOVE, 330, 150));
		assertEquals("End 0 440,200;", touch(MotionEvent.ACTION_UP, 330, 150));
		assertEquals("Begin 1 1200,400;", touch(MotionEvent.ACTION_DOWN, 900, 300));
	}

	@Test
	public void keepsATouchThatTheFrameworkRecyclesBeforeTheGLThreadRuns() throws InterruptedException {
		// The gate holds the GL thread while the event is recycled and a new one obtained;
		// expecting 100,100 means the queued touch must not read the event itself.
		CountDownLatch gate = new CountDownLatch(1);
		game.astroBangHDView.queueEvent(() -> {
			try {
				gate.await(5, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0);
		game.astroBangHDView.dispatchTouchEvent(down);
		down.recycle();
		MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 800, 300, 0);
		gate.countDown();
		assertEquals("Begin 0 100,100;", touchesHandled());
	}

	@Test
	public void dropsARepeatedTouchWithin20msAndLiftsTheOtherFinger() throws InterruptedException {
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		// Without a surface size, coordinates pass unscaled. A press this close to the last is
		// dropped until 20 ms pass on the clock.
		assertEquals("", touch(MotionEvent.ACTION_DOWN, 101, 101));
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
		assertEquals("Begin 0 101,101;", touch(MotionEvent.ACTION_DOWN, 101, 101));

		// With fingers 0 and 1 down, a one-pointer move ends finger 1, then moves finger 0.
		touch(MotionEvent.ACTION_DOWN, 800, 100);
		assertEquals("End 1 800,100;Moved 0 150,100;", touch(MotionEvent.ACTION_MOVE, 150, 100));
	}

	Intent storeLinkOpenedFor(int index) {
		GameSide.setOpenUrl(index);
		renderer.onDrawFrame(gl);
		return shadowOf(game.getApplication()).getNextStartedActivity();
	}

	@Test
	public void opensAStorePage() {
		Intent intent = storeLinkOpenedFor(3);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(MarketUrl.GOOGLE_URL[3], intent.getDataString());
	}

	@Test
	public void opensStorePagesOnlyInRangeAndOfTheMarket() {
		// Index 0 and indexes past the end open nothing; with IsGoogleMarket off the Amazon list
		// is used.
		assertNull(storeLinkOpenedFor(0));
		assertNull(storeLinkOpenedFor(MarketUrl.GOOGLE_URL.length));
		AstroBangHD.IsGoogleMarket = false;
		assertEquals(MarketUrl.AMAZON_URL[9], storeLinkOpenedFor(9).getDataString());
	}

	String swarmLog() {
		return ShadowLog.getLogsForTag("Swarm").stream().map(log -> log.msg).collect(Collectors.joining("; "));
	}

	boolean unlocked(int id) {
		return AstroBangHD.achievementsMap.get(id).unlocked;
	}

	@Test
	public void showsAchievementsAndLeaderboards() {
		controller.pause();
		game.getPreferences(Context.MODE_PRIVATE).edit().putInt("BestScoreEasy", 100).putInt("BestScoreNormal", 200).putInt("BestScoreCrazy", 300)
				.putInt("NumStagesNormal", 7).putInt("GunCrazy", 2).commit();
		controller.resume();
		GameSide.setBonus(3, true);

		// The first request only gets the achievements map; the second posts the best scores,
		// unlocks from saved progress and shows achievements.
		GameSide.setShowAchievements(true);
		renderer.onDrawFrame(gl);
		assertNotNull(AstroBangHD.achievementsMap);
		assertFalse(swarmLog().contains("show achievements"));

		GameSide.setShowAchievements(true);
		renderer.onDrawFrame(gl);
		assertTrue(swarmLog().contains("leaderboard 2931 score 100; leaderboard 2933 score 200; leaderboard 2935 score 300"));
		assertTrue(swarmLog().endsWith("show achievements"));
		assertTrue(unlocked(AstroBangHDViewRenderer.achievementHealthBonus));
		assertFalse(unlocked(AstroBangHDViewRenderer.achievementBombBonus));
		assertTrue(unlocked(AstroBangHDViewRenderer.achievementPlanet2));
		assertFalse(unlocked(AstroBangHDViewRenderer.achievementPlanet3));
		assertTrue(unlocked(AstroBangHDViewRenderer.achievementGun2));
		assertFalse(unlocked(AstroBangHDViewRenderer.achievementGun3));

		GameSide.setShowLeaderboards(true);
		renderer.onDrawFrame(gl);
		assertTrue(swarmLog().endsWith("show leaderboards"));
	}

	@Test
	public void postsScoresAboveZeroOnlyWithTheAchievementsMap() {
		// Nothing is posted without the map; after SwarmInit only scores above 0 are.
		game.LibSetBestScoreNormal(200);
		renderer.PostScore();
		assertEquals("", swarmLog());

		game.SwarmInit();
		renderer.PostScore();
		assertTrue(swarmLog().contains("leaderboard 2933 score 200"));
		assertFalse(swarmLog().contains("leaderboard 2931") || swarmLog().contains("leaderboard 2935"));
	}

	@Test
	public void unlocksAllPlanetsOnAVictoryAndLevelsOverTheBestDifficulty() {
		game.SwarmInit();
		// One victory unlocks every planet; armor 5 and speed 1 unlock only their own levels, and
		// gun level 0 none.
		game.LibSetNumVictories(1);
		game.LibSetArmorCrazy(5);
		game.LibSetSpeedEasy(1);
		renderer.PostScore();
		assertTrue(unlocked(AstroBangHDViewRenderer.achievementPlanet6));
		assertTrue(unlocked(AstroBangHDViewRenderer.achievementArmor5));
		assertTrue(unlocked(AstroBangHDViewRenderer.achievementSpeed1));
		assertFalse(unlocked(AstroBangHDViewRenderer.achievementSpeed2));
		assertFalse(unlocked(AstroBangHDViewRenderer.achievementGun1));
	}

	@Test
	public void skipsUnlockedAndUnknownAchievements() {
		game.SwarmInit();
		game.LibSetGunNormal(1);
		renderer.PostScore();
		ShadowLog.clear();
		renderer.PostScore();
		assertEquals("", swarmLog());

		// This plain map returns null for each id, and PostScore must still finish without
		// throwing.
		AstroBangHD.achievementsMap = new java.util.HashMap<>();
		renderer.PostScore();
	}

	@Test
	public void switchesSwarmToTheAlternativeMarketOutsideGoogle() {
		game.SwarmInit();
		assertFalse(swarmLog().contains("alternative market"));
		AstroBangHD.IsGoogleMarket = false;
		game.SwarmInit();
		assertTrue(swarmLog().contains("alternative market mode on"));
	}
}
