/*
 * Pairs the answer indexes a user picked for one question with that question, plus an answerOption
 * string, and judges whether the answer is right.
 */
package com.norbevan.ppdukraineexam.model;

import java.io.Serializable;
import java.util.List;

public class UserAnswerData implements Serializable {

    private List<Integer> answer;
    private QuestionData questionData;
    private String answerOption;
	
	public UserAnswerData(List<Integer> answer, QuestionData questionData)
    {
        this.answer = answer;
        setQuestionData(questionData);
    }

	/**
	 * Returns true only if questionData.isRight accepts every picked index. An empty answer list
	 * returns true, and a null list throws.
	 */
	public boolean isRight()
    {
        for (Integer index : answer) {
            if (!questionData.isRight(index)) {
                return false;
            }
        }
        return true;
    }

    public String getAnswerOption() {
        return answerOption;
    }

    public void setAnswerOption(String answerOption) {
        this.answerOption = answerOption;
    }

    public void setAnswer(List<Integer> answer) {
        this.answer = answer;
    }

    public QuestionData getQuestionData() {
        return questionData;
    }

    public void setQuestionData(QuestionData questionData) {
        this.questionData = questionData;
    }
	
}
