/*
 * Common contract that lets AdPlugin check, cache and show interstitials from either vendor.
 */
package in.game.plugin.ads.adapter;

public interface InterstitialAd2 {
	public boolean isReady(); 
	
	public boolean cacheAd();
	
	public boolean showAd();
}
