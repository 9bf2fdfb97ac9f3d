/*
 * Tests for binding to a teacher, unbinding and editing the account, run through the real screens
 * against the stub server. Each test gets a logged-in personal centre from centre(user, flag),
 * opens a child screen through PersonalCenterTest's helpers, and then checks toasts, field texts,
 * whether the screen finishes and what the preferences hold afterwards. The steps must run in the
 * order the screens expect: search before confirm, a dialog before its buttons. Failing paths are
 * checked as carefully as successful ones, so every check confirms that nothing was saved or
 * started.
 */
package com.zalrino.lisspeaking;

import static com.zalrino.lisspeaking.PersonalCenterTest.centre;
import static com.zalrino.lisspeaking.PersonalCenterTest.findTeacher;
import static com.zalrino.lisspeaking.PersonalCenterTest.openAccount;
import static com.zalrino.lisspeaking.PersonalCenterTest.openBinding;
import static com.zalrino.lisspeaking.PersonalCenterTest.row;
import static com.zalrino.lisspeaking.PersonalCenterTest.rows;
import static com.zalrino.lisspeaking.PersonalCenterTest.search;
import static com.zalrino.lisspeaking.PersonalCenterTest.text;
import static com.zalrino.lisspeaking.PersonalCenterTest.toast;
import static com.zalrino.lisspeaking.PersonalCenterTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.zalrino.lisspeaking.activity.BinDingTeacherActivity;
import com.zalrino.lisspeaking.activity.IdentityActivity;
import com.zalrino.lisspeaking.activity.PersonalCenterActivity;
import com.zalrino.lisspeaking.activity.SelectCourseActivity;
import com.zalrino.lisspeaking.activity.UpdateUserInfo;
import com.zalrino.lisspeaking.activity.ViewPager_MainActivtiy;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules and error paths under binding, unbinding and the account page. */
public class AccountRulesTest extends AppTest {

	@Test
	public void bindingSearchAndConfirmRules() throws Exception {
		BinDingTeacherActivity bind = openBinding(centre("student02", true));
		// A search of only spaces gets the same prompt as an empty one, so the ID is trimmed
		// before it is checked.
		search(bind, "  ");
		toast("请输入老师ID编号");
		search(bind, "nobody");
		// The not-found message comes from a background request, so the test polls for it instead
		// of reading it straight away; the teacher-name label stays hidden.
		waitFor(() -> text(bind, R.id.noclass_tv).equals("查找不到老师，请重新查找！"));
		assertEquals(View.INVISIBLE, bind.findViewById(R.id.teachername_tv).getVisibility());
		// student01 exists but is not a teacher, so it is refused, and the confirm button keeps
		// its skip label because no teacher is chosen.
		search(bind, "student01");
		toast("当前用户名不是老师，请重新查找！");
		assertEquals("跳过", text(bind, R.id.confirm_binding_bt));

		// Once a teacher is found, confirming without a class is refused with the choose-class
		// toast.
		findTeacher(bind);
		bind.findViewById(R.id.confirm_binding_bt).performClick();
		toast("请选择班级！");
		// A class picked before a new search does not carry over.
		((android.widget.GridView) bind.findViewById(R.id.grade_classs_gv)).getChildAt(0).performClick();
		// Searching again clears the class picked just before, so confirm still asks for a class
		// and the screen stays open.
		findTeacher(bind);
		bind.findViewById(R.id.confirm_binding_bt).performClick();
		toast("请选择班级！");
		assertFalse(bind.isFinishing());
	}

	@Test
	public void bindingTrueNameRules() throws Exception {
		PersonalCenterActivity centre = centre("student02", true);
		BinDingTeacherActivity bind = openBinding(centre);
		findTeacher(bind).getChildAt(0).performClick();
		// Each case is typed over the previous one and confirmed: a name with a punctuation mark,
		// then a name of only spaces, which is treated as empty.
		String[][] cases = { { "张红!", "真实姓名不能有特殊字符！" }, { "   ", "真实姓名不能为空！" } };
		for (String[] c : cases) {
			type(bind, R.id.truename_et, c[0]);
			bind.findViewById(R.id.confirm_binding_bt).performClick();
			toast(c[1]);
		}
		// 李明 is taken in the teacher's school: a suggestion, and no binding.
		type(bind, R.id.truename_et, "李明");
		bind.findViewById(R.id.confirm_binding_bt).performClick();
		toast("该学校已有相同姓名的学生.");
		// The suggestion adds "1" to the name that is taken. The centre's third row still offers
		// binding, and the stored true name keeps its earlier value, so a refused name is never
		// saved.
		assertEquals("当前姓名已经被使用，建议使用:李明1", text(bind, R.id.noclass_tv));
		assertFalse(bind.isFinishing());
		assertEquals("绑定老师", row(rows(centre), 2, R.id.title_tv));
		assertEquals("张红", SharedPreferencesUtil.GetTrueName());
	}

	@Test
	public void bindingLeavesByModel() throws Exception {
		// login returns the intent for the identity screen, and building from that intent gives
		// the screen the same extras it would have in the app.
		IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class,
				login("student02", "123456", IdentityActivity.class)).setup().get();
		identity.findViewById(R.id.bindteacher_bt).performClick();
		// nextStarted consumes the started intent, and the intent is kept so that each exit path
		// below can build a fresh binding screen from it.
		Intent fromIdentity = nextStarted(BinDingTeacherActivity.class);
		// Identity flow: skip goes on to the textbook, back returns to the identity screen.
		BinDingTeacherActivity bind = Robolectric.buildActivity(BinDingTeacherActivity.class, fromIdentity).setup().get();
		bind.findViewById(R.id.confirm_binding_bt).performClick();
		assertTrue(bind.isFinishing());
		nextStarted(SelectCourseActivity.class);
		bind = Robolectric.buildActivity(BinDingTeacherActivity.class, fromIdentity).setup().get();
		bind.findViewById(R.id.back_tv).performClick();
		assertTrue(bind.isFinishing());
		// Going back from the identity flow reopens the identity screen with model set to
		// "binding".
		assertEquals("binding", nextStarted(IdentityActivity.class).getStringExtra("model"));
		// Without a model both just close.
		for (int id : new int[] { R.id.confirm_binding_bt, R.id.back_tv }) {
			// Built with no intent, so there is no model extra, and the null check proves that no
			// activity was started.
			bind = Robolectric.buildActivity(BinDingTeacherActivity.class).setup().get();
			bind.findViewById(id).performClick();
			assertTrue(bind.isFinishing());
			assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		}
	}

	@Test
	public void bindingTheSameTeacherAgainGoesOnToTextbook() throws Exception {
		IdentityActivity identity = Robolectric.buildActivity(IdentityActivity.class,
				login("student01", "123456", IdentityActivity.class)).setup().get();
		identity.findViewById(R.id.bindteacher_bt).performClick();
		BinDingTeacherActivity bind = Robolectric.buildActivity(BinDingTeacherActivity.class,
				nextStarted(BinDingTeacherActivity.class)).setup().get();
		findTeacher(bind).getChildAt(0).performClick();
		bind.findViewById(R.id.confirm_binding_bt).performClick();
		// The binding request is asynchronous, so the test polls until the screen finishes before
		// it looks for the textbook screen.
		waitFor(bind::isFinishing);
		nextStarted(SelectCourseActivity.class);
	}

	@Test
	public void unbindCancelAndRefusal() throws Exception {
		ListView rows = rows(centre("student01", true));
		// For a bound user the centre's third row is the unbind entry, and tapping it opens a
		// confirmation dialog that cancel simply dismisses.
		rows.getChildAt(2).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.findViewById(R.id.button_cancel).performClick();
		assertFalse(ask.isShowing());
		// A teacher who does not allow it (the relation's Message is not "1"): nothing is sent.
		SharedPreferencesUtil.saveISRemoveRelation("0");
		rows.getChildAt(2).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_confirm).performClick();
		toast("老师不允许解除绑定！");
		assertEquals("解除绑定老师", row(rows, 2, R.id.title_tv));
		// The row title is unchanged and the relation ID stays "601", which shows that nothing was
		// cleared.
		assertEquals("601", SharedPreferencesUtil.GetRelationID());
	}

	@Test
	public void accountChecksNameAndPasswords() throws Exception {
		UpdateUserInfo account = openAccount(centre("student01", true));
		// Columns are true name, old password, new password, repeated password and expected toast.
		// The cases follow the order of the checks: name, then old password when a new one is
		// given, then the 6–16 length limit (5 and 17 characters fail) on the new and the repeated
		// password, then mismatch, then the server's wrong-password and taken-name answers.
		String[][] cases = {
				{ "", "", "", "", "真实姓名不能为空！" },
				{ "李明#", "", "", "", "真实姓名不能有特殊字符！" },
				{ "李明李明李明李", "", "", "", "输入真实姓名太长了" },
				{ "李明", "", "654321", "654321", "请输入旧密码！" },
				{ "李明", "123456", "", "654321", "请输入新密码！" },
				{ "李明", "123456", "12345", "12345", "密码长度应为6-16位！" },
				{ "李明", "123456", "12345678901234567", "12345678901234567", "密码长度应为6-16位！" },
				{ "李明", "123456", "654321", "", "请再次输入新密码！" },
				{ "李明", "123456", "654321", "65432", "密码长度应为6-16位！" },
				{ "李明", "123456", "654321", "654322", "两次输入的密码不一致！" },
				{ "李明", "111111", "654321", "654321", "旧密码不正确" },
				{ "王老师", "", "", "", "修改用户信息失败,该学校已有相同姓名的学生" } };
		for (String[] c : cases) {
			// All four fields are typed in every round, so nothing from the previous case carries
			// over.
			type(account, R.id.truename_ev, c[0]);
			type(account, R.id.oldpassword_ev, c[1]);
			type(account, R.id.newpassword_ev, c[2]);
			type(account, R.id.truepassword_ev, c[3]);
			account.findViewById(R.id.save_bt).performClick();
			toast(c[4]);
		}
		// Only the last case, a server refusal, leaves a suggestion, and the stored name is still
		// the one from login.
		assertEquals("当前姓名已经被使用，建议使用:王老师1", text(account, R.id.tuijian_tv));
		assertEquals("李明", SharedPreferencesUtil.GetTrueName());
	}

	@Test
	public void accountBackAndNameOnlySave() throws Exception {
		PersonalCenterActivity centre = centre("student01", true);
		// The centre is hosted inside the main pager, and its parent is that pager activity.
		ViewPager_MainActivtiy main = (ViewPager_MainActivtiy) centre.getParent();
		main.findViewById(R.id.tab2_tv).performClick();
		openAccount(centre);
		// The back key reaches the account page through the pager and shows the centre again.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// "C" is the key under which the pager's LocalActivityManager holds the centre page, which
		// the back key has recreated.
		PersonalCenterActivity back = (PersonalCenterActivity) main.getLocalActivityManager().getActivity("C");
		assertFalse(main.isFinishing());
		// The recreated centre is given the pager activity as its parent by hand, because this
		// test reads the host through getParent.
		shadowOf(back).setParent(main);
		// Waits until the centre's list has loaded more than three rows.
		waitFor(() -> rows(back).getChildCount() > 3);

		// A name-only save keeps the password, which is stored only as a digest.
		String saved = SharedPreferencesUtil.GetPassword();
		// The stored password does not contain the plain text that was used to log in.
		assertFalse(saved.contains("123456"));
		UpdateUserInfo account = openAccount(back);
		type(account, R.id.truename_ev, "李小明");
		account.findViewById(R.id.save_bt).performClick();
		toast("修改成功。");
		assertEquals("李小明", SharedPreferencesUtil.GetTrueName());
		// A save that changes only the name leaves the stored password digest exactly as it was,
		// and page "C" is a centre again.
		assertEquals(saved, SharedPreferencesUtil.GetPassword());
		assertTrue(main.getLocalActivityManager().getActivity("C") instanceof PersonalCenterActivity);
	}
}
