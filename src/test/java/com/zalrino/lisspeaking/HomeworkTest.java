/*
 * Runs homework end to end as student01, who starts with 120 stars, against the stub server.
 * student() logs in and installs a fake media player and a fake microphone. open and started
 * launch ExerciseActivity and wait until its pages and star count have loaded, page turns the
 * pager and returns the holder of the shown page, and the tests then tap holders and wait for the
 * star count the server reports after each save. The star count is the main signal that a
 * background save has finished, so the tests clear it or wait for a new value before they move on.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.activity.WorkReportActivity;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.widgets.QuesType12Holder;
import com.zalrino.lisspeaking.widgets.QuesType1Holder;
import com.zalrino.lisspeaking.widgets.QuesType7Or8Or9Or16Holder;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Homework as student01 (120 stars): answers saved with their stars, readings uploaded, submit back to the
 * task list, and the report of a submitted task.
 */
public class HomeworkTest extends AppTest {
	/**
	 * Read by the recording thread and set by the test thread, hence volatile. When false, the
	 * microphone delivers silence.
	 */
	static volatile boolean loud = true;

	@Before
	public void loginStudent() throws Exception {
		student();
	}

	/** Logs student01 in and gives the devices a player for any address and a microphone. */
	static void student() throws Exception {
		// Reset on every login because a test may turn the sound off.
		loud = true;
		login("student01", "123456", IdentityActivity.class);
		// Every data source is reported as 100 ms long and ready with no delay, so any address
		// plays.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// The microphone hears a square wave (or silence) in 20 ms frames.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Each read takes 20 ms, like a real frame. An interrupt ends the read with 0
					// bytes.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				// Only the high byte of each 16-bit little-endian sample is written, alternating
				// 0x50 and 0xb0 (positive, then negative), which gives a square wave. The full
				// size is always reported as read.
				for (int i = offset; i + 1 < offset + size; i += 2) {
					data[i + 1] = (byte) (loud ? (i % 4 == 0 ? 0x50 : 0xb0) : 0);
				}
				return size;
			}
		});
	}

	/** Opens homework the way the task list does and waits for its pages and the star count (any if null). */
	static ExerciseActivity open(String taskId, String id, String unitId, String stars) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ExerciseActivity.class);
		in.putExtra("stuTaskId", taskId);
		in.putExtra("ID", id);
		in.putExtra("unitId", unitId);
		// The same extras the task list passes, with IsSubmit "0" so the task opens for answering.
		in.putExtra("IsSubmit", "0");
		return started(in, stars);
	}

	static ExerciseActivity started(Intent in, String stars) throws Exception {
		ExerciseActivity ex = Robolectric.buildActivity(ExerciseActivity.class, in).setup().get();
		ViewPager pager = ex.findViewById(R.id.viewpager_content);
		// Ready means the pager has an adapter and the star count is not empty, and, when stars is
		// given, that the count equals it.
		waitFor(() -> pager.getAdapter() != null && !text(ex, R.id.textView_star_num).isEmpty()
				&& (stars == null || text(ex, R.id.textView_star_num).equals(stars)));
		return ex;
	}

	/** Turns to page i and returns its holder. */
	@SuppressWarnings("unchecked")
	static <T> T page(Activity ex, int i) {
		ViewPager pager = ex.findViewById(R.id.viewpager_content);
		// The pager gives each page the view id equal to its index and keeps the page's holder as
		// the view's tag. Idling lets the page be built before it is looked up.
		pager.setCurrentItem(i);
		shadowOf(Looper.getMainLooper()).idle();
		return (T) pager.findViewById(i).getTag();
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static boolean selected(GridView grid, int i) {
		View cell = grid.getAdapter().getView(i, null, grid).findViewById(R.id.textView_select);
		// A cell counts as selected only when its background is a ColorDrawable in the title_bar
		// colour.
		return cell.getBackground() instanceof ColorDrawable && ((ColorDrawable) cell.getBackground()).getColor()
				== RuntimeEnvironment.getApplication().getResources().getColor(R.color.title_bar);
	}

	/**
	 * One reading on page 0 (T001): the original plays, the microphone records until the countdown ends, and
	 * the upload and the save finish, which fetches the star count again.
	 */
	static void read(ExerciseActivity ex) throws Exception {
		QuesType1Holder word = page(ex, 0);
		TextView stars = ex.findViewById(R.id.textView_star_num);
		// Cleared so that the wait below only passes once the save has fetched the count again.
		stars.setText("");
		word.getRecord().performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// After 200 ms the original has played and recording is under way, shown by tag 2.
		assertEquals(2, word.getRecord().getTag());
		// Tag 0 means the button is idle again, and new star text means the upload and the save
		// have finished.
		waitFor(() -> (Integer) word.getRecord().getTag() == 0 && stars.length() > 0);
	}

	/** The task list page of the main pager, with its four rows. */
	static ListView taskList(ViewPager_MainActivtiy main) throws Exception {
		// "B" is the key of the task list page in the pager's LocalActivityManager. The stub
		// server lists four tasks.
		ListView list = main.getLocalActivityManager().getActivity("B").findViewById(R.id.workrecordlist);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
		return list;
	}

	@Test
	public void answerIsSavedWithItsStars() throws Exception {
		ExerciseActivity ex = open("301", "401", "101", "120");
		QuesType7Or8Or9Or16Holder choice = page(ex, 5);
		shadowOf(choice.getSelects()).performItemClick(0);
		// Picking the first option on choice page 5 saves the answer and raises the stars from 120
		// to 125.
		waitFor(() -> text(ex, R.id.textView_star_num).equals("125"));

		// Opened again, the saved choice is shown as selected and no other option is.
		QuesType7Or8Or9Or16Holder restored = page(open("301", "401", "101", "125"), 5);
		assertTrue(selected(restored.getSelects(), 0));
		assertFalse(selected(restored.getSelects(), 1));
	}

	@Test
	public void readingsAreUploadedAndSaved() throws Exception {
		read(open("301", "401", "101", "120"));

		// The first of two readings comes back as progress; a second, silent one finishes the word.
		ExerciseActivity again = open("301", "401", "101", "120");
		// After one reading the page shows one reading done, and the word is not finished yet.
		assertEquals("1", text(((QuesType1Holder) page(again, 0)).getRecordTimes()));
		loud = false;
		read(again);
		// The silent second reading finishes the word and brings the total to 130.
		assertEquals("130", text(again, R.id.textView_star_num));

		// Finished with the better, first reading, which plays back from the server.
		QuesType1Holder done = page(open("301", "401", "101", "130"), 0);
		assertEquals(View.VISIBLE, done.getRecordFinish().getVisibility());
		done.getPlayback().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Playback uses the better, first reading's file from the server's audio folder.
		assertEquals(DataSource.toDataSource(server.getBaseUrl() + "files/audio/2001_1010011_1.wav"),
				shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
	}

	@Test
	public void submitOnLastPageReturnsToTaskList() throws Exception {
		ExerciseActivity ex = open("301", "401", "101", "120");
		View submit = ex.findViewById(R.id.button_submit);
		assertEquals(View.GONE, submit.getVisibility());
		QuesType12Holder order = page(ex, 9);
		assertEquals(View.VISIBLE, submit.getVisibility());
		// Taps the pictures in the order 2, 0, 1, which completes the ordering page and earns 5
		// stars.
		for (int i : new int[] { 2, 0, 1 }) {
			shadowOf(order.getSelects()).performItemClick(i);
		}
		waitFor(() -> text(ex, R.id.textView_star_num).equals("125"));
		submit.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog warns that some questions are unfinished, and confirming submits anyway.
		assertEquals("还有题目没有完成，确定提交作业吗？提交后不能再修改。", text(dialog.findViewById(R.id.textView_tips)));
		dialog.findViewById(R.id.button_confirm).performClick();
		waitFor(ex::isFinishing);

		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class,
				nextStarted(ViewPager_MainActivtiy.class)).setup().get();
		// The main pager opens on page 1, the task list. The first task's row shows the report
		// button, the score and the stars.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.main_vp)).getCurrentItem());
		ListView list = taskList(main);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Unit 1 听说练习", text(row.findViewById(R.id.todayworkunit_tv)));
		assertEquals("作业报告", text(row.findViewById(R.id.dowork_bt)));
		assertEquals("20分", text(row.findViewById(R.id.score_tv)));
		assertEquals("5", text(row.findViewById(R.id.sweet_tv)));
	}

	@Test
	public void reportShowsScoresAndBrowsesAnswers() throws Exception {
		ListView list = taskList(Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get());
		// The third task is already submitted, so its button opens the report.
		list.getAdapter().getView(2, null, list).findViewById(R.id.dowork_bt).performClick();
		WorkReportActivity report = Robolectric.buildActivity(WorkReportActivity.class,
				nextStarted(WorkReportActivity.class)).setup().get();
		ListView scores = report.findViewById(R.id.report_lv);
		waitFor(() -> scores.getAdapter() != null);
		assertEquals("Unit 2 听力作业", text(report, R.id.title_tv));
		assertEquals("总分:84分", text(report, R.id.score_tv));
		assertEquals("跟读遍数:2", text(report, R.id.questiontimes_tv));
		String[] rows = { "听录音，跟读单词 86分", "听录音，填写单词 50分", "听录音，选择你听到的单词 100分", "听录音，判断句子是否一致 100分" };
		assertEquals(rows.length, scores.getAdapter().getCount());
		for (int i = 0; i < rows.length; i++) {
			View r = scores.getAdapter().getView(i, null, scores);
			assertEquals(rows[i], text(r.findViewById(R.id.title_tv)) + " " + text(r.findViewById(R.id.score_tv)));
		}

		// The answers, read-only: the saved choice and its score show, another pick changes nothing.
		report.findViewById(R.id.browse_bt).performClick();
		// Browsing opens the answers read-only: recording is disabled, the saved choice shows with
		// its 50 points, and tapping another option selects nothing.
		ExerciseActivity ex = started(nextStarted(ExerciseActivity.class), "120");
		assertFalse(((QuesType1Holder) page(ex, 0)).getRecord().isEnabled());
		QuesType7Or8Or9Or16Holder choice = page(ex, 5);
		assertTrue(selected(choice.getSelects(), 0));
		assertEquals("50分", text(choice.getScore()));
		shadowOf(choice.getSelects()).performItemClick(1);
		assertFalse(selected(choice.getSelects(), 1));
		page(ex, 8);
		// Submit stays hidden while the answers are browsed.
		assertEquals(View.GONE, ex.findViewById(R.id.button_submit).getVisibility());
	}
}
