/*
 * Stand-in for Play services' ResultCallback: the game server can't be had here (see README,
 * "Stand-ins").
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {
    void onResult(R result);
}
