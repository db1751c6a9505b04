/*
 * Drives the menu through MainActivity as a user would. It covers the startup data, the
 * Russian/Ukrainian switch and its persistence, Back on each screen, and the rules and rate
 * buttons that open another app or a store page. Each click or state change is settled so fragment
 * transactions and posted work finish before the asserts.
 */
package com.norbevan.ppdukraineexam;

import static com.norbevan.ppdukraineexam.AppRunner.click;
import static com.norbevan.ppdukraineexam.AppRunner.screen;
import static com.norbevan.ppdukraineexam.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.norbevan.advertisingplatform.ADSPlatform;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.view.ExamingView;
import com.norbevan.ppdukraineexam.view.MenuViewFragment;
import com.norbevan.ppdukraineexam.view.TicketEducationView;
import com.norbevan.ppdukraineexam.view.TicketsViewFrarment;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController.VIEW_STATE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Test
    public void startLoadsTicketsAndStatisticsThenOpensTheMenu() throws Exception {
        MainActivity activity = AppRunner.start();

        // The Application object itself is the ad platform singleton.
        assertSame(activity.getApplication(), ADSPlatform.getInstance());
        // Startup reads 80 tickets, the last with 20 questions, and one statistic per ticket.
        assertEquals(80, activity.getTickets().size());
        assertEquals(20, activity.getTickets().get(79).getQuestions().size());
        assertEquals(80, activity.getStatistic().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ticketsImageView).getVisibility());
        // Labels start in Russian.
        assertEquals("Билеты", text(activity, R.id.ticketsImageView));
    }

    @Test
    public void languageSwitchReloadsLabelsAndTicketsAndHoldsAfterRestart() throws Exception {
        MainActivity activity = AppRunner.start();

        click(activity, R.id.uaButton);
        // The switch shows a loading dialog while the tickets are read again, so its closing marks
        // the reload as done.
        Dialog loader = ShadowDialog.getLatestDialog();
        AppRunner.waitFor(() -> !loader.isShowing());

        // The choice is saved as "uk_UA" in the CommonPrefs file.
        assertEquals("uk_UA", activity.getSharedPreferences("CommonPrefs", 0).getString("Language", null));
        assertEquals("Білети", text(activity, R.id.ticketsImageView));
        assertEquals("Оцінити", text(activity, R.id.rateImageView));
        assertTrue(activity.getTickets().get(0).getQuestion(0).getContent().startsWith("Білет 1, питання 1"));
        // The chosen language's button gets the active circle background and the other button the
        // plain one.
        assertEquals(R.drawable.white_circle_active_button, shadowOf(activity.findViewById(R.id.uaButton).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.white_circle_button, shadowOf(activity.findViewById(R.id.ruButton).getBackground()).getCreatedFromResId());

        MainActivity restarted = AppRunner.start();
        // The restart reads the saved language, so Ukrainian labels come up without switching
        // again.
        assertTrue(restarted.isUkranian());
        assertEquals("Білети", text(restarted, R.id.ticketsImageView));
    }

    @Test
    public void backAsksInExamAndTicketThenGoesToEachScreensTarget() throws Exception {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.examImageView);
        assertTrue(screen(activity) instanceof ExamingView);

        // Back in the exam asks for confirmation. No and the close icon both keep the exam open,
        // while Yes goes to the menu.
        activity.onBackPressed();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.test_back_alert), ((android.widget.TextView) alert.findViewById(R.id.explainTextView)).getText());
        alert.findViewById(R.id.noButton).performClick();
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.closeImageView).performClick();
        AppRunner.settle();
        assertTrue(screen(activity) instanceof ExamingView);
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
        AppRunner.settle();
        assertTrue(screen(activity) instanceof MenuViewFragment);

        click(activity, R.id.ticketsImageView);
        // Opening the first ticket from the list starts a ticket run. Its Back alert has its own
        // text, and its Yes returns to the ticket list rather than the menu.
        shadowOf((android.widget.ListView) activity.findViewById(R.id.ticketsListView)).performItemClick(0);
        AppRunner.settle();
        activity.onBackPressed();
        alert = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.test_back_alert_in_ticket), ((android.widget.TextView) alert.findViewById(R.id.explainTextView)).getText());
        alert.findViewById(R.id.yesButton).performClick();
        AppRunner.settle();
        assertTrue(screen(activity) instanceof TicketsViewFrarment);
        activity.onBackPressed();
        AppRunner.settle();
        assertTrue(screen(activity) instanceof MenuViewFragment);

        // The result screen is opened with a fresh exam run (ticket -1) under "stateData". Back
        // from it reaches the menu without finishing the activity.
        activity.setCommunicationValue("stateData", new ExamingViewStateData(-1));
        activity.setState(VIEW_STATE.RESULT);
        AppRunner.settle();
        activity.onBackPressed();
        AppRunner.settle();
        assertTrue(screen(activity) instanceof MenuViewFragment);
        assertFalse(activity.isFinishing());
        // Back from the menu is what finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rulesOpensItsAppOrStorePageAndRateOpensThisAppsStorePage() throws Exception {
        MainActivity activity = AppRunner.start();

        click(activity, R.id.pddImageView);
        // While the rules app is absent, the button opens its store page. Once a launcher activity
        // is registered for that package, the same button starts that activity instead.
        assertEquals("market://details?id=com.norbevan.pddukraine", shadowOf(activity).getNextStartedActivity().getDataString());
        ComponentName rulesApp = new ComponentName("com.norbevan.pddukraine", "com.norbevan.pddukraine.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(rulesApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(rulesApp, launcher);
        click(activity, R.id.pddImageView);
        assertEquals(rulesApp, shadowOf(activity).getNextStartedActivity().getComponent());

        click(activity, R.id.rateImageView);
        assertEquals("market://details?id=com.norbevan.pddukraineexam", shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes Robolectric throw ActivityNotFoundException for intents
        // nothing resolves, so the rate button falls back to the toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(activity, R.id.rateImageView);
        assertEquals("Could not open Android market, please install the market app.", ShadowToast.getTextOfLatestToast());

        // The menu stays the current screen, so Back still finishes the app.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
