/*
 * Tests QuestionUtil's answer rules directly on Question objects that Gson builds from JSON in the
 * server's field names, with no screens involved. The rules cover choice and judge answers, typed
 * answers, T012 picture ordering (slots that the pupil fills by tapping and that turn into answer
 * strings and back), grouping a unit's questions into parts, and flattening questions into
 * practice pages with shared scores. The Robolectric runner is used only because QuestionUtil runs
 * inside the Android runtime.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.data.PartContent;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.QuestionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The answer rules the practice pages rest on, fed with questions in the server's JSON shape. */
@RunWith(RobolectricTestRunner.class)
public class AnswerRulesTest {

	/**
	 * JSON is written with single quotes for readability and turned into double quotes before
	 * parsing, so no test string can contain a real apostrophe.
	 */
	private static List<Question> questions(String json) {
		return new Gson().fromJson(json.replace('\'', '"'), new TypeToken<List<Question>>() {}.getType());
	}

	private static Question question(String json) {
		// Wraps one object in an array so that the list parser can be reused.
		return questions("[" + json + "]").get(0);
	}

	@Test
	public void choiceJudgeAndFillInChecks() {
		// Options come in any order; the page lists them by Sort (letters A, B, C) and the right one is found by
		// its mark, whatever its position.
		Question choice = question("{'QuestionType':'T007','SelectList':[{'Sort':3,'SelectItem':'girl'},"
				+ "{'Sort':1,'SelectItem':'teacher'},{'Sort':2,'IsAnswer':true,'SelectItem':'boy'}]}");
		// The check below shows that sorting a list of questions reorders each question's options
		// by Sort, in place.
		QuestionUtil.sortBySortNum(new ArrayList<>(Arrays.asList(choice)));
		assertEquals("teacher", choice.getSelectList().get(0).getSelectItem());
		// The result is the Sort of the option marked IsAnswer, here 2, and 0 when no option is
		// marked.
		assertEquals(2, QuestionUtil.getCorrectSelectSort(choice.getSelectList()));
		assertEquals(0, QuestionUtil.getCorrectSelectSort(question("{'SelectList':[{'Sort':1}]}").getSelectList()));
		// A judge question's right answer is the marked option's text.
		Question judge = question("{'SelectList':[{'Sort':1,'SelectItem':'true'},"
				+ "{'Sort':2,'IsAnswer':true,'SelectItem':'false'}]}");
		assertEquals("false", QuestionUtil.getCorrectSelectItem(judge.getSelectList()));
		// A typed answer counts when it matches after trimming, in the same case.
		assertTrue(QuestionUtil.inputIsRightOrNot(" student ", "student"));
		assertFalse(QuestionUtil.inputIsRightOrNot("Student", "student"));
		assertFalse(QuestionUtil.inputIsRightOrNot("studen", "student"));
	}

	@Test
	public void orderingSlotsAndAnswerStrings() {
		// T012: sub-question i answers the place of picture i; the pupil taps the pictures in order.
		Question order = question("{'QuestionType':'T012','subQuestions':[{'Sort':1,'AnswerList':[{'Answer':'2'}]},"
				+ "{'Sort':2,'AnswerList':[{'Answer':'3'}]},{'Sort':3,'AnswerList':[{'Answer':'1'}]}]}");
		// Joins each sub-question's answer in sub-question order: 2, 3, 1 gives "231".
		String right = QuestionUtil.rightNumbersToString(order.getSubQuestions());
		assertEquals("231", right);
		// With no stored answer there is one empty slot, -1, for each sub-question.
		List<Integer> slots = QuestionUtil.initializeNumbers(order);
		assertEquals(Arrays.asList(-1, -1, -1), slots);
		// Each number goes into the first empty slot, and a number already present is ignored, so
		// the second 1 changes nothing.
		QuestionUtil.insertNumber(2, slots);
		QuestionUtil.insertNumber(1, slots);
		QuestionUtil.insertNumber(1, slots);
		assertEquals(Arrays.asList(2, 1, -1), slots);
		assertFalse(QuestionUtil.checkNumbersFull(slots));
		// Taking a number back frees its slot, and the next tap fills that slot first.
		QuestionUtil.deleteNumber(2, slots);
		QuestionUtil.insertNumber(3, slots);
		QuestionUtil.insertNumber(2, slots);
		assertEquals(Arrays.asList(3, 1, 2), slots);
		assertTrue(QuestionUtil.checkNumbersFull(slots));
		// Slots [3,1,2] (picture 3 tapped first, then 1, then 2) become the place of each picture:
		// picture 1 is second, 2 third, 3 first, so "231", the right answer. [1,2,3] stays "123".
		String answer = QuestionUtil.userMapToString(QuestionUtil.userNumbersToString(slots));
		assertEquals(right, answer);
		assertEquals("123", QuestionUtil.userMapToString(QuestionUtil.userNumbersToString(Arrays.asList(1, 2, 3))));
		// A stored answer puts the same numbers back into the slots.
		Question answered = question("{'QuestionType':'T012','StuAnswer':{'Answer':'" + answer + "'},"
				+ "'subQuestions':[{},{},{}]}");
		// Parsing the stored "231" turns places back into tap order, so the slots are [3,1,2]
		// again.
		assertEquals(slots, QuestionUtil.initializeNumbers(answered));
		// T022 compares the slots as they stand.
		assertEquals("321", QuestionUtil.userSortNumbersToString(QuestionUtil.convertStringToList("321")));
	}

	@Test
	public void unitPartsAndPracticePages() {
		// ModuleActivity: one page per non-blank part, in part order, each part's questions by Sort.
		List<PartContent> parts = QuestionUtil.sortByPart(QuestionUtil.questionByPart(questions("["
				+ "{'QuestionID':'b2','Part':'B talk','Sort':2},{'QuestionID':'a1','Part':'A learn','Sort':1},"
				+ "{'QuestionID':'x','Part':' ','Sort':1},{'QuestionID':'b1','Part':'B talk ','Sort':1}]"),
				new ArrayList<PartContent>()));
		assertEquals(2, parts.size());
		assertEquals("A learn", parts.get(0).getPart());
		assertEquals("b1", parts.get(1).getQuestions().get(0).getQuestionID());
		assertEquals(2, parts.get(1).getQuestions().size());
		// ExerciseActivity: words and single choices become one page per sub-question with the parent's type;
		// sentences and sub-question sets stay one page; an undeveloped type has none. Scores share 100.
		List<Question> pages = QuestionUtil.sortSubQuestions(questions("["
				+ "{'QuestionID':'w','QuestionType':'T001','subQuestions':[{'QuestionID':'w1'},{'QuestionID':'w2'}]},"
				+ "{'QuestionID':'s','QuestionType':'T002','subQuestions':[{'QuestionID':'s1'}]},"
				+ "{'QuestionID':'n','QuestionType':'T020','subQuestions':[{'QuestionID':'n1'}]},"
				+ "{'QuestionID':'q','QuestionType':'T006 ','subQuestions':[{},{},{},{}]}]"), 0);
		// Four pages: w1, w2, s and q. The T020 question has no page, and q's type with a trailing
		// space is still recognised. Each parent's 100 is shared among its pages or sub-questions:
		// 50 each for w1 and w2, 25 each for q's four sub-questions.
		assertEquals(4, pages.size());
		assertEquals("w2", pages.get(1).getQuestionID());
		assertEquals("T001", pages.get(1).getQuestionType());
		assertEquals(50f, pages.get(1).getScore(), 0.001f);
		assertEquals("s", pages.get(2).getQuestionID());
		assertEquals(100f, pages.get(3).getScore(), 0.001f);
		assertEquals(25f, pages.get(3).getSubQuestions().get(0).getScore(), 0.001f);
	}
}
