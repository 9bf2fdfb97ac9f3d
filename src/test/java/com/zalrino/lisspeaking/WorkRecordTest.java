/*
 * Covers the homework records page inside the main pager: the four seeded rows and the badge, the
 * month filter, refresh after a network failure, and the download, check and unzip of a unit
 * before its homework opens. openRecords or showRecords sets the shared fields main, records and
 * list, and must run before rows, pickMonth or startDownload read them. Each step waits on the
 * visible result because loading, downloading and unpacking finish off the main thread.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.ExerciseActivity;
import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.StudentWorkRecordaActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.data.StuWorkRecorda;
import com.zalrino.lisspeaking.stubserver.StubServer;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.widgets.MyProgressBar;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The homework records page in the main pager, its month filter, refresh and badge, and the unit download. */
public class WorkRecordTest extends AppTest {
	private ViewPager_MainActivtiy main;
	private StudentWorkRecordaActivity records;
	private ListView list;

	/** Logs in as the seeded student and opens the main pager; its page 1 loads the records. */
	private void openRecords() throws Exception {
		login("student01", "123456", IdentityActivity.class);
		main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		showRecords((StudentWorkRecordaActivity) main.getLocalActivityManager().getActivity("B"));
	}

	private void showRecords(StudentWorkRecordaActivity activity) throws Exception {
		records = activity;
		list = records.findViewById(R.id.workrecordlist);
		// Four rows is the seeded record count; waiting for the children and not only the adapter
		// makes sure each row's views exist.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
	}

	/** Title, state text and button of each shown row. */
	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			rows.add(text(list.getChildAt(i), R.id.todayworkunit_tv) + "|" + text(list.getChildAt(i), R.id.completion_tv)
					+ "|" + text(list.getChildAt(i), R.id.dowork_bt));
		}
		return rows;
	}

	private static String text(View parent, int id) {
		View v = parent.findViewById(id);
		// A hidden view reads as "-", so each row string also shows which parts are visible.
		return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString() : "-";
	}

	private void pickMonth(int index) throws Exception {
		records.findViewById(R.id.spinner_rl).performClick();
		// The month menu is a PopupWindow, found as the latest one the application opened.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = popup.getContentView().findViewById(R.id.listView_pop_menu);
		shadowOf(menu).performItemClick(index);
		// Picking an item must close the menu.
		assertFalse(popup.isShowing());
	}

	@Test
	public void recordsPageListsFourStatesAndCountsBadge() throws Exception {
		openRecords();
		assertEquals(List.of("Unit 1 听说练习|赶快去做作业吧！|去做作业", "Unit 1 综合作业|未完成|继续作业",
				"Unit 2 听力作业|-|作业报告", "Unit 2 单词跟读|作业已过期|补做作业"), rows());
		View submitted = list.getChildAt(2);
		assertEquals(View.VISIBLE, submitted.findViewById(R.id.score_tv).getVisibility());
		// The submitted row shows its score and a due date formatted from the end date.
		assertTrue(text(submitted, R.id.releasedata_tv).startsWith("作业截止时间:20"));
		// Only the task to do that is not overdue counts.
		TextView badge = main.findViewById(R.id.count_tv);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// The static mcount matches the badge text.
		assertEquals(1, ViewPager_MainActivtiy.mcount);
	}

	@Test
	public void monthFilterAndAllChangeTheList() throws Exception {
		openRecords();
		List<Long> ends = new ArrayList<Long>();
		for (int i = 0; i < 4; i++) {
			String end = ((StuWorkRecorda) list.getAdapter().getItem(i)).getEndDate();
			// End dates come as "/Date(ms)/"; the digits between the parentheses are the
			// milliseconds.
			ends.add(Long.parseLong(end.substring(end.indexOf('(') + 1, end.indexOf(')'))));
		}
		TextView spinner = records.findViewById(R.id.spinner_tv);
		View empty = records.findViewById(R.id.no_workrecorda);

		// The oldest month of the menu has no homework.
		pickMonth(11);
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		Calendar c = Calendar.getInstance();
		c.add(Calendar.MONTH, -10);
		// Calendar months start at 0, hence the +1; the month is zero-padded.
		assertEquals(String.format("%d 年 %02d 月", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1), spinner.getText());

		// This month: the tasks whose end date lies in it.
		c = Calendar.getInstance();
		int thisMonth = 0;
		for (long end : ends) {
			Calendar e = Calendar.getInstance();
			e.setTimeInMillis(end);
			// Counts a task when its end date falls in the current year and month.
			thisMonth += e.get(Calendar.YEAR) == c.get(Calendar.YEAR) && e.get(Calendar.MONTH) == c.get(Calendar.MONTH) ? 1 : 0;
		}
		// Copied into a final local so the lambda below can use it.
		int expected = thisMonth;
		pickMonth(1);
		waitFor(() -> list.getAdapter().getCount() == expected && list.getChildCount() == expected);
		// The empty view shows only when this month has no tasks.
		assertEquals(expected > 0 ? View.GONE : View.VISIBLE, empty.getVisibility());

		// Index 12 is the "all homework" item, which brings back all four rows.
		pickMonth(12);
		waitFor(() -> list.getChildCount() == 4);
		assertEquals("所有作业", spinner.getText());
		assertEquals(View.GONE, empty.getVisibility());
	}

	@Test
	public void refreshReloadsAfterNetworkFailure() throws Exception {
		// The records page alone, without the main pager.
		login("student01", "123456", IdentityActivity.class);
		showRecords(Robolectric.buildActivity(StudentWorkRecordaActivity.class).setup().get());
		View hint = records.findViewById(R.id.hint_tv);
		// With the server stopped, refresh fails: the hint shows, the list hides and a toast
		// reports the failure.
		server.stop();
		records.findViewById(R.id.refresh_iv).performClick();
		waitFor(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list.getVisibility());
		assertEquals("连接网络失败", ShadowToast.getTextOfLatestToast());

		// Restarted on the port in the app's base URL so its requests reach the new server; the
		// field is replaced so the next test's teardown sees this instance.
		server = StubServer.start(java.net.URI.create(Configure.BASE_URL).getPort());
		// Kept so the wait below ends only on a new adapter, proving the list was reloaded and not
		// just left as before.
		Object before = list.getAdapter();
		records.findViewById(R.id.refresh_iv).performClick();
		waitFor(() -> list.getAdapter() != before && list.getChildCount() == 4);
		assertEquals(View.GONE, hint.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
	}

	/** Clicks "去做作业" on the first row (unit 101, not downloaded) and then its download bar. */
	private MyProgressBar startDownload() {
		View row = list.getChildAt(0);
		row.findViewById(R.id.dowork_bt).performClick();
		assertEquals("请先下载Unit 1 Welcome back to school!资源。", ShadowToast.getTextOfLatestToast());
		// The row is looked up again after the click, which may have rebuilt it to show the
		// download bar.
		MyProgressBar bar = list.getChildAt(0).findViewById(R.id.downlaod_progressbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		bar.performClick();
		return bar;
	}

	@Test
	public void downloadChecksUnzipsAndOpensHomework() throws Exception {
		openRecords();
		MyProgressBar bar = startDownload();
		File unit = new File(UnitDownloadAdapter.frompath + "101");
		View button = list.getChildAt(0).findViewById(R.id.dowork_bt);
		// Waits for both the unpacked mp3 folder and the button returning, so the click below does
		// not land before unpacking ends.
		waitFor(() -> new File(unit, "mp3").isDirectory() && button.getVisibility() == View.VISIBLE);
		assertEquals(100, bar.getProgress());
		// Once the unit is ready, the bar shows 100 and hides.
		assertEquals(View.GONE, bar.getVisibility());

		button.performClick();
		Intent intent = nextStarted(ExerciseActivity.class);
		// The exercise gets the unit id, the task ID and the submit flag of row 0.
		assertEquals("101", intent.getStringExtra("unitId"));
		assertEquals("401", intent.getStringExtra("ID"));
		assertEquals("0", intent.getStringExtra("IsSubmit"));
		assertTrue(records.isFinishing());
		// Opening the homework finishes both the records page and the main pager.
		assertTrue(main.isFinishing());
	}

	@Test
	public void corruptZipShowsErrorAndDownloadsAgain() throws Exception {
		openRecords();
		// A broken part of an earlier download: the resumed download completes it with the wrong bytes.
		File zip = new File(UnitDownloadAdapter.frompath + "unit_101.zip");
		zip.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(zip)) {
			// 100 zero bytes where the zip is saved are taken as an earlier partial download, so
			// the resumed download completes a file with the wrong content.
			out.write(new byte[100]);
		}
		MyProgressBar bar = startDownload();
		waitFor(() -> "资源包数据不全,请重新下载。".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		// The MD5 mismatch deletes the zip, resets the bar to 0, keeps the button hidden and
		// creates no unit folder.
		assertFalse(zip.exists());
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(0, bar.getProgress());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.dowork_bt).getVisibility());
		assertFalse(new File(UnitDownloadAdapter.frompath + "101").exists());

		// Clicking the bar again downloads from scratch, and this time the unit unpacks and the
		// homework opens.
		bar.performClick();
		View button = list.getChildAt(0).findViewById(R.id.dowork_bt);
		waitFor(() -> new File(UnitDownloadAdapter.frompath + "101/mp3").isDirectory()
				&& button.getVisibility() == View.VISIBLE);
		button.performClick();
		nextStarted(ExerciseActivity.class);
	}
}
