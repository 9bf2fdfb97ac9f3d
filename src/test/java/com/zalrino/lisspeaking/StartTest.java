/*
 * Follows a first start end to end: log in, choose a textbook, open the main pager, then start
 * again with the user that login saved. Each started screen is built from the intent nextStarted
 * returns, so it gets the same extras the app sent. A second test covers a wrong password, where
 * nothing is saved and nothing is started.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;

import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.LoginActivity;
import com.zalrino.lisspeaking.activity.PersonalCenterActivity;
import com.zalrino.lisspeaking.activity.SelectCourseActivity;
import com.zalrino.lisspeaking.activity.StudentWorkRecordaActivity;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The start: login, the first textbook choice, the main pager, and a second start with the saved user. */
public class StartTest extends AppTest {

	@Test
	public void loginChoosesTextbookAndOpensMainPager() throws Exception {
		login("student01", "123456", IdentityActivity.class);
		// The seeded student01 is saved under user id "2001".
		assertEquals("2001", SharedPreferencesUtil.GetUserID());

		IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class).setup().get();
		identity.findViewById(R.id.selectcourse_bt).performClick();
		SelectCourseActivity select = Robolectric.buildActivity(SelectCourseActivity.class,
				nextStarted(SelectCourseActivity.class)).setup().get();
		ListView courses = select.findViewById(R.id.course_lv);
		// The course list is filled by a server request, so the click waits for at least one item.
		waitFor(() -> courses.getAdapter() != null && courses.getAdapter().getCount() > 0);
		// Choosing the first course saves its grade name to preferences.
		shadowOf(courses).performItemClick(0);
		assertEquals("三年级下册", SharedPreferencesUtil.GetGradeName());

		ViewPager_MainActivtiy main = Robolectric.buildActivity(ViewPager_MainActivtiy.class,
				nextStarted(ViewPager_MainActivtiy.class)).setup().get();
		// Three pages; the units list on the first loads two units, and pages "B" and "C" are the
		// embedded records and personal-centre activities.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.main_vp)).getAdapter().getCount());
		ListView units = main.findViewById(R.id.unit_lv);
		waitFor(() -> units.getAdapter() != null && units.getAdapter().getCount() == 2);
		assertTrue(main.getLocalActivityManager().getActivity("B") instanceof StudentWorkRecordaActivity);
		assertTrue(main.getLocalActivityManager().getActivity("C") instanceof PersonalCenterActivity);

		// A second start with the saved user skips the login screen.
		LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With a user saved, the login screen finishes at once and starts the main pager.
		assertTrue(again.isFinishing());
		nextStarted(ViewPager_MainActivtiy.class);
	}

	@Test
	public void wrongPasswordShowsServerMessageAndStays() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_et)).setText("student01");
		((EditText) login.findViewById(R.id.password_et)).setText("wrong");
		login.findViewById(R.id.login_bt).performClick();
		// The login request is answered off the main thread, so the test waits for any toast
		// before reading its text.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// A failed login saves no user and starts no activity.
		assertEquals(null, SharedPreferencesUtil.GetUserID());
		Intent started = shadowOf(login.getApplication()).getNextStartedActivity();
		assertEquals(null, started);
	}
}
