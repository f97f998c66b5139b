/*
 * Stand-in for a Play Games leaderboard entry: the game server can't be had here (see README,
 * "Stand-ins").
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public final class LeaderboardScore {
    private final Player holder;
    private final long score;
    private final long rank;

    public LeaderboardScore(Player holder, long score, long rank) {
        this.holder = holder;
        this.score = score;
        this.rank = rank;
    }

    public Player getScoreHolder() {
        return holder;
    }

    public String getScoreHolderDisplayName() {
        return holder.getDisplayName();
    }

    /**
     * This stub gives plain digits, while Play Games gives the score formatted as set for the
     * leaderboard.
     */
    public String getDisplayScore() {
        return String.valueOf(score);
    }

    public String getDisplayRank() {
        return String.valueOf(rank);
    }

    public String getScoreHolderIconImageUrl() {
        return holder.getIconImageUrl();
    }

    public String getScoreHolderHiResImageUrl() {
        return holder.getHiResImageUrl();
    }
}
