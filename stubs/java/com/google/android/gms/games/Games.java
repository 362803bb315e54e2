/*
 * Stand-in for Google Play services' Games (a sign-in service that is not part of this project):
 * the Achievements and Leaderboards of the signed-in account, kept with it (GoogleApiClient). A
 * leaderboard keeps the best (highest) score. Their screens are intents the app starts; each
 * carries what it shows: every unlocked achievement id (true), every leaderboard id with its
 * best score.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api();

    private static final String UNLOCKED = "achievements";
    private static final String SCORE = "leaderboard:";

    public static final class Achievements {
        public static void unlock(GoogleApiClient client, String id) {
            SharedPreferences account = client.getAccount(API);
            Set<String> unlocked = new HashSet<String>(account.getStringSet(UNLOCKED, Collections.<String>emptySet()));
            unlocked.add(id);
            account.edit().putStringSet(UNLOCKED, unlocked).apply();
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            Intent screen = new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
            for (String id : client.getAccount(API).getStringSet(UNLOCKED, Collections.<String>emptySet())) {
                screen.putExtra(id, true);
            }
            return screen;
        }
    }

    public static final class Leaderboards {
        public static void submitScore(GoogleApiClient client, String id, long score) {
            SharedPreferences account = client.getAccount(API);
            // The highest score is always kept, whereas a real leaderboard can be set so that a
            // lower score is better.
            if (score > account.getLong(SCORE + id, Long.MIN_VALUE)) {
                account.edit().putLong(SCORE + id, score).apply();
            }
        }

        public static Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            Intent screen = new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
            for (Map.Entry<String, ?> entry : client.getAccount(API).getAll().entrySet()) {
                if (entry.getKey().startsWith(SCORE)) {
                    screen.putExtra(entry.getKey().substring(SCORE.length()), (Long) entry.getValue());
                }
            }
            return screen;
        }
    }
}
