/*
 * Stand-in for Play Games: the game server can't be had here (see README, "Stand-ins"). The
 * device's signed-in account is one local player; achievements go to the log, leaderboards keep
 * their scores in memory, and the game screens are intents for the caller to start.
 */
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.leaderboard.Leaderboards;

public final class Games {
    private static final String TAG = "Games";
    public static final Player LOCAL_PLAYER = new Player("local", "Local Player");

    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    public static final class Players {
        public Player getCurrentPlayer(GoogleApiClient client) {
            client.checkConnected();
            return LOCAL_PLAYER;
        }
    }

    public static final class Achievements {
        public void unlock(GoogleApiClient client, String achievementId) {
            client.checkConnected();
            // The unlock is only logged here, unlike Play Games, which records it.
            Log.i(TAG, "achievement " + achievementId + " unlocked");
        }

        public void increment(GoogleApiClient client, String achievementId, int numSteps) {
            client.checkConnected();
            Log.i(TAG, "achievement " + achievementId + " incremented by " + numSteps);
        }

        public Intent getAchievementsIntent(GoogleApiClient client) {
            client.checkConnected();
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
