/*
 * Stand-in for Play Games leaderboards: the game server can't be had here (see README,
 * "Stand-ins"). Each leaderboard keeps the best score submitted to it in memory; the local player
 * is its only entry, so its rank is 1.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Leaderboards {
    public static final class LoadScoresResult {
        private final List<LeaderboardScore> scores;

        LoadScoresResult(List<LeaderboardScore> scores) {
            this.scores = scores;
        }

        public Status getStatus() {
            return new Status(0);
        }

        public List<LeaderboardScore> getScores() {
            return scores;
        }
    }

    private final Map<String, Long> bestScores = new HashMap<String, Long>();

    public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
        client.checkConnected();
        Long best = bestScores.get(leaderboardId);
        // A higher score always wins in this stub, while Play Games follows each leaderboard's
        // score order, which can make lower better.
        if (best == null || score > best) {
            bestScores.put(leaderboardId, score);
        }
    }

    /**
     * This stub ignores timeSpan and collection, unlike Play Games, which filters the scores by
     * them.
     */
    public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId,
            int timeSpan, int collection, int maxResults) {
        client.checkConnected();
        List<LeaderboardScore> scores = new ArrayList<LeaderboardScore>();
        Long best = bestScores.get(leaderboardId);
        if (best != null && maxResults > 0) {
            scores.add(new LeaderboardScore(Games.LOCAL_PLAYER, best, 1));
        }
        return new PendingResult<LoadScoresResult>(new LoadScoresResult(scores));
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        client.checkConnected();
        return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId);
    }
}
