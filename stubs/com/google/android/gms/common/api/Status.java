/*
 * Stand-in for Play services' Status: the game server can't be had here (see README,
 * "Stand-ins"). Code 0 is success.
 */
package com.google.android.gms.common.api;

public final class Status {
    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == 0;
    }
}
