/*
 * Keeps the running results for one ticket: attempts, answers given, right answers, best percent
 * and the time of the last attempt, and is serialized as part of the list MainActivity loads.
 * update records a finished attempt, and getLastAttempInText turns the last attempt time into a
 * relative phrase in Ukrainian or Russian, chosen from the activity's locale.
 */
package com.norbevan.ppdukraineexam.model;

import com.norbevan.ppdukraineexam.MainActivity;

import java.io.Serializable;

public class TicketStatistic implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int number;
	private int bestResult;
	private int allAttemps;
	private int allAnswers;
	private int rightAnswers;
	/**
	 * Milliseconds since the epoch; 0 means no attempt yet.
	 */
	private long lastAttemp;
	
	public TicketStatistic( int number ){
		this.number = number;
		this.bestResult = 0;
		this.allAttemps = 0;
		this.allAnswers = 0;
		this.rightAnswers = 0;
		this.lastAttemp = 0;
	}
	
	/**
	 * Leaves the counters and lastAttemp at Java's default 0, the same as the one-argument form
	 * apart from bestResult.
	 */
	public TicketStatistic( int number, int bestResult ){
		this.number = number;
		this.bestResult = bestResult;
	}	
	
	public int getBestResult() {
		return bestResult;
	}	
	
	public void setBestResult(int bestResult) {
		this.bestResult = bestResult;
	}
	
	public int getNumber() {
		return number;
	}
	
	public void setNumber(int number) {
		this.number = number;
	}
	
	public int getAllAttemps() {
		return allAttemps;
	}
	
	public void setAllAttemps(int allAttemps) {
		this.allAttemps = allAttemps;
	}
	
	public int getAllAnswers() {
		return allAnswers;
	}
	
	public void setAllAnswers(int allAnswers) {
		this.allAnswers = allAnswers;
	}
	
	public int getRightAnswers() {
		return rightAnswers;
	}
	
	public void setRightAnswers(int rightAnswers) {
		this.rightAnswers = rightAnswers;
	}
	
	public long getLastAttemp() {
		return lastAttemp;
	}
	
	public void setLastAttemp(long lastAttemp) {
		this.lastAttemp = lastAttemp;
	}	
	
	/**
	 * Every attempt counts as EXAM_SIZE answers. The percent is computed from the attempt's right
	 * answers, e.g. 15 gives 75. bestResult keeps the highest percent seen.
	 */
	public void update(ExamingViewStateData stateData){
		allAttemps++;
		lastAttemp = System.currentTimeMillis();
		allAnswers += MainActivity.EXAM_SIZE;
		int rightAnswers = stateData.getAmountRightAnswers();
		// The local rightAnswers shadows the field, hence "this." to add the attempt's count to
		// the running total.
		this.rightAnswers += rightAnswers;
		
		// The float cast keeps the fraction: 18 right out of 20 gives 0.9 and so 90, where int
		// division would give 0.
		int percent = (int)((rightAnswers / (float) MainActivity.EXAM_SIZE) * 100);
		bestResult = Math.max(percent, bestResult);
	}
	
	/**
	 * Needs MainActivity.getInstance() to be set. Uses the largest unit that is at least one:
	 * 90000 seconds ago makes 25 hours and 1 day, so the day form is chosen; under a minute gives
	 * the "just now" text.
	 */
	public String getLastAttempInText(){
		String text;
		boolean isUa = MainActivity.getInstance().isUkranian();
		if(lastAttemp == 0){
			text = isUa ? "Ніколи" : "Никогда";
		}else{
			// Each unit is derived from the whole elapsed seconds and truncated toward zero.
			int timeAgoInSeconds = (int)( (System.currentTimeMillis()-lastAttemp) / 1000);
			int minutesAgo = timeAgoInSeconds / 60;
			int hoursAgo = timeAgoInSeconds / 3600;
			int daysAgo = hoursAgo / 24;
			int weeksAgo = daysAgo / 7;
			if(weeksAgo > 0){
				if(isUa){
					text = weeksAgo + " " + getTimeText(weeksAgo, "тиждень", "тижня", "тижнів") + " тому";
				}else{
					text = weeksAgo + " " + getTimeText(weeksAgo, "неделю", "недели", "недель") + " назад"; 
				}
			}else if(daysAgo > 0){
				if(isUa){
					text = daysAgo + " " + getTimeText(daysAgo, "день", "дні", "днів") + " тому";
				}else{
					text = daysAgo + " " + getTimeText(daysAgo, "день", "дня", "дней") + " назад";
				}
			}else if(hoursAgo > 0){
				if(isUa){
					text = hoursAgo + " " + getTimeText(hoursAgo, "година", "години", "годин") + " тому";
				}else{
					text = hoursAgo + " " + getTimeText(hoursAgo, "час", "часа", "часов") + " назад";
				}
			}else if(minutesAgo > 0){
				if(isUa){
					text = minutesAgo + " " + getTimeText(minutesAgo, "хвилину", "хвилини", "хвилин") + " тому";
				}else{
					text = minutesAgo + " " + getTimeText(minutesAgo, "минуту", "минуты", "минут") + " назад";
				}
			}else{
				text = isUa ? "Тільки що" : "Только что";
			}
		}

		return text;
	}
	
	/**
	 * Picks the Slavic plural form by the whole number: 1 takes one, 2 to 4 take twoFour and
	 * anything else moreFour, so 21 also takes moreFour.
	 */
	private String getTimeText(int time, String one, String twoFour, String moreFour){
		String result = moreFour;
		if(time == 1){
			result = one;
		}else if(time >= 2 && time <= 4){
			result = twoFour;
		}
		
		return result;
	}

}
