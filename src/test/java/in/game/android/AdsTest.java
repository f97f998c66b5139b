/*
 * Drives the ad plug-in through MainActivity with online configs written by GameHost, then checks
 * the resulting AdConfig statics, the banner view, the vendor index that showInterstitial returns,
 * and whether the back key is consumed. Each test starts from GameHost.start, which resets the
 * static state, and uses arrive to load a later config. Calls to idle let posted work such as ad
 * display and closing run before the asserts.
 */
package in.game.android;

import static in.game.android.GameHost.arrive;
import static in.game.android.GameHost.idle;
import static in.game.android.GameHost.logged;
import static in.game.android.GameHost.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.RelativeLayout;

import in.game.plugin.ads.AdPlugin;
import in.game.plugin.ads.util.AdConfig;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 1-9 of the ad plug-in, as MainActivity joins them. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * The AdMob banner and interstitial ids come before the colon and the Chartboost app id and
     * signature after it, each pair split by a comma; "b1,i1:c1,s1" gives admobBannerId b1 and
     * chartboostAppSignature s1.
     */
    static final String IDS = "banner-id,interstitial-id:cb-app,cb-signature";
    /** The AdMob interstitial id is blank, so it never loads. */
    static final String NO_ADMOB = "banner-id, :cb-app,cb-signature";

    @Test
    public void badWeightsBecomeZeroAndTooFewKeepTheOld() {
        // Starting from GameHost's default {5, 5, 0}, the non-number "x" and the negative -4 both
        // come out as 0.
        MainActivity activity = start("weight", "2:x:-4", "ads", IDS).get();
        assertArrayEquals(new int[] {2, 0, 0}, AdConfig.weights);
        // A single weight is too few, so the three stored weights stay {2, 0, 0}.
        arrive(activity, "weight", "7");
        assertArrayEquals(new int[] {2, 0, 0}, AdConfig.weights);
    }

    @Test
    public void tooFewAdMobIdsKeepTheOldAndABadChartboostPairIsIgnored() {
        MainActivity activity = start("ads", "b1,i1:c1,s1").get();
        // One AdMob id without its pair leaves both the old AdMob ids in place.
        arrive(activity, "ads", "b2");
        assertEquals("b1", AdConfig.admobBannerId);
        assertEquals("i1", AdConfig.admobInterstitialId);
        // The AdMob pair is complete and gets updated, but the Chartboost side has only one value,
        // so c1 and s1 are kept.
        arrive(activity, "ads", "b3,i3:c3");
        assertEquals("b3", AdConfig.admobBannerId);
        assertEquals("i3", AdConfig.admobInterstitialId);
        assertEquals("c1", AdConfig.chartboostAppId);
        assertEquals("s1", AdConfig.chartboostAppSignature);
    }

    @Test
    public void bannerHidesShowsAndMoves() {
        AdPlugin ads = start("ads", IDS).get().adPlugin;
        // sAdMobBanner is static, so the test reads the banner view directly instead of going
        // through the plug-in.
        View banner = AdPlugin.sAdMobBanner.adView;
        ads.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());
        ads.showBanner();
        assertEquals(View.VISIBLE, banner.getVisibility());
        ads.setBannerPos(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
        assertTrue(alignedToTop(banner));
    }

    @Test
    public void bannerPositionSetBeforeTheBannerExistsIsKept() {
        // No "ads" key has arrived yet, so no banner exists when the position is set; the test
        // expects the stored rules to be applied once the ids arrive and showBanner runs.
        MainActivity activity = start().get();
        activity.adPlugin.setBannerPos(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.CENTER_HORIZONTAL);
        arrive(activity, "ads", IDS);
        activity.adPlugin.showBanner();
        assertTrue(alignedToTop(AdPlugin.sAdMobBanner.adView));
    }

    @Test
    public void bannerSwitchOffLeavesTheBannerUnloadedAndAlone() {
        // With "banner" set to "0", hideBanner leaves the view VISIBLE and no ad load is logged.
        AdPlugin ads = start("banner", "0", "ads", IDS).get().adPlugin;
        ads.hideBanner();
        assertEquals(View.VISIBLE, AdPlugin.sAdMobBanner.adView.getVisibility());
        assertFalse(logged("Received ad successfully!"));
    }

    @Test
    public void interstitialShowsTheVendorThatTheWeightsPick() {
        // With weights 1:0 only vendor 0 can be picked, and showInterstitial returns that index.
        MainActivity activity = start("weight", "1:0", "ads", IDS).get();
        assertEquals(0, activity.adPlugin.showInterstitial());
        idle();
        assertTrue(logged("advertise closed!"));
        arrive(activity, "weight", "0:1");
        // With weights 0:1 the pick is vendor 1, and its ad being up is what makes the back key
        // get consumed.
        assertEquals(1, activity.adPlugin.showInterstitial("level end"));
        idle();
        assertTrue(activity.adPlugin.onBackPressed());
    }

    @Test
    public void interstitialFallsBackToTheOtherVendorWhenThePickIsNotReady() {
        // The AdMob interstitial id is blank, so although the weights allow vendor 0, the call
        // falls back to vendor 1.
        MainActivity activity = start("weight", "1:1", "ads", NO_ADMOB).get();
        assertEquals(1, activity.adPlugin.showInterstitial());
        idle();
        // Chartboost's ad is up now, so neither vendor is ready.
        assertEquals(-1, activity.adPlugin.showInterstitial());
    }

    @Test
    public void interstitialShowsNothingWhenTheRulesSayNo() {
        // With weights 1:0 the only weighted vendor cannot load, and there is no fallback to a
        // vendor whose weight is 0, so the call returns -1.
        MainActivity activity = start("weight", "1:0", "ads", NO_ADMOB).get();
        assertEquals(-1, activity.adPlugin.showInterstitial());
        arrive(activity, "weight", "0:0");
        assertEquals(-1, activity.adPlugin.showInterstitial());
        arrive(activity, "weight", "0:1");
        // The show logic receives the "from" argument; returning false for "menu" blocks only that
        // call, while "level end" still shows vendor 1.
        activity.adPlugin.setInterstitialShowLogic(from -> !"menu".equals(from));
        assertEquals(-1, activity.adPlugin.showInterstitial("menu"));
        assertEquals(1, activity.adPlugin.showInterstitial("level end"));
    }

    @Test
    public void cancelInterstitialStopsTheNextDisplayUntilTheNextShow() {
        AdPlugin ads = start("weight", "0:1", "ads", IDS).get().adPlugin;
        ads.showInterstitial();
        // The cancel comes before idle, so the pending display never happens and the back key is
        // not consumed; the next showInterstitial lifts the cancel.
        ads.cancelInterstitial();
        idle();
        assertFalse(ads.onBackPressed());
        ads.showInterstitial();
        idle();
        assertTrue(ads.onBackPressed());
    }

    @Test
    public void splashShowsACachedAdAndCachesOneOtherwise() {
        AdPlugin ads = start("splash", "1", "weight", "1:0", "ads", IDS).get().adPlugin;
        // The test expects the Chartboost adapter not to be ready after the first splash call, but
        // to be ready after the second, with an ad up that takes the back key.
        ads.showSplashInterstitial();
        idle();
        assertFalse(AdPlugin.sChartBoost.isReady());
        ads.showSplashInterstitial();
        idle();
        assertTrue(AdPlugin.sChartBoost.isReady());
        assertTrue(ads.onBackPressed());
    }

    @Test
    public void splashSwitchOffShowsNothing() {
        // With "splash" set to "0" nothing is shown, even though the weights favour vendor 1.
        AdPlugin ads = start("splash", "0", "weight", "0:1", "ads", IDS).get().adPlugin;
        ads.showSplashInterstitial();
        idle();
        assertFalse(ads.onBackPressed());
    }

    @Test
    public void moreAppsShowsUntilTheBackKey() {
        AdPlugin ads = start("ads", IDS).get().adPlugin;
        // The first back key closes the more-apps screen; the second finds nothing to close.
        ads.showMoreApps();
        idle();
        assertTrue(ads.onBackPressed());
        idle();
        assertFalse(ads.onBackPressed());
    }

    @Test
    public void exitDialogYesFinishesAndNoStays() {
        MainActivity activity = start().get();
        activity.adPlugin.showExitUI();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog, and the positive one finishes the
        // activity.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
        activity.adPlugin.showExitUI();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void eventsCarryTheirDurationWhenGiven() {
        AdPlugin ads = start().get().adPlugin;
        HashMap<String, String> timed = new HashMap<String, String>();
        // The duration is written as the string "42" under "__ct__" into the caller's own map, and
        // the map is logged with it.
        ads.submitEvent("level_done", timed, 42);
        assertEquals("42", timed.get("__ct__"));
        assertTrue(logged("event level_done {__ct__=42}"));
        HashMap<String, String> plain = new HashMap<String, String>();
        // Without a duration the map gets no "__ct__" key at all.
        ads.submitEvent("menu", plain);
        assertFalse(plain.containsKey("__ct__"));
    }

    @Test
    public void backKeyGoesToChartboostOnlyWhileItsAdIsUp() {
        MainActivity activity = start("weight", "0:1", "ads", IDS).get();
        activity.adPlugin.showInterstitial();
        idle();
        // The first press is taken by the Chartboost ad that is up; the second reaches
        // Activity.onBackPressed, which finishes.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private static boolean alignedToTop(View banner) {
        // getRules is indexed by the rule verb, and a non-zero entry means the rule is set, so a
        // top-aligned banner must also have its bottom rule cleared.
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        return rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_BOTTOM] == 0;
    }
}
