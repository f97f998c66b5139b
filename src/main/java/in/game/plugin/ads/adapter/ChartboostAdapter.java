/*
 * Adapts the Chartboost SDK to InterstitialAd2 around one static Chartboost instance shared by all
 * adapter objects. The constructor creates and starts that instance once, and only when AdConfig
 * holds both an app id and a signature. Until then, every method is a no-op and isReady reports
 * false. A delegate gates interstitial display on AdPlugin.sCancelInterstitial and re-requests ads
 * after they are dismissed. The activity lifecycle calls are forwarded to the SDK.
 */
package in.game.plugin.ads.adapter;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;

import in.game.plugin.ads.AdPlugin;
import in.game.plugin.ads.util.AdConfig;
import in.game.plugin.ads.util.Logger;

public final class ChartboostAdapter implements InterstitialAd2 {
	private Activity activity;

	/**
	 * Static, so a later adapter finds the instance already set and reuses it without calling
	 * onCreate again.
	 */
	private static Chartboost chartboost = null;
	
	public ChartboostAdapter(Activity activity) {
		super();
		this.activity = activity;
		this.createInterstitial();
	}
	
	@Override
	public final boolean isReady() {
		if (chartboost != null) {
			return chartboost.hasCachedInterstitial();
		}
		return false;
	}
	
	@Override
	public final boolean cacheAd() {
		if (chartboost != null) {
			chartboost.cacheInterstitial();
		}
		
		// Returns false in every case; the outcome of the request arrives through the delegate
		// callbacks.
		return false;		
	}
	
	@Override
	public final boolean showAd() {
		// Clearing the flag first means only a cancelInterstitial made after this point can block
		// the display.
		AdPlugin.sCancelInterstitial = false;
		if (chartboost != null) {
			chartboost.showInterstitial();			
		}
		
		return false;		
	}

	private ChartboostDelegate delegate = new ChartboostDelegate() {
		@Override
		public boolean shouldDisplayInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "SHOULD DISPLAY INTERSTITIAL '" + location + "'");
			Logger.debug("ChartBoostAdapter", "Interstitial ad is ready, and isCancelInterstitial:" + AdPlugin.sCancelInterstitial);
			// Returning false makes the SDK skip displaying the ready interstitial.
			return !AdPlugin.sCancelInterstitial;
		}

		@Override
		public boolean shouldRequestInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "SHOULD REQUEST INSTERSTITIAL '" + location + "'?");
			return true;
		}

		@Override
		public boolean shouldRequestInterstitialsInFirstSession() {
			return true;
		}
		
		@Override
		public void didCacheInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "INTERSTITIAL '" + location + "' CACHED");
		}
		
		@Override
		public void didFailToLoadInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "INTERSTITIAL '" + location + "' REQUEST FAILED");
		}

		@Override
		public void didDismissInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "didDismissInterstitial: INTERSTITIAL '" + location + "' DISMISSED");
			// chartboost is non-null here because the delegate is registered only by onCreate,
			// after the field is set. Recaching at the same location keeps an ad ready for the
			// next showInterstitial.
			chartboost.cacheInterstitial(location);
			Logger.info("ChartBoostAdapter", "didDismissInterstitial: recache INTERSTITIAL '" + location);
		}

		@Override
		public void didCloseInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "INSTERSTITIAL '" + location + "' CLOSED");
		}

		@Override
		public void didClickInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "DID CLICK INTERSTITIAL '" + location + "'");
		}

		@Override
		public void didShowInterstitial(String location) {
			Logger.info("ChartBoostAdapter", "INTERSTITIAL '" + location + "' SHOWN");
		}	
		
		@Override
		public boolean shouldDisplayMoreApps() {
			Logger.info("ChartBoostAdapter", "SHOULD DISPLAY MORE APPS?");
			return true;
		}

		@Override
		public boolean shouldRequestMoreApps() {
			return true;
		}

		@Override
		public void didCacheMoreApps() {
			Logger.info("ChartBoostAdapter", "MORE APPS CACHED");
		}

		@Override
		public void didFailToLoadMoreApps() {
			Logger.info("ChartBoostAdapter", "MORE APPS REQUEST FAILED");
		}

		@Override
		public void didDismissMoreApps() {
			Logger.info("ChartBoostAdapter", "MORE APPS DISMISSED");
			
			// Requests More Apps again only when none is cached.
			if (!chartboost.hasCachedMoreApps()) {
				chartboost.cacheMoreApps();
			}			
		}

		@Override
		public void didCloseMoreApps() {
			Logger.info("ChartBoostAdapter", "MORE APPS CLOSED");
		}

		@Override
		public void didClickMoreApps() {
			Logger.info("ChartBoostAdapter", "MORE APPS CLICKED");
		}

		@Override
		public void didShowMoreApps() {
			Logger.info("ChartBoostAdapter", "MORE APPS SHOWED");
		}

		@Override
		public boolean shouldDisplayLoadingViewForMoreApps() {
			return true;
		}
	};
	
	public static Chartboost getChartboost() {
		return chartboost;
	}
	
	public static void showMoreApps() {
		if (chartboost != null) {
			chartboost.showMoreApps();
		}
	}
	
	public final void createInterstitial() {
		if (chartboost == null) {
			Logger.info("ChartBoostAdapter", "start initChartboost\uff0c sChartboostAppID\uff1a" + AdConfig.chartboostAppId + "; sChartboostAppSignature:"
					+ AdConfig.chartboostAppSignature);

			// If either value is null, no instance is made; the ids come from AdConfig as it stood
			// when the adapter was constructed.
			if (AdConfig.chartboostAppId == null
					|| AdConfig.chartboostAppSignature == null) {
				return;
			}

			chartboost = Chartboost.sharedChartboost();
			chartboost.onCreate(activity, AdConfig.chartboostAppId, AdConfig.chartboostAppSignature, delegate);
			chartboost.startSession();
			
			// Pre-caching happens only when Chartboost can be used: a positive weight at index 1
			// or the splash switch on.
			if (AdConfig.weights[1] > 0 || AdConfig.splashEnabled) {
				cacheAd();
			}
			
		}
	}

	public final void onStart() {
		if (chartboost != null) {			
			chartboost.onStart(activity);			
		}
	}
	
	public final void onStop() {
		if (chartboost != null) {			
			chartboost.onStop(activity);			
		}
	}
	
	public final void onDestroy() {
		if (chartboost != null) {			
			chartboost.onDestroy(activity);			
		}
	}

	/**
	 * Static, so AdPlugin can call it without an instance. It returns false when no instance
	 * exists or when the SDK did not consume the back press.
	 */
	public static boolean handleBackPress() {
		if (chartboost == null)
			return false;
		else return chartboost.onBackPressed();
	}
}
