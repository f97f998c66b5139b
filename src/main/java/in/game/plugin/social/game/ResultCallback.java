/*
 * Receives one result as an untyped Object the receiver must cast.
 */
package in.game.plugin.social.game;

public interface ResultCallback
{
	public abstract void onResult(Object result);
}
