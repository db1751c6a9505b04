/*
 * Runs the ad flows end to end through MainActivity. It covers the opening counter that brings up
 * the ad platform's dialog or an AdMob interstitial every n-th exam opening, and the dialogs for
 * site and app units with the intents their clicks start. It also covers the banner that follows
 * the exam screen. Ad and analytics work is observed through the "Ads" and "Analytics" log tags,
 * and every screen change is followed by a settle so posted work finishes first.
 */
package com.norbevan.ppdukraineexam;

import static com.norbevan.ppdukraineexam.AppRunner.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.norbevan.advertisingplatform.ADSPlatform;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController.VIEW_STATE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsJobsTest {

    @After
    public void dropStore() {
        // Without this, the next test would read this test's store.
        System.clearProperty("parse.store");
    }

    /**
     * Counts the "would show" entries in the Ads log. Splitting on the phrase gives one more piece
     * than there are matches, so a single entry gives two pieces and a count of 1.
     */
    private static int interstitialsShown() {
        return ShadowLog.getLogsForTag("Ads").toString().split("would show").length - 1;
    }

    /**
     * One exam opening followed by a return to the menu, which advances the opening counter by
     * one.
     */
    private static void openExamAndLeave(MainActivity activity) {
        activity.setState(VIEW_STATE.EXAM);
        AppRunner.settle();
        activity.setState(VIEW_STATE.MENU);
        AppRunner.settle();
    }

    @Test
    public void everySecondOpeningShowsTheAdPlatformsDialog() throws Exception {
        System.setProperty("parse.store", "stubs/parse/store.json");
        MainActivity activity = AppRunner.start();
        // The dialog can only appear once the platform has read its units.
        AppRunner.waitFor(() -> ADSPlatform.getInstance().isCanShowing());

        click(activity, R.id.examImageView);
        // The first opening sets the "tests" counter to 1 and shows nothing. The second opening,
        // below, gets the ad dialog.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("tests", 0));
        assertNull(ShadowDialog.getLatestDialog());
        activity.setState(VIEW_STATE.MENU);
        AppRunner.settle();
        click(activity, R.id.examImageView);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertEquals("Road sign atlas", ((TextView) ad.findViewById(R.id.titleTextView)).getText());

        // Started again while the units are still loaded, the app shows the ad in its new activity.
        MainActivity again = AppRunner.start();
        openExamAndLeave(again);
        click(again, R.id.examImageView);
        // The counter survives the restart in preferences. openExamAndLeave takes it to 3 and this
        // click takes it to 4, a second opening again, so the ad appears and belongs to the new
        // activity rather than the first.
        assertSame(again, ShadowDialog.getLatestDialog().getOwnerActivity());
    }

    @Test
    public void frequencyCounterShowsAdmobOnEveryNthOpeningAndNoneNever() throws Exception {
        // AdMob every third opening: openings 1 and 2 log nothing, and opening 3 logs one
        // interstitial naming the frequency_admob_id string.
        MainActivity activity = AppRunner.startWithStore("ADMOB", 3);
        ShadowLog.clear();
        openExamAndLeave(activity);
        openExamAndLeave(activity);
        assertEquals(0, interstitialsShown());
        openExamAndLeave(activity);
        assertEquals(1, interstitialsShown());
        assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains(activity.getString(R.string.frequency_admob_id)));

        // With NONE, even a frequency of 1 shows neither an interstitial nor a dialog.
        activity = AppRunner.startWithStore("NONE", 1);
        ShadowLog.clear();
        openExamAndLeave(activity);
        openExamAndLeave(activity);
        assertEquals(0, interstitialsShown());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void adPlatformShowsSiteAndAppUnitsAndOpensTheirTargets() throws Exception {
        System.setProperty("parse.store", "stubs/parse/store.json");
        MainActivity activity = AppRunner.start();
        ADSPlatform platform = ADSPlatform.getInstance();
        AppRunner.waitFor(() -> platform.isCanShowing());
        // Loading the units is reported to analytics as a Loaded action.
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("action=Loaded"));

        platform.show();
        AppRunner.settle();
        // The first unit shown is a site unit. It has a scrolling description, and its click opens
        // the unit's web address, logged as a Click labelled with its title.
        Dialog site = ShadowDialog.getLatestDialog();
        assertEquals("Every road sign with a picture and a short note.", ((TextView) site.findViewById(R.id.descriptionTextView)).getText());
        assertNotNull(site.findViewById(R.id.scrollContainer));
        site.findViewById(R.id.mainContainer).performClick();
        Intent opened = shadowOf((FragmentActivity) activity).getNextStartedActivity();
        assertEquals("https://example.org/road-signs", opened.getDataString());
        assertTrue(ShadowLog.getLogsForTag("Analytics").toString().contains("action=Click, label=Road sign atlas"));
        site.findViewById(R.id.closeImageView).performClick();
        AppRunner.settle();
        assertFalse(site.isShowing());

        platform.show();
        AppRunner.settle();
        // The second unit is an app unit, without the scroll container. Its click opens the store
        // page of its target package.
        Dialog app = ShadowDialog.getLatestDialog();
        assertEquals("Parking trainer", ((TextView) app.findViewById(R.id.titleTextView)).getText());
        assertNull(app.findViewById(R.id.scrollContainer));
        app.findViewById(R.id.mainContainer).performClick();
        assertEquals("market://details?id=org.example.parkingtrainer", shadowOf((FragmentActivity) activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void bannerLoadsFollowsTheScreenAndCollapsesWhenAdsAreRemoved() throws Exception {
        MainActivity activity = AppRunner.start();
        ShadowLog.clear();
        click(activity, R.id.examImageView);
        // Opening the exam loads and resumes the banner, and going back to the menu pauses and
        // destroys it.
        assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains("banner loaded"));
        assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains("banner resumed"));
        activity.setState(VIEW_STATE.MENU);
        AppRunner.settle();
        assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains("banner paused"));
        assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains("banner destroyed"));

        // Once ads are removed, the banner view is collapsed to zero height and is not loaded.
        activity.removeADS();
        ShadowLog.clear();
        click(activity, R.id.examImageView);
        assertEquals(0, activity.findViewById(R.id.adView).getHeight());
        assertFalse(ShadowLog.getLogsForTag("Ads").toString().contains("banner loaded"));
    }
}
