/*
 * Stand-in for a Play Games player: the game server can't be had here (see README, "Stand-ins").
 * The stand-in's players have no images.
 */
package com.google.android.gms.games;

public final class Player {
    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getIconImageUrl() {
        return null;
    }

    public String getHiResImageUrl() {
        return null;
    }
}
