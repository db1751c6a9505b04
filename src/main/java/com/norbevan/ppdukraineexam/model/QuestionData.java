/*
 * Holds one serializable exam question: its ticket and question numbers, the right answer index,
 * text, help text, answer options and an optional asset image name. Its identity is the pair of
 * ticket and question numbers, which equals compares and which TicketData.addQuestion relies on to
 * reject duplicates.
 */
package com.norbevan.ppdukraineexam.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.norbevan.ppdukraineexam.MainActivity;
import com.norbevan.ppdukraineexam.Tools;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;

public class QuestionData implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private int ticketNumber;
	private int questionNumber;
	private int rightAnswer;
	private String content;
	private String help;
	private String imageContent;
	private List<String> answerOptions;	
	
	public QuestionData( int ticketNumber, int questionNumber, int rightAnswer, String content, String help, String imageContent, List<String> answerOptions ) {		
		this.ticketNumber = ticketNumber;
		this.questionNumber = questionNumber;
		this.rightAnswer = rightAnswer;
		this.answerOptions = answerOptions;
		this.content = content;
		this.help = help;
		this.imageContent = imageContent;
	}

	public int getRightAnswer(){
		return rightAnswer;
	}
	
	public String getContent() {
		return content;
	}	
	
	/**
	 * Looks for "<name>.png" in the assets first and, if that throws IOException, for
	 * "<name>.jpg"; the bitmap is scaled to 75% of the screen width, e.g. 810 px on a 1080 px
	 * screen. Returns null for a null or empty name or when both files fail.
	 */
	public Bitmap getImage( Context context ){
		Bitmap image = null;
		if( imageContent != null && !imageContent.isEmpty() ){
			try {
				AssetManager assetManager = context.getAssets();
				InputStream stream = assetManager.open( imageContent + ".png" );
				image = BitmapFactory.decodeStream(stream);
				stream.close();
				image = Tools.fitToBoundsUseMinimumLength(image, (int) (MainActivity.SCREEN_WIDTH * 0.75));
			} catch (IOException e1) {
				try {
					AssetManager assetManager = context.getAssets();
					InputStream stream = assetManager.open( imageContent + ".jpg" );
					image = BitmapFactory.decodeStream(stream);
					stream.close();
					image = Tools.fitToBoundsUseMinimumLength(image, (int) (MainActivity.SCREEN_WIDTH * 0.75));
				} catch (IOException e2) {
					e2.printStackTrace();
				}
				
			}
		}	
		return image;
	}
	
	public List<String> getAnswerOptions() {
		return answerOptions;
	}	
	
	public int getQuestionNumber() {
		return questionNumber;
	}

	public int getTicketNumber() {
		return ticketNumber;
	}	
	
	/**
	 * Fixed at 1: each question takes exactly one answer.
	 */
	public int getAnswerLength() {
		return 1;
	}		
	
	public String getHelp(){
		return help;
	}
	
	/**
	 * The Integer is unboxed for the comparison, so a null index throws NullPointerException.
	 */
	public boolean isRight( Integer answerIndex ){
		boolean result = false;
		if( rightAnswer == answerIndex ){
			result = true;
		}
		return result;
	}
	
	@Override
	public String toString(){
		String text = ticketNumber + " " + questionNumber + " " + rightAnswer + "\n";
		text += content + "\n";
		text += help + "\n";
		for( String answerOption: answerOptions ){
			text += answerOption + "\n";
		}
		return text;
	}
	
	/**
	 * Only ticket and question numbers count; text and answers are ignored, so the same question
	 * parsed in another language is equal.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean isEqual = false;
		if( obj instanceof QuestionData){
			QuestionData questionData = (QuestionData)obj;
			if( ticketNumber ==  questionData.getTicketNumber() ){
				if( questionNumber == questionData.getQuestionNumber() ){
					isEqual = true;
				}
			}
		}
		return isEqual;
	}
	
}
