/*
 * Holds one ad's display data and target. It also keeps a per-target count of how often the ad has
 * been shown in the app's default SharedPreferences, so the limit carries across app restarts.
 */
package com.norbevan.advertisingplatform;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;
import android.webkit.URLUtil;

public class ADSUnit {

    protected String name;
    protected String description;
    protected String target;
    protected Bitmap icon;
    protected int impressions;
    protected int currentImpressions;

    public ADSUnit(String name, String description, String target, Bitmap icon, int impressions) {
        this.name = name;
        this.description = description;
        this.target = target;
        this.icon = icon;
        this.impressions = impressions;

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ADSPlatform.getInstance());
        // The count is keyed by target alone, so two units with the same target share one counter.
        this.currentImpressions = sp.getInt(target, 0);
    }

    public boolean isImpressionsLimitObserved() {
        return impressions == ADSPlatform.INFINITY_IMPRESSIONS || currentImpressions < impressions;
    }

    public void incrementImpressions() {
        currentImpressions++;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ADSPlatform.getInstance());
        // commit writes synchronously, so the new count is stored before show continues.
        sp.edit().putInt(target, currentImpressions).commit();
    }

    public String toAnalyticsDescription() {
        return name + "|" + target + "|" + currentImpressions + "|" + impressions;
    }

    public boolean isSite() {
        // Targets that URLUtil accepts as URLs count as sites; any other target is handled as an
        // app package name.
        return URLUtil.isValidUrl(target);
    }
}
