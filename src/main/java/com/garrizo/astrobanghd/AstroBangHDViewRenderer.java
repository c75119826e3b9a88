package com.garrizo.astrobanghd;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmLeaderboard;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL10Ext;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

/**
 * Bridges the GL render thread and the native game library. It sizes the game area, forwards
 * touches as two screen-half fingers, and pushes scores and achievements to Swarm when the native
 * side asks.
 */
class AstroBangHDViewRenderer implements GLSurfaceView.Renderer {

  AstroBangHD astroBangHD;
  public Context context;
  /**
   * The step of the first frame; onDrawFrame overwrites it on every later frame with the measured
   * seconds since the previous frame.
   */
  public float delta_time = 0.033333335f; // seconds per update
  public float time_coeff = 8.333333e-05f; // time coefficient
  public int count = 0;
  public long update_time = 0L;
  public long time_ms; // SystemClock.uptimeMillis() at init

  // touch related tools
  public int[] touch_state = new int[10];
  public int pointer_state = 0;
  public long touch_time = 0;
  /**
   * Not read anywhere in this class; touch debouncing uses the fixed thresholds in
   * Finger.IsTouchedRecently instead.
   */
  public long touch_delay = 50; // in 1/1000 sec
  public float x_ratio = 1.0f; // ratio of game dimension and view dimension in x direction
  public float y_ratio = 1.0f; // ratio of game dimension and view dimension in y direction
  public int w_game = 960; // default game width
  public int h_game = 640; // default game height
  /**
   * Computed once from the defaults (640/960 ≈ 0.667) and not updated when SetViewDimensions
   * changes w_game and h_game.
   */
  public float game_ratio = h_game/(float)w_game;
  public int w_view = 320; // current view width
  public int h_view = 480; // current view height

  public int music_idx = -1; // music currently played, -1: none

  // leaderboard-id's
  static final int leaderboardRecordScoreEasy    = 2931;
  static final int leaderboardRecordScoreNormal  = 2933;
  static final int leaderboardRecordScoreCrazy   = 2935;

  // achievement-id's
  static final int achievementHealthBonus        = 4669;
  static final int achievementBombBonus          = 4671;
  static final int achievementMissileBonus       = 4673;
  static final int achievementShieldBonus        = 4675;
  static final int achievementExtraLifeBonus     = 4677;
  static final int achievement2xScoreBonus       = 4679;
  static final int achievement4xScoreBonus       = 4681;
  static final int achievement8xScoreBonus       = 4683;
  static final int achievementPlanet1            = 4685;
  static final int achievementPlanet2            = 4687;
  static final int achievementPlanet3            = 4689;
  static final int achievementPlanet4            = 4691;
  static final int achievementPlanet5            = 4693;
  static final int achievementPlanet6            = 4695;
  static final int achievementGun1               = 4697;
  static final int achievementGun2               = 4699;
  static final int achievementGun3               = 4701;
  static final int achievementGun4               = 4703;
  static final int achievementGun5               = 4705;
  static final int achievementArmor1             = 4707;
  static final int achievementArmor2             = 4709;
  static final int achievementArmor3             = 4711;
  static final int achievementArmor4             = 4713;
  static final int achievementArmor5             = 4715;
  static final int achievementSpeed1             = 4717;
  static final int achievementSpeed2             = 4719;
  static final int achievementSpeed3             = 4721;
  static final int achievementSpeed4             = 4723;
  static final int achievementSpeed5             = 4725;

  // bool to check whether the viewport was already set in onSurfaceChanged
  public boolean isViewportSet = false;

  // *********************************************************************************************
  // touch events
  public class Finger
  {
    int   mId;         // Pointer Id of finger
    boolean mIsTouched; // true if finger is currently touch the screen
    int   mX;          // last x-position
    int   mY;          // last y-position
    long  mTime;       // time in 1/1000 sec of last event

    // --------------------------------
    // constructor
    // --------------------------------
    public Finger(int _id)
    {
      mId = _id;
      mIsTouched = false;
      mX = 0;
      mY = 0;
      mTime = 0;
    }

    // --------------------------------
    // finger touch down event
    // --------------------------------
    public void Down(int _x, int _y)
    {
      mIsTouched = true;
      mX = _x;
      mY = _y;
      mTime = SystemClock.uptimeMillis();

      // The last argument 1 is passed as touch_device on every native touch call here.
      LibTouchBegin(mId, mX, mY, 1);
    }

    // --------------------------------
    // finger touch up event
    // --------------------------------
    public void Up(int _x, int _y)
    {
      mIsTouched = false;
      mTime = SystemClock.uptimeMillis();

      // Reports the stored last position, not the arguments.
      LibTouchEnd(mId, mX, mY, 1);
    }

    // --------------------------------
    // finger move event
    // --------------------------------
    public void Move(int _x, int _y)
    {
      mIsTouched = true;
      mX = _x;
      mY = _y;
      mTime = SystemClock.uptimeMillis();

      LibTouchMoved(mId, mX, mY, 1);
    }

    // --------------------------------
    // Check if this finger recently touched the screen
    // --------------------------------
    public boolean IsTouchedRecently(int _x, int _y)
    {
      boolean is_touched = false;

      // if squared Euclid distance is smaller than 5
      if( (( mX - _x)*( mX - _x) + (mY - _y)*(mY - _y)) < 5 )
      {
        if( (SystemClock.uptimeMillis() - mTime) < 20 ) is_touched = true;
      }

      return is_touched;
    }
  }
  public Finger[] fingers = {new Finger(0),new Finger(1)};


  // *********************************************************************************************

  public void Init(Context _context)
  {
    context = _context;
    // get time
    time_ms = SystemClock.uptimeMillis();
  }

  public void SetClass(AstroBangHD _astroBangHD)
  {
    astroBangHD = _astroBangHD;
  }

  public void onSurfaceCreated(GL10 gl, EGLConfig config)
  {
  }

  // --------------------------------------------------------
  // Set view dimensions
  // --------------------------------------------------------
  public void SetViewDimensions(int width, int height)
  {
    w_view = width;

    // attempt to fix kindle fire problem of incorrect height
    h_view = "Kindle Fire".equals(Build.MODEL) ? height-20 : height;

    // width of game view depends on aspect ratio
    float render_scale;
    if((float)w_view/h_view > 1.4f) {
      render_scale = 640.0f/h_view;
      h_game = 640;
      w_game = (int)(w_view*render_scale);
    }
    else
    {
      render_scale = 720.0f/h_view;
      h_game = 720;
      w_game = (int)(w_view*render_scale);
    }

    x_ratio = w_game/(float)w_view;
    y_ratio = h_game/(float)h_view;
  }

  // --------------------------------------------------------
  // Sets the viewport and initializes the native library once
  // --------------------------------------------------------
  public void onSurfaceChanged(GL10 gl, int w, int h)
  {
    // While the screen is off the call is skipped without setting the flag, so a later call can
    // still do the one-time init.
    if(!AstroBangHD.IsScreenOn || isViewportSet) return;

    // Set view dimensions
    SetViewDimensions(w, h);
    // Set viewport
    gl.glViewport(0, 0, w_view, h_view);

    // Uses the raw surface width, not the adjusted view size.
    boolean isHiRes = w>600;

    try {
      // Call native library init method
      LibSetHires(isHiRes);
      LibInit(0, 0, w_game, h_game);
    } catch(Exception e) {
      Log.e("LibInit", e.getMessage());
    }

    isViewportSet = true;
  }

  public void printGLVerion(GL10 gl) {
    if(gl instanceof GL10Ext)
    {
      Log.e("GL", "GL10");
    }
    if(gl instanceof GL11)
    {
      Log.e("GL", "GL11");
    }
    if(gl instanceof GL11Ext)
    {
      Log.e("GL", "GL11Ext");
    }
    if(gl instanceof GLES10)
    {
      Log.e("GL", "GLES10");
    }
  }

  public void onDrawFrame(GL10 gl)
  {
    if(!AstroBangHD.IsScreenOn) return;

    // time in seconds since last game update; the first frame keeps the initial step
    if(update_time > 0) delta_time = (SystemClock.uptimeMillis() - update_time) / 1000.0f;
    update_time = SystemClock.uptimeMillis();
    // call native library update method
    LibUpdate(delta_time);
    // check for opening a browser
    OpenBrowser();

    // Achievements win when both flags are set. If Swarm is not initialised, this frame only
    // starts init; scores are posted and the screen shown on a later frame once init is done.
    if(LibGetShowAchievements()) {
      if(!Swarm.isInitialized()) astroBangHD.SwarmInit();
      else {
        PostScore();
        Swarm.showAchievements();
      }
    }
    else if(LibGetShowLeaderboards()) {
      if(!Swarm.isInitialized()) astroBangHD.SwarmInit();
      else {
        PostScore();
        Swarm.showLeaderboards();
      }
    }
  }

  // -------------------------------------------------------------------------------
  // Touch event
  // -------------------------------------------------------------------------------
  public void processTouchEvent(MotionEvent event)
  {
    int action      = event.getAction();
    int actionCode  = action & MotionEvent.ACTION_MASK;
    // Bits above the action code give the index of the pointer a POINTER_DOWN or POINTER_UP refers
    // to. Its id is compared with each pointer's id below.
    int pointer_id  = event.getPointerId(action >> MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    // Chosen by screen half, not by Android pointer id. Two fingers on the same half therefore
    // drive the same Finger.
    int finger_id   = 0;      // pointer id for the native library

    int x = 0, y = 0, pid = 0;
    float pointer_x=0.0f, pointer_y=0.0f;
    int pointer_count = event.getPointerCount();

    // Loop through all pointers
    for(int i=0;i<pointer_count;i++)
    {
      // Get finger data
      try {
        pid         = event.getPointerId(i);
        pointer_x   = event.getX(i);
        pointer_y   = event.getY(i);
      }
      catch(Exception e) {
        Log.e("MotionEvent", "Exception=" + e.getMessage());
        // A failed read abandons the rest of the event, including pointers not yet handled.
        return;
      }

      // pointer actions that are suported by AstroBang
      if(actionCode >= MotionEvent.ACTION_DOWN && actionCode <= MotionEvent.ACTION_POINTER_UP)
      {
        // convert platform dependent view position to game coordinates
        x = (int)(pointer_x*x_ratio);
        y = (int)(pointer_y*y_ratio);

        // determine pointer id for AstroBang: left half 0, right half 1
        if(x < w_game * 0.5) {
          finger_id = 0;
        } else {
          finger_id = 1;
        }
      }

      // Touch down
      // -----------------------------
      if(actionCode == MotionEvent.ACTION_DOWN)
      {
        // finger was not touched recently at nearly the same position
        if( !fingers[finger_id].IsTouchedRecently(x,y) ) fingers[finger_id].Down(x,y);
      }
      // Finger up
      // -----------------------------
      else if(actionCode == MotionEvent.ACTION_UP)
      {
        fingers[finger_id].Up(x,y);
      }
      // Touch canceled: ignored
      // -----------------------------
      else if(actionCode == MotionEvent.ACTION_CANCEL)
      {
      }
      // Finger moved
      // -----------------------------
      else if(actionCode == MotionEvent.ACTION_MOVE)
      {
        // A move with only one pointer means any finger still held on the other half has been
        // lifted, so it is released here.
        if(pointer_count == 1) // single-finger
        {
          // When course changes from double-finger to single-finger
          // the inactive finger is removed
          checkAnotherFinger(finger_id, x, y);
        }
        // Touch finger, finger was not moved recently
        if( !fingers[finger_id].IsTouchedRecently(x,y) )
        {
          // finger not touched yet. Touch it now
          if( !fingers[finger_id].mIsTouched ) fingers[finger_id].Down(x,y);

          // send finger motion
          fingers[finger_id].Move(x,y);
        }
      }
      // Second finger touch down
      // -----------------------------
      else if(actionCode == MotionEvent.ACTION_POINTER_DOWN)
      {
        // only touches new finger
        if(pid == pointer_id && !fingers[finger_id].IsTouchedRecently(x,y) )
        {
          fingers[finger_id].Down(x,y);
        }
      }
      // Second finger up
      // -----------------------------
      else if(actionCode == MotionEvent.ACTION_POINTER_UP)
      {
        if(pid == pointer_id)
        {
          fingers[finger_id].Up(x,y);
        }
      }
    }
  }

  // -------------------------------------------------------------------------------
  // Remove inactive finger if single finger mode is invoked
  // -------------------------------------------------------------------------------
  private void checkAnotherFinger(int _pointer_id, int _x, int _y)
  {
    int other_pointer_id = (_pointer_id==0) ? 1 : 0;

    // still finger inside touched
    if( fingers[other_pointer_id].mIsTouched )
    {
      fingers[other_pointer_id].Up(_x, _y);
    }
  }

  public void PostScore()
  {
    // Without the achievements map nothing is posted, leaderboards included, because
    // UnlockAchievement reads the map without a null check.
    if(AstroBangHD.achievementsMap == null)
      return;

    // -----------------------------------------------------------------------------------------
    // Leaderboards
    // -----------------------------------------------------------------------------------------
    int best_score_easy   = astroBangHD.LibGetBestScoreEasy();
    int best_score_normal = astroBangHD.LibGetBestScoreNormal();
    int best_score_crazy  = astroBangHD.LibGetBestScoreCrazy();

    // Scores of 0 or below are never submitted.
    if(best_score_easy > 0) SetLeaderboard(best_score_easy, leaderboardRecordScoreEasy);
    if(best_score_normal > 0) SetLeaderboard(best_score_normal, leaderboardRecordScoreNormal);
    if(best_score_crazy > 0) SetLeaderboard(best_score_crazy, leaderboardRecordScoreCrazy);

    // -----------------------------------------------------------------------------------------
    // Achievements
    // -----------------------------------------------------------------------------------------
    // bonuses
    if(astroBangHD.LibGetHealthBonus())            UnlockAchievement(achievementHealthBonus);
    if(astroBangHD.LibGetBombBonus())              UnlockAchievement(achievementBombBonus);
    if(astroBangHD.LibGetMissileBonus())           UnlockAchievement(achievementMissileBonus);
    if(astroBangHD.LibGetShieldBonus())            UnlockAchievement(achievementShieldBonus);
    if(astroBangHD.LibGetExtraLifeBonus())         UnlockAchievement(achievementExtraLifeBonus);
    if(astroBangHD.LibGet2xScoreBonus())           UnlockAchievement(achievement2xScoreBonus);
    if(astroBangHD.LibGet4xScoreBonus())           UnlockAchievement(achievement4xScoreBonus);
    if(astroBangHD.LibGet8xScoreBonus())           UnlockAchievement(achievement8xScoreBonus);

    // planets
    int num_stages_easy   = astroBangHD.LibGetNumStagesEasy();
    int num_stages_normal = astroBangHD.LibGetNumStagesNormal();
    int num_stages_crazy  = astroBangHD.LibGetNumStagesCrazy();

    // Any victory unlocks all six planet achievements regardless of stage counts.
    if(astroBangHD.LibGetNumVictories() > 0)
    {
      UnlockAchievement(achievementPlanet1);
      UnlockAchievement(achievementPlanet2);
      UnlockAchievement(achievementPlanet3);
      UnlockAchievement(achievementPlanet4);
      UnlockAchievement(achievementPlanet5);
      UnlockAchievement(achievementPlanet6);
    }
    else
    {
      // Best progress across all difficulties. Example: 10 stages passes the >3, >6 and >9
      // thresholds, unlocking planets 1 to 3.
      int num_stages = Math.max(num_stages_easy, Math.max(num_stages_normal, num_stages_crazy));
      if(num_stages > 3) UnlockAchievement(achievementPlanet1);
      if(num_stages > 6) UnlockAchievement(achievementPlanet2);
      if(num_stages > 9) UnlockAchievement(achievementPlanet3);
      if(num_stages > 12) UnlockAchievement(achievementPlanet4);
      if(num_stages > 15) UnlockAchievement(achievementPlanet5);
      if(num_stages > 18) UnlockAchievement(achievementPlanet6);
    }

    // gun
    int gun_upgrade_level = Math.max(astroBangHD.LibGetGunEasy(),
        Math.max(astroBangHD.LibGetGunNormal(), astroBangHD.LibGetGunCrazy()));
    if(gun_upgrade_level > 0) UnlockAchievement(achievementGun1);
    if(gun_upgrade_level > 1) UnlockAchievement(achievementGun2);
    if(gun_upgrade_level > 2) UnlockAchievement(achievementGun3);
    if(gun_upgrade_level > 3) UnlockAchievement(achievementGun4);
    if(gun_upgrade_level > 4) UnlockAchievement(achievementGun5);

    // armor
    int armor_upgrade_level = Math.max(astroBangHD.LibGetArmorEasy(),
        Math.max(astroBangHD.LibGetArmorNormal(), astroBangHD.LibGetArmorCrazy()));
    if(armor_upgrade_level > 0) UnlockAchievement(achievementArmor1);
    if(armor_upgrade_level > 1) UnlockAchievement(achievementArmor2);
    if(armor_upgrade_level > 2) UnlockAchievement(achievementArmor3);
    if(armor_upgrade_level > 3) UnlockAchievement(achievementArmor4);
    if(armor_upgrade_level > 4) UnlockAchievement(achievementArmor5);

    // speed
    int speed_upgrade_level = Math.max(astroBangHD.LibGetSpeedEasy(),
        Math.max(astroBangHD.LibGetSpeedNormal(), astroBangHD.LibGetSpeedCrazy()));
    if(speed_upgrade_level > 0) UnlockAchievement(achievementSpeed1);
    if(speed_upgrade_level > 1) UnlockAchievement(achievementSpeed2);
    if(speed_upgrade_level > 2) UnlockAchievement(achievementSpeed3);
    if(speed_upgrade_level > 3) UnlockAchievement(achievementSpeed4);
    if(speed_upgrade_level > 4) UnlockAchievement(achievementSpeed5);
  }

  public void SetLeaderboard(final int _score, int _id) {
    // Asynchronous; the score is submitted in the callback, and a null leaderboard drops it.
    SwarmLeaderboard.getLeaderboardById(_id,
        new SwarmLeaderboard.GotLeaderboardCB()
        {
          public void gotLeaderboard(SwarmLeaderboard leaderboard)
          {
            if(leaderboard != null)
            {
              leaderboard.submitScore(_score);
            }
          }
        }
    );
  }

  public void UnlockAchievement(int _achievement_id) {
    SwarmAchievement achievement = AstroBangHD.achievementsMap.get(_achievement_id);
    // Unknown ids return null and are ignored. Already unlocked ones are skipped, since PostScore
    // runs again every time the screens are opened.
    if(achievement != null && achievement.unlocked == false)
    {
      achievement.unlock();
    }
  }

  // -------------------------------------------------------------------------------
  // Open web browser
  // -------------------------------------------------------------------------------
  private void OpenBrowser()
  {
    int url = LibOpenUrl();

    // open browser to specific url
    if(url > 0 && url < MarketUrl.GOOGLE_URL.length)
    {
      Intent i = new Intent(Intent.ACTION_VIEW);
      if(AstroBangHD.IsGoogleMarket) i.setData(Uri.parse(MarketUrl.GOOGLE_URL[url]));
      else i.setData(Uri.parse(MarketUrl.AMAZON_URL[url]));
      // Started from the GL thread with the stored context.
      context.startActivity(i);
    }
  }

  // -------------------------------------------------------------------------------
  // method signatures
  // -------------------------------------------------------------------------------
  public native void LibInit(float x, float y, float w, float h);
  public native void LibSetHires(boolean is_hires);
  public native void LibUpdate(float delta_time);
  public native int LibGetMusicIdx();
  public native int LibGetSoundIdx();
  public native void LibTouchBegin(int i, int x, int y, int touch_device);
  public native void LibTouchMoved(int i, int x, int y, int touch_device);
  public native void LibTouchEnd(int i, int x, int y, int touch_device);
  public native void LibWriteRecord();
  public native boolean LibGetShowAchievements();
  public native boolean LibGetShowLeaderboards();
  public native boolean LibGetScoreSubmit();
  public native int LibOpenUrl();

}
