/*
 * Loads ad settings and ad units from Parse and shows them as dialogs, sending analytics events at
 * each stage. The application object is a singleton that the dialog and ADSUnit reach through
 * getInstance. load fetches settings and enabled units in a background task and sets the loaded
 * flag. isCanShowing tells whether a unit is ready, and show then picks the least-shown unit,
 * stores it for the dialog, displays it and counts the impression. Units that reach their
 * impression limit are dropped from the list until a later fetch rebuilds it.
 */
package com.norbevan.advertisingplatform;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseFile;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class ADSPlatform extends Application {

    private static ADSPlatform instance;

    //region fields

    private FragmentActivity context;
    private Settings settings;
    private List<ParseObject> parseObjects;
    private boolean loaded;
    private boolean loading;
    private Tracker tracker;
    private int unitIndex;
    private List<ADSUnit> adsUnits;
    private ADSUnit adsUnitToShow;

    //endregion

    //region public

    public static ADSPlatform getInstance() {
        return instance;
    }

    /**
     * A unit whose impressions value equals this has no limit in
     * ADSUnit.isImpressionsLimitObserved.
     */
    public static int INFINITY_IMPRESSIONS = -1;

    //endregion

    //region override

    @Override
    public void onCreate() {
        super.onCreate();

        Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
        instance = this;
    }

    //endregion

    //region logic

    private boolean isNetworkAvailable(Context ctx) {
        ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Fetches this app's settings and its enabled Android units in the background. Every call
     * replaces the stored context and tracker, so show() uses the latest activity. It returns at
     * once if showable units are already loaded or a fetch is running. Otherwise it starts a new
     * fetch, and no unit is shown until that fetch ends.
     */
    public void load(final FragmentActivity context, final Tracker tracker) {
        this.context = context;
        this.tracker = tracker;

        if (isCanShowing() || loading)
            return;

        // Both flags are set on the calling thread before the task starts, so a second load call
        // made straight after sees loading and returns.
        loading = true;
        loaded = false;

        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                if (ADSPlatform.this.tracker != null)
                    ADSPlatform.this.tracker.send(new HitBuilders.EventBuilder().setCategory(context.getPackageName()).setAction("Loading").build());
            }

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                // loading is cleared whatever the outcome, so a failed fetch can be retried by the
                // next load call.
                loading = false;

                // An empty result means loading succeeded; otherwise it holds the error message
                if (result != null && result.isEmpty()) {
                    // Success alone does not make units showable. If adsType is not NORBEVAN, if
                    // no enabled unit matched, or if every unit was filtered out, loaded becomes
                    // true but parseObjects or adsUnits stays null or empty. isCanShowing is then
                    // false and the next load fetches again. ex.getMessage() can be null, which
                    // fails the null check and counts as an error.
                    loaded = true;
                    unitIndex = 0;

                    if (ADSPlatform.this.tracker != null)
                        ADSPlatform.this.tracker.send(new HitBuilders.EventBuilder().setCategory(context.getPackageName()).setAction("Loaded").setLabel(toDescription(adsUnits)).build());
                }
            }

            @Override
            protected String doInBackground(final Void... params) {
                String errorMessage = "";

                try {
                    ParseQuery<ParseObject> query = ParseQuery.getQuery("AppSettings");
                    query.whereEqualTo("appId", context.getPackageName());
                    List<ParseObject> settingsParseObjects = query.find();

                    if (settingsParseObjects == null || settingsParseObjects.isEmpty())
                        return "Settings not found";

                    ParseObject settingParseObject = settingsParseObjects.get(0);
                    // Only the first matching settings row is used. valueOf throws for an adsType
                    // string that names no constant, and the catch below turns that into the error
                    // result.
                    settings = new Settings(AdsTypeEnum.valueOf(settingParseObject.getString("adsType")), settingParseObject.getInt("adsFrequency"));

                    if (settings.getAdsType() == AdsTypeEnum.NORBEVAN) {

                        query = ParseQuery.getQuery("ADSUnit");
                        query.whereEqualTo("appId", context.getPackageName());
                        query.whereEqualTo("platform", "android");
                        query.whereEqualTo("isEnabled", true);

                        parseObjects = query.find();

                        // Finding no enabled unit for this app still returns the empty success
                        // value and leaves adsUnits as it was.
                        if (parseObjects == null || parseObjects.size() <= 0)
                            return errorMessage;

                        adsUnits = new ArrayList<>();

                        for (int i = 0; i < parseObjects.size(); i++) {
                            ParseObject parseObject = parseObjects.get(i);
                            String appId = parseObject.getString("targetAppId");

                            // Skip ads for apps the user already has
                            if (isAppInstalled(appId))
                                continue;

                            ParseFile parseFile = parseObject.getParseFile("icon");
                            byte[] data = parseFile.getData();
                            Bitmap icon = BitmapFactory.decodeByteArray(data, 0, data.length);

                            String name = parseObject.getString("name");
                            String text = parseObject.getString("text");
                            int impressions = parseObject.getInt("impressions");
                            ADSUnit adsUnit = new ADSUnit(name, text, appId, icon, impressions);

                            // A new ADSUnit reads its stored impression count in its constructor,
                            // so units already shown up to their limit in earlier runs are
                            // filtered out here.
                            if (adsUnit.isImpressionsLimitObserved())
                                adsUnits.add(adsUnit);
                        }
                    }
                } catch (final Exception ex) {
                    errorMessage = ex.getMessage();
                    ex.printStackTrace();
                }

                return errorMessage;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Builds the Loaded event label with one name|target|shown|limit line per unit. A null list
     * gives "no ads" and an empty list gives an empty string.
     */
    private String toDescription(final List<ADSUnit> adsUnits) {
        String description = "";

        if (adsUnits == null) {
            description = "no ads";
        } else {
            for (ADSUnit adsUnit : adsUnits)
                description += adsUnit.toAnalyticsDescription() + "\n";
        }

        return description;
    }

    private boolean isAppInstalled(String packageName) {
        Intent mIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        return (mIntent != null);
    }

    /**
     * True only after a successful fetch that found at least one enabled unit and kept at least
     * one after dropping installed apps and exhausted limits.
     */
    public boolean isCanShowing() {
        return loaded && parseObjects != null && parseObjects.size() > 0 && adsUnits != null && adsUnits.size() > 0;
    }

    /**
     * Requires isCanShowing to be true, because prepareADSUnitToShow reads the first element of
     * adsUnits and fails on a null or empty list. The chosen unit is stored before the dialog is
     * created, because ADSDialogFragment reads it through getADSUnitToShow when it builds its
     * view.
     */
    public void show() throws Exception {
        adsUnitToShow = null;

        ADSUnit adsUnit = prepareADSUnitToShow();

        if (adsUnit == null)
            return;

        adsUnitToShow = adsUnit;

        if (tracker != null)
            tracker.send(new HitBuilders.EventBuilder().setCategory(context.getPackageName()).setAction("Show").setLabel(adsUnitToShow.name).build());

        ADSDialogFragment dialog = new ADSDialogFragment();
        FragmentTransaction ft = context.getSupportFragmentManager()
                .beginTransaction();
        dialog.show(ft, null);
        // The impression is counted as soon as the dialog is scheduled, not when it is seen or
        // tapped. Example: a unit with impressions 3 shown for the third time reaches
        // currentImpressions 3 and fails the limit check. It is then removed, and when the last
        // unit goes, isCanShowing turns false.
        adsUnitToShow.incrementImpressions();

        if (!adsUnitToShow.isImpressionsLimitObserved())
            adsUnits.remove(adsUnitToShow);
    }

    // Picks the unit that has been shown the fewest times
    private ADSUnit prepareADSUnitToShow() {
        // Ties go to the earliest unit in list order, because only a strictly smaller count
        // replaces the current pick. Example: counts 2, 0, 0 choose the second unit.
        ADSUnit mostMinImp = adsUnits.get(0);

        for (ADSUnit au : adsUnits)
            if (au.currentImpressions < mostMinImp.currentImpressions)
                mostMinImp = au;

        return mostMinImp;
    }

    public ADSUnit getADSUnitToShow() {
        return adsUnitToShow;
    }

    public FragmentActivity getContext() {
        return context;
    }

    public Tracker getTracker() {
        return tracker;
    }

    /**
     * Before any successful fetch this creates a default Settings with type NONE and frequency -1,
     * and keeps it for later calls.
     */
    public Settings getSettings() {
        if (settings == null)
            settings = new Settings();

        return settings;
    }

    //endregion
}
