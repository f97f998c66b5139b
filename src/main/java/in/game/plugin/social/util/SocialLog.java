package in.game.plugin.social.util;

import android.util.Log;

/**
 * Log output is prefixed with the given tag and written under the shared tag "go.play".
 */
public abstract class SocialLog
{
	/**
	 * A public mutable switch that any caller can turn off.
	 */
	public static boolean enabled = true;

	public static void error(String s, String s1)
	{
		if (enabled)
		{
			Log.e("go.play", (new StringBuilder()).append(s).append(": ").append(s1).toString());
		}
	}

	public static void info(String s, String s1)
	{
		if (enabled)
		{
			Log.i("go.play", (new StringBuilder()).append(s).append(": ").append(s1).toString());
		}
	}
}
