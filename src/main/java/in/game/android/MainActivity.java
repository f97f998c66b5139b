/*
 * Creates the ad and social plug-ins in onCreate and forwards each lifecycle callback to them
 * after the superclass call, so onCreate must run before any other callback dereferences the two
 * fields. The back key is offered to the ad plug-in first, and activity results are passed to the
 * social plug-in, where the sign-in resolution result arrives.
 */
package in.game.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import in.game.plugin.ads.AdPlugin;
import in.game.plugin.social.SocialPlugin;

/**
 * The host game's activity, cut down to its part for the plug-ins: it creates them and hands them
 * its lifecycle. Push notifications open it.
 */
public class MainActivity extends Activity
{
	AdPlugin adPlugin;
	SocialPlugin socialPlugin;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The ad plug-in is built before the social one, and the later callbacks call them in that
		// same order.
		adPlugin = new AdPlugin(this);
		socialPlugin = new SocialPlugin(this, SocialPlugin.GOOGLE);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		adPlugin.onStart();
		socialPlugin.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		adPlugin.onStop();
		socialPlugin.onStop();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		adPlugin.onPause();
		socialPlugin.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		adPlugin.onResume();
		socialPlugin.onResume();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the ad plug-in is told about destruction; the social plug-in receives no onDestroy
		// call here.
		adPlugin.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		// The ad plug-in returns true when it used the key itself, for example to close an ad that
		// is up; only otherwise does the default handling finish the activity.
		if (!adPlugin.onBackPressed())
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// GameHelper.RC_RESOLVE results reach the social plug-in here, which lets a sign-in
		// resolution complete.
		socialPlugin.onActivityResult(requestCode, resultCode, data);
	}
}
