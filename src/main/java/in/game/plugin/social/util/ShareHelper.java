package in.game.plugin.social.util;

import android.content.Context;
import android.content.Intent;

/**
 * Lets the player pick an app to share a text with.
 */
public abstract class ShareHelper
{
	public static void share(Context context, String subject, String text)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The subject is also the chooser's title. The caller's context starts the chooser.
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
