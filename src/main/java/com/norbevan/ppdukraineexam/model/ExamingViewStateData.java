package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.R;

import java.io.Serializable;

/**
 * The state of one ticket or exam run (ticket number -1): the current question, its screen state
 * and whether each answered place was right.
 */
public class ExamingViewStateData implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum State {
		QUESTION, INFORMATION
	}

	private int ticketNumber;
	private int currentQuestion;
	private State state = State.QUESTION;
	// One place per question of the run: null while unanswered. Exam questions come from several
	// tickets and their numbers repeat, so answers are kept by place, not by question number.
	private Boolean[] answers = new Boolean[MainActivity.EXAM_SIZE];

	public ExamingViewStateData(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public int getTicketNumber() {
		return ticketNumber;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public int getCurrentQuestion() {
		return currentQuestion;
	}

	public boolean hasNext() {
		return currentQuestion < answers.length;
	}

	/**
	 * Moves on; false once past the last question.
	 */
	public boolean nextQuestion() {
		currentQuestion++;
		return hasNext();
	}

	public void setUserAnswer(UserAnswerData answer, int questionNumber) {
		answers[currentQuestion] = answer.isRight();
	}

	public int getAmountRightAnswers() {
		int amount = 0;
		for (Boolean answer : answers) {
			if (Boolean.TRUE.equals(answer)) {
				amount++;
			}
		}
		return amount;
	}

	public int getQuestionState(int questionNumber) {
		Boolean answer = answers[questionNumber];
		if (answer == null) {
			return R.drawable.question_number_default;
		}
		return answer ? R.drawable.question_number_right : R.drawable.question_number_error;
	}
}
