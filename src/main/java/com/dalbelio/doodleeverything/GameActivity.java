/*
 * Hosts the game: it builds an OFAndroidView with splash and waiting overlays, creates a
 * GameService once permissions and any optional resource download allow, and forwards lifecycle,
 * key, motion and touch events to that service and an InputController. A static instance lets
 * other code reach the activity. Its splash and progress methods post their work to the UI thread,
 * so they can be called from any thread. The LastPlayableGame setting picks the splash at creation
 * and is rewritten by setTypeSplash. System bars are hidden through a single handler message that
 * is rescheduled on resume and on focus changes.
 */
package com.dalbelio.doodleeverything;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalbelio.Controller.InputController;
import com.dalbelio.Utils.HelperLayouts;
import com.dalbelio.Utils.Utils;
import com.dalbelio.downloaderresources.IDownloaderResources;
import com.dalbelio.openframeworks.OFAndroidView;

public class GameActivity extends Activity implements View.OnTouchListener {

	private static final String TAG = "GameActivity";
	/**
	 * Set in onCreate and returned by getInstance; the downloader callback and
	 * createDownloadResources reach the activity through it.
	 */
	private static GameActivity gameActivity;
    
	/**
	 * Implemented in the native library loaded below; splashActivate passes it whether the splash
	 * actually became visible.
	 */
	private native static void splashIsActive(boolean enabled);

	static {
		// Runs when the class is first loaded, so the native methods are bound before any instance
		// can call splashIsActive.
		System.loadLibrary("doodle-everything");
	}

    private GameService 	gameService = null;
    private HelperLayouts 	helperLayouts;

    private FrameLayout     rootLayout;
	private OFAndroidView 	glView = null;
	
	private InputController inputController = null;
	/**
	 * Requested orientation, -1 until onCreate reads it; applyOrientation applies it on every
	 * resume.
	 */
	private int mOrientation = -1;

	private CheckedPermission mCheckedPermission;
	
	// constants
	private final String LAST_PLAYABLE_GAME = "LastPlayableGame";
	private final String LAST_ORIENTATION = "LastOrientation";
    private final String KPAX = "kpax";

	/**
	 * Receives downloader progress. Process and the failure states only update the splash, and
	 * splashPercent already posts to the UI thread. SuccesVerification starts the game on the UI
	 * thread with after_Permission true, because by then the activity has already passed onStart
	 * and onResume.
	 */
	IDownloaderResources.IDRCallback downloaderCallback =  new IDownloaderResources.IDRCallback() {
        @Override
        public void changeStateDownloader(StateDownloader state, float percent) {

            switch (state) {

                case Process: {
                    splashPercent(percent, null);
                    break;
                }
                case SuccesVerification: {
                    gameActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            initGame(true) ;
                        }
                    });
                    break;
                }
                case FailVerification: {
                    splashPercent(0.0f,"verification Fail");
                    break;
                }
                case FailLoad: {
                    splashPercent(0.0f,"error download");
                    // Once this is set, a BACK press that neither the input controller nor the
                    // game service consumes finishes the activity.
                    isFail = true;
                    break;
                }
            }
        }
    };

    private IDownloaderResources extendedResources;
    private boolean isFail;

    public static GameActivity getInstance() {
        return gameActivity;
    }
    
    /**
     * Returns the saved LastPlayableGame setting. On first run it joins the short_game_id and
     * GameShortVariant resources into an id, maps it to an upper-case code and saves that code, so
     * later calls and setTypeSplash share one value. For example, an id of "dgx" yields and stores
     * "DGX". An id with no match leaves the result null, and an empty id skips saving.
     */
    private String getLastPlayableGame()
    {
    	String lastPlayableGame = Game.getGameResource().getSetting(LAST_PLAYABLE_GAME, null);
		if (lastPlayableGame == null)
		{
			String fullname_game = Game.getGameResource().getString("short_game_id", "") + 
								Game.getGameResource().getString("GameShortVariant", "");
			if (!fullname_game.isEmpty()) {
				if (fullname_game.compareTo("dgx") == 0)
					lastPlayableGame = "DGX";
				if (fullname_game.compareTo("dgm") == 0)
					lastPlayableGame = "DGM";
				if (fullname_game.compareTo("dkm") == 0)
					lastPlayableGame = "DKM";
				if (fullname_game.compareTo("dot") == 0)
					lastPlayableGame = "DOT";
				// The four ifs above stand alone and this else-if chain starts fresh. Each id
				// matches at most one branch in all, so a match above is not overwritten here.
				if (fullname_game.compareTo("dgr") == 0)
					lastPlayableGame = "DGR";
				else if (fullname_game.compareTo("dg") == 0)
					lastPlayableGame = "DG";
				else if (fullname_game.compareTo("dc") == 0)
					lastPlayableGame = "DC";
				else if (fullname_game.compareTo("dd") == 0)
					lastPlayableGame = "DD";
				else if (fullname_game.compareTo("dk") == 0)
					lastPlayableGame = "DK";
				else if (fullname_game.compareTo("db") == 0)
					lastPlayableGame = "DB";
				else if (fullname_game.compareTo("dt") == 0)
					lastPlayableGame = "DT";
				else if (fullname_game.compareTo("dm") == 0)
					lastPlayableGame = "DM";
				else if (fullname_game.compareTo("df") == 0)
					lastPlayableGame = "DF";
				Game.getGameResource().setSetting(LAST_PLAYABLE_GAME, lastPlayableGame);
			}
		}

    	return lastPlayableGame;
    }
    
    public OFAndroidView getGLView() {return glView;}
    private void applyOrientation() {
            setRequestedOrientation(mOrientation);
    }
    private boolean m_enableHideSystemUI;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Utils.Log(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		// An intent flagged launchFromAlarm is recorded as a persistent setting; onNewIntent does
		// the same for intents that reach an activity that is already running.
		if (getIntent().getBooleanExtra("launchFromAlarm", false)) {
			Game.getGameResource().setSetting("launchFromAlarm", true);
		}

		gameActivity = this;
		// Starts from the orientationFromActivity resource, falling back to the current requested
		// orientation; a saved LastOrientation setting then overrides it.
		mOrientation = Game.getGameResource().getInteger("orientationFromActivity", this.getRequestedOrientation());
		mOrientation = Game.getGameResource().getSetting(LAST_ORIENTATION, mOrientation);
		
		setContentView(R.layout.main);
		rootLayout = findViewById(R.id.rootView);

        // Needs rootLayout from the inflated layout and the last played game, so it must follow
        // setContentView.
        helperLayouts = new HelperLayouts(this, rootLayout, getLastPlayableGame());

		glView = new OFAndroidView(this);
		// Index 0 places the game view behind every child already in rootLayout, so the layout's
		// other views draw on top of it.
		rootLayout.addView(glView, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		glView.setOnTouchListener(this);
		// Hiding the system bars stays off for models whose name matches this check and for
		// platforms before Honeycomb; hideSystemUI does nothing while it is off.
		if (Build.MODEL.contains("Kindle")) {
			m_enableHideSystemUI = false;
		} else {
			m_enableHideSystemUI = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
		}
			
		if (m_enableHideSystemUI) {
			hideSystemUI();
			rootLayout.setOnSystemUiVisibilityChangeListener(new ViewListener());
			glView.setOnSystemUiVisibilityChangeListener(new ViewListener());
		}
		// When the permission check completes it calls initGame(true), which then drives the
		// service through onStart and onResume itself.
		mCheckedPermission = new CheckedPermission(this, new CheckedPermission.callback_after_check() {
			@Override
			public void callback() {
				initGame(true);
			}
		});
        // The downloader must exist before initGame runs, so that initGame can wait while it is
        // still working.
        createDownloadResources();
		// Without permissions already granted this returns at once, and the permission callback
		// starts the game later. When it does create the service here, the activity's own onStart
		// and onResume then forward to it.
		initGame(false);
	}

    /**
     * The downloader class is loaded by reflection only when the kpax resource holds a valid URL.
     * Any failure, including a missing class, leaves extendedResources null and the game starts
     * without it.
     */
    private void createDownloadResources() {
        try {
            isFail = false;
            String url = Game.getGameResource().getString(KPAX, null);
            if (!Utils.valid(url)) {
                return;
            }
            extendedResources = (IDownloaderResources) Class.forName("com.dalbelio.obbDownloads.Downloader").newInstance();
            extendedResources.Init(GameActivity.getInstance(), downloaderCallback, url);
        } catch (Exception e) {
            extendedResources = null;
        }
    }

    /**
     * Shows or hides the waiting indicator; like the splash methods below, it posts to the UI
     * thread.
     */
    public void longOperation (final boolean longOperation) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helperLayouts.showWaiting(longOperation);
			}
		});
    }
    
    public void splashActivate (final boolean splashActivate) {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				boolean visible = helperLayouts.showSplash(splashActivate);
				Log("helperLayouts.showSplash " + splashActivate);
				splashIsActive(visible);
			}
		});
    }
    
    /**
     * Saves the type as LastPlayableGame right away, so getLastPlayableGame returns it on the next
     * launch; it then updates the splash on the UI thread.
     */
    public void setTypeSplash (final String splashType) {
		Game.getGameResource().setSetting(LAST_PLAYABLE_GAME, splashType);
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log("setTypeGameToSplash  " + helperLayouts.getTypeSplash() + " to " + splashType);
				helperLayouts.setTypeGameToSplash(splashType);
			}
		});
    }
    
    /**
     * Download progress passes a null error_text, while the failure cases pass 0 with a message.
     */
    public void splashPercent (final float percent, final String error_text)
    {
    	runOnUiThread(new Runnable() {
			@Override
			public void run() {
				helperLayouts.setProgress(percent, error_text);
			}
		});
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		mCheckedPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	/**
	 * Creates the input controller and game service at most once. It returns early while the
	 * downloader is still working, when called from onCreate before permissions are checked, or
	 * when the service already exists.
	 */
	private void initGame(boolean after_Permission)
	{
		Log("initGame " + after_Permission);
        if (extendedResources != null && extendedResources.isProcess()) {
            return;
        }
		if (!after_Permission && !mCheckedPermission.Checked()) {
			return;
		}

		if (gameService != null)
			return;

		inputController = new InputController(this);
		gameService = new GameService(gameActivity, extendedResources);
		// After a permission or download callback the activity is already started and resumed, so
		// the new service is started and resumed here by hand.
		if (after_Permission)
		{
			gameService.onStart();
			gameService.onResume();
		}
		// Only the first call arms the touch gate: enable_touch goes from -1 to 0 now and to 1
		// after 3000 ms. Touches in the first three seconds after the game is created are
		// therefore dropped by onTouch.
		if (-1 == enable_touch) {
			enable_touch = 0;
			new Handler(getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					enable_touch = 1;
				}
			}, 3000);
		}
		Log("initGame end" + after_Permission);
	}

	@Override
	protected void onStart() {
		Log("onStart");
		super.onStart();
        if (extendedResources != null) {
            extendedResources.onStart();
        }
		if (gameService != null)
			gameService.onStart();
		Log("onStart end");
	}
	
	@Override
	protected void onRestart() {
		Log("onRestart");
		super.onRestart();
		if (gameService != null)
			gameService.onRestart();
		// Hides the bars immediately on restart instead of waiting for the delayed hide.
		hideSystemUI();
		Log("onRestart end");
	}

	@Override
	public void onResume() {
			Log("onResume");
			super.onResume();
			applyOrientation();
			// Replaces any hide still pending from onPostCreate. With onPostCreate's 1000 ms
			// followed by this 2000 ms, only one hide runs, 2000 ms after resume.
			delayedHide(2000);
			if (glView != null)
				glView.onResume();
			if (gameService != null)
				gameService.onResume();
			if (inputController != null)
				inputController.onResume();
			Log("onResume end");
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Log("onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
			delayedHide(2000);
		else
			mHideSystemUiHandler.removeMessages(0);
		Log("onWindowFocusChanged end");
	}

	@Override
	public void onPause() {
		Log("onPause");
		super.onPause();
		if (gameService != null)
			gameService.onPause();
		if (glView != null)
			glView.onPause();
		if (inputController != null)
			inputController.onPause();
		// Drops any pending hide so the handler does not act while the activity is paused.
		mHideSystemUiHandler.removeMessages(0);
		Log("onPause end");
	}

	@Override
	protected void onStop() {
		Log("onStop");
		super.onStop();
        if (extendedResources != null) {
            extendedResources.onStop();
        }
		if (gameService != null)
			gameService.onStop();
		Log("onStop end");
	}
	
	@Override
	public void onDestroy() {
		Log("onDestroy");
		// Tears down the downloader, the service and the overlays before super.onDestroy, and
		// clears each reference so that later null checks skip them.
		if (extendedResources != null)
			extendedResources.onDestroy();
        extendedResources = null;

		if (gameService != null)
			gameService.onDestroy();
		gameService = null;

		helperLayouts.Destroy();
		helperLayouts = null;

		super.onDestroy();

		glView = null;

		// Ends the whole process after cleanup, so static state such as gameActivity and the
		// loaded native library start fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
		Log("onDestroy end");
	}

	@Override
	public boolean onGenericMotionEvent (MotionEvent event)
	{
		if (inputController != null && inputController.onGenericMotionEvent(event))
			return true;
		return super.onGenericMotionEvent(event);
	}
	
	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		if (inputController != null && inputController.onKeyUp(keyCode, event))
			return true;
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Keys go first to the input controller and then to the game service. Only if neither consumes
	 * a key does the failed-download BACK case or the default handling apply.
	 */
	@Override
	public boolean onKeyDown (int keyCode, KeyEvent event) {
		if (inputController != null && inputController.onKeyDown(keyCode, event))
			return true;
		if (gameService != null && gameService.onKeyDown(keyCode, event))
			return true;
		if (isFail && keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Touch gate: -1 before the first initGame, 0 during its 3000 ms delay, and 1 afterwards.
	 */
	int enable_touch = -1;
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returns false, leaving the touch unconsumed, until the gate is open and the service
		// exists.
		return enable_touch == 1 && gameService != null && gameService.onTouch(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (gameService != null)
			gameService.onActivityResult(this, requestCode, resultCode, data);
	}
	
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	if (gameService != null)
    		gameService.onSaveInstanceState(outState);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
    	if (intent.getBooleanExtra("launchFromAlarm", false)) {
			Game.getGameResource().setSetting("launchFromAlarm", true);
    	}
		if (gameService != null)
			gameService.onNewIntent(intent);
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		if (gameService != null)
			gameService.onTrimMemory(level);
	}

	private final static void Log(String text)
	{
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private class ViewListener implements View.OnSystemUiVisibilityChangeListener {
		@Override
		public void onSystemUiVisibilityChange(int visibility) {

		}
	}

	// This snippet hides the system bars.
	private void hideSystemUI() {
		// Each branch below replaces the flag rather than adding to it, so the newest matching
		// level wins. KitKat and later use sticky immersive mode, Jelly Bean MR1 up to KitKat uses
		// fullscreen with low profile, and older releases hide the navigation and status bars.
		if (m_enableHideSystemUI)
		{
			int flag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
					| View.SYSTEM_UI_FLAG_FULLSCREEN; // hide status bar
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_LOW_PROFILE;
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// Set the IMMERSIVE flag.
				// Set the content to appear under the system bars so that the content
				// doesn't resize when the system bars hide and show.
				flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
						| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			}


			// Applied to the game view when it exists, otherwise to the root layout.
			if (glView != null)
				glView.setSystemUiVisibility(flag);
			else
				rootLayout.setSystemUiVisibility(flag);
		}
	}
	private void showSystemUI() { // show nav bar
		if (glView != null && m_enableHideSystemUI) {
			if (glView != null)
				glView.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
				else
					rootLayout.setSystemUiVisibility(
							View.SYSTEM_UI_FLAG_LAYOUT_STABLE
									| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
									| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
            super.onPostCreate(savedInstanceState);

            // Trigger the initial hide() shortly after the activity has been
            // created.
            delayedHide(1000);
    }

	/**
	 * Message 0 is the only message posted to this handler; any message it handles hides the bars.
	 */
	Handler mHideSystemUiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			GameActivity.this.hideSystemUI();
		}
	};
	/**
	 * Removing message 0 before posting keeps at most one hide pending, so repeated calls only
	 * push the hide later.
	 */
	private void delayedHide(int delayMillis) {
		mHideSystemUiHandler.removeMessages(0);
		mHideSystemUiHandler.sendEmptyMessageDelayed(0, delayMillis);
	}
}
