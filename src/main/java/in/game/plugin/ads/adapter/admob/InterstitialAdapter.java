/*
 * Wraps an AdMob interstitial and tracks whether a loaded ad is waiting to be shown. cacheAd
 * starts a load and clears the loaded flag, and the listener sets the flag when a load succeeds.
 * Closing a shown ad starts the next load and clears the flag again, so isReady is true only
 * between a successful load and the next close or cacheAd. createInterstitial builds the ad once,
 * when AdConfig holds an interstitial unit id, and loads it at once only if AdConfig.weights[0] is
 * above zero.
 */
package in.game.plugin.ads.adapter.admob;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import in.game.plugin.ads.adapter.InterstitialAd2;
import in.game.plugin.ads.util.AdConfig;
import in.game.plugin.ads.util.Logger;

public final class InterstitialAdapter implements InterstitialAd2
{
    InterstitialAd interstitialAd                = null;
    public AdRequest        adRequest    = new AdRequest.Builder().build();
    /**
     * Written by cacheAd and by the listener callbacks, read by isReady.
     */
    private boolean loaded = false;
    Activity      activity;
    public InterstitialAdapter(Activity activity)
    {
        this.activity = activity;
        createInterstitial();
    }
    
    @Override
    public boolean isReady()
    {
        return loaded;
    }

    @Override
    public boolean cacheAd()
    {
        // Without an ad object the call only clears the flag and requests nothing.
        if (interstitialAd != null)
        {
            interstitialAd.loadAd(adRequest);
        }
        loaded =false;
        return false;
    }

    @Override
    public boolean showAd()
    {
        // Needs the ad built by createInterstitial; isReady tells whether one has loaded.
        interstitialAd.show();
        return false;
    }
    
    public void createInterstitial()
    {
        // Create the interstitial.
        if (interstitialAd == null && AdConfig.admobInterstitialId != null)
        {
            try
            {
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(AdConfig.admobInterstitialId);
                interstitialAd.setAdListener(listener);
                // A weight of 0 in the first slot leaves the ad unloaded until cacheAd is called.
                if(AdConfig.weights[0]>0)
                {
                    Logger.info(AdConfig.TAG_ADMOB_INTERSTITIAL, "mInterstitialAd created & weight>0, start load Interstitial Ad! ");
                    cacheAd();
                }
            }
            catch (Exception e)
            {
                // Failures while building are logged and not rethrown, so constructing the adapter
                // still completes.
                Logger.info(AdConfig.TAG_ADMOB_INTERSTITIAL, "mInterstitialAd created error:" + e.getMessage());
            }

        }
    }
    
    private AdListener listener=new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            Logger.info(AdConfig.TAG_ADMOB_INTERSTITIAL, "Received [interstitial] ad successfully!");
            InterstitialAdapter.this.loaded = true;
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            Logger.error(AdConfig.TAG_ADMOB_INTERSTITIAL, "Failed to receive [interstitial] advertise , the error code is:" + errorCode);
            super.onAdFailedToLoad(errorCode);
        }

        @Override
        public void onAdOpened()
        {
            super.onAdOpened();
        }

        @Override
        public void onAdLeftApplication()
        {
            super.onAdLeftApplication();
        }

        @Override
        public void onAdClosed()
        {
            Logger.info(AdConfig.TAG_ADMOB_INTERSTITIAL, "advertise closed!");
            // Preloads the next ad as soon as this one closes, so a later isReady check can turn
            // true again.
            interstitialAd.loadAd(adRequest);
            InterstitialAdapter.this.loaded = false;
            super.onAdClosed();
        }
    };
}
