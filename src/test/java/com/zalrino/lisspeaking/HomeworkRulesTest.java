/*
 * Tests the rules homework rests on, logged in as HomeworkTest's student with its fake player and
 * microphone. Some tests drive ExerciseActivity through HomeworkTest's open and page helpers and
 * then check star counts, the playback order of audio and what submit and back start. Others call
 * QuestionUtil directly to check star values, how a flat task list becomes pages, and when a task
 * counts as finished.
 */
package com.zalrino.lisspeaking;

import static com.zalrino.lisspeaking.HomeworkTest.open;
import static com.zalrino.lisspeaking.HomeworkTest.page;
import static com.zalrino.lisspeaking.HomeworkTest.started;
import static com.zalrino.lisspeaking.HomeworkTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.data.AnswerRecord;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.QuestionUtil;
import com.zalrino.lisspeaking.widgets.QuesType2Holder;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The rules homework rests on: sentence readings, stars, the pages of a task, submit and back. */
public class HomeworkRulesTest extends AppTest {

	@Before
	public void loginStudent() throws Exception {
		// Uses the same login and device setup as HomeworkTest, including a microphone that starts
		// loud.
		HomeworkTest.student();
	}

	@Test
	public void sentenceReadingsKeepEachRecording() throws Exception {
		ExerciseActivity ex = open("302", "402", "101", "120");
		QuesType2Holder sentences = page(ex, 0);
		// Three rounds of reading. In each round, each of the three sentences gets 200 ms for the
		// original to play, and then the test waits until the record button's tag is no longer 2,
		// the value it holds while recording.
		for (int round = 1; round <= 3; round++) {
			sentences.getRecord().performClick();
			for (int i = 0; i < 3; i++) { // each of the three sentences: original, then recording
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				waitFor(() -> (Integer) sentences.getRecord().getTag() != 2);
			}
		}
		// The third of three readings finishes the question: 10 stars a reading for scores of 80 and more.
		waitFor(() -> text(ex, R.id.textView_star_num).equals("150"));

		// Opened again with 150 expected, the finished question shows its finished mark.
		QuesType2Holder done = page(open("302", "402", "101", "150"), 0);
		assertEquals(View.VISIBLE, done.getRecordFinish().getVisibility());
		done.getPlayback().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String audio = server.getBaseUrl() + "files/audio/2001_10100";
		assertEquals(DataSource.toDataSource(audio + "21_7.wav"), shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
		// Each sentence's recording is 100 ms long under the fake player, so after 150 ms the
		// second recording is playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150)); // the next sentence follows
		assertEquals(DataSource.toDataSource(audio + "22_8.wav"), shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
	}

	@Test
	public void starsFollowTypeScoreAndReadings() {
		// One row per type, with columns for scores of 80, 60 and 59.9. T002 gives twice T001's
		// stars, and T007 gives 5 for any score above 0, here 80 and 1, and nothing for 0.
		int[][] expected = { { 10, 6, 2 }, { 20, 10, 4 }, { 5, 5, 0 } }; // score 80, 60, 59 (0 for others)
		// " T007 " has spaces, which shows the type is trimmed before stars are counted.
		String[] types = { "T001", "T002", " T007 " };
		for (int t = 0; t < types.length; t++) {
			assertEquals(expected[t][0], QuestionUtil.calculateStarsNum(types[t], 80, 2));
			assertEquals(expected[t][1], QuestionUtil.calculateStarsNum(types[t], t == 2 ? 1 : 60, 2));
			assertEquals(expected[t][2], QuestionUtil.calculateStarsNum(types[t], t == 2 ? 0 : 59.9f, 2));
		}
	}

	@Test
	public void taskQuestionsBecomePagesAndFinishBySubQuestion() {
		// A flat task as the server sends it: parents carry TaskQuestionSort and QuestionTimes,
		// children point to them by ParentID, and x names a parent that does not exist. Gson
		// accepts the unquoted names and single quotes.
		String json = "[{QuestionID:'P2',QuestionType:'T006',TaskQuestionSort:2,QuestionTimes:3},"
				+ "{QuestionID:'s21',ParentID:'P2',QuestionType:'',Sort:2},"
				+ "{QuestionID:'s22',ParentID:'P2',QuestionType:'',Sort:1,StuAnswer:{QuestionID:'s22',StuScore:50}},"
				+ "{QuestionID:'P1',QuestionType:' T004 ',TaskQuestionSort:1,QuestionTimes:2},"
				+ "{QuestionID:'s12',ParentID:'P1',QuestionType:'',Sort:2},"
				+ "{QuestionID:'s11',ParentID:'P1',QuestionType:'',Sort:1},"
				+ "{QuestionID:'x',ParentID:'gone',QuestionType:'T004',Sort:1}]";
		List<Question> pages = new Gson().fromJson(json, new TypeToken<List<Question>>() {
		}.getType());
		pages = QuestionUtil.sortSubQuestions(QuestionUtil.reorganizeTaskQuestions(pages), 1);

		// Flattened choice questions become one page a sub-question, with the parent's type, place and times.
		assertEquals("s11 s12 P2", pages.get(0).getQuestionID() + " " + pages.get(1).getQuestionID() + " "
				+ pages.get(2).getQuestionID());
		// A page made from a child gets the parent's type exactly as given, untrimmed, along with
		// its sort and times.
		assertEquals(" T004 ", pages.get(1).getQuestionType());
		assertEquals(1, pages.get(1).getTaskQuestionSort());
		assertEquals(2, pages.get(1).getQuestionTimes());
		// A question of sub-items stays one page, its record the sum of its answered items.
		Question items = pages.get(2);
		assertEquals("s22", items.getSubQuestions().get(0).getQuestionID());
		assertEquals(3, items.getSubQuestions().get(1).getQuestionTimes());
		// P2 had no record, so its record is built from its answered children: only s22, with 50.
		assertEquals(50, items.getStuAnswer().getStuScore(), 0);

		// Finished only when every sub-question is answered, whatever the parents' records.
		for (Question q : pages) {
			q.setStuAnswer(new AnswerRecord(q.getQuestionID(), "1", 0, 100, 0, 0));
		}
		assertFalse(QuestionUtil.checkAllQuestionsIsFinish(pages));
		items.getSubQuestions().get(1).setStuAnswer(new AnswerRecord("s21", "1", 0, 50, 0, 0));
		assertTrue(QuestionUtil.checkAllQuestionsIsFinish(pages));
		// A task without questions gives no pages.
		assertTrue(QuestionUtil.sortSubQuestions(QuestionUtil.reorganizeTaskQuestions(new ArrayList<Question>()), 1).isEmpty());
	}

	@Test
	public void submitWithoutServerStaysOnTheTask() throws Exception {
		// Page 9 is the last page, where submit appears. The server is stopped after the
		// confirmation dialog opens but before it is confirmed, so the submit request fails.
		ExerciseActivity ex = open("301", "401", "101", "120");
		page(ex, 9);
		ex.findViewById(R.id.button_submit).performClick();
		server.stop();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> "网络异常,请重试！".equals(ShadowToast.getTextOfLatestToast()));
		// On the network error the loading dialog is closed, the task stays open and nothing is
		// started.
		assertFalse(loading.isShowing());
		assertFalse(ex.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void backLeavesHomeworkForTaskListButReportJustCloses() throws Exception {
		ExerciseActivity homework = open("301", "401", "101", "120");
		homework.findViewById(R.id.imageButton_back).performClick();
		waitFor(homework::isFinishing);
		// Leaving homework that is not submitted starts the main pager with "ExerciseActivity" in
		// its Activity extra.
		assertEquals("ExerciseActivity", nextStarted(ViewPager_MainActivtiy.class).getStringExtra("Activity"));

		Intent in = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class);
		in.putExtra("stuTaskId", "304");
		in.putExtra("ID", "404");
		in.putExtra("unitId", "102");
		// The report is opened with the int extra isSubmit = 1 instead of the IsSubmit string that
		// open puts, and back then only closes the screen.
		in.putExtra("isSubmit", 1);
		ExerciseActivity report = started(in, "120");
		report.findViewById(R.id.imageButton_back).performClick();
		assertTrue(report.isFinishing());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
