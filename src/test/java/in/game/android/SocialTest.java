/*
 * Exercises the social plug-in through MainActivity: Play Games sign-in, the actions queued while
 * signed out, leaderboards, achievements, cloud saves, store links, sharing and simple UI. Play
 * services count as available only after withPlayServices installs the package into the shadow
 * package manager, so tests that need sign-in call it first. signIn, or a resolution result,
 * followed by idle connects the client, and signedIn bundles these steps. Scores, achievements and
 * started activities are read back through the plug-in, its shared preferences queues and
 * Robolectric's activity shadow.
 */
package in.game.android;

import static in.game.android.GameHost.idle;
import static in.game.android.GameHost.logged;
import static in.game.android.GameHost.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import in.game.plugin.social.SocialPlugin;
import in.game.plugin.social.game.GamePlayer;
import in.game.plugin.social.game.SignInListener;
import in.game.plugin.social.game.a.GameHelper;
import in.game.plugin.social.game.a.PlayGamesClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12-21 of the social plug-in, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
    @Test
    public void withoutPlayServicesNothingSignsIn() {
        // No Play services package is installed, so isAvailable is false and signIn leaves the
        // plug-in signed out.
        SocialPlugin social = start().get().socialPlugin;
        assertFalse(social.isAvailable());
        social.signIn();
        idle();
        assertFalse(social.isSinedIn());
    }

    @Test
    public void signInConnectsAndSignOutDisconnects() {
        SocialPlugin social = withPlayServices(start().get()).socialPlugin;
        assertTrue(social.isAvailable());
        social.signIn();
        idle();
        assertTrue(social.isSinedIn());
        // Signing out takes effect at once, with no idle needed.
        social.signOut();
        assertFalse(social.isSinedIn());
    }

    @Test
    public void signedOutActionsAreQueuedAndReplayedBeforeTheListenerHears() {
        MainActivity activity = withPlayServices(start().get());
        SocialPlugin social = activity.socialPlugin;
        // While signed out, scores and achievements go into shared preferences queues instead of
        // being sent.
        social.submitScore("queued-board", 10);
        social.submitScore("queued-board", 20);
        social.unlockAchievement("first-pop");
        social.incrementAchievement("pops", 3);
        social.incrementAchievement("pops", 3);
        // An unlock is queued as -1, and the two increments of 3 are summed to 6 under one key.
        assertEquals(-1, achievementQueue(activity).get("first-pop"));
        assertEquals(6, achievementQueue(activity).get("pops"));
        assertNotEquals("queued-board20", scoreQueue(activity).get("queued-board"));

        List<Boolean> replayedFirst = new ArrayList<Boolean>();
        // A second plug-in on the same activity sees the same preferences queues; its listener
        // records whether the replay was already logged at the moment success is reported.
        SocialPlugin restarted = new SocialPlugin(activity, SocialPlugin.GOOGLE, new SignInListener() {
            @Override
            public void onSignInFailed() {
            }

            @Override
            public void onSignInSucceeded() {
                replayedFirst.add(logged("achievement first-pop unlocked") && logged("pops incremented by 6"));
            }
        });
        restarted.signIn();
        idle();
        // The listener hears success exactly once, and the replay was already done by then.
        assertEquals(List.of(true), replayedFirst);
        assertTrue(achievementQueue(activity).isEmpty());
        assertTrue(scoreQueue(activity).isEmpty());
        // Of the two queued scores, 10 and 20, the board comes back with 20.
        assertEquals("20", loadScores(restarted, "queued-board").get(0).score);
    }

    @Test
    public void signInResolutionConnectsOnlyWhenItSucceeded() {
        MainActivity activity = withPlayServices(start().get());
        // The result goes through MainActivity.onActivityResult to GameHelper; RESULT_CANCELED
        // reports failure and leaves the plug-in signed out.
        activity.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_CANCELED, null);
        idle();
        assertFalse(activity.socialPlugin.isSinedIn());
        // RESULT_OK makes GameHelper connect, and idle lets the connection complete.
        activity.onActivityResult(GameHelper.RC_RESOLVE, Activity.RESULT_OK, null);
        idle();
        assertTrue(activity.socialPlugin.isSinedIn());
    }

    @Test
    public void onlyAnEagerPluginConnectsAtStartAndStopDisconnects() {
        ActivityController<MainActivity> game = start();
        MainActivity activity = withPlayServices(game.get());
        // The activity's own plug-in, built with two arguments, stays signed out through a full
        // stop and start cycle.
        game.pause().stop().restart().start().resume();
        idle();
        assertFalse(activity.socialPlugin.isSinedIn());
        // The four-argument constructor with true makes onStart connect, and onStop disconnects
        // again.
        SocialPlugin eager = new SocialPlugin(activity, SocialPlugin.GOOGLE, null, true);
        eager.onStart();
        idle();
        assertTrue(eager.isSinedIn());
        eager.onStop();
        assertFalse(eager.isSinedIn());
    }

    @Test
    public void submittedScoreComesBackWithItsRank() {
        SocialPlugin social = signedIn();
        // Rank and score come back as strings, "1" and "150", for the only entry on the board.
        social.submitScore("high-board", 150);
        List<GamePlayer> players = loadScores(social, "high-board");
        assertEquals(1, players.size());
        assertEquals("150", players.get(0).score);
        assertEquals("1", players.get(0).rank);
        // This call passes a null callback with 5 as its count, and the test only requires that
        // nothing throws once idle runs.
        social.loadPlayerCenteredScores("high-board", 5, null);
        idle();
    }

    @Test
    public void playerNickNameIsTheFirstWordCutToNine() {
        assertEquals("Local", signedIn().getCurrentPlayer().getNickName());
        // The nickname is the name's first word cut to nine characters, so "Christopher" and
        // "Christoph" both give "Christoph".
        assertEquals("Christoph", player("Christopher Robin").getNickName());
        assertEquals("Christoph", player("Christoph Robin").getNickName());
        // A null name gives an empty nickname.
        assertEquals("", player(null).getNickName());
    }

    @Test
    public void gameScreensOpenWhenSignedInAndSignInFirstOtherwise() {
        MainActivity activity = withPlayServices(start().get());
        ShadowActivity screens = shadowOf(activity);
        // When signed out, the leaderboard request starts no screen but signs in first.
        activity.socialPlugin.showLeaderboard("high-board");
        idle();
        assertNull(screens.getNextStartedActivityForResult());
        assertTrue(activity.socialPlugin.isSinedIn());
        activity.socialPlugin.showAchievements();
        // Once signed in, each game screen is started for a result with request code 9999.
        assertEquals(9999, screens.getNextStartedActivityForResult().requestCode);
        activity.socialPlugin.showAllLeaderboards();
        assertEquals(9999, screens.getNextStartedActivityForResult().requestCode);
        activity.socialPlugin.showLeaderboard("high-board");
        ShadowActivity.IntentForResult board = screens.getNextStartedActivityForResult();
        // The leaderboard screen receives the board id in its intent extra.
        assertEquals("high-board", board.intent.getStringExtra("com.google.android.gms.games.LEADERBOARD_ID"));
    }

    @Test
    public void signedOutLookupsAndGameCallsDoNothing() {
        MainActivity activity = withPlayServices(start().get());
        SocialPlugin social = activity.socialPlugin;
        // While signed out, lookups return null, and the callbacks passed below must never be
        // called.
        assertNull(social.getCurrentPlayer());
        List<Object> results = new ArrayList<Object>();
        social.save2Cloud(3, new byte[] {1});
        social.loadFromCloud(3, results::add);
        social.loadPlayerCenteredScores("high-board", 5, results::add);
        // A client built directly with a null second argument and false must start no screen for
        // these calls either.
        PlayGamesClient client = new PlayGamesClient(activity, null, false);
        client.unlockAchievement("first-pop");
        client.incrementAchievement("pops", 1);
        client.showAchievements();
        client.showLeaderboard("high-board");
        idle();
        assertTrue(results.isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cloudSaveGivesBackTheSameBytes() {
        SocialPlugin social = signedIn();
        // Saving and loading the same slot, 3, must return the same bytes.
        social.save2Cloud(3, new byte[] {1, 2, 3});
        List<Object> loaded = new ArrayList<Object>();
        social.loadFromCloud(3, loaded::add);
        idle();
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) loaded.get(0));
    }

    @Test
    public void rateAndShareOpenTheStoreAndAShareChooser() {
        MainActivity activity = start().get();
        activity.socialPlugin.rate();
        // rate opens the store page of the app's own package through a market: URI.
        assertEquals(Uri.parse("market://details?id=in.game.christmaspop"), shadowOf(activity).getNextStartedActivity().getData());
        activity.socialPlugin.shareGame("Pop");
        Intent shared = sharedText(activity);
        // shareGame builds the subject as the given name followed by " - Play Free!" and embeds
        // the store link in the text.
        assertEquals("Pop - Play Free!", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Tap market://details?id=in.game.christmaspop to start.", shared.getStringExtra(Intent.EXTRA_TEXT));
        activity.socialPlugin.share2Social("New record", "I popped 300 balls");
        assertEquals("I popped 300 balls", sharedText(activity).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void publisherAppsOpenOnTheWebWithoutAStoreApp() {
        MainActivity activity = start().get();
        // With activity checks on, an intent that nothing resolves cannot start an activity, so
        // only the registered handlers count.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri web = Uri.parse("http://market.android.com/search?q=pub:\"Pop Studio\"");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), handler());
        // With only the web URI handled, the publisher search opens on the web.
        activity.socialPlugin.viewPublisherAllAppsInMarket("Pop Studio");
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getData());
        Uri store = Uri.parse("market://search?q=pub:\"Pop Studio\"");
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, store), handler());
        // Once the market: URI is also handled, that store URI is preferred.
        activity.socialPlugin.viewPublisherAllAppsInMarket("Pop Studio");
        assertEquals(store, shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void dialogAndToastShowTheirText() {
        SocialPlugin social = start().get().socialPlugin;
        social.showDialog("Level 2", "Well popped!");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Level 2", shadowOf(dialog).getTitle());
        assertEquals("Well popped!", shadowOf(dialog).getMessage());
        // The dialog has a single neutral "OK" button.
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        social.showToast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Installing a package named com.google.android.gms is what turns isAvailable to true.
     */
    private static MainActivity withPlayServices(MainActivity activity) {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.applicationInfo = new ApplicationInfo();
        playServices.applicationInfo.packageName = playServices.packageName;
        shadowOf(activity.getPackageManager()).installPackage(playServices);
        return activity;
    }

    private static SocialPlugin signedIn() {
        SocialPlugin social = withPlayServices(start().get()).socialPlugin;
        social.signIn();
        idle();
        return social;
    }

    @SuppressWarnings("unchecked")
    private static List<GamePlayer> loadScores(SocialPlugin social, String leaderboardId) {
        List<Object> results = new ArrayList<Object>();
        social.loadPlayerCenteredScores(leaderboardId, 5, results::add);
        idle();
        return (List<GamePlayer>) results.get(0);
    }

    private static GamePlayer player(String name) {
        return new GamePlayer("id", name, "-1", "-1", null, null);
    }

    private static Map<String, ?> achievementQueue(Context context) {
        // These are the achievement queue preferences, opened in mode 0, which is MODE_PRIVATE.
        return context.getSharedPreferences("GoogleAcsPrefs", 0).getAll();
    }

    private static Map<String, ?> scoreQueue(Context context) {
        // The score queue is kept in its own preferences file.
        return context.getSharedPreferences("GoogleLbsPrefs", 0).getAll();
    }

    private static Intent sharedText(Activity activity) {
        // Sharing starts a chooser whose EXTRA_INTENT holds the actual text/plain send intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", shared.getType());
        return shared;
    }

    private static ResolveInfo handler() {
        // A ResolveInfo with any activity makes the matching intent resolvable under
        // checkActivities.
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.viewer";
        handler.activityInfo.name = "Viewer";
        return handler;
    }
}
