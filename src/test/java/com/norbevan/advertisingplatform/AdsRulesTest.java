/*
 * Checks the ad platform's unit rules. It covers the per-target impression count kept in the
 * default shared preferences, the choice of the least-shown unit, and the skipping of units whose
 * target is installed or whose limit is spent. The load tests write a store through AppRunner,
 * read it, and clear the store property afterwards.
 */
package com.norbevan.advertisingplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.preference.PreferenceManager;

import com.norbevan.ppdukraineexam.AppRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsRulesTest {

    /**
     * One ADSUnit row for the store. The three placeholders are its name, its target package and
     * its impression limit.
     */
    private static final String UNIT = "{\"appId\": \"com.norbevan.ppdukraineexam\", \"platform\": \"android\", \"isEnabled\": true,"
            + " \"name\": \"%s\", \"text\": \"\", \"targetAppId\": \"%s\", \"icon\": \"icon.png\", \"impressions\": %d}";

    @After
    public void dropStore() {
        // Without this, a later test would start against this test's store.
        System.clearProperty("parse.store");
    }

    /**
     * Loads with ads type NORBEVAN at frequency 2, then settles the looper so the units are read
     * before the platform is returned.
     */
    private static ADSPlatform load(String... units) throws Exception {
        AppRunner.startWithStore("NORBEVAN", 2, units);
        AppRunner.settle();
        return ADSPlatform.getInstance();
    }

    @Test
    public void impressionLimitIsKeptPerTargetInThePreferences() throws Exception {
        AppRunner.start();
        ADSUnit unit = new ADSUnit("a", "", "org.example.a", null, 2);
        assertTrue(unit.isImpressionsLimitObserved());
        unit.incrementImpressions();
        unit.incrementImpressions();
        assertFalse(unit.isImpressionsLimitObserved());
        // The count is stored under the target package, so every unit aiming at that target shares
        // it. With 2 shown, a limit of 3 is still observed and a limit of 2 is not.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(ADSPlatform.getInstance()).getInt("org.example.a", 0));
        assertTrue(new ADSUnit("b", "", "org.example.a", null, 3).isImpressionsLimitObserved());
        assertFalse(new ADSUnit("c", "", "org.example.a", null, 2).isImpressionsLimitObserved());

        // An unlimited unit is observed even though its target has already been shown twice.
        ADSUnit endless = new ADSUnit("d", "", "org.example.a", null, ADSPlatform.INFINITY_IMPRESSIONS);
        assertTrue(endless.isImpressionsLimitObserved());
        // A limit of 0 fails from the start, because 0 shown is not below 0.
        assertFalse(new ADSUnit("e", "", "org.example.e", null, 0).isImpressionsLimitObserved());
    }

    @Test
    public void showPicksTheLeastShownUnitAndDropsItAtItsLimit() throws Exception {
        // The often-shown target starts at 2 impressions, so "once", at 0, is picked first.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("org.example.often", 2).commit();
        ADSPlatform platform = load(String.format(UNIT, "often", "org.example.often", 5), String.format(UNIT, "once", "org.example.once", 1));

        platform.show();
        assertEquals("once", platform.getADSUnitToShow().name);
        // After one impression "once" has reached its limit of 1 and is dropped. That leaves
        // "often", whose count goes from 2 to 3, still under 5, so the platform can keep showing.
        platform.show();
        assertEquals("often", platform.getADSUnitToShow().name);
        assertEquals(3, platform.getADSUnitToShow().currentImpressions);
        assertTrue(platform.isCanShowing());
    }

    @Test
    public void loadSkipsInstalledTargetsAndUnitsAtTheirLimit() throws Exception {
        ComponentName installed = new ComponentName("org.example.installed", "org.example.installed.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(installed);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(installed, launcher);

        // "installed" is dropped because its target has a launcher activity, and "never" because
        // its limit is 0. That leaves "kept" as the only unit.
        ADSPlatform platform = load(String.format(UNIT, "installed", "org.example.installed", 5),
                String.format(UNIT, "never", "org.example.never", 0), String.format(UNIT, "kept", "org.example.kept", 1));
        platform.show();
        assertEquals("kept", platform.getADSUnitToShow().name);
        // Showing "kept" once uses its single impression, so nothing is left to show.
        assertFalse(platform.isCanShowing());
    }
}
