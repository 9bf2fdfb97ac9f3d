/*
 * Drives the settings screen through Robolectric against the test server: clearing data after a
 * real unit download, the update check and its refusal branches, the offline guard on two rows,
 * and logout. Each test logs in as the seeded student, builds SysSetingActivity with setup() so
 * its click listeners are wired, clicks a row, and reads the dialog that click opened through
 * inDialog. Assertions then check the state the screens share: shared preferences, the
 * DownloadService manager, MediaPlayerUtil.INSTANCE, the latest toast and dialog, and the files
 * under appFolder.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.LoginActivity;
import com.zalrino.lisspeaking.activity.SysSetingActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.util.MediaPlayerUtil;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.UpdataVersionDialog;
import com.zalrino.lisspeaking.util.Util;
import com.zalrino.lisspeaking.widgets.MyProgressBar;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/** The settings screen: clear data, check for an update, log out. */
public class SettingsTest extends AppTest {
	/**
	 * The app's own folder on external storage; the unit downloads and the update package are
	 * written under it, and clearing data has to delete the whole folder.
	 */
	private File appFolder;

	@Before
	public void freshStorage() {
		appFolder = new File(Environment.getExternalStorageDirectory(), "zalriNo_Lisspeaking");
	}

	/**
	 * Logs in first so the settings screen opens with a saved user; setup() takes the activity
	 * through create, start and resume before any row is clicked.
	 */
	private static SysSetingActivity settings() throws InterruptedException {
		login("student01", "123456", IdentityActivity.class);
		return Robolectric.buildActivity(SysSetingActivity.class).setup().get();
	}

	/** The shown dialog's view of the given id. */
	private static <T extends View> T inDialog(int id) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Failing here when the latest dialog is closed stops a lookup from quietly reading views
		// of a dialog the click never reopened.
		assertTrue(dialog.isShowing());
		// The ids belong to the dialog's own layout, so they are searched in its window and not in
		// the activity.
		return dialog.getWindow().findViewById(id);
	}

	/** The records page of a new main pager, asking for the first homework, whose unit must be downloaded first. */
	private static ListView askForHomework() throws InterruptedException {
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		// The records page is the embedded activity registered as "B" in the pager's
		// LocalActivityManager.
		ListView list = main.getLocalActivityManager().getActivity("B").findViewById(R.id.workrecordlist);
		// Waits for the adapter and all four seeded rows to be laid out, so getChildAt(0) is not
		// null.
		waitFor(() -> list.getAdapter() != null && list.getChildCount() == 4);
		// Row 0 is unit 101; before its resources are on disk the button only shows a toast, which
		// is why this helper also proves a download was wiped.
		list.getChildAt(0).findViewById(R.id.dowork_bt).performClick();
		assertEquals("请先下载Unit 1 Welcome back to school!资源。", ShadowToast.getTextOfLatestToast());
		return list;
	}

	@Test
	public void clearDataAsksThenRemovesDownloadsAndFolder() throws Exception {
		login("student01", "123456", IdentityActivity.class);
		ListView list = askForHomework();
		// Tapping the row's progress bar starts the download of unit 101.
		list.getChildAt(0).findViewById(R.id.downlaod_progressbar).performClick();
		File unit = new File(appFolder, "QuestionFiles/101");
		View button = list.getChildAt(0).findViewById(R.id.dowork_bt);
		waitFor(() -> button.getVisibility() == View.VISIBLE);
		int files;
		// Counts only file entries in the downloaded zip, so the wait below ends when unpacking
		// has written every file and not just when the button reappears.
		try (ZipFile zip = new ZipFile(new File(appFolder, "QuestionFiles/unit_101.zip"))) {
			files = (int) zip.stream().filter(e -> !e.isDirectory()).count();
		}
		waitFor(() -> Util.getFileNum(unit.getPath()) == files);
		assertNotNull(DownloadService.getDownloadManager(list.getContext()).getDownloadInfo("101"));
		// Creates the shared player, so the null INSTANCE asserted after clearing shows that
		// clearing released it.
		MediaPlayerUtil.getInstance(); // the shared player in use

		SysSetingActivity settings = Robolectric.buildActivity(SysSetingActivity.class).setup().get();
		settings.findViewById(R.id.centerdata_prl).performClick();
		assertEquals("清除数据后已下载过的资源需要重新下载。", ((TextView) inDialog(R.id.textView_tips)).getText().toString());
		// Cancelling must leave everything in place: the dialog closes and the unpacked unit
		// folder is still there.
		inDialog(R.id.button_cancel).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(unit.isDirectory());

		settings.findViewById(R.id.centerdata_prl).performClick();
		// Confirming deletes the whole app folder, drops the download record for "101" and
		// releases the player.
		inDialog(R.id.button_confirm).performClick();
		assertEquals("数据已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(appFolder.exists());
		assertNull(DownloadService.getDownloadManager(settings).getDownloadInfo("101"));
		assertNull(MediaPlayerUtil.INSTANCE);
		// The homework's unit has to be downloaded again.
		askForHomework();
	}

	@Test
	public void updateCheckDownloadsUnzipsAndRefusesForeignPackage() throws Exception {
		SysSetingActivity settings = settings();
		// The label shows the installed version; the server is then given a higher one so the
		// check offers an update.
		assertEquals("V1.0", ((TextView) settings.findViewById(R.id.version_tv)).getText().toString());
		server.setAppVersion("V2.0");
		settings.findViewById(R.id.updateversion_prl).performClick();
		// The check finishes off the main thread, so the test waits for the AlertDialog rather
		// than any earlier Dialog.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("V2.0\n修复已知问题，提升使用体验。", ((TextView) inDialog(R.id.upatecontent_tv)).getText().toString());
		MyProgressBar bar = inDialog(R.id.progressbar2);
		bar.performClick();
		// The download ends in the failure toast, so the checks below show what a finished
		// download does before the package is refused.
		waitFor(() -> ShadowToast.showedToast("更新失败"));
		assertEquals(100, bar.getProgress());
		assertTrue(ShadowToast.showedToast("下载完成"));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(new File(appFolder, "app/lisspeaking.zip").isFile());
		// The unzipped package was refused and removed; nothing was installed.
		assertFalse(new File(appFolder, "app/lisspeaking.apk").exists());
		assertNull(shadowOf(settings).getNextStartedActivity());
		assertFalse(settings.isFinishing());
		// No downloaded-version flag was saved, so a later check does not treat the refused
		// package as ready.
		assertNull(SharedPreferencesUtil.getversiondata_isdownload());
	}

	@Test
	public void updateCheckBranches() throws Exception {
		SysSetingActivity settings = settings();
		// Same version on the server.
		settings.findViewById(R.id.updateversion_prl).performClick();
		waitFor(() -> ShadowToast.showedToast("当前已是最新版本。"));
		// With equal versions no update dialog is opened, only the toast.
		assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);

		// A newer version whose downloaded zip differs from the server's MD5: a stale piece of an earlier try.
		server.setAppVersion("V2.0");
		File zip = new File(appFolder, "app/lisspeaking.zip");
		zip.getParentFile().mkdirs();
		// Bytes that are not a zip sit where the package is saved; the check after the download
		// must find the MD5 differs, delete the file and give no finished toast.
		Files.write(zip.toPath(), "not a zip".getBytes());
		settings.findViewById(R.id.updateversion_prl).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		inDialog(R.id.progressbar2).performClick();
		waitFor(() -> ShadowToast.showedToast("资源包数据不全,请重新下载。"));
		assertFalse(zip.exists());
		assertFalse(ShadowToast.showedToast("下载完成"));
		assertFalse(new File(appFolder, "app/lisspeaking.apk").exists());

		// A version of three parts is newer too; a download of no length is checked once it is whole, and refused.
		server.setAppVersion("V1.0.1");
		// An empty file in the server's private "files" folder makes the served package zero bytes
		// long; it must still be checked when complete and refused.
		Files.write(((Path) ReflectionHelpers.getField(server, "files")).resolve("lisspeaking.zip"), new byte[0]);
		// Reset so showedToast below cannot match the same text left over from the branch above.
		ShadowToast.reset();
		settings.findViewById(R.id.updateversion_prl).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		assertEquals("V1.0.1\n修复已知问题，提升使用体验。", ((TextView) inDialog(R.id.upatecontent_tv)).getText().toString());
		inDialog(R.id.progressbar2).performClick();
		waitFor(() -> ShadowToast.showedToast("资源包数据不全,请重新下载。"));
		assertFalse(zip.exists());

		// A version that is no number still ends the check for a caller waiting on message 3.
		server.setAppVersion("Vx");
		List<Integer> messages = new ArrayList<>();
		// The dialog is built directly with a Handler on the main looper that records each
		// message's what, so the test can see message 3 arrive even though "Vx" cannot be
		// compared.
		new UpdataVersionDialog("PersonalCenterAdapter", settings, new Handler(Looper.getMainLooper(), m -> messages.add(m.what)))
				.Check_APPVersion(false);
		waitFor(() -> messages.contains(3));
	}

	@Test
	public void withoutNetworkRowsSaySo() throws Exception {
		// Logging in saves user "2001"; the last assert shows the refused logout left it in place.
		SysSetingActivity settings = settings();
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Kept so assertSame can prove neither click opened a new dialog.
		Dialog before = ShadowDialog.getLatestDialog();
		settings.findViewById(R.id.updateversion_prl).performClick();
		assertEquals("当前网络不可用，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		// Cleared between clicks so the second assert reads a toast from the logout row and not
		// the one from the update row.
		ShadowToast.reset();
		settings.findViewById(R.id.loginout_prl).performClick();
		assertEquals("当前网络不可用，请检查网络连接！", ShadowToast.getTextOfLatestToast());
		assertSame(before, ShadowDialog.getLatestDialog());
		assertEquals("2001", SharedPreferencesUtil.GetUserID());
	}

	@Test
	public void logoutAsksClearsUserAndShowsLogin() throws Exception {
		SysSetingActivity settings = settings();
		settings.findViewById(R.id.loginout_prl).performClick();
		assertEquals("你确定退出登录？", ((TextView) inDialog(R.id.textView_tips)).getText().toString());
		inDialog(R.id.button_confirm).performClick();
		// Confirming clears the saved user before the login screen is started and the settings
		// screen finishes.
		assertNull(SharedPreferencesUtil.GetUserID());
		nextStarted(LoginActivity.class);
		assertTrue(settings.isFinishing());
		// The next start asks to log in.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertFalse(again.isFinishing());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.findViewById(R.id.login_bt).isShown());
	}
}
