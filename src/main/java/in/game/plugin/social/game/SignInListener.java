/*
 * Reports the outcome of a sign-in attempt through separate callbacks.
 */
package in.game.plugin.social.game;

public interface SignInListener
{
	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
