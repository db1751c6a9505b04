/*
 * Unit checks for the model: ticket parsing per locale, statistic updates, the last-attempt text,
 * and the per-place answers of ExamingViewStateData. The helper run builds a 20-question ticket
 * run with a chosen number of right answers. The helper ago builds a statistic whose last attempt
 * lies a given time back.
 */
package com.norbevan.ppdukraineexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.QuestionData;
import com.norbevan.ppdukraineexam.model.TicketData;
import com.norbevan.ppdukraineexam.model.TicketStatistic;
import com.norbevan.ppdukraineexam.model.TicketsDataParser;
import com.norbevan.ppdukraineexam.model.UserAnswerData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ModelRulesTest {

    /**
     * Time units in milliseconds, used for the last-attempt texts.
     */
    private static final long MINUTE = 60 * 1000L, HOUR = 60 * MINUTE, DAY = 24 * HOUR, WEEK = 7 * DAY;

    @Test
    public void parserPlacesQuestionsByTicketAndKeepsOkAsRead() {
        List<TicketData> tickets = new TicketsDataParser().parse(new Locale("ru", "RU"), RuntimeEnvironment.getApplication());

        // The bank has <question ticket="3" number="5" ok="2"> with four answers.
        QuestionData question = tickets.get(2).getQuestion(4);
        // The ticket and number attributes are one-based and become zero-based indexes (3 becomes
        // 2, 5 becomes 4), while ok is kept as read, 2.
        assertEquals(2, question.getTicketNumber());
        assertEquals(4, question.getQuestionNumber());
        assertEquals(2, question.getRightAnswer());
        assertEquals(4, question.getAnswerOptions().size());
        assertEquals("Билет 3, вопрос 5: какой вариант верный?", question.getContent());
    }

    @Test
    public void onlyTheUkUaLocaleReadsTheUkrainianFile() {
        TicketsDataParser parser = new TicketsDataParser();
        assertEquals("Варіант 1", parser.parse(new Locale("uk", "UA"), RuntimeEnvironment.getApplication()).get(0).getQuestion(0).getAnswerOptions().get(0));
        // Only language uk with country UA picks the Ukrainian bank, so plain uk gets the Russian
        // text.
        assertTrue(parser.parse(new Locale("uk"), RuntimeEnvironment.getApplication()).get(0).getQuestion(0).getContent().startsWith("Билет"));
    }

    @Test
    public void updateCountsAnAttemptAndKeepsTheBestPercent() {
        TicketStatistic statistic = new TicketStatistic(0);
        statistic.update(run(15));
        statistic.update(run(10));

        // Two runs of 20 give 40 answers and 15 + 10 = 25 right. The best result is the better run
        // as a percent, 15 of 20 = 75, not the average.
        assertEquals(2, statistic.getAllAttemps());
        assertEquals(40, statistic.getAllAnswers());
        assertEquals(25, statistic.getRightAnswers());
        assertEquals(75, statistic.getBestResult());
        assertTrue(statistic.getLastAttemp() > 0);
    }

    @Test
    public void lastAttemptTextUsesTheLargestUnitAndItsPluralForm() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // -1 leaves the last attempt unset, which reads as the "never" text, and anything under a
        // minute reads as "just now".
        assertEquals("Никогда", ago(-1));
        assertEquals("Только что", ago(30 * 1000L));
        assertEquals("1 минуту назад", ago(MINUTE));
        // The Russian form follows the number: 1 takes one form, 2 to 4 another, and 5 and up,
        // including 11, a third. Smaller leftover units are dropped, so 2 days 3 hours reads as 2
        // days.
        assertEquals("4 минуты назад", ago(4 * MINUTE));
        assertEquals("11 минут назад", ago(11 * MINUTE));
        assertEquals("5 часов назад", ago(5 * HOUR));
        assertEquals("2 дня назад", ago(2 * DAY + 3 * HOUR));
        assertEquals("3 недели назад", ago(3 * WEEK + 2 * DAY));

        // The text follows the app's locale, so after switching to uk_UA the same ages read in
        // Ukrainian.
        activity.changeLocale(activity.getLocale("uk_UA"));
        assertEquals("Ніколи", ago(-1));
        assertEquals("Тільки що", ago(1000L));
        assertEquals("5 хвилин тому", ago(5 * MINUTE));
        assertEquals("2 години тому", ago(2 * HOUR));
        assertEquals("1 день тому", ago(DAY));
        assertEquals("1 тиждень тому", ago(WEEK));
    }

    @Test
    public void stateDataCountsEachPlaceOnceAndEndsAfterTheLastQuestion() {
        ExamingViewStateData state = new ExamingViewStateData(-1);
        // The right answer is option 1, so choosing option 1 counts as right and option 0 as
        // wrong.
        QuestionData question = new QuestionData(0, 0, 1, "", "", "", Arrays.asList("a", "b"));
        assertEquals(ExamingViewStateData.State.QUESTION, state.getState());

        // setUserAnswer writes at the current place. After nextQuestion the second answer
        // therefore lands at place 1, even though both calls pass 0, and place 2 stays unanswered.
        state.setUserAnswer(new UserAnswerData(Arrays.asList(1), question), 0);
        state.nextQuestion();
        // Exam questions from two tickets share number 0; each place keeps its own answer.
        state.setUserAnswer(new UserAnswerData(Arrays.asList(0), question), 0);
        assertEquals(1, state.getAmountRightAnswers());
        assertEquals(R.drawable.question_number_right, state.getQuestionState(0));
        assertEquals(R.drawable.question_number_error, state.getQuestionState(1));
        assertEquals(R.drawable.question_number_default, state.getQuestionState(2));

        // After the first nextQuestion the place is 1, and 18 more calls reach 19, still a
        // question. One more reaches 20 and returns false, so a run holds 20 places.
        for (int i = 1; i < 19; i++)
            assertTrue(state.nextQuestion());
        assertTrue(state.hasNext());
        assertFalse(state.nextQuestion());
        assertFalse(state.hasNext());
    }

    private static ExamingViewStateData run(int right) {
        ExamingViewStateData state = new ExamingViewStateData(0);
        QuestionData question = new QuestionData(0, 0, 0, "", "", "", Arrays.asList("a", "b"));
        for (int i = 0; i < 20; i++) {
            // Option 0 is right here, so the first right places choose it and the rest choose 1.
            state.setUserAnswer(new UserAnswerData(Arrays.asList(i < right ? 0 : 1), question), i);
            state.nextQuestion();
        }
        return state;
    }

    private static String ago(long millis) {
        TicketStatistic statistic = new TicketStatistic(0);
        // Negative input leaves the last attempt unset.
        if (millis >= 0)
            statistic.setLastAttemp(System.currentTimeMillis() - millis);
        return statistic.getLastAttempInText();
    }
}
