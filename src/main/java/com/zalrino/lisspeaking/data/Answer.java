/*
 * Holds one answer string, readable only through getAnswer.
 */
package com.zalrino.lisspeaking.data;

/**
 * 题目的正确答案（AnswerList 的一项）。
 */
public class Answer {
	private String Answer;

	public String getAnswer() {
		return Answer;
	}

}
