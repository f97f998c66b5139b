/*
 * Stand-in for the Chartboost SDK: the ad service can't be had here (see README, "Stand-ins").
 * Interstitials and the more-apps page are cached and shown in memory, asking and telling the
 * delegate as the SDK does; a shown ad stays up until the back key closes it. Delegate calls come
 * later on the main looper.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
    private static final String DEFAULT_LOCATION = "Default";
    private static Chartboost shared;

    private ChartboostDelegate delegate;
    private final Set<String> cachedInterstitials = new HashSet<String>();
    private boolean moreAppsCached;
    private String shownInterstitial;
    private boolean moreAppsShown;

    public static Chartboost sharedChartboost() {
        if (shared == null) {
            shared = new Chartboost();
        }
        return shared;
    }

    /**
     * This stub ignores appId and appSignature and only resets its cached and shown state, while
     * the SDK uses the pair to identify the app to its servers.
     */
    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate delegate) {
        this.delegate = delegate;
        cachedInterstitials.clear();
        moreAppsCached = false;
        shownInterstitial = null;
        moreAppsShown = false;
    }

    /**
     * The body is empty in this stub, while the SDK's startSession reports a session to the
     * Chartboost servers.
     */
    public void startSession() {
    }

    public void onStart(Activity activity) {
    }

    public void onStop(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void cacheInterstitial() {
        cacheInterstitial(DEFAULT_LOCATION);
    }

    /**
     * Caching never fails in this stub, so didFailToLoadInterstitial is never called, unlike the
     * SDK, which reports failed requests.
     */
    public void cacheInterstitial(final String location) {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate.shouldRequestInterstitial(location)) {
                    cachedInterstitials.add(location);
                    delegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public boolean hasCachedInterstitial() {
        return cachedInterstitials.contains(DEFAULT_LOCATION);
    }

    public void showInterstitial() {
        post(new Runnable() {
            @Override
            public void run() {
                if (hasCachedInterstitial() && delegate.shouldDisplayInterstitial(DEFAULT_LOCATION)) {
                    cachedInterstitials.remove(DEFAULT_LOCATION);
                    shownInterstitial = DEFAULT_LOCATION;
                    delegate.didShowInterstitial(DEFAULT_LOCATION);
                }
            }
        });
    }

    public void cacheMoreApps() {
        post(new Runnable() {
            @Override
            public void run() {
                if (delegate.shouldRequestMoreApps()) {
                    moreAppsCached = true;
                    delegate.didCacheMoreApps();
                }
            }
        });
    }

    public boolean hasCachedMoreApps() {
        return moreAppsCached;
    }

    /** Loads the page first when none is cached. */
    public void showMoreApps() {
        post(new Runnable() {
            @Override
            public void run() {
                if (!moreAppsCached && !delegate.shouldRequestMoreApps()) {
                    return;
                }
                if (delegate.shouldDisplayMoreApps()) {
                    moreAppsCached = false;
                    moreAppsShown = true;
                    delegate.didShowMoreApps();
                }
            }
        });
    }

    /** Closes what is shown and answers true, or answers false when nothing is. */
    public boolean onBackPressed() {
        if (shownInterstitial != null) {
            final String location = shownInterstitial;
            shownInterstitial = null;
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.didCloseInterstitial(location);
                    delegate.didDismissInterstitial(location);
                }
            });
            return true;
        }
        if (moreAppsShown) {
            moreAppsShown = false;
            post(new Runnable() {
                @Override
                public void run() {
                    delegate.didCloseMoreApps();
                    delegate.didDismissMoreApps();
                }
            });
            return true;
        }
        return false;
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
