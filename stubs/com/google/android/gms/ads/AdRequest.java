/*
 * Stand-in for AdMob's AdRequest: the ad service can't be had here (see README, "Stand-ins").
 */
package com.google.android.gms.ads;

public final class AdRequest {
    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
