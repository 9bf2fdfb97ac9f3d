/*
 * Drives the personal centre page of the main pager through Robolectric with seeded accounts, and
 * checks its rows, teacher binding and unbinding, account changes, textbook choice and avatar. The
 * static helpers set up what each test needs. centre logs in, optionally saves a textbook, builds
 * the pager and waits until the role or relation is known and at least four rows are drawn. The
 * other helpers read texts, click rows and build whatever screen a click starts from the intent
 * recorded as next started. The tests depend on the preferences the app writes, so a textbook must
 * be saved before the pager is built for the first row to show it.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.lisspeaking.activity.BinDingTeacherActivity;
import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.LoginActivity;
import com.zalrino.lisspeaking.activity.PersonalCenterActivity;
import com.zalrino.lisspeaking.activity.SelectCourseActivity;
import com.zalrino.lisspeaking.activity.UpdateUserInfo;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The personal centre's jobs: its rows, binding and unbinding a teacher, the account, the textbook, the avatar. */
public class PersonalCenterTest extends AppTest {

	/** Logs in, optionally chooses the seeded textbook, opens the main pager and returns its personal centre once the relation is known. */
	static PersonalCenterActivity centre(String user, boolean textbook) throws Exception {
		// login returns the intent of the screen it expects to be started, which
		// identityFlowBindsThenChoosesTextbook uses to build that screen.
		login(user, "123456", IdentityActivity.class);
		if (textbook) {
			// Saved before the pager is built; without it the textbook row reads empty, as
			// textbookRowChoosesTextbook shows.
			SharedPreferencesUtil.savegrade_bookreelToPreferences("3", "2", "三年级下册");
		}
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		// "C" is the pager's key for whatever page 2 currently shows, so openAccount reads the
		// same key to get the account screen that replaces the centre.
		PersonalCenterActivity centre = (PersonalCenterActivity) main.getLocalActivityManager().getActivity("C");
		shadowOf(centre).setParent(main); // Robolectric's getParent() is null for an embedded screen
		ListView rows = rows(centre);
		// A teacher has no relation, so the role ends the wait. For a pupil the relation ID is
		// non-null once known, even as "" when unbound. More than three children means rows 0 to
		// 3, which the helpers click, exist.
		waitFor(() -> (Configure.TEACHER_ROLE.equals(SharedPreferencesUtil.GetUserRole()) || SharedPreferencesUtil.GetRelationID() != null) && rows.getChildCount() > 3);
		return centre;
	}

	/**
	 * The centre's menu list. Row 0 is the textbook, row 2 the teacher binding and row 3 the
	 * account.
	 */
	static ListView rows(Activity centre) {
		return centre.findViewById(R.id.personalCenterlist);
	}

	/**
	 * Reads the text of a TextView on an activity's content, such as the centre's shown name.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads a TextView inside a drawn list child, so the row must already be laid out.
	 */
	static String row(ListView rows, int i, int id) {
		return ((TextView) rows.getChildAt(i).findViewById(id)).getText().toString();
	}

	/** Waits for the toast and clears it. */
	static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing it keeps a later wait for the same text from passing on this stale toast.
		ShadowToast.reset();
	}

	/** Types a teacher ID into the binding screen and searches. */
	static void search(BinDingTeacherActivity bind, String id) {
		((EditText) bind.findViewById(R.id.teachernickname_et)).setText(id);
		// The search runs on click. The results are waited for by the caller, as findTeacher does.
		bind.findViewById(R.id.search_iv).performClick();
	}

	/** Finds the seeded teacher and waits for the class grid. */
	static GridView findTeacher(BinDingTeacherActivity bind) throws InterruptedException {
		// "teacher01" is the seeded teacher, whose two classes fill the grid.
		search(bind, "teacher01");
		GridView classes = bind.findViewById(R.id.grade_classs_gv);
		waitFor(() -> classes.getChildCount() == 2);
		return classes;
	}

	/** Clicks the centre's binding row and starts the binding screen it opens. */
	static BinDingTeacherActivity openBinding(PersonalCenterActivity centre) {
		rows(centre).getChildAt(2).performClick();
		// Building from the recorded intent gives the binding screen the same extras the centre
		// sent.
		return Robolectric.buildActivity(BinDingTeacherActivity.class, nextStarted(BinDingTeacherActivity.class)).setup().get();
	}

	/** Clicks the account row and returns UpdateUserInfo, shown in page 2. */
	static UpdateUserInfo openAccount(PersonalCenterActivity centre) {
		rows(centre).getChildAt(3).performClick();
		// The account screen replaces the centre inside the same pager page, so the parent's "C"
		// entry is read again after the click.
		return (UpdateUserInfo) ((ViewPager_MainActivtiy) centre.getParent()).getLocalActivityManager().getActivity("C");
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void studentBindsTeacherFromCentre() throws Exception {
		PersonalCenterActivity centre = centre("student02", true);
		ListView rows = rows(centre);
		// A pupil's menu has eight rows, against six for a teacher in teacherMenuShowsTeacherRows.
		assertEquals(8, rows.getAdapter().getCount());
		assertEquals("三年级下册", row(rows, 0, R.id.content_tv));
		assertEquals("绑定老师", row(rows, 2, R.id.title_tv));
		assertEquals("张红", text(centre, R.id.name_tv));

		BinDingTeacherActivity bind = openBinding(centre);
		// Before a teacher is found the button offers to skip; after the search it turns into a
		// confirm button.
		assertEquals("跳过", text(bind, R.id.confirm_binding_bt));
		GridView classes = findTeacher(bind);
		assertEquals("你的老师是:王老师", text(bind, R.id.teachername_tv));
		assertEquals("三年级(2)班", ((TextView) classes.getChildAt(1).findViewById(R.id.class_tv)).getText().toString());
		assertEquals("确定", text(bind, R.id.confirm_binding_bt));
		// Picks the second class, "三年级(2)班".
		classes.getChildAt(1).performClick();
		// A pupil searched in between leaves the teacher found before.
		search(bind, "student01");
		toast("当前用户名不是老师，请重新查找！");
		// The true name typed here becomes the centre's shown name once binding succeeds.
		type(bind, R.id.truename_et, "张小红");
		bind.findViewById(R.id.confirm_binding_bt).performClick();
		toast("绑定老师成功");
		// A successful binding closes the binding screen.
		assertTrue(bind.isFinishing());

		// The same centre shows the teacher's name in the row, and the relation read back from the server.
		assertEquals("解除绑定老师", row(rows, 2, R.id.title_tv));
		assertEquals("王老师", row(rows, 2, R.id.content_tv));
		assertEquals("张小红", text(centre, R.id.name_tv));
		// The teacher ID comes from the relation read back from the server after binding, so it is
		// waited for rather than asserted at once.
		waitFor(() -> "1001".equals(SharedPreferencesUtil.GetBindingTeacherID()));
		assertEquals("2002", SharedPreferencesUtil.GetSelfID());
		// The row now asks to unbind.
		rows.getChildAt(2).performClick();
		assertEquals("你确定解除与老师的绑定？", ((TextView) ShadowAlertDialog.getLatestAlertDialog()
				.findViewById(R.id.textView_tips)).getText().toString());
	}

	@Test
	public void studentUnbindsTeacher() throws Exception {
		PersonalCenterActivity centre = centre("student01", true);
		ListView rows = rows(centre);
		// student01 starts bound in the seeded data.
		assertEquals("解除绑定老师", row(rows, 2, R.id.title_tv));
		rows.getChildAt(2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定解除与老师的绑定？", ((TextView) ask.findViewById(R.id.textView_tips)).getText().toString());
		ask.findViewById(R.id.button_confirm).performClick();
		toast("解除绑定成功");
		assertEquals("绑定老师", row(rows, 2, R.id.title_tv));
		// An empty string, not null, marks the relation as known and absent.
		assertEquals("", SharedPreferencesUtil.GetRelationID());

		// A new start asks the server again: no relation is left.
		SharedPreferencesUtil.preferences.edit().remove(SharedPreferencesUtil.RELATIONID).commit();
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class).setup().get();
		ListView again = rows(main.getLocalActivityManager().getActivity("C"));
		waitFor(() -> SharedPreferencesUtil.GetRelationID() != null && again.getChildCount() > 3);
		assertEquals("", SharedPreferencesUtil.GetBindingTeacherID());
		assertEquals("绑定老师", row(again, 2, R.id.title_tv));
	}

	@Test
	public void accountSavesTrueNameAndPassword() throws Exception {
		PersonalCenterActivity centre = centre("student01", true);
		// Taken before openAccount, because the account screen replaces the centre in page 2.
		ViewPager_MainActivtiy main = (ViewPager_MainActivtiy) centre.getParent();
		UpdateUserInfo account = openAccount(centre);
		assertEquals("student01", text(account, R.id.my_account));
		assertEquals("李明", text(account, R.id.truename_ev));
		type(account, R.id.truename_ev, "李小明");
		type(account, R.id.oldpassword_ev, "123456");
		type(account, R.id.newpassword_ev, "654321");
		type(account, R.id.truepassword_ev, "654321");
		account.findViewById(R.id.save_bt).performClick();
		toast("修改成功。");

		// Back to a fresh personal centre in page 2, showing the new name.
		Activity back = main.getLocalActivityManager().getActivity("C");
		assertTrue(back instanceof PersonalCenterActivity);
		assertEquals("李小明", text(back, R.id.name_tv));

		// Logged out, the old password is refused and the new one logs in with the new name.
		((PersonalCenterActivity) back).loginout(false, back);
		// Only confirms the login screen was started. A fresh LoginActivity is then built without
		// that intent.
		nextStarted(LoginActivity.class);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.username_et, "student01");
		type(login, R.id.password_et, "123456");
		login.findViewById(R.id.login_bt).performClick();
		// The old password no longer logs in.
		toast("用户名或密码错误");
		login("student01", "654321", ViewPager_MainActivtiy.class);
		assertEquals("李小明", SharedPreferencesUtil.GetTrueName());
	}

	@Test
	public void textbookRowChoosesTextbook() throws Exception {
		// No textbook is saved, so the first row's content is empty.
		PersonalCenterActivity centre = centre("student01", false);
		assertEquals("", row(rows(centre), 0, R.id.content_tv));
		rows(centre).getChildAt(0).performClick();
		SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class,
				nextStarted(SelectCourseActivity.class)).setup().get();
		ListView courses = select.findViewById(R.id.course_lv);
		// The seeded data offers one course.
		waitFor(() -> courses.getChildCount() == 1);
		assertEquals("三年级下册", ((TextView) courses.getChildAt(0)).getText().toString());
		shadowOf(courses).performItemClick(0);

		// Choosing a course starts the main pager anew, whose header and unit list follow the new
		// textbook.
		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class,
				nextStarted(ViewPager_MainActivtiy.class)).setup().get();
		assertEquals("三年级下册", text(main, R.id.gradename_tv));
		ListView units = main.findViewById(R.id.unit_lv);
		// The chosen textbook has two units.
		waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 2);
		ListView rows = rows(main.getLocalActivityManager().getActivity("C"));
		waitFor(() -> rows.getChildCount() > 3);
		assertEquals("三年级下册", row(rows, 0, R.id.content_tv));
	}

	@Test
	public void identityFlowBindsThenChoosesTextbook() throws Exception {
		IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class,
				login("student02", "123456", IdentityActivity.class)).setup().get();
		identity.findViewById(R.id.bindteacher_bt).performClick();
		Intent started = nextStarted(BinDingTeacherActivity.class);
		// The binding screen is told it was opened from the identity screen. After binding it goes
		// on to textbook selection, checked at the end, rather than back to a centre.
		assertEquals("identity", started.getStringExtra("model"));
		BinDingTeacherActivity bind = Robolectric.buildActivity(BinDingTeacherActivity.class, started).setup().get();
		// Picks the teacher's first class and confirms without typing a true name.
		findTeacher(bind).getChildAt(0).performClick();
		bind.findViewById(R.id.confirm_binding_bt).performClick();
		toast("绑定老师成功"); // no personal centre has been shown yet
		assertTrue(bind.isFinishing());
		waitFor(() -> "1001".equals(SharedPreferencesUtil.GetBindingTeacherID()));
		nextStarted(SelectCourseActivity.class);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarPickShowsRoundedPictureAndSavesIt() throws Exception {
		PersonalCenterActivity centre = centre("student01", true);
		ViewPager_MainActivtiy main = (ViewPager_MainActivtiy) centre.getParent();
		// Creates the DCIM folder the avatar file is written into.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs(); // the device's own folder
		centre.findViewById(R.id.head_image).performClick();
		// Item 0 of the avatar dialog picks from the gallery.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The pick is started for a result by the main pager, the embedded centre's parent, so its
		// result is fed back through main.
		IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/7")));

		IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(Uri.parse("content://media/7"), crop.intent.getData());
		// A plain 350×350 red square stands for the cropped photo, so any transparent pixel must
		// come from the app's rounding.
		Bitmap photo = Bitmap.createBitmap(350, 350, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		shadowOf(main).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));

		Bitmap shown = ((BitmapDrawable) ((ImageView) centre.findViewById(R.id.head_image)).getDrawable()).getBitmap();
		// The centre pixel (175,175) stays red, while the corner pixel (2,2) lies outside the
		// rounded shape and has alpha 0.
		assertEquals(Color.RED, shown.getPixel(175, 175));
		assertEquals(0, Color.alpha(shown.getPixel(2, 2)));
		// The picture is also saved as a non-empty PNG in DCIM.
		assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "2001.png").length() > 0);
	}

	@Test
	public void teacherMenuShowsTeacherRows() throws Exception {
		PersonalCenterActivity centre = centre("teacher01", true);
		ListView rows = rows(centre);
		String[] titles = { "课本选择", "布置作业记录", "账号管理", "客服中心", "反馈意见", "系统设置" };
		// The teacher's menu is exactly these six titles, with no binding row.
		assertEquals(titles.length, rows.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			// The adapter's items are the title strings themselves.
			assertEquals(titles[i], rows.getAdapter().getItem(i));
		}
		assertEquals("布置作业记录", row(rows, 1, R.id.title_tv));
		// Row 1's icon is checked by the resource it was created from.
		assertEquals(R.drawable.exercise_record, shadowOf(((ImageView) rows.getChildAt(1)
				.findViewById(R.id.icon_iv)).getDrawable()).getCreatedFromResId());
		assertEquals("王老师", text(centre, R.id.name_tv));
	}
}
