package in.game.plugin.social.game.a;

import android.app.Activity;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import in.game.plugin.social.util.SocialLog;

/**
 * Owns the GoogleApiClient: connects it, on its own at start or when the user asks, and reports
 * each outcome through SignInCallback. A failed sign-in the user asked for is resolved for result.
 */
public final class GameHelper implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	public interface SignInCallback {
		void onSignInFailed();

		void onSignInSucceeded();
	}

	/** Request code of the resolution activity, answered in onActivityResult. */
	public static final int RC_RESOLVE = 9001;

	public GoogleApiClient apiClient;
	/**
	 * Caps the connects that onStart makes on its own. After that, only beginSignIn or startSignIn
	 * connects.
	 */
	public int maxAutoSignInAttempts = 3;
	public boolean debugLogEnabled = false;
	private Activity activity;
	private SignInCallback callback;
	private int autoSignInAttempts = 0;
	private boolean userInitiatedSignIn = false;
	private ConnectionResult connectionResult;

	public GameHelper(Activity activity) {
		this.activity = activity;
		apiClient = new GoogleApiClient.Builder(activity, this, this).build();
	}

	public void setSignInCallback(SignInCallback callback) {
		this.callback = callback;
	}

	public void log(String message) {
		if (debugLogEnabled) {
			SocialLog.info("GameHelper", message);
		}
	}

	public void onStart(Activity activity) {
		this.activity = activity;
		// autoSignInAttempts is never reset, so over a helper's life onStart connects at most
		// maxAutoSignInAttempts times. With 3, the fourth onStart only records the activity.
		if (autoSignInAttempts < maxAutoSignInAttempts) {
			autoSignInAttempts++;
			log("auto sign-in attempt " + autoSignInAttempts);
			connect();
		}
	}

	public void onStop() {
		disconnect();
	}

	public void connect() {
		apiClient.connect();
	}

	public void disconnect() {
		apiClient.disconnect();
	}

	/** A sign-in the user asked for: a failure that has a resolution is resolved. */
	public void beginSignIn() {
		userInitiatedSignIn = true;
		// A failure already held is resolved at once instead of connecting again.
		if (connectionResult != null) {
			resolveConnectionResult();
		} else {
			connect();
		}
	}

	public void startSignIn(Activity activity) {
		this.activity = activity;
		beginSignIn();
	}

	public void onActivityResult(int requestCode, int responseCode) {
		if (requestCode != RC_RESOLVE) {
			return;
		}
		log("resolution result: " + responseCode);
		// Cleared on both answers, so a later beginSignIn connects afresh instead of resolving a
		// used result.
		connectionResult = null;
		if (responseCode == Activity.RESULT_OK) {
			connect();
		} else {
			signInFailed();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Success clears the held failure and the user flag, so the next failure is only reported.
		connectionResult = null;
		userInitiatedSignIn = false;
		// setSignInCallback must run before any connect finishes, since callback is used without a
		// null check here and in signInFailed.
		callback.onSignInSucceeded();
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		log("connection failed: " + result.getErrorCode());
		connectionResult = result;
		// Only a sign-in the user asked for may open the resolution screen. Automatic attempts
		// just report the failure.
		if (userInitiatedSignIn) {
			resolveConnectionResult();
		} else {
			signInFailed();
		}
	}

	private void resolveConnectionResult() {
		if (connectionResult.hasResolution()) {
			try {
				// The answer returns through onActivityResult with RC_RESOLVE. userInitiatedSignIn
				// stays set until then.
				connectionResult.startResolutionForResult(activity, RC_RESOLVE);
				return;
			} catch (IntentSender.SendIntentException e) {
				// the resolution is gone: try to connect again
				connectionResult = null;
				connect();
				return;
			}
		}
		signInFailed();
	}

	private void signInFailed() {
		// Cleared so that later automatic failures are reported rather than resolved.
		userInitiatedSignIn = false;
		callback.onSignInFailed();
	}
}
