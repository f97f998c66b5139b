/*
 * Wraps a game-services backend behind one facade and adds app-side helpers for dialogs, toasts,
 * sharing and store links. Achievement and score calls go straight to the backend when signed in.
 * Otherwise the inner PendingActions records them in memory and in the app's private shared
 * preferences, so they survive restarts. When the backend reports a successful sign-in, the
 * wrapper listener replays the queued calls through this class and clears the queue before
 * notifying the caller's listener. Cloud saves, cloud loads and activity lifecycle hooks reach the
 * backend only when it is a PlayGamesClient.
 */
package in.game.plugin.social;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import in.game.plugin.social.util.ShareHelper;
import in.game.plugin.social.util.SocialLog;
import in.game.plugin.social.game.GamePlayer;
import in.game.plugin.social.game.GameService;
import in.game.plugin.social.game.ResultCallback;
import in.game.plugin.social.game.SignInListener;
import in.game.plugin.social.game.a.PlayGamesClient;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SocialPlugin implements GameService
{

	/**
	 * Holds achievement and score calls made while signed out, mirrored in two maps and two
	 * preference files that the constructor reads back in full.
	 */
	final class PendingActions
	{

		/**
		 * Achievement id mapped to a queued step count; -1 stands for an unlock.
		 */
		Map achievements;
		SharedPreferences achievementPrefs;
		/**
		 * Leaderboard id mapped to the XOR-encoded string built by queueScore.
		 */
		Map scores;
		SharedPreferences scorePrefs;
		/**
		 * Serves as the XOR key for stored score strings.
		 */
		String packageName;

		public PendingActions(Context context)
		{
			achievements = new HashMap();
			scores = new HashMap();
			packageName = context.getPackageName();
			achievementPrefs = context.getSharedPreferences("GoogleAcsPrefs", Context.MODE_PRIVATE);
			achievements.putAll(achievementPrefs.getAll());
			scorePrefs = context.getSharedPreferences("GoogleLbsPrefs", Context.MODE_PRIVATE);
			scores.putAll(scorePrefs.getAll());
		}

		// Stored score values are the encoded leaderboard id followed by the score.
		private long readScore(String leaderboardId, String encoded)
		{
			// Decodes with the same key, then parses the digits that follow the id: for id "lb1"
			// and score 250 the plain text is "lb1250", giving 250. Any parse exception yields 0.
			String plain = xorWithKey(encoded, packageName);
			try
			{
				return Long.parseLong(plain.substring(plain.indexOf(leaderboardId) + leaderboardId.length()));
			}
			catch (Exception exception)
			{
				return 0L;
			}
		}

		// XORs the bytes of the string with the repeating bytes of the key.
		private static String xorWithKey(String text, String key)
		{
			byte[] bytes = text.getBytes();
			byte[] keyBytes = key.getBytes();
			// i walks the key and wraps back to 0, so a short key repeats: with a 3-byte key, text
			// byte 3 is XORed with key byte 0. Because XOR undoes itself, encoding and decoding
			// share this routine.
			int i = 0;
			for (int j = 0; j < text.length(); j++)
			{
				bytes[j] = (byte)(bytes[j] ^ keyBytes[i]);
				i++;
				if (i == keyBytes.length)
				{
					i = 0;
				}
			}

			return new String(bytes);
		}

		public final void flushPending()
		{
			// A negative value means a queued unlock; any other value is a step count to add.
			for (Iterator iterator = achievements.entrySet().iterator(); iterator.hasNext();)
			{
				java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
				if (((Integer)entry.getValue()).intValue() < 0)
				{
					// Goes through this class's public methods, so each replay repeats the sign-in
					// check.
					SocialPlugin.this.unlockAchievement((String)entry.getKey());
				} else
				{
					SocialPlugin.this.incrementAchievement((String)entry.getKey(), ((Integer)entry.getValue()).intValue());
				}
			}

			for (Iterator iterator1 = scores.entrySet().iterator(); iterator1.hasNext();)
			{
				java.util.Map.Entry entry = (java.util.Map.Entry)iterator1.next();
				long l = readScore((String)entry.getKey(), (String)entry.getValue());
				SocialPlugin.this.submitScore((String)entry.getKey(), l);
			}

			// Both maps and both preference files are emptied only after every entry has been
			// replayed; commit writes synchronously.
			achievements.clear();
			achievementPrefs.edit().clear().commit();
			scores.clear();
			scorePrefs.edit().clear().commit();
		}

		public final void queueIncrement(String achievementId, int steps)
		{
			if (achievements.containsKey(achievementId))
			{
				// Repeated increments add up, so two queued increments of 3 are stored as 6; a queued
				// unlock stays an unlock, whichever came first.
				int queued = ((Integer)achievements.get(achievementId)).intValue();
				steps = steps < 0 || queued < 0 ? -1 : steps + queued;
			}
			achievements.put(achievementId, Integer.valueOf(steps));
			// Each change is committed at once, so the queue is on disk as soon as this returns.
			achievementPrefs.edit().putInt(achievementId, steps).commit();
		}

		public final void queueScore(String leaderboardId, long score)
		{
			// The id is prepended to the score so that readScore can find where the number starts.
			String encoded = xorWithKey(leaderboardId + score, packageName);
			scores.put(leaderboardId, encoded);
			scorePrefs.edit().putString(leaderboardId, encoded).commit();
		}
	}


	/**
	 * Backend type codes for the constructor; only GOOGLE selects a backend here.
	 */
	public static final int AMAZON = 2;
	public static final int FACEBOOK = 1;
	public static final int GOOGLE = 0;
	private Activity activity;
	Map cache;
	PendingActions pending;
	private GameService game;

	public SocialPlugin(Activity activity, int type)
	{
		this(activity, type, null);
	}

	public SocialPlugin(Activity activity, int type, SignInListener listener)
	{
		this(activity, type, listener, false);
	}

	/**
	 * The wrapper listener flushes the queue before the caller's listener runs; sign-in failures
	 * are not passed on. eagerConnect goes to the backend unchanged.
	 */
	public SocialPlugin(Activity activity, int type, final SignInListener listener, boolean eagerConnect)
	{
		this.activity = activity;
		SignInListener signinlistener = new SignInListener() {

			@Override
			public final void onSignInFailed()
			{
			}

			@Override
			public final void onSignInSucceeded()
			{
				pending.flushPending();
				if (listener != null)
				{
					listener.onSignInSucceeded();
				}
			}

		};
		// Created before the backend, whose sign-in callback uses it.
		pending = new PendingActions(activity);
		if (SocialLog.enabled)
		{
			SocialLog.info("SocialPlugin", "SocialPlugin version:2.0.6");
		}
		cache = new HashMap();
		switch (type)
		{
			case GOOGLE:
				game = new PlayGamesClient(activity, signinlistener, eagerConnect);
				break;
			default:
				break;
		}
	}

	public static boolean isLogSwitchOn(Context context)
	{
		// Logging counts as switched on when a file or directory named "in.game" exists at the
		// root of external storage.
		String path = Environment.getExternalStorageDirectory() + File.separator + "in.game";
		return (new File(path)).exists();
	}

	@Override
	public GamePlayer getCurrentPlayer()
	{
		return game.getCurrentPlayer();
	}

	@Override
	public void incrementAchievement(String achievementId, int numSteps)
	{
		// Signed-out increments are queued and added to any earlier queued steps for the same id.
		if (isSinedIn())
		{
			game.incrementAchievement(achievementId, numSteps);
			return;
		} else
		{
			pending.queueIncrement(achievementId, numSteps);
			return;
		}
	}

	@Override
	public boolean isAvailable()
	{
		return game.isAvailable();
	}

	@Override
	public boolean isSinedIn()
	{
		return game.isSinedIn();
	}

	/**
	 * Does nothing for other backends, so the callback is then never called.
	 */
	public void loadFromCloud(int key, ResultCallback callback)
	{
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).loadFromCloud(key, callback);
		}
	}

	@Override
	public void loadPlayerCenteredScores(String leaderboardId, int maxResults, ResultCallback callback)
	{
		game.loadPlayerCenteredScores(leaderboardId, maxResults, callback);
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		// Only the request and response codes are forwarded; the intent is not.
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).onActivityResult(requestCode, responseCode);
		}
	}

	public void onPause()
	{
	}

	public void onResume()
	{
	}

	public void onStart()
	{
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).onStart();
		}
	}

	public void onStop()
	{
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).onStop();
		}
	}

	public void rate()
	{
		// Posted to the UI thread so it can be called from any thread; a missing store app is only
		// logged.
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
				try
				{
					activity.startActivity(intent);
				}
				catch (ActivityNotFoundException activitynotfoundexception)
				{
					SocialLog.error("====SocialUtil====", activitynotfoundexception.getMessage());
				}
			}

		});
	}

	/**
	 * The data is passed on to the backend as it is.
	 */
	public void save2Cloud(int key, byte[] data)
	{
		// Ignored unless the backend is a PlayGamesClient.
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).saveToCloud(key, data);
		}
	}

	public void share2Social(final String subject, final String message)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				ShareHelper.share(activity, subject, message);
			}

		});
	}

	public void shareGame(final String gameName)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				String storeUrl = "market://details?id=" + activity.getPackageName();
				// The placeholders are replaced literally with the game name and the store link.
				ShareHelper.share(activity, "%s - Play Free!".replace("%s", gameName), "Tap %u to start.".replace("%u", storeUrl));
			}

		});
	}

	@Override
	public void showAchievements()
	{
		// When signed out this starts sign-in instead, and nothing here opens the achievements
		// screen once sign-in succeeds.
		if (isSinedIn())
		{
			game.showAchievements();
			return;
		} else
		{
			signIn();
			return;
		}
	}

	@Override
	public void showAllLeaderboards()
	{
		// Same rule as showAchievements: signed out means sign-in only.
		if (isSinedIn())
		{
			game.showAllLeaderboards();
			return;
		} else
		{
			signIn();
			return;
		}
	}

	public void showDialog(final String title, final String message)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				(new AlertDialog.Builder(activity)).setMessage(message).setTitle(title).setNeutralButton(android.R.string.ok, null).show();
			}

		});
	}

	@Override
	public void showLeaderboard(String leaderboardId)
	{
		if (isSinedIn())
		{
			game.showLeaderboard(leaderboardId);
			return;
		} else
		{
			signIn();
			return;
		}
	}

	public void showToast(final String message)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
			}

		});
	}

	@Override
	public void signIn()
	{
		// Any exception from the backend's sign-in is turned into a toast on the UI thread instead
		// of reaching the caller.
		try
		{
			game.signIn();
		}
		catch (Exception exception)
		{
			activity.runOnUiThread(new Runnable() {

				@Override
				public final void run()
				{
					Toast.makeText(activity, "Sign in Google+ failed, try later again!", Toast.LENGTH_LONG).show();
				}

			});
		}
	}

	@Override
	public void signOut()
	{
		game.signOut();
	}

	@Override
	public void submitScore(String leaderboardId, long score)
	{
		if (isSinedIn())
		{
			game.submitScore(leaderboardId, score);
			return;
		} else
		{
			// A queued score replaces any earlier queued score for the same leaderboard, whether
			// higher or lower.
			pending.queueScore(leaderboardId, score);
			return;
		}
	}

	@Override
	public void unlockAchievement(String achievementId)
	{
		if (isSinedIn())
		{
			game.unlockAchievement(achievementId);
			return;
		} else
		{
			// -1 marks an unlock in the queue and overrides any queued steps for the id.
			pending.queueIncrement(achievementId, -1);
			return;
		}
	}

	public void viewPublisherAllAppsInMarket(String publisher)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse("market://search?q=pub:\"" + publisher + "\""));
		try
		{
			activity.startActivity(intent);
			return;
		}
		catch (ActivityNotFoundException activitynotfoundexception)
		{
			// If no app handles the market scheme, the same intent is retried with an http search
			// URL.
			intent.setData(Uri.parse("http://market.android.com/search?q=pub:\"" + publisher + "\""));
		}
		activity.startActivity(intent);
	}
}
