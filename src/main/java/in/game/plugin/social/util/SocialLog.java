/*
 * Writes error and info lines under one shared log tag, prefixing the caller's tag, while the
 * public enabled flag is set.
 */
package in.game.plugin.social.util;

import android.util.Log;

public abstract class SocialLog
{
	public static boolean enabled = true;

	public static void error(String tag, String message)
	{
		if (enabled)
		{
			Log.e("go.play", tag + ": " + message);
		}
	}

	public static void info(String tag, String message)
	{
		if (enabled)
		{
			Log.i("go.play", tag + ": " + message);
		}
	}
}
