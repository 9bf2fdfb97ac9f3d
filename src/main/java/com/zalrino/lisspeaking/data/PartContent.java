/*
 * Pairs a part label with its questions. Both are set once in the constructor and have no setters,
 * though the list is held by reference and can still change.
 */
package com.zalrino.lisspeaking.data;

import java.util.List;

/**
 * 单元中的一个部分（Part）及其题目，made by QuestionUtil.questionByPart.
 */
public class PartContent {
	private String Part;
	private List<Question> Questions;

	public PartContent(String part, List<Question> questions) {
		Part = part;
		Questions = questions;
	}

	public String getPart() {
		return Part;
	}

	public List<Question> getQuestions() {
		return Questions;
	}

	@Override
	public String toString() {
		return "PartContent [Part=" + Part + ", Questions=" + Questions + "]";
	}

}
