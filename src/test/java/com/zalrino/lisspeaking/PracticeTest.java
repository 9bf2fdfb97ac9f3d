/*
 * Checks practice on a 360×640dp phone screen: the main pager's unit list, a unit's module screen
 * of parts with tickable questions, and the exercise pager with one page per chosen question. Each
 * page's view is tagged with a holder for its question type. The before hook makes every played
 * file last one second on the host player. The after hook returns the app's single shared player
 * to silent invalid-state behaviour, because one test switches it to asserting. The private
 * helpers find the visible pager page, move the exercise pager to a position and read its holder,
 * click grid items, and fake a microphone for the speaking page. They depend on the exercise pager
 * kept in content.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.ModuleActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.adapter.QuestionPageAdapter;
import com.zalrino.lisspeaking.data.Question;
import com.zalrino.lisspeaking.data.QuestionTypes;
import com.zalrino.lisspeaking.stubserver.StubServer;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.widgets.QuesBaseHolder;
import com.zalrino.lisspeaking.widgets.QuesType10Or11Or15Holder;
import com.zalrino.lisspeaking.widgets.QuesType12Holder;
import com.zalrino.lisspeaking.widgets.QuesType13Holder;
import com.zalrino.lisspeaking.widgets.QuesType1Holder;
import com.zalrino.lisspeaking.widgets.QuesType21Or23Holder;
import com.zalrino.lisspeaking.widgets.QuesType3Holder;
import com.zalrino.lisspeaking.widgets.QuesType6Holder;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** Practice: the unit list, a unit's parts, and the practice pages of every question type, on a phone's screen. */
@Config(qualifiers = "w360dp-h640dp")
public class PracticeTest extends AppTest {
	/**
	 * Set by each test once its exercise screen exists. page, holder, choose and speak read it and
	 * fail with null before that.
	 */
	private ViewPager content;

	@Before
	public void host() {
		// Every original and every recording the app plays lasts one second on the host's player.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@After
	public void leavePlayer() {
		// The app's one player outlives this test class: give it back as the host made it.
		shadowOf(MediaPlayerUtil.getInstance()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);
	}

	@Test
	public void unitListPartsAndEveryQuestionTypeAnswered() throws Exception {
		// The textbook is saved after login and before the pager is built, so the unit list loads
		// for it.
		login("student01", "123456", IdentityActivity.class);
		SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "2", "三年级下册");
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		ListView units = main.findViewById(R.id.unit_lv);
		waitFor(() -> units.getChildCount() == 2);
		assertEquals("Unit 2 My family", ((TextView) units.getChildAt(1).findViewById(R.id.unit_tv)).getText());
		// Opens the first unit; the module screen's title joins its name with the practice mode.
		shadowOf(units).performItemClick(0);

		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class, nextStarted(ModuleActivity.class))
				.setup().get();
		assertEquals("Unit 1 Welcome back to school! 练习模式",
				((TextView) module.findViewById(R.id.textView_title)).getText());
		ViewPager parts = module.findViewById(R.id.viewpager_moudle);
		waitFor(() -> parts.getAdapter() != null);
		assertEquals(3, parts.getAdapter().getCount());
		shownPage(parts).findViewById(R.id.button_start).performClick();
		// Starting with nothing ticked only shows this toast and leaves the module open.
		assertEquals("请先选择要练习的题目", ShadowToast.getTextOfLatestToast());
		// Tick every question of every part, then start practice.
		for (int p = 0; p < 3; p++) {
			// Switches without animation; shownPage then idles so the new page is laid out before
			// it is looked up.
			parts.setCurrentItem(p, false);
			View page = shownPage(parts);
			ListView questions = page.findViewById(R.id.listView_questions);
			for (int i = 0; i < questions.getAdapter().getCount(); i++) {
				// Ticks each question of the part through its list's item click.
				shadowOf(questions).performItemClick(i);
			}
			assertEquals(new String[] { "A Let's learn", "B Let's talk", "C Let's check" }[p],
					((TextView) page.findViewById(R.id.textView_part)).getText());
		}
		shownPage(parts).findViewById(R.id.button_start).performClick();
		// Idling lets the finish and the start of the exercise screen run.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(module.isFinishing());
		Intent practice = nextStarted(ExerciseActivity.class);
		// All ticked questions of the three parts, 27 IDs, are passed on.
		assertEquals(27, practice.getStringArrayExtra("quesIds").length);

		ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class, practice).setup().get();
		content = exercise.findViewById(R.id.viewpager_content);
		waitFor(() -> content.getAdapter() != null);
		List<Question> pages = ((QuestionPageAdapter) content.getAdapter()).getPages();
		Set<String> shown = new TreeSet<>();
		for (int i = 0; i < pages.size(); i++) {
			// page(i) brings each position into view, so every page is built and tagged with its
			// holder.
			assertTrue(page(i).getTag() instanceof QuesBaseHolder);
			shown.add(pages.get(i).getQuestionType());
		}
		// The TreeSet drops repeated types, so equality with the enum's size means every question
		// type appears at least once.
		assertEquals(QuestionTypes.values().length, shown.size());

		// Typing a second space at the end keeps one, the cursor after it, in a fill-in and a reading gap.
		for (String id : new String[] { "1010031", "101021" }) {
			QuesBaseHolder h = holder(pages, id);
			EditText field = h instanceof QuesType3Holder ? ((QuesType3Holder) h).getUserAnswer()
					: ((QuesType21Or23Holder) h).getQuestions().getChildAt(0).findViewById(R.id.editText_user_answer);
			field.setText("ab ");
			field.setSelection(3);
			// Appending a second trailing space is dropped, so the text stays "ab " with the
			// cursor still at 3.
			field.getText().append(" ");
			assertEquals("ab ", field.getText().toString());
			assertEquals(3, field.getSelectionStart());
		}

		// Fill-in: a filled blank is checked, an empty one is refused.
		QuesType3Holder fill = holder(pages, "1010031");
		fill.getUserAnswer().setText("student");
		// Enter submits the typed answer and shows the verdict in the score view.
		fill.getUserAnswer().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("正确", fill.getScore().getText().toString());
		QuesType3Holder empty = holder(pages, "1010032");
		// Enter on an empty blank gives a toast and leaves the result view hidden.
		empty.getUserAnswer().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("请输入答案", ShadowToast.getTextOfLatestToast());
		assertTrue(empty.getResult().getVisibility() != View.VISIBLE);

		// Choices: a right and a wrong one.
		assertEquals("正确", choose(pages, "1010071", 0));
		assertEquals("正确答案：B", choose(pages, "1010142", 0));
		assertEquals("正确", choose(pages, "1010281", 0));

		// True/false pair: "true" is right for the first and wrong for the second.
		QuesType10Or11Or15Holder judge = holder(pages, "1010101");
		// Select 0 is the "true" choice of each item in the pair.
		judge.getSelects()[0].performClick();
		assertEquals("正确", judge.getScore().getText().toString());
		judge = holder(pages, "1010102");
		judge.getSelects()[0].performClick();
		assertEquals("正确答案：×", judge.getScore().getText().toString());

		// Orderings: pictures put right (boy, student, teacher), sentences in the shown order.
		QuesType12Holder order = holder(pages, "101012");
		// The pictures are clicked in the order 2, 0, 1. The number buttons then read 3, 1, 2, and
		// the input tips view submits the order.
		for (int i : new int[] { 2, 0, 1 }) {
			click(order.getSelects(), i);
		}
		assertEquals("312", order.getNumberButtons()[0].getText() + "" + order.getNumberButtons()[1].getText()
				+ order.getNumberButtons()[2].getText());
		order.getInputTips().performClick();
		assertEquals("正确", order.getScore().getText().toString());
		QuesType13Holder dialogue = holder(pages, "101013");
		// Clicking the four sentences in their shown order is wrong, and the score names the right
		// order, 1324.
		for (int i = 0; i < 4; i++) {
			click(dialogue.getSelects(), i);
		}
		dialogue.getInputTips().performClick();
		assertEquals("正确答案：1324", dialogue.getScore().getText().toString());

		// Sub-questions: one right, one wrong, one left open; the submit dialog ends the question.
		QuesType6Holder subs = holder(pages, "101006");
		ListView rows = subs.getContainer().findViewById(R.id.listView_questions);
		// Option 0 is right for sub-question 0 and wrong for sub-question 1. Sub-question 2 is
		// left open, so confirming asks about one unanswered item.
		click(rows.getChildAt(0).findViewById(R.id.gridView_selects), 0);
		click(rows.getChildAt(1).findViewById(R.id.gridView_selects), 0);
		subs.getConfirm().performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("还有1道小题没有作答，确定提交答案吗？",
				((TextView) dialog.findViewById(R.id.textView_tips)).getText().toString());
		dialog.findViewById(R.id.button_confirm).performClick();
		// One right out of three sub-questions: 100 / 3 = 33.3, shown as 33.
		assertEquals("33分", subs.getScore().getText().toString());
		// Idling lets the list redraw, showing the right answer under the wrong sub-question.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, rows.getChildAt(1).findViewById(R.id.textView_rightanswer).getVisibility());
	}

	@Test
	public void speakingWordScoreFollowsLoudnessAndPlaysBack() throws Exception {
		login("student01", "123456", IdentityActivity.class);
		// Built straight from the unit ID and title extras, without going through the main pager.
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class,
				new Intent().putExtra("unitId", "101").putExtra("unit_title", "Unit 1")).setup().get();
		ViewPager parts = module.findViewById(R.id.viewpager_moudle);
		waitFor(() -> parts.getAdapter() != null);
		View part = shownPage(parts);
		// Ticks only the first question of the first part, a word to speak.
		shadowOf((ListView) part.findViewById(R.id.listView_questions)).performItemClick(0);
		part.findViewById(R.id.button_start).performClick();
		ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class,
				nextStarted(ExerciseActivity.class)).setup().get();
		content = exercise.findViewById(R.id.viewpager_content);
		waitFor(() -> content.getAdapter() != null);
		// The host's player refuses calls made in a state a real player refuses them in.
		shadowOf(MediaPlayerUtil.getInstance()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		QuesType1Holder word = (QuesType1Holder) page(0).getTag();
		TextView encourage = word.getContainer().findViewById(R.id.textView_encourage);

		// A level of 12000 scores 100 and brings the full-marks message.
		assertEquals("100", speak(word, (short) 12000, encourage));
		assertEquals("满分！太棒了！", encourage.getText().toString());
		// Playback loads the last recording into the shared player and starts it.
		word.getPlayback().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowMediaPlayer player = shadowOf(MediaPlayerUtil.getInstance());
		String recording = ((QuestionPageAdapter) content.getAdapter()).getPages().get(0).getCurrScoreUrl();
		// A WAV header takes 44 bytes, so a longer file holds recorded samples.
		assertTrue(recording.endsWith(".wav") && new java.io.File(recording).length() > 44);
		assertEquals(DataSource.toDataSource(recording), player.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

		// A silent microphone brings the message asking the pupil to read aloud.
		speak(word, (short) 0, encourage);
		assertEquals("没有听到你的声音，请大声跟读！", encourage.getText().toString());
	}

	@Test
	public void failedLoadsShowRefreshPanelAndRefreshLoadsAgain() throws Exception {
		login("student01", "123456", IdentityActivity.class);
		// With the server stopped, both screens' loads fail and show their refresh panels.
		server.stop();
		ModuleActivity module = Robolectric.buildActivity(ModuleActivity.class,
				new Intent().putExtra("unitId", "101").putExtra("unit_title", "Unit 1")).setup().get();
		ExerciseActivity exercise = Robolectric.buildActivity(ExerciseActivity.class, new Intent()
				.putExtra("quesIds", new String[] { "101010", "101012" }).putExtra("unitId", "101")).setup().get();
		View modulePanel = module.findViewById(R.id.relativeLayout_load_failed);
		View exercisePanel = exercise.findViewById(R.id.relativeLayout_load_failed);
		waitFor(() -> modulePanel.getVisibility() == View.VISIBLE && exercisePanel.getVisibility() == View.VISIBLE);

		// Restarted on the port of BASE_URL, so the app's requests reach it again.
		server = StubServer.start(new URL(Configure.BASE_URL).getPort());
		module.findViewById(R.id.button_refresh).performClick();
		exercise.findViewById(R.id.button_refresh).performClick();
		ViewPager parts = module.findViewById(R.id.viewpager_moudle);
		content = exercise.findViewById(R.id.viewpager_content);
		waitFor(() -> parts.getAdapter() != null && content.getAdapter() != null);
		assertEquals(View.GONE, modulePanel.getVisibility());
		// After refreshing, the unit has its three parts and the two IDs give three pages.
		assertEquals(3, parts.getAdapter().getCount());
		assertEquals(3, content.getAdapter().getCount());

		// A question the server no longer has is told and counted, and the others' pages are built.
		ExerciseActivity partly = Robolectric.buildActivity(ExerciseActivity.class, new Intent()
				.putExtra("quesIds", new String[] { "101010", "999999" }).putExtra("unitId", "101")).setup().get();
		ViewPager pages = partly.findViewById(R.id.viewpager_content);
		waitFor(() -> pages.getAdapter() != null);
		assertEquals(2, pages.getAdapter().getCount());
		assertTrue(ShadowToast.showedToast("题目不存在"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The unit's back button opens the main pager again.
		module.findViewById(R.id.imageButton_back).performClick();
		nextStarted(ViewPager_MainActivtiy.class);
		assertTrue(module.isFinishing());
	}

	/** Records once from a host microphone that gives the given sample level; returns the score shown. */
	private String speak(QuesType1Holder word, short level, TextView encourage) throws Exception {
		// 640 bytes hold 320 16-bit little-endian samples. For example, level 12000 (0x2EE0) is
		// stored as byte 0xE0, then byte 0x2E.
		byte[] frame = new byte[640];
		for (int i = 0; i < frame.length; i += 2) {
			// i moves in steps of 2, so i % 4 == 0 on every other sample: the frame alternates
			// +level and -level, a square wave of that amplitude.
			short sample = (short) (i % 4 == 0 ? level : -level);
			frame[i] = (byte) sample;
			frame[i + 1] = (byte) (sample >> 8);
		}
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				try {
					// Each read takes 20 ms, so recording moves at a pace the app's timing can
					// follow instead of returning at once.
					Thread.sleep(20);
				} catch (InterruptedException e) {
					// An interrupted read returns no bytes.
					return 0;
				}
				// Each read gets at most one frame, copied at the requested offset.
				int n = Math.min(size, frame.length);
				System.arraycopy(frame, 0, data, offset, n);
				return n;
			}
		});
		// Cleared so the wait below only passes on this attempt's message.
		encourage.setText("");
		word.getRecord().performClick();
		shadowOf(Looper.getMainLooper()).idle();
		String original = ((QuestionPageAdapter) content.getAdapter()).getPages().get(0).getMp3Url();
		// Recording first plays the page's original MP3 through the shared player.
		assertEquals(DataSource.toDataSource(original), shadowOf(MediaPlayerUtil.getInstance()).getDataSource());
		// The original plays for its second, then the recording runs for three.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(View.VISIBLE, word.getTips().getVisibility());
		assertEquals("请开始跟读", word.getTips().getText().toString());
		waitFor(() -> encourage.getText().length() > 0);
		// The tip is hidden again once the score and message are shown.
		assertTrue(word.getTips().getVisibility() != View.VISIBLE);
		return ((TextView) word.getContainer().findViewById(R.id.textView_current_score)).getText().toString();
	}

	/**
	 * Returns the child whose left edge matches the pager's scroll offset, which is the page in
	 * view. It idles first so a pending page change is laid out, and returns null if no child
	 * lines up.
	 */
	private View shownPage(ViewPager pager) {
		shadowOf(Looper.getMainLooper()).idle();
		for (int c = 0; c < pager.getChildCount(); c++) {
			if (pager.getChildAt(c).getLeft() == pager.getScrollX()) {
				return pager.getChildAt(c);
			}
		}
		return null;
	}

	/**
	 * Depends on each page's view having its position as its ID. Moving to the page first makes
	 * sure the view exists.
	 */
	private View page(int position) {
		content.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idle();
		return content.findViewById(position);
	}

	@SuppressWarnings("unchecked")
	private <T> T holder(List<Question> pages, String questionId) {
		for (int i = 0; i < pages.size(); i++) {
			if (pages.get(i).getQuestionID().equals(questionId)) {
				return (T) page(i).getTag();
			}
		}
		throw new AssertionError(questionId);
	}

	/**
	 * Clicks an option in the page's select grid and returns the verdict text the holder shows.
	 */
	private String choose(List<Question> pages, String questionId, int option) {
		QuesBaseHolder holder = holder(pages, questionId);
		click(holder.getContainer().findViewById(R.id.gridView_selects), option);
		return holder.getScore().getText().toString();
	}

	/**
	 * Calls the grid's item click with the drawn child at that position and ID 0, so the position
	 * must already be laid out.
	 */
	private static void click(View grid, int position) {
		AdapterView<?> view = (AdapterView<?>) grid;
		view.performItemClick(view.getChildAt(position), position, 0);
	}
}
