/*
 * Coordinates banner and interstitial ads, Umeng analytics and activity lifecycle hooks for one
 * host Activity. The constructor records the open time, turns logging on when an "in.game" folder
 * exists on external storage, builds the AdMob banner, AdMob interstitial and Chartboost adapters
 * into static fields, then loads AdConfig. showInterstitial picks a vendor at random using
 * AdConfig.weights and falls back to the other vendor when the pick has nothing cached. All ad
 * display work is posted to the UI thread. The host must forward onStart, onStop, onResume,
 * onPause, onDestroy and back presses so the SDKs see the lifecycle.
 */
package in.game.plugin.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import com.chartboost.sdk.Chartboost;
import com.umeng.analytics.MobclickAgent;

import in.game.plugin.ads.adapter.ChartboostAdapter;
import in.game.plugin.ads.adapter.InterstitialAd2;
import in.game.plugin.ads.adapter.admob.BannerAdapter;
import in.game.plugin.ads.adapter.admob.InterstitialAdapter;
import in.game.plugin.ads.util.AdConfig;
import in.game.plugin.ads.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

public class AdPlugin 
{		
	/**
	 * Static, so each new AdPlugin replaces the adapters that every other caller reaches through
	 * these fields.
	 */
	public static BannerAdapter sAdMobBanner;	
	public static ChartboostAdapter sChartBoost;
	public static InterstitialAdapter sAdMobInterstitial;
	/**
	 * Set by cancelInterstitial and cleared by ChartboostAdapter.showAd; while true, the
	 * Chartboost delegate declines to display an interstitial.
	 */
	public static boolean sCancelInterstitial = false;

    /**
     * Optional gate; when null, every showInterstitial call goes on to vendor selection.
     */
    protected InterstitialShowLogic showLogic;

	Activity activity;
	
	public AdPlugin(Activity activity) 
	{	
		this(activity, true, true);
	}
		
	public AdPlugin(Activity activity, boolean smartBanner) 
	{
		this(activity, true, smartBanner);
	}
	
	/**
	 * autoLoad and smartBanner are passed straight to BannerAdapter; the shorter constructors
	 * always pass autoLoad true.
	 */
	public AdPlugin(Activity activity, boolean autoLoad, boolean smartBanner) 
	{
		this.activity = activity;
		// Stores the current time under AdConfig.SHARED_PREFENCE_LATEST_OPEN; commit writes
		// synchronously before the adapters are built.
		PreferenceManager.getDefaultSharedPreferences(activity).
			edit().putLong(AdConfig.SHARED_PREFENCE_LATEST_OPEN, System.currentTimeMillis()).commit();
		
		final String debugFlagFolder = Environment.getExternalStorageDirectory() 
				+ File.separator + "in.game";
		// Logging stays on only while that folder exists, so debug output can be switched on from
		// the device without a rebuild.
		Logger.enabled = (new File(debugFlagFolder)).exists();
		if(Logger.enabled) {
			Logger.info("AdPlugin", "AdsPlugin version:2.0.6");
		}
		
		sAdMobInterstitial = new InterstitialAdapter(activity);
		sAdMobBanner = new BannerAdapter(activity, autoLoad, smartBanner);
		sChartBoost = new ChartboostAdapter(activity);
		// The adapters are built before AdConfig.init runs, so ChartboostAdapter reads whatever
		// Chartboost ids and weights AdConfig held at that moment.
		AdConfig.init(this.activity, true);
	}

	public boolean onBackPressed() {
		// Returns false when no Chartboost instance exists, so the activity should then handle the
		// back press itself.
		return sChartBoost.handleBackPress();
	}
	
	public void onDestroy() {
		// adView may still be null if the banner was never created.
		if (sAdMobBanner.adView != null) {
			sAdMobBanner.adView.destroy();
		}
		sChartBoost.onDestroy();
	}
	
	public void onPause() {
		MobclickAgent.onPause(activity);
	}

	public void onResume() {
		MobclickAgent.onResume(activity);
		// Debug mode follows the same external-storage flag as Logger.
		MobclickAgent.setDebugMode(Logger.enabled);
		
		// cancel push notifications when click into game
		NotificationManager notificationManager = 
				(NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
		notificationManager.cancel(0); // hardcode of notification id
	}
	
	public void cancelInterstitial() {
		sCancelInterstitial = true;
	}

	public void hideBanner() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// The checks run on the UI thread when the task executes, so a banner that
				// AdConfig has disabled by then is left as it is.
				if (AdConfig.bannerEnabled && sAdMobBanner.adView != null
						&& View.GONE != sAdMobBanner.adView.getVisibility()) {
					sAdMobBanner.adView.setVisibility(View.GONE);
				}
			}
		});
	}
	
	public void setBannerPos(int horizontal, int vertical) {
		sAdMobBanner.setLayoutRules(horizontal, vertical);
	}
	
	public void showBanner() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				if (AdConfig.bannerEnabled) {
					if (sAdMobBanner.adView == null) {
						// The first call with no view builds the banner; later calls only make an
						// existing view visible again.
						sAdMobBanner.createBanner();
					} else if (sAdMobBanner.adView.getVisibility() != View.VISIBLE) {
						sAdMobBanner.adView.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
	}
	
	public int showInterstitial() {
		return showInterstitial(null);
	}

    /**
     * Returns -1 when nothing is shown, 0 when an AdMob interstitial is posted for display and 1
     * for Chartboost. The value reflects readiness at call time, since showAd itself runs later on
     * the UI thread.
     */
    public int showInterstitial(String from) {
        // from is passed only to the gate, which can veto the call before any vendor is touched.
        if(showLogic != null && !showLogic.isShowTime(from)) {
            Logger.info("AdPlugin", "it's not show time, wait next time!");
            return -1;
        }

		InterstitialAd2 ad = null;

		// A total of zero, for example weights {0, 0}, means both vendors are off and nothing is
		// attempted.
		int totalWeights = 0;
		for(int i = 0; i < AdConfig.weights.length; i++) {
			totalWeights += AdConfig.weights[i];
		}
		if(totalWeights == 0) {
			ad = null;
		} else {
			int rand = new Random().nextInt(totalWeights);
			// Index 0 is AdMob and every other value goes to Chartboost. With weights {3, 1}, rand
			// 0 to 2 picks AdMob and rand 3 picks Chartboost, a 75/25 split.
			if (rand < AdConfig.weights[0]) {
				Logger.info("AdPlugin", "Admob selected");
				ad = sAdMobInterstitial;
			} else {
				Logger.info("AdPlugin", "chartboost selected");
				ad = sChartBoost;
			}
		}
		if(ad == null) {
			return -1;
		} else if(ad.isReady()) {
			final InterstitialAd2 interstitial = ad;
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					interstitial.showAd();
				}
			});
			return ad instanceof InterstitialAdapter ? 0 : 1;
		} else {
			final InterstitialAd2 interstitial = ad;
			// The picked vendor still starts caching so that a later call can use it, even when
			// the fallback below shows an ad now.
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					interstitial.cacheAd();
				}
			});
					
			Logger.info("AdPlugin", "insterstial not ready, switch to another vender");
			InterstitialAd2 theOther = null;
			// The other vendor is used as a fallback only if its own weight is positive.
			if(ad instanceof InterstitialAdapter && AdConfig.weights[1] > 0) {
				Logger.info("AdPlugin", "swith to ChartBoost");
				theOther = sChartBoost;
			} else if(ad instanceof ChartboostAdapter && AdConfig.weights[0] > 0) {
				Logger.info("AdPlugin", "swith to Admob");
				theOther = sAdMobInterstitial;
			} else {
				Logger.info("AdPlugin", "no ad vender is valid, do nothing!");
				return -1;
			}
			if(theOther != null) {
				if(theOther.isReady()) {
					final InterstitialAd2 other = theOther;
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							other.showAd();
						}
					});
					return theOther instanceof InterstitialAdapter ? 0 : 1;
				} else {
					// Neither vendor is ready: both now have cache requests posted, and the call
					// ends with -1.
					final InterstitialAd2 other = theOther;
					activity.runOnUiThread(new Runnable() {
						@Override
						public final void run() {
							other.cacheAd();
						}
					});
				}
			}
		}
		return -1;	
	}
		
	public void showMoreApps() {
		sChartBoost.showMoreApps();
	}
	
	public void showExitUI() 
	{
		activity.runOnUiThread(new Runnable() 
		{			
			@Override
			public final void run() 
			{
				AlertDialog.Builder dialog;
				// The themed Builder constructor is used only on Honeycomb and above.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			    {
					dialog = new AlertDialog.Builder(activity);				
			    }
			    else
			    {
			    	dialog = new AlertDialog.Builder(activity,AlertDialog.THEME_HOLO_DARK);			   
			    }
				
				dialog.setTitle("Confirm Exit")
	            .setMessage("Are you sure that you want to exit the game?")
	            .setPositiveButton("Yes", new DialogInterface.OnClickListener() 
	            {				
					@Override
					public final void onClick(DialogInterface dialog, int which) 
					{	
						// Finishing the activity is the only action taken; No just dismisses the
						// dialog.
						activity.finish();
						
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() 
				{				
					@Override
					public final void onClick(DialogInterface dialog, int which) 
					{	
					
					}
				}).show();
			}
		});
		
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void submitEvent(String event, HashMap keyValue) 
	{
		submitEvent(event, keyValue, 0);
	}
		
	/**
	 * @param event: event name
	 * @param keyValue: a map for additional key value arguments
	 * @param duration: duration of the event action
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void submitEvent(String event, HashMap keyValue, long duration) {
		if (duration > 0) {
			// The duration is written into the caller's map under "__ct__" as a string, so the map
			// passed in is changed.
			keyValue.put("__ct__", String.valueOf(duration));
		}
		MobclickAgent.onEvent(activity, event, keyValue);
	} 
		
	public void onStart() {
		sChartBoost.onStart();
	}
	
	public void onStop() {
		sChartBoost.onStop();
	}
	
	public Activity getMainActivity() {
		return activity;
	}
	
	public Chartboost getChartBoost() {
        // May return null when the Chartboost instance was not created.
        return ChartboostAdapter.getChartboost();
    }
    
    public void setInterstitialShowLogic(InterstitialShowLogic logic) {
        this.showLogic = logic;
    }
    
    public static interface InterstitialShowLogic {
        boolean isShowTime(String from);
    }

    /**
     * Uses Chartboost only and ignores the weights. It shows a cached interstitial, or otherwise
     * requests one so that a later call can show it.
     */
    public void showSplashInterstitial() {
        if (!AdConfig.splashEnabled) {
            Logger.info("AdPlugin", "splash switch is off!");
            return;
        }

        if (!sChartBoost.isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sChartBoost.cacheAd();
                }
            });
        } else {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    sChartBoost.showAd();
                }
            });
        }
    }
}
