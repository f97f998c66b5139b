/*
 * Declares the game-service operations for player lookup, achievements, leaderboards and sign-in,
 * which SocialPlugin both implements itself and forwards to its backend, queuing achievement and
 * score calls while signed out.
 */
package in.game.plugin.social.game;

public interface GameService
{

	public abstract GamePlayer getCurrentPlayer();

	public abstract void incrementAchievement(String achievementId, int numSteps);

	public abstract boolean isAvailable();

	public abstract boolean isSinedIn();

	public abstract void loadPlayerCenteredScores(String leaderboardId, int maxResults, ResultCallback callback);

	public abstract void showAchievements();

	public abstract void showAllLeaderboards();

	public abstract void showLeaderboard(String leaderboardId);

	public abstract void signIn();

	public abstract void signOut();

	public abstract void submitScore(String leaderboardId, long score);

	public abstract void unlockAchievement(String achievementId);
}
