/*
 * Hosts the game as an Android activity that binds to a native library and draws through an OpenGL
 * surface view. onCreate opens the native library, gives it the APK path and the asset folder,
 * builds the view and its renderer, and then starts Swarm and a Cocos2dx helper. Settings and
 * progress live in native state. On resume, readRecord loads them from this activity's preferences
 * into native setters; on pause or destroy, writeRecord pulls them from native getters back into
 * preferences. A broadcast receiver keeps screen on/off in a static flag, and a Swarm login
 * listener stores the achievements map in a static field.
 */
package com.garrizo.astrobanghd;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.swarmconnect.Swarm;
import com.swarmconnect.SwarmAchievement;
import com.swarmconnect.SwarmActiveUser;
import com.swarmconnect.SwarmActivity;
import com.swarmconnect.delegates.SwarmLoginListener;

import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AstroBangHD extends SwarmActivity {

	AstroBangHDView astroBangHDView;
	static {
		// The static initializer runs when the class is initialized, before any instance method,
		// so every native method below is bound by the time onCreate calls LibOpen. A missing
		// library makes class initialization fail with UnsatisfiedLinkError.
		System.loadLibrary("astrobanghd");
	}
	Cocos2dxActivity			mCocos;
	static final int SwarmAppID = 0;
	static final String SwarmAppKey = "YOUR_SWARM_APP_KEY";
	/**
	 * Read only in SwarmInit. If it is false when SwarmInit runs, Swarm's alternative-market
	 * compatibility is switched on.
	 */
	public static boolean IsGoogleMarket = true;
	BroadcastReceiver mReceiver;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		try
		{
		
			// Opens the native side first, because every Lib call that follows works on the state
			// it sets up.
			LibOpen();
			
			final IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            mReceiver = new ScreenReceiver();
            // The receiver is unregistered in onDestroy. Registering and unregistering in these
            // two methods keeps the registration tied to this activity's lifetime.
            registerReceiver(mReceiver, filter);
			
			PackageInfo pinfo=getPackageManager().getPackageInfo("com.garrizo.astrobanghd", 0);
			
			// sourceDir is the installed APK file. The native code gets it together with the
			// "assets" path so it can find its files inside the package.
			LibSetApkFile(pinfo.applicationInfo.sourceDir);
			LibSetPath("assets");
			LibSetGameCenterAvailable(true);
			
			astroBangHDView = new AstroBangHDView(this);
			
			setContentView(astroBangHDView);
			
			// Runs after the view exists, because the renderer is reached through astroBangHDView.
			astroBangHDView.renderer.SetClass(this);
			
			// Swarm.init runs only when Swarm reports itself enabled. Otherwise the login listener
			// never fires and achievementsMap stays null.
			if(Swarm.isEnabled())
				SwarmInit();
			
			mCocos = new Cocos2dxActivity(this);
		}
		catch(Exception e)
		{
			// Any failure above is only logged under the tag "Bee", and onCreate then returns
			// normally, so fields assigned after the failing step remain null.
			Log.e("Bee",e.getMessage());
		}
		
    }
	
	public void SwarmInit()
	{
	    Swarm.init(this, SwarmAppID, SwarmAppKey, mySwarmLoginListener);
	    if(!IsGoogleMarket)
	    	Swarm.enableAlternativeMarketCompatability();
	}
	
	/**
	 * Login runs the achievements fetch, and logout clears the result. Start and cancel do
	 * nothing.
	 */
	private SwarmLoginListener mySwarmLoginListener = new SwarmLoginListener() {

	    @Override
	    public void loginStarted() {
	    }

	    @Override
	    public void loginCanceled() {
	    }

	    @Override
	    public void userLoggedIn(SwarmActiveUser user) {
	    	SwarmAchievement.getAchievementsMap(callback);
	    }

	    @Override
	    public void userLoggedOut() {
	    	achievementsMap = null;
	    }

	};
	
	/**
	 * Static, so the map is shared by all instances of the activity. It stays null until gotMap
	 * runs after a login, so readers must expect null.
	 */
	static Map<Integer, SwarmAchievement> achievementsMap = null;
	SwarmAchievement.GotAchievementsMapCB callback = new SwarmAchievement.GotAchievementsMapCB() {
        @Override
        public void gotMap(Map<Integer, SwarmAchievement> map) {
        	achievementsMap = map;
        }
	};

	@Override
    protected void onPause() {
        // LibSetPause runs before writeRecord, so the native side is paused when its values are
        // read and saved.
        LibSetPause();
        astroBangHDView.writeRecord();
        Cocos2dxActivity.pauseBackgroundMusic();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // onResume also runs after onCreate, so saved values reach native state both on first
        // start and after every pause.
        astroBangHDView.readRecord();
        Cocos2dxActivity.resumeBackgroundMusic();
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        // Comes before LibClose so the native getters read the state while the library is still
        // open.
        astroBangHDView.writeRecord();
        LibClose();
        
        Cocos2dxActivity.stopBackgroundMusic();
        unregisterReceiver(mReceiver);
        
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the menu and search keys, so the framework takes no action on
        // them. All other keys go to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * An inner, non-static class, so it can call the activity's native methods and reach
     * getPreferences through AstroBangHD.this.
     */
    class AstroBangHDView extends GLSurfaceView {
    	
    	AstroBangHDViewRenderer renderer;
    	
        

        AstroBangHDView(Context context) {
            super(context);
            
            renderer = new AstroBangHDViewRenderer();
            
            renderer.Init(context);
            
            // setRenderer starts the GL thread that drives the renderer, so Init runs before it.
            this.setRenderer(renderer);
        }

        @Override 
        public boolean onTouchEvent(final MotionEvent event) {
        	// Touch handling is moved onto the GL thread with queueEvent, so the renderer sees
        	// touches on the same thread that draws. It gets a copy, since the framework recycles
        	// the event once this method returns.
        	final MotionEvent copy = MotionEvent.obtain(event);
        	queueEvent(new Runnable() {
        		
        		@Override
        		public void run() {
        			renderer.processTouchEvent(copy);
        			copy.recycle();
        		}
        	});
        	// Returning true claims the gesture, so later move and up events also come to this
        	// view.
        	return true;
        }
        
        /**
         * Reads eighteen values from native getters and stores them under fixed keys. Two of them
         * are booleans and sixteen are ints, with one int per mode for easy, normal and crazy.
         * readRecord uses the same key names, so any key added or renamed here must be changed
         * there too.
         */
        protected void writeRecord() {
        	boolean play_sound = LibGetPlaySound();
        	boolean play_music = LibGetPlayMusic();
        	int num_victories = LibGetNumVictories();
        	int num_stages_easy = LibGetNumStagesEasy();			
        	int num_stages_normal = LibGetNumStagesNormal();			
        	int num_stages_crazy = LibGetNumStagesCrazy();			
        	int best_score_easy = LibGetBestScoreEasy();
        	int best_score_normal = LibGetBestScoreNormal();
        	int best_score_crazy = LibGetBestScoreCrazy();
        	int gun_easy = LibGetGunEasy();
        	int gun_normal = LibGetGunNormal();
        	int gun_crazy = LibGetGunCrazy();
        	int armor_easy = LibGetArmorEasy();
        	int armor_normal = LibGetArmorNormal();
        	int armor_crazy = LibGetArmorCrazy();
        	int speed_easy = LibGetSpeedEasy();
        	int speed_normal = LibGetSpeedNormal();
        	int speed_crazy = LibGetSpeedCrazy();
        	
        	// MODE_PRIVATE keeps the file private to this app, and getPreferences keeps a separate file
        	// for this activity.
        	SharedPreferences.Editor prefsEditor = AstroBangHD.this.getPreferences(Context.MODE_PRIVATE).edit();
    		// All puts go to one editor. Each commit writes every change made so far, so the last
    		// commit leaves the full set stored.
    		prefsEditor.putBoolean("PlaySound", play_sound).commit();
    		prefsEditor.putBoolean("PlayMusic", play_music).commit();
    		prefsEditor.putInt("NumVictories", num_victories).commit();
    		prefsEditor.putInt("NumStagesEasy", num_stages_easy).commit();
    		prefsEditor.putInt("NumStagesNormal", num_stages_normal).commit();
    		prefsEditor.putInt("NumStagesCrazy", num_stages_crazy).commit();
    		prefsEditor.putInt("BestScoreEasy", best_score_easy).commit();
    		prefsEditor.putInt("BestScoreNormal", best_score_normal).commit();
    		prefsEditor.putInt("BestScoreCrazy", best_score_crazy).commit();
    		prefsEditor.putInt("GunEasy", gun_easy).commit();
    		prefsEditor.putInt("GunNormal", gun_normal).commit();
    		prefsEditor.putInt("GunCrazy", gun_crazy).commit();
    		prefsEditor.putInt("ArmorEasy", armor_easy).commit();
    		prefsEditor.putInt("ArmorNormal", armor_normal).commit();
    		prefsEditor.putInt("ArmorCrazy", armor_crazy).commit();
    		prefsEditor.putInt("SpeedEasy", speed_easy).commit();
    		prefsEditor.putInt("SpeedNormal", speed_normal).commit();
    		prefsEditor.putInt("SpeedCrazy", speed_crazy).commit();  		
        }
        
        /**
         * Reverses writeRecord. Each key is read with a default and pushed into the matching
         * native setter.
         */
        protected void readRecord() {
        	SharedPreferences prefs = AstroBangHD.this.getPreferences(Context.MODE_PRIVATE);
        	
        	// Defaults apply only when a key has never been saved. For example, on a first launch
        	// sound and music are on, each mode's stage count is 1, and the victories, scores,
        	// gun, armor and speed values are 0.
        	boolean play_sound = prefs.getBoolean("PlaySound", true);
        	boolean play_music = prefs.getBoolean("PlayMusic", true);
        	int num_victories = prefs.getInt("NumVictories", 0);
        	int num_stages_easy = prefs.getInt("NumStagesEasy", 1);			
        	int num_stages_normal = prefs.getInt("NumStagesNormal", 1);			
        	int num_stages_crazy = prefs.getInt("NumStagesCrazy", 1);			
        	int best_score_easy = prefs.getInt("BestScoreEasy", 0);
        	int best_score_normal = prefs.getInt("BestScoreNormal", 0);
        	int best_score_crazy = prefs.getInt("BestScoreCrazy", 0);
        	int gun_easy = prefs.getInt("GunEasy", 0);
        	int gun_normal = prefs.getInt("GunNormal", 0);
        	int gun_crazy = prefs.getInt("GunCrazy", 0);
        	int armor_easy = prefs.getInt("ArmorEasy", 0);
        	int armor_normal = prefs.getInt("ArmorNormal", 0);
        	int armor_crazy = prefs.getInt("ArmorCrazy", 0);
        	int speed_easy = prefs.getInt("SpeedEasy", 0);
        	int speed_normal = prefs.getInt("SpeedNormal", 0);
        	int speed_crazy = prefs.getInt("SpeedCrazy", 0);
        	
        	LibSetPlaySound(play_sound);
        	LibSetPlayMusic(play_music);
        	LibSetNumVictories(num_victories);
			LibSetNumStagesEasy(num_stages_easy);
			LibSetNumStagesNormal(num_stages_normal);
			LibSetNumStagesCrazy(num_stages_crazy);
			LibSetBestScoreEasy(best_score_easy);
			LibSetBestScoreNormal(best_score_normal);
			LibSetBestScoreCrazy(best_score_crazy);
			LibSetGunEasy(gun_easy);
			LibSetGunNormal(gun_normal);
			LibSetGunCrazy(gun_crazy);
			LibSetArmorEasy(armor_easy);
			LibSetArmorNormal(armor_normal);
			LibSetArmorCrazy(armor_crazy);
			LibSetSpeedEasy(speed_easy);
			LibSetSpeedNormal(speed_normal);
			LibSetSpeedCrazy(speed_crazy);
		
        }
    }
    
    /**
     * These bodies live in the library loaded by the static initializer. The Java declarations
     * must keep their names and signatures to match the native symbols.
     */
    public native void LibOpen();
    public native void LibClose();
    public native void LibSetPath(String path);
    public native void LibSetApkFile(String file);
    public native void LibSetGameCenterAvailable(boolean isGameCenterAvailable);
    public native void LibSetPause();
    public native void LibSetPlaySound(boolean play_sound);
    public native void LibSetPlayMusic(boolean play_music);
    public native boolean LibGetPlaySound();
    public native boolean LibGetPlayMusic();
    public native boolean LibGetBombBonus();
    public native boolean LibGetShieldBonus();
    public native boolean LibGetMissileBonus();
    public native boolean LibGetHealthBonus();
    public native boolean LibGetExtraLifeBonus();
    public native boolean LibGet2xScoreBonus();
    public native boolean LibGet4xScoreBonus();
    public native boolean LibGet8xScoreBonus();
    public native int LibGetNumVictories();
    public native int LibGetNumStagesEasy();
    public native int LibGetNumStagesNormal();
    public native int LibGetNumStagesCrazy();
    public native int LibGetBestScoreEasy();
    public native int LibGetBestScoreNormal();
    public native int LibGetBestScoreCrazy();
    public native int LibGetGunEasy();
    public native int LibGetGunNormal();
    public native int LibGetGunCrazy();
    public native int LibGetArmorEasy();
    public native int LibGetArmorNormal();
    public native int LibGetArmorCrazy();
    public native int LibGetSpeedEasy();
    public native int LibGetSpeedNormal();
    public native int LibGetSpeedCrazy();
    public native void LibSetNumVictories(int num_victories);
	public native void LibSetNumStagesEasy(int num_stages);
	public native void LibSetNumStagesNormal(int num_stages);
	public native void LibSetNumStagesCrazy(int num_stages);
	public native void LibSetBestScoreEasy(int best_score);
	public native void LibSetBestScoreNormal(int best_score);
	public native void LibSetBestScoreCrazy(int best_score);
	public native void LibSetGunEasy(int gun);
	public native void LibSetGunNormal(int gun);
	public native void LibSetGunCrazy(int gun);
	public native void LibSetArmorEasy(int armor);
	public native void LibSetArmorNormal(int armor);
	public native void LibSetArmorCrazy(int armor);
	public native void LibSetSpeedEasy(int speed);
	public native void LibSetSpeedNormal(int speed);
	public native void LibSetSpeedCrazy(int speed);
	public native String LibGetScores0();
	public native String LibGetScores1();
	public native String LibGetScores2();
    
    /**
     * Public and static, so it can be read without an activity instance. It starts true and
     * changes only when ScreenReceiver gets a screen broadcast.
     */
    public static boolean IsScreenOn = true;	

	class ScreenReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the two registered actions are handled. Any other action leaves the flag
            // unchanged.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
            {
            	IsScreenOn = false;
            }
            else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
            {
            	IsScreenOn = true;
            }
        }
    }
}
