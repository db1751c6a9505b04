/*
 * Exam mode of the ticket screen. On a fresh start it builds one ticket of EXAM_SIZE questions
 * drawn at random from all tickets. On recreation it restores the ticket and the state from the
 * saved Bundle instead. A ticket number of -1 marks exam mode on both the ticket and the state.
 */
package com.norbevan.ppdukraineexam.view;

import android.os.Bundle;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.model.ExamingViewStateData;
import com.norbevan.ppdukraineexam.model.QuestionData;
import com.norbevan.ppdukraineexam.model.TicketData;

import java.util.List;
import java.util.Random;

public class ExamingView extends TicketEducationView {
	
	@Override
	protected void createTicketData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
        	stateData = (ExamingViewStateData) savedInstanceState.getSerializable("stateData");
            ticketData = (TicketData) savedInstanceState.getSerializable("ticketData");
        }
        else {
            // Passing -1 to the state matches the exam marker that ResultViewFragment checks to
            // hide "next ticket".
            ticketData = createRandomTicket(controller.getTickets());
            stateData = new ExamingViewStateData(-1);
        }
	}
	
	/*generate ticket for exam */
    private TicketData createRandomTicket(List<TicketData> data) {
        TicketData ticket = new TicketData(-1); // -1 is mark that is exam mode
        QuestionData question;
        int limit = MainActivity.EXAM_SIZE;

        for (int i = 0; i < limit; i++) {
            // Draws again whenever addQuestion returns false, so each of the EXAM_SIZE slots ends
            // up holding a question that the ticket accepted.
            do {
                question = getRandomQuestion(data);
            } 
            while (!ticket.addQuestion(question));
        }
        return ticket;
    }

    /*return random question from bank*/
    private QuestionData getRandomQuestion(List<TicketData> data) {
        // A new Random is created on every draw.
        Random random = new Random();

        /*get random ticket*/
        int randomTicketIndex = random.nextInt(data.size());
        // The question index ranges over 0..EXAM_SIZE-1, so only the first EXAM_SIZE positions of
        // any ticket can be picked.
        int randomQuestionIndex = random.nextInt(MainActivity.EXAM_SIZE);
        return data.get(randomTicketIndex).getQuestion(randomQuestionIndex);
    }
	
}
