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

/**
 * Forwards game-service calls to the backend chosen by the constructor, queuing achievements and
 * scores while signed out and replaying them after sign-in.
 */
public class SocialPlugin implements GameService
{

	/**
	 * Offline queue kept both in memory and in shared preferences, so queued actions outlive a
	 * restart.
	 */
	final class PendingActions
	{

		/**
		 * Achievement id to queued count; a negative value marks an unlock rather than an
		 * increment.
		 */
		Map achievements;
		SharedPreferences achievementPrefs;
		/**
		 * Leaderboard id to a string XORed with the package name, holding the id followed by the
		 * score.
		 */
		Map scores;
		SharedPreferences scorePrefs;
		String packageName;

		public PendingActions(Context context)
		{
			achievements = new HashMap();
			scores = new HashMap();
			packageName = context.getPackageName();
			achievementPrefs = context.getSharedPreferences("GoogleAcsPrefs", 0);
			// Entries persisted by an earlier run are loaded back, so they are replayed on the
			// next flush.
			Object obj = achievementPrefs.getAll();
			achievements.putAll(((java.util.Map) (obj)));
			scorePrefs = context.getSharedPreferences("GoogleLbsPrefs", 0);
			obj = scorePrefs.getAll();
			scores.putAll(((java.util.Map) (obj)));
		}

		// Stored score values are the encoded leaderboard id followed by the score.
		private long readScore(String s, String s1)
		{
			long l = 0L;
			s1 = xorWithKey(s1, packageName);
			try
			{
				// The score is the text after the first occurrence of the id; any parse failure
				// yields 0, so a corrupt entry is submitted as 0 instead of being dropped.
				l = Long.parseLong(s1.substring(s1.indexOf(s) + s.length()));
			}
			catch (Exception exception)
			{
				return 0L;
			}
			return l;
		}

		// XORs the bytes of the string with the repeating bytes of the key.
		private static String xorWithKey(String s, String s1)
		{
			byte[] bytes = s.getBytes();
			byte[] keyBytes = s1.getBytes();
			int i = 0;
			// The loop runs over the string length, not the byte count, so bytes past that length
			// stay unchanged; with key "ab", byte 0 is XORed with 'a', byte 1 with 'b' and byte 2
			// with 'a' again.
			for (int j = 0; j < s.length(); j++)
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

		/**
		 * Replays every queued action through the outer class and then empties both maps and both
		 * preference files.
		 */
		public final void flushPending()
		{
			for (Iterator iterator = achievements.entrySet().iterator(); iterator.hasNext();)
			{
				java.util.Map.Entry entry = (java.util.Map.Entry)iterator.next();
				if (((Integer)entry.getValue()).intValue() < 0)
				{
					// If the outer call still finds the user signed out, it queues the entry again
					// into the map being iterated; clearing happens only after both loops.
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

			achievements.clear();
			achievementPrefs.edit().clear().commit();
			scores.clear();
			scorePrefs.edit().clear().commit();
		}

		public final void queueIncrement(String s, int i)
		{
			if (achievements.containsKey(s))
			{
				// Repeated increments add up, so two queued increments of 3 are stored as 6; a queued
				// unlock stays an unlock, whichever came first.
				int queued = ((Integer)achievements.get(s)).intValue();
				i = i < 0 || queued < 0 ? -1 : i + queued;
			}
			achievements.put(s, Integer.valueOf(i));
			achievementPrefs.edit().putInt(s, i).commit();
		}

		public final void queueScore(String s, long l)
		{
			// For id "lb" and score 42 the plain text is "lb42". A later score for the same id
			// replaces the earlier one; scores are never combined.
			String s1 = xorWithKey((new StringBuilder()).append(s).append(l).toString(), packageName);
			scores.put(s, s1);
			scorePrefs.edit().putString(s, s1).commit();
		}
	}


	/**
	 * The type codes passed to the constructor; only GOOGLE (0) creates a backend, and any other
	 * value leaves it null.
	 */
	public static final int AMAZON = 2;
	public static final int FACEBOOK = 1;
	public static final int GOOGLE = 0;
	private Activity activity;
	Map cache;
	PendingActions pending;
	private GameService game;

	public SocialPlugin(Activity activity1, int i)
	{
		this(activity1, i, null);
	}

	public SocialPlugin(Activity activity1, int i, SignInListener signinlistener)
	{
		this(activity1, i, signinlistener, false);
	}

	public SocialPlugin(Activity activity1, int i, final SignInListener listener, boolean flag)
	{
		activity = activity1;
		// Wraps the caller's listener so the offline queue is flushed before the caller hears of
		// success; sign-in failure is not passed on.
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
		// Created before the backend, because the sign-in callback uses it.
		pending = new PendingActions(activity1);
		if (SocialLog.enabled)
		{
			SocialLog.info("SocialPlugin", "SocialPlugin version:2.0.6");
		}
		cache = new HashMap();
		switch (i)
		{
			case 0:
				game = new PlayGamesClient(activity1, signinlistener, flag);
				break;
			default:
				break;
		}
	}

	/**
	 * Logging is treated as on when a file or directory named "in.game" exists at the external
	 * storage root.
	 */
	public static boolean isLogSwitchOn(Context context)
	{
		String path = (new StringBuilder()).append(Environment.getExternalStorageDirectory()).append(File.separator).append("in.game").toString();
		return (new File(path)).exists();
	}

	@Override
	public GamePlayer getCurrentPlayer()
	{
		return game.getCurrentPlayer();
	}

	@Override
	public void incrementAchievement(String s, int i)
	{
		if (isSinedIn())
		{
			game.incrementAchievement(s, i);
			return;
		} else
		{
			pending.queueIncrement(s, i);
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
	 * Cloud save and the lifecycle calls below act only for the Play Games backend and do nothing
	 * otherwise.
	 */
	public void loadFromCloud(int i, ResultCallback resultcallback)
	{
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).loadFromCloud(i, resultcallback);
		}
	}

	@Override
	public void loadPlayerCenteredScores(String s, int i, ResultCallback resultcallback)
	{
		game.loadPlayerCenteredScores(s, i, resultcallback);
	}

	public void onActivityResult(int i, int j, Intent intent)
	{
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).onActivityResult(i, j);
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

	/**
	 * Opens this app's store page on the UI thread; without a store app the error is only logged.
	 */
	public void rate()
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				Context context = activity;
				String s = (new StringBuilder()).append("market://details?id=").append(context.getPackageName()).toString();
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse(s));
				try
				{
					context.startActivity(intent);
					return;
				}
				catch (ActivityNotFoundException activitynotfoundexception)
				{
					SocialLog.error("====SocialUtil====", activitynotfoundexception.getMessage());
				}
			}

		});
	}

	/**
	 * abyte0 is passed on to the backend as it is.
	 */
	public void save2Cloud(int i, byte abyte0[])
	{
		if (game instanceof PlayGamesClient)
		{
			((PlayGamesClient)game).saveToCloud(i, abyte0);
		}
	}

	public void share2Social(final String subject, final String message)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				Activity activity1 = activity;
				String s = subject;
				String s1 = message;
				ShareHelper.share(activity1, s, s1);
			}

		});
	}

	public void shareGame(final String gameName)
	{
		activity.runOnUiThread(new Runnable() {

			@Override
			public final void run()
			{
				Context context = activity;
				String s = gameName;
				String s1 = (new StringBuilder()).append("market://details?id=").append(context.getPackageName()).toString();
				ShareHelper.share(context, "%s - Play Free!".replace("%s", s), "Tap %u to start.".replace("%u", s1));
			}

		});
	}

	/**
	 * While signed out, the viewer calls start sign-in instead of showing anything.
	 */
	@Override
	public void showAchievements()
	{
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
				(new AlertDialog.Builder(activity)).setMessage(message).setTitle(title).setNeutralButton(0x104000a, null).show();
			}

		});
	}

	@Override
	public void showLeaderboard(String s)
	{
		if (isSinedIn())
		{
			game.showLeaderboard(s);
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
				// Duration 1 is Toast.LENGTH_LONG.
				Toast.makeText(activity, message, 1).show();
			}

		});
	}

	@Override
	public void signIn()
	{
		// Exceptions from the backend are shown as a toast instead of propagating to the caller.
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
					Toast.makeText(activity, "Sign in Google+ failed, try later again!", 1).show();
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
	public void submitScore(String s, long l)
	{
		if (isSinedIn())
		{
			game.submitScore(s, l);
			return;
		} else
		{
			pending.queueScore(s, l);
			return;
		}
	}

	@Override
	public void unlockAchievement(String s)
	{
		if (isSinedIn())
		{
			game.unlockAchievement(s);
			return;
		} else
		{
			// -1 marks an unlock in the queue; see flushPending.
			pending.queueIncrement(s, -1);
			return;
		}
	}

	/**
	 * Opens the store search for the publisher, retrying with the web address when no store app
	 * handles the market link.
	 */
	public void viewPublisherAllAppsInMarket(String s)
	{
		Context context = activity;
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setData(Uri.parse((new StringBuilder("market://search?q=pub:\"")).append(s).append("\"").toString()));
		try
		{
			context.startActivity(intent);
			return;
		}
		catch (ActivityNotFoundException activitynotfoundexception)
		{
			intent.setData(Uri.parse((new StringBuilder("http://market.android.com/search?q=pub:\"")).append(s).append("\"").toString()));
		}
		// Runs again after the fallback address is set; a second ActivityNotFoundException reaches
		// the caller.
		context.startActivity(intent);
	}
}
