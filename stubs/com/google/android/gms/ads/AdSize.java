/*
 * Stand-in for AdMob's AdSize: the ad service can't be had here (see README, "Stand-ins").
 * Sizes are in dp; a width of -1 is the full width of the screen.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    /**
     * The height is fixed at 50 dp here; the SDK's smart banner takes its height from the screen.
     */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
