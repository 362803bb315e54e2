/*
 * Connects the game to Google Play Games and opens its achievement and leaderboard screens.
 * createImpl stores the activity and the name-to-id maps, then Init builds a GameHelper on the UI
 * thread. connectToNet starts or resumes sign-in, and the helper's listener answers the one
 * pending IGSNCallback. The host activity must forward onStart, onActivityResult and onDestroy.
 * Every activity result rewrites a flag in shared preferences, and connect requests without a
 * callback are skipped while that flag is set.
 */
package com.dalbelio.gamesocialnetworkimpl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.dalbelio.gamesocialnetworkeverything.GSNEverything;
import com.dalbelio.gamesocialnetworkeverything.IGSNCallback;
import com.dalbelio.utils.GameHelper;

import java.util.HashMap;

public class GSNImpl implements GSNEverything {

	private static final String TAG = "GSNImpl";

	/**
	 * Preferences file and key holding the exit flag that setExit writes and isExit reads.
	 */
	private final String PREFS_NAME = "GSNImpl_0.2";
	private final String EXIT_FLAG_KEY= "ExitSvesFlag_0.2";
	
	final int RC_RESOLVE = 5000;
	final int RC_UNUSED = 5001;

	private Activity mMainActivity = null;			// Parent Activity
	/**
	 * Pending sign-in callback; the listener calls it at most once and then clears it.
	 */
	private IGSNCallback mCallback = null;			// Callback
	
	private GameHelper mGameHelper = null;
	private GameHelper.GameHelperListener mGameHelperListener;
	
	private HashMap<String, String> mAchievements = null;
	private HashMap<String, String> mLeaderboard = null;
	
	/**
	 * True when no connectToNet task is in progress, so a second attempt is not queued before the
	 * first finishes.
	 */
	boolean isEnd = true;
	
	public GSNImpl() {
		mGameHelperListener = new GameHelper.GameHelperListener() {
		
			// Called when we are connected to Google Play services
			public void onSignInSucceeded() {
				Log("onSignInSucceeded");
				try {
					Log("mGameHelper.isConnecting() = " 	+ mGameHelper.isConnecting());
					Log("mGameHelper.isSignedIn() = "		+mGameHelper.isSignedIn());
					if (mCallback != null) {
						mCallback.callback(true);
					}
					mCallback = null;
				}catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Called when we couldn't connect to Google Play services
			public void onSignInFailed() {
				Log("onSignInFailed");
				try {
					Log("mGameHelper.isConnecting() = " 	+ mGameHelper.isConnecting());
					Log("mGameHelper.isSignedIn() = "		+mGameHelper.isSignedIn());
					if (mCallback != null) {
						mCallback.callback(false);
					}
					mCallback = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Discards its argument, so none of the Log calls produce output.
	 */
	private void Log(String log) {
	}
	
	/**
	 * A reconnect value of true asks the existing helper to reconnect, and false starts a user
	 * sign-in. Without an activity, the helper is dropped and nothing runs.
	 */
	private void connectToNet(final boolean reconnect) {
		if (mMainActivity == null) {
			mGameHelper = null;
			return;
		}
		
		if (isEnd) {
			isEnd = false;
			mMainActivity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						Log("run");
						if (mGameHelper != null) {
							if (reconnect) {
								Log("reconnect");
								mGameHelper.reconnectClient();
							} else {
								Log("beginUserInitiatedSignIn");
								if (!mGameHelper.beginUserInitiatedSignIn()) {
									isEnd = true; // Init runs at once on this thread and signs in again
									Init(true);
								}
							}
							Log("run-end");
						}
					} catch (Exception e) {
						Log(e.getMessage());
					}
					// Reset after success, failure or exception, so later calls can run again.
					isEnd = true;
				}
			});
		}
	}

	/**
	 * Builds a fresh GameHelper on the UI thread, replacing any previous one. Automatic connection
	 * is turned off, and sign-in begins only when connectOnStart is true.
	 */
	private void Init(final boolean connectOnStart) {
		Log("mMainActivity="+mMainActivity);
		if (mMainActivity == null) return;

		mMainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log("Init-start");
				if (mGameHelper != null) mGameHelper = null;
				int clients = 3;
				mGameHelper = new GameHelper(mMainActivity, clients);
				mGameHelper.setConnectOnStart(false); //not connectOnStart
				mGameHelper.setup(mGameHelperListener);
				if (connectOnStart)	connectToNet(false);
				
				Log("Init-end");
			}
		});
	}
	
	@Override
	public boolean createImpl(HashMap<String, Object> params) {
		mMainActivity = (Activity)params.get("mMainActivity");
		
		mAchievements = (HashMap<String, String>)params.get("mAchievements");
		
		mLeaderboard = (HashMap<String, String>)params.get("mLeaderboard");
		
		Log("Create");
		
		// mAutoConnect must map to a Boolean, because a missing value fails when it is unboxed
		// here.
		Init((Boolean) params.get("mAutoConnect"));
		return true;
	}

	@Override
	public boolean isConnect() {
		try {
			if (mGameHelper == null) return false;
			return mGameHelper.isSignedIn();
		}
		catch (Exception e) {
			Log(e.getMessage());
			return false;
		}
	}

	@Override
	public void connectToGameCenter(final IGSNCallback callback) {
		// Without a helper, one is built and sign-in follows, with the callback waiting for the
		// listener.
		if (mGameHelper == null) {
			mCallback = callback;
			Init(true);
			return;
		}
		
		// When already signed in, the callback is not stored and the client is only reconnected.
		if (isConnect())
			connectToNet(true);
		else { // not is connect     
			mCallback = callback;
			// A request without a callback is dropped while the exit flag is set, so a player who
			// left or cancelled sign-in is not prompted again.
			if(callback == null) {
				if (isExit()) return;
			}
			connectToNet(false);
		}
		
	}

	@Override
	public void onStart(Activity activity) {
		try {
			mMainActivity = activity; 
			if (mGameHelper != null) mGameHelper.onStart(this.mMainActivity);
		}
		catch (Exception e) {
			Log(e.getMessage());
		}
	}
	
	@Override
	public void onPause() {
	}

	@Override
	public void onResume(Activity activity) {
	}
	
	@Override
	public void onDestroy() {
		try {
			// Dropping the helper makes the next connectToGameCenter call rebuild it.
			if (mGameHelper != null) mGameHelper.onStop();
			mGameHelper = null;
		} catch (Exception e) {
			Log(e.getMessage());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		try {
			Log("requestCode=" + requestCode+"   responseCode="+responseCode+"  mGameHelper="+mGameHelper);
			// Runs before the helper check, so the exit flag is recorded even without a helper.
			setExit(requestCode, responseCode);
			if (mGameHelper == null) return;
			mGameHelper.onActivityResult(requestCode, responseCode, intent);
			// Only results for request codes other than RC_RESOLVE are checked, and the new helper
			// waits for the next connect request.
			if (requestCode != RC_RESOLVE) {
				if (responseCode == 10001) { // reconnect required: set up a new helper
					Init(false);
				}
			}
		}
		catch (Exception e) {
			Log(e.getMessage());
		}
	}
	
	@Override
	public boolean isLogOut() {
		return isExit();
	}
	
	private boolean isExit() {
		if (mMainActivity == null) return false;
		return mMainActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(EXIT_FLAG_KEY, false);
	}
	
	private void setExit(int requestCode, int responseCode) {
		if (mMainActivity == null) return;
		
		boolean exit = false;
		// True for response 10001 from the achievement or leaderboard screens, or for a cancelled
		// sign-in. Every other result writes false and clears an earlier flag.
		if (
			((requestCode == RC_UNUSED)&&(responseCode == 10001)) 
			|| 
			((requestCode == GameHelper.RC_SIGN_IN)&&(responseCode == Activity.RESULT_CANCELED)))
		{
			exit = true;
		}
		
		Log("exit = "+exit);
		
		SharedPreferences.Editor editor = mMainActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
		editor.putBoolean(EXIT_FLAG_KEY, exit);
		editor.commit();
	}
	
	private GoogleApiClient getApiClient() {
		return mGameHelper.getApiClient();
	}
	
	@Override
	public String getAchivement() {
		return null;
	}
	
	@Override
	public void reportAchievement(String achievement, float percentComplete) {
		if (isConnect()) {
			try {
				// Unlocks the id mapped from the achievement name. Nothing happens while signed
				// out, and failures are only printed.
				Games.Achievements.unlock(getApiClient(), mAchievements.get(achievement));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showAchievements(final IGSNCallback callback) {
		Log("showAchievements");
		if (isConnect()) {
			Log("showAchievements: connected");
			mMainActivity.startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), RC_UNUSED);
		} else {
			Log("showAchievements: NOT connected");
			// While signed out, this call starts sign-in instead, and the screen is not opened.
			connectToGameCenter(callback);
		}
		Log("showAchievements-END");
	}
	
	@Override
	public void reportScore(long score, String leaderboardId) {
		// Needs a sign-in and the leaderboard map, and the score goes to the id mapped from
		// leaderboardId.
		if ((isConnect())&&(mLeaderboard!=null)) {
			try {
				Games.Leaderboards.submitScore(getApiClient(), mLeaderboard.get(leaderboardId), score);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void showLeaderboard(String leaderboardId, final IGSNCallback callback) {
		if (isConnect()) {
			try {
				mMainActivity.startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), RC_UNUSED);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else connectToGameCenter(callback);
	}

	@Override
	public String getUserId() {
		return null;
	}

	@Override
	public void setVisibleReward(boolean visible, String placement) {
		
	}
	
	@Override
	public void showReward() {
		
	}
}
