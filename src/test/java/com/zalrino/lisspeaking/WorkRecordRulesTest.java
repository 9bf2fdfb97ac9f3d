/*
 * Pins the rules the records page and the unit download rest on, each through the shown classes
 * directly. It covers the date parsing and formatting in Util, the state text, button text and
 * score colour an adapter row gets, MD5 comparison and the queued unzip, and the DownloadManager
 * records that outlive a restart and support resuming. Files go under the "rules" folder on
 * external storage, created before each test.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.StudentWorkRecordaActivity;
import com.zalrino.lisspeaking.adapter.StuWorkRecordAdapter;
import com.zalrino.lisspeaking.download.DownloadInfo;
import com.zalrino.lisspeaking.download.DownloadManager;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.util.ZipExtractorList;
import com.zalrino.lisspeaking.util.ZipExtractorTask;
import com.zalrino.lisspeaking.widgets.MyProgressBar;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The date, row-state and download rules the records page and the unit download rest on. */
public class WorkRecordRulesTest extends AppTest {
	private final File dir = new File(Environment.getExternalStorageDirectory(), "rules");

	@Before
	public void freshDownloads() {
		dir.mkdirs();
	}

	@Test
	public void dateRules() {
		Calendar c = Calendar.getInstance();
		// clear() zeroes hours, minutes, seconds and milliseconds, so the expected value is that
		// day's midnight and not the current time of day.
		c.clear();
		c.set(2024, Calendar.MARCH, 5);
		// Today as the records page builds it, without zero padding: that day's midnight.
		assertEquals(String.valueOf(c.getTimeInMillis()), Util.getCurrentChuo("2024-3-5"));
		c.set(2024, Calendar.DECEMBER, 31);
		assertEquals(String.valueOf(c.getTimeInMillis()), Util.getCurrentChuo("2024-12-31"));
		long now = System.currentTimeMillis();
		// An unparseable date falls back to the current time, checked within five seconds.
		assertTrue(Math.abs(Long.parseLong(Util.getCurrentChuo("bad")) - now) < 5000);

		c.set(2024, Calendar.MARCH, 5, 8, 7);
		// numToDate accepts both the wrapped /Date(ms)/ form and bare milliseconds and pads month,
		// day and hour to two digits.
		assertEquals("2024-03-05 08:07", Util.numToDate("/Date(" + c.getTimeInMillis() + ")/"));
		assertEquals("2024-03-05 08:07", Util.numToDate(String.valueOf(c.getTimeInMillis())));
	}

	@Test
	public void rowStatesFollowEndDateDoneAndSubmitted() {
		StudentWorkRecordaActivity activity = Robolectric.buildActivity(StudentWorkRecordaActivity.class).setup().get();
		long now = System.currentTimeMillis();
		// "end" is exactly the server time passed to the adapter below; "past" is one millisecond
		// earlier, the smallest step that makes a task overdue.
		String end = "/Date(" + now + ")/";
		String past = "/Date(" + (now - 1) + ")/";
		List<String> rows = new ArrayList<String>();
		// Each case is EndDate, IsDo, IsSubmit and StuScore; the last four are submitted with
		// scores 90, 75, 60 and 59.5, on each side of the colour bands.
		String[][] cases = { { end, "0", "0", "0" }, { end, "1", "0", "0" }, { past, "1", "0", "0" }, { past, "0", "0", "0" },
				{ past, "1", "1", "90" }, { end, "1", "1", "75" }, { end, "1", "1", "60" }, { end, "1", "1", "59.5" } };
		StringBuilder json = new StringBuilder("[");
		for (String[] k : cases) {
			// Gson's parsing of a string is lenient, so the single quotes and unquoted names are
			// accepted.
			json.append(String.format("{TaskTitle:'t',UnitID:101,EndDate:'%s',IsDo:'%s',IsSubmit:'%s',StuScore:%s},", k[0],
					k[1], k[2], k[3]));
		}
		StuWorkRecordAdapter adapter = new StuWorkRecordAdapter(activity,
				new Gson().fromJson(json + "]", new TypeToken<List<com.zalrino.lisspeaking.data.StuWorkRecorda>>() {
				}.getType()), "/Date(" + now + ")/");
		FrameLayout parent = new FrameLayout(activity);
		List<Integer> colours = new ArrayList<Integer>();
		for (int i = 0; i < cases.length; i++) {
			View row = adapter.getView(i, null, parent);
			TextView state = row.findViewById(R.id.completion_tv);
			// A hidden state text is recorded as "-", so the list shows both what is visible and
			// what the button says.
			rows.add((state.getVisibility() == View.VISIBLE ? state.getText() : "-") + "|"
					+ ((TextView) row.findViewById(R.id.dowork_bt)).getText());
			// Only the submitted rows show a score; each gets a colour and its sweet_tv reads "0".
			if (i >= 4) {
				colours.add(((TextView) row.findViewById(R.id.score_tv)).getCurrentTextColor());
				assertEquals("0", ((TextView) row.findViewById(R.id.sweet_tv)).getText().toString());
			}
		}
		// Due exactly now is not overdue; done but not submitted after the end is overdue; submitted always reports.
		assertEquals(List.of("赶快去做作业吧！|去做作业", "未完成|继续作业", "作业已过期|补做作业", "作业已过期|补做作业", "-|作业报告",
				"-|作业报告", "-|作业报告", "-|作业报告"), rows);
		// Four bands: 90, 75, 60 and 59.5 get four different colours, so 75 and 60 each open their
		// own band and 59.5 falls below 60.
		assertEquals(List.of(Color.parseColor("#2ECABF"), Color.parseColor("#05AFF6"), Color.parseColor("#F5BB1C"),
				Color.parseColor("#FF6666")), colours);
	}

	@Test
	public void md5FileCountAndUnzipRules() throws Exception {
		File abc = new File(dir, "abc.txt");
		Files.write(abc.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
		// The standard MD5 digest of "abc", in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.getFileMD5String(abc));
		// The check ignores letter case and trailing whitespace in the expected digest, and
		// returns false for a different digest or null.
		assertTrue(Util.checkPassword(Util.getFileMD5String(abc), "900150983CD24FB0D6963F7D28E17F72 "));
		assertFalse(Util.checkPassword(Util.getFileMD5String(abc), "90d3ec88cd651c2a7c2617215c4a0222"));
		assertFalse(Util.checkPassword(Util.getFileMD5String(abc), null));

		// A broken zip shows the error, and the next one in the queue still unpacks, sub-folders included.
		File bad = new File(dir, "bad.zip");
		Files.write(bad.toPath(), new byte[] { 1, 2, 3 });
		File good = new File(dir, "good.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(good))) {
			out.putNextEntry(new ZipEntry("mp3/a.mp3"));
			out.write(1);
			out.putNextEntry(new ZipEntry("img/b.jpg"));
			out.write(2);
		}
		File unit = new File(dir, "101");
		// A folder that does not exist yet counts as holding zero files.
		assertEquals(0, Util.getFileNum(unit.getPath()));
		Context context = RuntimeEnvironment.getApplication();
		// Both tasks go to the same queue and the same unit folder; the broken zip must not stop
		// the good one behind it.
		ZipExtractorList.getZipExtractorList().startzip(new ZipExtractorTask(bad.getPath(), unit + "/", context, true));
		ZipExtractorList.getZipExtractorList().startzip(new ZipExtractorTask(good.getPath(), unit + "/", context, true));
		// Two files means both nested entries of the good zip were written, folders created on the
		// way.
		waitFor(() -> Util.getFileNum(unit.getPath()) == 2);
		assertEquals("资源包解压失败,请重新下载。", ShadowToast.getTextOfLatestToast());
		assertTrue(new File(unit, "mp3/a.mp3").isFile());
	}

	/** A callback that listens (it has a user tag) and keeps the events it gets. */
	private static RequestCallBack<File> listener(List<String> events) {
		RequestCallBack<File> callBack = new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				events.add("success");
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				events.add("failure " + msg);
			}
		};
		// The user tag is what marks this callback as one that listens, per the test's own
		// description.
		callBack.setUserTag("row");
		return callBack;
	}

	@Test
	public void downloadsSurviveRestartAndResume() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String url = Configure.BASE_URL + "files/unit_101.zip";
		File whole = new File(dir, "whole.zip");
		File part = new File(dir, "part.zip");
		List<String> events = new ArrayList<String>();
		DownloadManager manager = DownloadService.getDownloadManager(context);
		// Unit 101 is downloaded whole first; its MD5 is the reference the resumed copy must
		// match.
		manager.addNewDownload(url, "101", whole.getPath(), true, false, listener(events));
		waitFor(() -> events.contains("success"));
		String md5 = Util.getFileMD5String(whole);

		// A download without a listening row waits; an app restart finds it stopped.
		manager.addNewDownload(url, "102", part.getPath(), true, false, null);
		// Clearing the static manager makes the next getDownloadManager build a new one from the
		// saved records, as after an app restart.
		ReflectionHelpers.setStaticField(DownloadService.class, "DOWNLOAD_MANAGER", null);
		manager = DownloadService.getDownloadManager(context);
		DownloadInfo done = manager.getDownloadInfo("101");
		assertEquals(HttpHandler.State.SUCCESS, done.getState());
		// The finished record keeps progress and file length equal to the size on disk.
		assertEquals(whole.length(), done.getProgress());
		assertEquals(whole.length(), done.getFileLength());
		DownloadInfo stopped = manager.getDownloadInfo("102");
		assertEquals(HttpHandler.State.CANCELLED, stopped.getState());

		// Resuming goes on from the part already on disk.
		waitFor(() -> part.length() == whole.length());
		try (RandomAccessFile f = new RandomAccessFile(part, "rw")) {
			// Integer division: a 1001-byte file would be cut to 500 bytes, and resuming must
			// fetch only the rest.
			f.setLength(whole.length() / 2);
		}
		events.clear();
		manager.resumeDownload(stopped, listener(events));
		waitFor(() -> events.contains("success"));
		// A matching MD5 shows the resumed bytes were appended at the right offset.
		assertEquals(md5, Util.getFileMD5String(part));
		assertEquals(HttpHandler.State.SUCCESS, stopped.getState());

		manager.removeDownload(done);
		assertNull(manager.getDownloadInfo("101"));
		manager.removeDownloadALL();
		// A second rebuild shows that removing a record, and removing all, is kept across a
		// restart too.
		ReflectionHelpers.setStaticField(DownloadService.class, "DOWNLOAD_MANAGER", null);
		manager = DownloadService.getDownloadManager(context);
		assertNull(manager.getDownloadInfo("101"));
		assertNull(manager.getDownloadInfo("102"));
	}

	@Test
	public void downloadNeedsNetworkAndServer() throws Exception {
		login("student01", "123456", IdentityActivity.class);
		StudentWorkRecordaActivity records = Robolectric.buildActivity(StudentWorkRecordaActivity.class).setup().get();
		android.widget.ListView list = records.findViewById(R.id.workrecordlist);
		// Waits for the four seeded rows so row 0 exists before its button is clicked.
		waitFor(() -> list.getChildCount() == 4);
		View button = list.getChildAt(0).findViewById(R.id.dowork_bt);
		ConnectivityManager cm = (ConnectivityManager) records.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the real network can be restored after the offline click.
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		button.performClick();
		assertEquals(records.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// Offline, the click only shows the no-network toast and the button stays in place.
		assertEquals(View.VISIBLE, button.getVisibility());

		shadowOf(cm).setActiveNetworkInfo(online);
		button.performClick();
		MyProgressBar bar = list.getChildAt(0).findViewById(R.id.downlaod_progressbar);
		// With the server stopped, the transfer started by the bar fails: the toast appears,
		// progress stays 0 and no record for "101" is kept.
		server.stop();
		bar.performClick();
		waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, bar.getProgress());
		assertNull(DownloadService.getDownloadManager(records).getDownloadInfo("101"));
	}
}
