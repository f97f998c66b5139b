/*
 * Adapts Google Play Games services to the GameService interface: a GameHelper owns the
 * GoogleApiClient and runs sign-in, while this class forwards the host activity's start, stop and
 * activity results to it and relays sign-in outcomes to the optional listener. Every game call
 * first checks isSinedIn, which needs Play Services to be available and the helper's client to
 * exist and be connected; otherwise the call quietly does nothing. Asynchronous loads answer
 * through the plugin's ResultCallback, and only when the request succeeds.
 */
package in.game.plugin.social.game.a;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.appstate.AppStateManager.StateResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards.LoadScoresResult;

import in.game.plugin.social.game.GamePlayer;
import in.game.plugin.social.game.GameService;
import in.game.plugin.social.game.ResultCallback;
import in.game.plugin.social.game.SignInListener;

import java.util.ArrayList;

public final class PlayGamesClient implements GameService, GameHelper.SignInCallback {

	protected boolean debugLogging = false;
	private Activity activity;
	private GameHelper helper;
	private SignInListener listener;

	public PlayGamesClient(Activity activity, SignInListener listener,
			boolean eagerConnect) {
		super();

		this.activity = activity;
		this.listener = listener;

		helper = new GameHelper(activity);
		helper.setSignInCallback(this);
		// Without eager connect, the helper's automatic sign-in attempt limit is set to zero, so
		// signing in waits for an explicit signIn or beginSignIn call.
		if (!eagerConnect) {
			helper.maxAutoSignInAttempts = 0;
		}
		if (debugLogging) {
			helper.debugLogEnabled = debugLogging;
			helper.log("Debug log enabled.");
		}
	}

	/**
	 * Every caller reaches this only after isSinedIn has confirmed the client is non-null, so the
	 * exception marks a call made outside that guard.
	 */
	private GoogleApiClient getApiClient() {
		if (helper.apiClient == null) {
			throw new IllegalStateException(
					"No GoogleApiClient. Did you call setup()?");
		}
		return helper.apiClient;
	}

	@Override
	public void onSignInFailed() {
		if (listener != null) {
			listener.onSignInFailed();
		}
	}

	public void onStart() {
		helper.onStart(activity);
	}

	public void onStop() {
		helper.onStop();
	}

	/**
	 * While Play Services is unavailable the result is dropped rather than passed to the helper.
	 */
	public void onActivityResult(int requestCode, int responseCode) {
		if (isAvailable()) {
			helper.onActivityResult(requestCode, responseCode);
		}
	}

	/**
	 * The callback runs only on success, with the local copy of the slot; on failure, or while
	 * signed out, nothing is reported back.
	 */
	public void loadFromCloud(final int key, final ResultCallback callback) {
		if (!isSinedIn()) {
			return;
		}
		// The slot is read through the App State API, and its local copy is handed to the callback
		// as raw bytes.
		PendingResult<StateResult> pr = AppStateManager.load(getApiClient(),
				key);
		pr.setResultCallback(new com.google.android.gms.common.api.ResultCallback<StateResult>() {
			@Override
			public void onResult(StateResult result) {
				if (result.getStatus().isSuccess()) {
					byte[] data = result.getLoadedResult().getLocalData();
					callback.onResult(data);
				}
			}
		});
	}

	/**
	 * Fire-and-forget: the pending result is dropped, so conflicts or failures are not surfaced to
	 * the caller; while signed out nothing is saved.
	 */
	public void saveToCloud(int key, byte[] dataToSave) {
		if (isSinedIn()) {
			AppStateManager.update(getApiClient(), key, dataToSave);
		}
	}

	@Override
	public void onSignInSucceeded() {
		if (listener != null) {
			listener.onSignInSucceeded();
		}
	}

	/**
	 * Unlike signIn, this starts the helper's sign-in against the activity even when a connection
	 * already exists; it checks only that Play Services is available.
	 */
	public void beginSignIn() {
		if (isAvailable()) {
			helper.startSignIn(activity);
		}
	}

	public void connect() {
		if (isAvailable()) {
			helper.connect();
		}
	}

	@Override
	public GamePlayer getCurrentPlayer() {
		// Null while signed out, or when Play Games has no player to give.
		Player player = isSinedIn() ? Games.Players.getCurrentPlayer(getApiClient()) : null;
		if (player == null) {
			return null;
		}
		// The score and rank are filled with "-1" because no leaderboard entry is loaded for the
		// current player here.
		return new GamePlayer(player.getPlayerId(), player.getDisplayName(),
				"-1", "-1", player.getIconImageUrl(),
				player.getHiResImageUrl());
	}

	@Override
	public void incrementAchievement(String achievementId, int numSteps) {
		if (isSinedIn()) {
			Games.Achievements.increment(getApiClient(), achievementId, numSteps);
		}
	}

	@Override
	public boolean isAvailable() {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		return resultCode == ConnectionResult.SUCCESS;
	}

	@Override
	public boolean isSinedIn() {
		// Stays false whenever Play Services is unavailable, even if the helper still holds a
		// connected client.
		boolean signin = false;
		if (isAvailable()) {
			signin = helper.apiClient != null && helper.apiClient.isConnected();
		}
		return signin;
	}

	@Override
	public void loadPlayerCenteredScores(String leaderboardId, int maxResults,
			final ResultCallback callback) {
		// With a null callback, or while signed out, no request is made at all.
		if (callback != null && isSinedIn()) {
			PendingResult<LoadScoresResult> pr = Games.Leaderboards
					.loadPlayerCenteredScores(getApiClient(), leaderboardId, 2,
							1, maxResults);
			pr.setResultCallback(new com.google.android.gms.common.api.ResultCallback<LoadScoresResult>() {
				@Override
				public void onResult(LoadScoresResult result) {
					if (result.getStatus().isSuccess()) {
						// Each returned entry becomes a GamePlayer carrying its display score and
						// rank as strings; a failed load never calls the callback.
						ArrayList<GamePlayer> players = new ArrayList<GamePlayer>();
						for (LeaderboardScore score : result.getScores()) {
							players.add(new GamePlayer(score.getScoreHolder()
									.getPlayerId(), score
									.getScoreHolderDisplayName(), score
									.getDisplayScore(), score.getDisplayRank(),
									score.getScoreHolderIconImageUrl(), score
											.getScoreHolderHiResImageUrl()));
						}
						callback.onResult(players);
					}
				}
			});
		}
	}

	@Override
	public void showAchievements() {
		if (isSinedIn()) {
			Intent intent = Games.Achievements.getAchievementsIntent(getApiClient());
			// The achievements, all-leaderboards and single-leaderboard screens share this request
			// code, so the result that comes back cannot tell which screen was opened.
			activity.startActivityForResult(intent, 9999);
		}
	}

	@Override
	public void showAllLeaderboards() {
		if (isSinedIn()) {
			activity.startActivityForResult(
					Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()),
					9999);
		}
	}

	@Override
	public void showLeaderboard(String leaderboardId) {
		if (isSinedIn()) {
			activity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderboardId), 9999);
		}
	}

	@Override
	public void signIn() {
		// Skips the request when already connected, so repeated calls do not restart sign-in.
		if (isAvailable() && !isSinedIn()) {
			helper.beginSignIn();
		}
	}

	@Override
	public void signOut() {
		if (isSinedIn()) {
			// Disconnects only a live connection; calling this while signed out has no effect.
			helper.disconnect();

		}
	}

	@Override
	public void submitScore(String leaderboardId, long score) {
		if (isSinedIn()) {
			// Nothing reports whether the score was accepted, and a score submitted while signed
			// out is discarded rather than queued.
			Games.Leaderboards.submitScore(getApiClient(), leaderboardId,
					score);
		}
	}

	@Override
	public void unlockAchievement(String achievementId) {
		if (isSinedIn()) {
			Games.Achievements.unlock(getApiClient(), achievementId);
		}
	}

}
