/*
 * Reacts to broadcasts. The in-game push action resumes PushScheduler, and any other action is
 * treated as a connectivity change that reloads AdConfig and resumes push when the connection is
 * live.
 */
package in.game.plugin.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import in.game.plugin.ads.push.PushScheduler;
import in.game.plugin.ads.util.AdConfig;
import in.game.plugin.ads.util.Logger;

public class AdPluginReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, Intent intent) {
		final String action = intent.getAction();
		Logger.info("AdPluginReceiver", "received action:" + action);
		
		if (AdConfig.ACTION_IN_GAME_PUSH_ACTION.equals(action)) {
			PushScheduler.resume(context);
			return;
		}

		// A missing extra defaults to false, so broadcasts without it fall through to the
		// active-network check.
		boolean noConnectivity = 
				intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		
		if (noConnectivity) {
			Logger.info("AdPluginReceiver", "netWork has lost");
		} else {
			// Any exception from the lookup, logging or reload is logged with its message and not
			// rethrown.
			try {
				ConnectivityManager connectivityManager = 
						(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
				
				Logger.info("AdPluginReceiver", 
						nwInfo.toString() + " {isConnected = " + nwInfo.isConnected() + "}");
				
				if(nwInfo.isConnected()) {
					// refresh config on network ready
					AdConfig.init(context, false);
					
					// start push notification on network ready
					PushScheduler.resume(context);
				}
			} catch (Exception e) {
				Logger.info("AdPluginReceiver", e.getMessage());
			}
		}
	}
}
