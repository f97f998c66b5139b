package in.game.plugin.social.game;

/**
 * Operations every game backend provides for players, achievements and leaderboards.
 */
public interface GameService
{

	public abstract GamePlayer getCurrentPlayer();

	public abstract void incrementAchievement(String s, int i);

	public abstract boolean isAvailable();

	public abstract boolean isSinedIn();

	public abstract void loadPlayerCenteredScores(String s, int i, ResultCallback resultcallback);

	public abstract void showAchievements();

	public abstract void showAllLeaderboards();

	public abstract void showLeaderboard(String s);

	public abstract void signIn();

	public abstract void signOut();

	public abstract void submitScore(String s, long l);

	public abstract void unlockAchievement(String s);
}
