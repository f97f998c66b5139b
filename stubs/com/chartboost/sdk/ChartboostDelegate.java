/*
 * Stand-in for Chartboost's delegate: the ad service can't be had here (see README, "Stand-ins").
 */
package com.chartboost.sdk;

public interface ChartboostDelegate {
    boolean shouldDisplayInterstitial(String location);

    boolean shouldRequestInterstitial(String location);

    /**
     * The Chartboost stub never asks this, unlike the SDK, which checks it in the first session.
     */
    boolean shouldRequestInterstitialsInFirstSession();

    void didCacheInterstitial(String location);

    void didFailToLoadInterstitial(String location);

    void didDismissInterstitial(String location);

    void didCloseInterstitial(String location);

    void didClickInterstitial(String location);

    void didShowInterstitial(String location);

    boolean shouldDisplayMoreApps();

    boolean shouldRequestMoreApps();

    void didCacheMoreApps();

    void didFailToLoadMoreApps();

    void didDismissMoreApps();

    void didCloseMoreApps();

    void didClickMoreApps();

    void didShowMoreApps();

    boolean shouldDisplayLoadingViewForMoreApps();
}
