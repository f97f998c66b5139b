/*
 * Places an AdMob banner view over the activity's content and loads it on request. The constructor
 * calls createBanner, which builds the view only once and only when AdConfig holds a banner unit
 * id; until then adView stays null. AdConfig.loadConfig calls createBanner again on the UI thread
 * after it reads the ids. The banner sits in a full-screen RelativeLayout, positioned by the rules
 * from setLayoutRules or by a bottom-centre default, and the listener only logs load results.
 */
package in.game.plugin.ads.adapter.admob;

import android.app.Activity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import in.game.plugin.ads.adapter.InterstitialAd2;
import in.game.plugin.ads.util.AdConfig;
import in.game.plugin.ads.util.Logger;

public final class BannerAdapter implements InterstitialAd2
{
    /**
     * Null until createBanner finds a banner unit id; cacheAd dereferences it, so the view must be
     * built first.
     */
    public AdView adView      = null;
    /**
     * One request is built at construction and reused by every cacheAd call.
     */
    public AdRequest adRequest   = new AdRequest.Builder().build();
    boolean smartBanner;
    boolean autoLoad;
    Activity activity;
    /**
     * Null until setLayoutRules runs; each call replaces it rather than adding to earlier rules.
     */
    RelativeLayout.LayoutParams layoutParams;
    
    public BannerAdapter(Activity activity,boolean autoLoad,boolean smartBanner)
    {
        this.activity =activity;
        this.autoLoad = autoLoad;
        this.smartBanner = smartBanner;
        // Field initializers, including listener, run before this body, so the listener already
        // exists when createBanner attaches it.
        createBanner();
    }
    
    
    /**
     * Moves the view when it exists; rules set before creation are kept for createBanner, which
     * prefers layoutParams over its default.
     */
    public void setLayoutRules(int verb,int subject)
    {
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // RelativeLayout.LayoutParams.addRule(int) sets a rule that takes no anchor view, so both
        // arguments must be such verbs, e.g. ALIGN_PARENT_TOP and CENTER_HORIZONTAL.
        layoutParams.addRule(verb);
        layoutParams.addRule(subject);
        if(adView!=null)
        {
            adView.setLayoutParams(layoutParams);
        }
        
    }

    @Override
    public boolean isReady()
    {
        // Reports true even before any load, since the banner does not track whether an ad has
        // arrived.
        return true;
    }

    @Override
    public boolean cacheAd()
    {
        // Throws if createBanner has not yet built adView.
        adView.loadAd(adRequest);
        return false;
    }

    @Override
    public boolean showAd()
    {
        return false;
    }
    
    public void createBanner()
    {
        // The null check makes repeat calls, such as the one from AdConfig.loadConfig, do nothing
        // once the view exists.
        if (adView == null)
        {
            Logger.info(AdConfig.TAG_ADMOB, "sAdmobBannerUnitID: "+ AdConfig.admobBannerId);

            if (AdConfig.admobBannerId != null)
            {
                adView = new AdView(activity);

                adView.setAdSize(!smartBanner?AdSize.BANNER:AdSize.SMART_BANNER);

                adView.setAdUnitId(AdConfig.admobBannerId);
                adView.setFocusable(false);

                // A full-screen wrapper lets the RelativeLayout rules place the banner anywhere
                // over the activity's existing content.
                RelativeLayout lWhole = new RelativeLayout(activity);
                RelativeLayout.LayoutParams lWholeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
                lWhole.setLayoutParams(lWholeParams);

                // default placement: bottom centre, unless rules were set before
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);

                adView.setLayoutParams(layoutParams!=null?layoutParams:params);

                lWhole.addView(adView);

                activity.addContentView(lWhole, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

                adView.setAdListener(listener);
                // With autoLoad off or banners switched off in AdConfig, no request is made until
                // cacheAd is called.
                if (autoLoad&&AdConfig.bannerEnabled)
                {
                    Logger.info(AdConfig.TAG_ADMOB, "mAdBanner created, start load banner");
                    cacheAd();
                }
            }
        }
    }
    /**
     * Logs success and the error code on failure; the other callbacks only defer to the base
     * class.
     */
    private AdListener listener=new AdListener()
    {
        @Override
        public void onAdLoaded()
        {
            Logger.info(AdConfig.TAG_ADMOB, "Received ad successfully!");
            super.onAdLoaded();
        }

        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            Logger.error(AdConfig.TAG_ADMOB, "Failed to receive advertise , the error code is:" + errorCode);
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

            super.onAdClosed();
        }
    };
}
