/*
 * Robolectric tests that drive MainActivity through the ticket list, ticket study mode, the result
 * screen, a random exam and a single ticket row, using AppRunner's start, click, answer, settle,
 * text and screen helpers. Each test starts its own activity with AppRunner.start() and then
 * checks what is on screen, toasts, dialogs, the "Ads" log tag and the statistics that FileManager
 * saves. A ticket is opened by clicking the tickets image and then a list row, and its questions
 * are answered in order until the result screen appears.
 */
package com.norbevan.ppdukraineexam;

import static com.norbevan.ppdukraineexam.AppRunner.answer;
import static com.norbevan.ppdukraineexam.AppRunner.click;
import static com.norbevan.ppdukraineexam.AppRunner.screen;
import static com.norbevan.ppdukraineexam.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.FileManager;
import com.norbevan.ppdukraineexam.model.QuestionData;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.TicketStatistic;
import com.norbevan.ppdukraineexam.view.ExamingView;
import com.norbevan.ppdukraineexam.view.MenuViewFragment;
import com.norbevan.ppdukraineexam.view.ResultViewFragment;
import com.norbevan.ppdukraineexam.view.TicketEducationView;
import com.norbevan.ppdukraineexam.viewcontroller.TicketItemViewController;
import com.norbevan.ppdukraineexam.viewcontroller.ViewStateController.VIEW_STATE;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TicketJobsTest {

    /**
     * Positions are 0-based, so position 0 opens "билет №1". The settle call lets the screen
     * switch finish before the caller reads views, and returning the same activity lets a call be
     * chained, as in the recreate step of the study-mode test.
     */
    private static MainActivity openTicket(MainActivity activity, int position) {
        click(activity, R.id.ticketsImageView);
        shadowOf((ListView) activity.findViewById(R.id.ticketsListView)).performItemClick(position);
        AppRunner.settle();
        return activity;
    }

    /**
     * Returns the resource id the background drawable was inflated from, so markings can be
     * compared with R.drawable ids instead of drawable objects.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void ticketsListShowsEightyRowsWithTheirStatistics() throws Exception {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.ticketsImageView);

        ListView list = activity.findViewById(R.id.ticketsListView);
        // Each of the 80 tickets has a row, and with nothing saved yet the first row shows zero
        // attempts, "Никогда" as the last attempt and a 0% best result.
        assertEquals(80, list.getAdapter().getCount());
        View row = list.getChildAt(0);
        assertEquals("билет №1", ((TextView) row.findViewById(R.id.ticketItemNumberTextView)).getText());
        assertEquals("Всего попыток: 0", ((TextView) row.findViewById(R.id.ticketItemAllAttempsTextView)).getText());
        assertEquals("Ответов/Правильных: 0/0", ((TextView) row.findViewById(R.id.ticketItemAnswersStatisticTextView)).getText());
        assertEquals("Последняя попытка: Никогда", ((TextView) row.findViewById(R.id.ticketItemLastAttempTextView)).getText());
        assertEquals("Лучший результат: 0%", ((TextView) row.findViewById(R.id.ticketItemBestResultTextView)).getText());
    }

    @Test
    public void educationMarksAnswersExplainsReviewsAndEndsInTheResult() throws Exception {
        MainActivity activity = openTicket(AppRunner.start(), 0);
        assertTrue(screen(activity) instanceof TicketEducationView);
        assertEquals("Билет 1, вопрос 1", text(activity, R.id.examingViewTicketNumberTextView));
        assertEquals("Билет 1, вопрос 1: какой вариант верный?", text(activity, R.id.examingViewQuestionTextView));

        // Question 1 has a picture. Clicking it opens a preview dialog whose content holds a
        // wrapper with the enlarged image as its first child, and clicking that image closes the
        // dialog.
        ImageView image = activity.findViewById(R.id.examingViewImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        AppRunner.settle();
        Dialog preview = ShadowDialog.getLatestDialog();
        ViewGroup wrapper = (ViewGroup) ((ViewGroup) preview.findViewById(android.R.id.content)).getChildAt(0);
        ImageView shown = (ImageView) wrapper.getChildAt(0);
        assertNotNull(shown.getDrawable());
        shown.performClick();
        AppRunner.settle();
        assertFalse(preview.isShowing());

        // With no option chosen, "next" only shows the makemark toast and stays on the question.
        click(activity, R.id.nextButton);
        assertEquals(activity.getString(R.string.makemark), ShadowToast.getTextOfLatestToast());

        QuestionData first = ((TicketEducationView) screen(activity)).getQuestionData();
        // This picks an option that is not the right one and still lies in range: with 4 options
        // and right answer 3, (3 + 1) % 4 = 0.
        int wrong = (first.getRightAnswer() + 1) % first.getAnswerOptions().size();
        ViewGroup options = activity.findViewById(R.id.examingViewAnswerOptions);
        options.getChildAt(wrong).performClick();
        // After a choice, the first "next" only marks the options: the right option gets the right
        // background and the chosen wrong one gets the error background. A later "next" moves on.
        click(activity, R.id.nextButton);
        assertEquals(R.drawable.question_number_right, background(options.getChildAt(first.getRightAnswer())));
        assertEquals(R.drawable.question_number_error, background(options.getChildAt(wrong)));
        click(activity, R.id.explainButton);
        assertEquals(first.getHelp(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.explainTextView)).getText());
        // The explain dialog does not block moving on, and question 2 has no picture, so the image
        // view becomes GONE.
        click(activity, R.id.nextButton);
        assertEquals("Билет 1, вопрос 2", text(activity, R.id.examingViewTicketNumberTextView));
        assertEquals(View.GONE, image.getVisibility());

        answer(activity, true);
        assertEquals("Билет 1, вопрос 3", text(activity, R.id.examingViewTicketNumberTextView));
        // The number strip records each question's outcome: question 1 wrong, question 2 right and
        // question 3 still default. Clicking number 1 goes back to it, and "next" from there lands
        // on question 3 rather than question 2.
        ViewGroup numbers = activity.findViewById(R.id.examinViewQuestionNumbers);
        assertEquals(R.drawable.question_number_error, background(numbers.getChildAt(0)));
        assertEquals(R.drawable.question_number_right, background(numbers.getChildAt(1)));
        assertEquals(R.drawable.question_number_default, background(numbers.getChildAt(2)));
        numbers.getChildAt(0).performClick();
        AppRunner.settle();
        assertEquals("Билет 1, вопрос 1", text(activity, R.id.examingViewTicketNumberTextView));
        click(activity, R.id.nextButton);
        assertEquals("Билет 1, вопрос 3", text(activity, R.id.examingViewTicketNumberTextView));

        // Indexes 2 to 19 answer the remaining 18 questions (3 to 20), so all 20 are done and the
        // result screen follows.
        for (int i = 2; i < 20; i++)
            answer(activity, true);
        assertTrue(screen(activity) instanceof ResultViewFragment);

        // Recreated during a ticket, the app starts over at the splash and opens the menu.
        activity.setState(VIEW_STATE.MENU);
        AppRunner.settle();
        // recreate() replaces the activity instance, so the wait reads the new one through
        // MainActivity.getInstance() rather than the old reference.
        openTicket(activity, 0).recreate();
        AppRunner.waitFor(() -> screen(MainActivity.getInstance()) instanceof MenuViewFragment);
    }

    @Test
    public void resultOfATicketIsSavedAndOffersTheNextTicket() throws Exception {
        MainActivity activity = openTicket(AppRunner.start(), 0);
        // Clearing the log means the "Ads" check below sees only lines logged after this ticket
        // was opened.
        ShadowLog.clear();
        // i % 10 != 0 is false only for i = 0 and i = 10, giving 2 wrong and 18 right answers: 18
        // shown, 18 / 20 = 90% best result, and a green "passed".
        for (int i = 0; i < 20; i++)
            answer(activity, i % 10 != 0);

        assertEquals("18", text(activity, R.id.resultTextView));
        assertEquals(activity.getString(R.string.passed), text(activity, R.id.resultBorderTextView));
        assertEquals(activity.getResources().getColor(R.color.green), ((TextView) activity.findViewById(R.id.resultBorderTextView)).getCurrentTextColor());
        // The interstitial stub logs "would show" together with its unit id, so this proves the
        // result screen showed the ad with the screen_admob_id unit.
        assertTrue(ShadowLog.getLogsForTag("Ads").toString().contains("interstitial " + activity.getString(R.string.screen_admob_id) + " would show"));
        @SuppressWarnings("unchecked")
        List<TicketStatistic> saved = (List<TicketStatistic>) FileManager.loadObject(activity, FileManager.STATISTIC_DATA_SAVE_PATH, null);
        assertEquals(1, saved.get(0).getAllAttemps());
        assertEquals(18, saved.get(0).getRightAnswers());
        assertEquals(90, saved.get(0).getBestResult());

        click(activity, R.id.nextTicketButton);
        assertEquals("Билет 2, вопрос 1", text(activity, R.id.examingViewTicketNumberTextView));

        // A fresh start reads the statistics back from storage, so the 90% best result survives a
        // restart.
        MainActivity restarted = AppRunner.start();
        assertEquals(90, restarted.getStatistic(0).getBestResult());
    }

    @Test
    public void resultButtonsOfTheLastTicketAndOfAnExam() throws Exception {
        MainActivity activity = AppRunner.start();
        // Index 79 is the last ticket (number 80). "Next ticket" therefore only shows the
        // no_more_tickets toast, and "reply" reopens ticket 80 at question 1.
        activity.setCommunicationValue("stateData", new ExamingViewStateData(79));
        activity.setState(VIEW_STATE.RESULT);
        AppRunner.settle();
        click(activity, R.id.nextTicketButton);
        assertEquals(activity.getString(R.string.no_more_tickets), ShadowToast.getTextOfLatestToast());
        click(activity, R.id.replyButton);
        assertEquals("Билет 80, вопрос 1", text(activity, R.id.examingViewTicketNumberTextView));

        // Number -1 marks a random exam, as the last test shows. Its result hides "next ticket",
        // and "reply" starts a new exam screen.
        activity.setCommunicationValue("stateData", new ExamingViewStateData(-1));
        activity.setState(VIEW_STATE.RESULT);
        AppRunner.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.nextTicketButton).getVisibility());
        click(activity, R.id.replyButton);
        assertTrue(screen(activity) instanceof ExamingView);
    }

    @Test
    public void examDrawsTwentyDistinctQuestionsAndIsNotSaved() throws Exception {
        MainActivity activity = AppRunner.start();
        click(activity, R.id.examImageView);
        assertTrue(screen(activity) instanceof ExamingView);

        Set<String> asked = new HashSet<String>();
        // The header reads "Билет N, вопрос M", so 20 distinct texts mean no ticket/question pair
        // repeats. Answers are wrong for i = 0, 1 and 2, leaving 17 right, which is shown in red
        // as failed.
        for (int i = 0; i < 20; i++) {
            asked.add(text(activity, R.id.examingViewTicketNumberTextView));
            answer(activity, i >= 3);
        }
        assertEquals(20, asked.size());
        assertEquals("17", text(activity, R.id.resultTextView));
        assertEquals(activity.getString(R.string.failed), text(activity, R.id.resultBorderTextView));
        assertEquals(activity.getResources().getColor(R.color.red), ((TextView) activity.findViewById(R.id.resultBorderTextView)).getCurrentTextColor());
        assertEquals(View.GONE, activity.findViewById(R.id.nextTicketButton).getVisibility());
        // Exam results are not saved: with nothing stored, loadObject returns the null default.
        assertEquals(null, FileManager.loadObject(activity, FileManager.STATISTIC_DATA_SAVE_PATH, null));
    }

    @Test
    public void ticketItemViewShowsOneRowInTheChosenLanguage() throws Exception {
        MainActivity activity = AppRunner.start();
        // The locale is switched before the row is built, so its texts come from the Ukrainian
        // resources.
        activity.changeLocale(activity.getLocale("uk_UA"));
        TicketStatistic statistic = new TicketStatistic(4);
        statistic.setAllAttemps(2);
        statistic.setAllAnswers(40);
        statistic.setRightAnswers(35);
        statistic.setBestResult(95);

        // A statistic built with index 4 shows "білет №5", so the row shows index + 1. The
        // progress bar takes the best result, here 95.
        View row = new TicketItemViewController(statistic).createView(activity);
        assertEquals("білет №5", ((TextView) row.findViewById(R.id.ticketItemNumberTextView)).getText());
        assertEquals("Всього спроб: 2", ((TextView) row.findViewById(R.id.ticketItemAllAttempsTextView)).getText());
        assertEquals("Відповідей/Правильних: 40/35", ((TextView) row.findViewById(R.id.ticketItemAnswersStatisticTextView)).getText());
        assertEquals("Остання спроба: Ніколи", ((TextView) row.findViewById(R.id.ticketItemLastAttempTextView)).getText());
        assertEquals("Кращий результат: 95%", ((TextView) row.findViewById(R.id.ticketItemBestResultTextView)).getText());
        assertEquals(95, ((ProgressBar) row.findViewById(R.id.ticketItemBestResultProgressBar)).getProgress());
    }

    @Test
    public void createRandomTicketDrawsTwentyDistinctQuestions() throws Exception {
        MainActivity activity = AppRunner.start();
        TicketData ticket = activity.createRandomTicket();

        // A random ticket has number -1 and no ticket of its own. Its questions are keyed by
        // ticket and question number, and 20 distinct keys mean none is drawn twice.
        assertEquals(-1, ticket.getNumber());
        Set<String> drawn = new HashSet<String>();
        for (QuestionData question : ticket.getQuestions())
            drawn.add(question.getTicketNumber() + "/" + question.getQuestionNumber());
        assertEquals(20, drawn.size());
    }
}
