/*
 * Declares what the game asks of such a network: set up from a parameter map, connect with a
 * callback that hears the outcome, receive the activity's lifecycle and results, report and show
 * achievements and leaderboard scores, give the user id, and show or hide rewards by placement.
 */
package com.dalbelio.gamesocialnetworkeverything;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;

/**
 * A game social network (achievements, leaderboards, rewards), created by class name.
 */
public interface GSNEverything {
    boolean createImpl(HashMap<String, Object> params);

    boolean isConnect();

    void connectToGameCenter(IGSNCallback callback);

    void onStart(Activity mainActivity);

    void onPause();

    void onResume(Activity mainActivity);

    void onDestroy();

    void onActivityResult(int requestCode, int responseCode, Intent intent);

    boolean isLogOut();

    String getAchivement();

    void reportAchievement(String achievement, float percentComplete);

    void showAchievements(IGSNCallback callback);

    void reportScore(long score, String leaderboardId);

    void showLeaderboard(String leaderboardId, IGSNCallback callback);

    String getUserId();

    void setVisibleReward(boolean visible, String placement);

    void showReward();
}
