/*
 * Holds a quiz word, its correct position and the user's pick. The pick starts at -1, so isCorrect
 * is false until setUserAnswer is called.
 */
package com.mivavo.learningkorean.voice;

public class AnswerWord {
	public String word;
	public int userChoosePosstion;
	public int correctPossion;

	public AnswerWord(String word, int correctPossion) {
		this.word = word;
		this.correctPossion = correctPossion;
		this.userChoosePosstion = -1;
	}

	public void setUserAnswer(int postion) {
		userChoosePosstion = postion;
	}

	public boolean isCorrect() {
		return userChoosePosstion == correctPossion;
	}
}
