package com.norbevan.ppdukraineexam;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbevan.advertisingplatform.ADSPlatform;
import com.norbevan.advertisingplatform.AdsTypeEnum;
import com.norbevan.ppdukraineexam.model.QuestionData;
import com.norbevan.ppdukraineexam.view.MenuViewFragment;
import com.norbevan.ppdukraineexam.view.TicketEducationView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as Android does, from its manifest, and drives the main looper. */
public class AppRunner {

    /** Launches the manifest's MAIN/LAUNCHER activity and waits until the splash opens the menu. */
    public static MainActivity start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<?> activityClass = Class.forName(launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(activityClass.asSubclass(MainActivity.class), launch).setup().get();
        waitFor(() -> screen(activity) instanceof MenuViewFragment);
        settle();
        return activity;
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Picks the right option, or the one after it, on the question screen and goes on. */
    public static void answer(MainActivity activity, boolean right) {
        QuestionData question = ((TicketEducationView) screen(activity)).getQuestionData();
        int pick = right ? question.getRightAnswer() : (question.getRightAnswer() + 1) % question.getAnswerOptions().size();
        ((LinearLayout) activity.findViewById(R.id.examingViewAnswerOptions)).getChildAt(pick).performClick();
        click(activity, R.id.nextButton);
        if (!right)
            click(activity, R.id.nextButton);
    }

    /**
     * Starts the app with the Parse stand-in at a store of this app's settings and the given ADSUnit
     * rows (an icon.png lies beside it), and waits until the ad platform has read the settings.
     */
    public static MainActivity startWithStore(String adsType, int frequency, String... units) throws Exception {
        Path folder = Files.createTempDirectory("store");
        Files.copy(Paths.get("stubs/parse/app-icon.png"), folder.resolve("icon.png"));
        String json = "{\"AppSettings\": [{\"appId\": \"com.norbevan.ppdukraineexam\", \"adsType\": \"" + adsType
                + "\", \"adsFrequency\": " + frequency + "}], \"ADSUnit\": [" + String.join(",", units) + "]}";
        System.setProperty("parse.store", Files.write(folder.resolve("store.json"), json.getBytes()).toString());
        MainActivity activity = start();
        waitFor(() -> ADSPlatform.getInstance().getSettings().getAdsType() == AdsTypeEnum.valueOf(adsType));
        return activity;
    }

    public static Fragment screen(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** Runs the main looper, letting background work finish, until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Lets animations and posted work run out. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }
}
