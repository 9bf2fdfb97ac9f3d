/*
 * Base class for the app's screen tests. Before each test it starts a new stub server, rebuilds
 * the preferences, and resets the static singletons (session, download manager, unzip queue), so
 * that no state leaks from one test to the next. It also switches off the SDK-sandbox feature
 * flags so that pager pages can start. Subclasses drive screens through waitFor, which turns the
 * main looper while background requests run, nextStarted, which checks and consumes the last
 * started intent, and login, which goes through the real login screen.
 */
package com.zalrino.lisspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import com.zalrino.lisspeaking.activity.LoginActivity;
import com.zalrino.lisspeaking.adapter.UnitDownloadAdapter;
import com.zalrino.lisspeaking.download.DownloadService;
import com.zalrino.lisspeaking.stubserver.StubServer;
import com.zalrino.lisspeaking.util.Configure;
import com.zalrino.lisspeaking.util.Session;
import com.zalrino.lisspeaking.util.SharedPreferencesUtil;
import com.zalrino.lisspeaking.util.ZipExtractorList;
import com.zalrino.renjiao.pep.lisspeaking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's tests: a fresh server stand-in on the port Configure names, fresh preferences, and the
 * host's part that Robolectric lacks for ActivityGroup pages.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * A new server for each test, stopped in stopApp.
	 */
	protected StubServer server;

	@Before
	public void startApp() throws Exception {
		server = StubServer.start(18080);
		// Cleared first so that the preference holder from an earlier test's application is not
		// kept.
		SharedPreferencesUtil.preferences = null;
		SharedPreferencesUtil.initPreferences(RuntimeEnvironment.getApplication());
		// The session singleton is reset so that one test's login is never seen by the next.
		ReflectionHelpers.setStaticField(Session.class, "session", null);
		// The app's one download manager, unzip queue and unit folder are made once a process; each test has
		// its own storage.
		ReflectionHelpers.setStaticField(DownloadService.class, "DOWNLOAD_MANAGER", null);
		ReflectionHelpers.setStaticField(ZipExtractorList.class, "zipExtractorList", null);
		// Recomputed because the external storage folder belongs to this test.
		UnitDownloadAdapter.frompath = Environment.getExternalStorageDirectory() + Configure.MAIN_FOLDER_URL;
		// The host's SDK-sandbox check has no system context under Robolectric: switch it off so that
		// LocalActivityManager can start the pager's embedded screens.
		Class<?> flags = Class.forName("com.android.sdksandbox.flags.FeatureFlags");
		// Every flag method answers false, which switches each sandbox feature off.
		Object off = Proxy.newProxyInstance(flags.getClassLoader(), new Class<?>[] { flags }, (p, m, a) -> Boolean.FALSE);
		ReflectionHelpers.setStaticField(Class.forName("com.android.sdksandbox.flags.Flags"), "FEATURE_FLAGS", off);
	}

	@After
	public void stopApp() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, letting the background requests finish. */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 rounds of 25 ms, about ten seconds. Each round first runs the tasks that
		// background threads have posted to the main looper, then tests the condition.
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(25);
		}
		fail("timed out");
	}

	/** The next activity the app started, which must be of the given class. */
	protected static Intent nextStarted(Class<?> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Compares class names, so a missing intent fails the assertion with null instead of
		// throwing.
		assertEquals(cls.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}

	/** Logs in through the login screen and returns the screen it opens next. */
	protected static Intent login(String userName, String password, Class<?> next) throws InterruptedException {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.username_et)).setText(userName);
		((EditText) login.findViewById(R.id.password_et)).setText(password);
		login.findViewById(R.id.login_bt).performClick();
		// The login request is asynchronous, so the test waits until the login screen finishes
		// before it reads the next started intent.
		waitFor(login::isFinishing);
		return nextStarted(next);
	}
}
