/*
 * Groups the questions of one ticket in order and keeps out duplicates as judged by
 * QuestionData.equals. MainActivity also uses it with number -1 for the randomly drawn exam.
 */
package com.norbevan.ppdukraineexam.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TicketData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int number;
	private List<QuestionData> questions;
	
	public TicketData( int number ){
		this.number = number;
		this.questions = new ArrayList<QuestionData>();
	}
	
	public int getNumber() {
		return number;
	}
	public void setNumber(int ticketNumber) {
		this.number = ticketNumber;
	}
	/**
	 * Returns the list itself, not a copy, so changes made by callers affect the ticket.
	 */
	public List<QuestionData> getQuestions() {
		return questions;
	}
	public void setQuestions(List<QuestionData> questions) {
		this.questions = questions;
	}	
	
	/**
	 * Returns false and leaves the list unchanged when an equal question is already present; the
	 * check is a linear scan.
	 */
	public boolean addQuestion( QuestionData questionData ){
		boolean added;
		if( !questions.contains(questionData) ){
			questions.add(questionData);
			added = true;
		}else{
			added = false;
		}
		return added;
	}
	
	/**
	 * Same duplicate rule; the index follows List.add, so it must lie between 0 and the current
	 * size.
	 */
	public boolean addQuestion( QuestionData questionData, int index ){
		boolean added;
		if( !questions.contains(questionData) ){
			questions.add( index, questionData);
			added = true;
		}else{
			added = false;
		}
		return added;
	}	
	
	@Override
	public String toString(){
		String text = "";
		for( QuestionData questionData: questions ){
			text += questionData.toString() + "\n";
		}
		return text;
	}

	public QuestionData getQuestion(int currentQuestion) {		
		return questions.get(currentQuestion);
	}
}
