package com.elrinex.postoperative;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.api.SettingsHelper;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.pulltorefresh.PullToRefreshListView;

import backend.BackendServer;

/**
 * Runs the app as a device would, HomeActivity under Robolectric, against the backend stand-in on
 * this machine (see README). Each test class runs in its own JVM (the app keeps its state in singletons).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;
	protected HomeActivity activity;

	/** Starts the backend stand-in here, unless -Dbackend.url names one already running. */
	@Before
	public void startServer() throws Exception {
		String url = System.getProperty("backend.url");
		if (url == null) {
			server = BackendServer.start(0);
			url = server.baseUrl();
		}
		SettingsHelper.put(SettingsHelper.BASE_URL, url);
	}

	@After
	public void stopServer() {
		if (server != null) server.stop();
	}

	/** Starts the app and waits for the welcome screen to hand over to the start screen. */
	protected HomeActivity launch() {
		activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
		return activity;
	}

	/** Types account and password on the login page and taps the login button. */
	protected void submitLogin(String account, String password) {
		waitForPage(LoginFragment.class);
		((EditText) find(R.id.account)).setText(account);
		((EditText) find(R.id.password)).setText(password);
		find(R.id.submit).performClick();
	}

	protected HomeFragment logIn(String account, String password) {
		submitLogin(account, password);
		return waitForPage(HomeFragment.class);
	}

	/** Starts the app on the home screen as doc01, logging in unless a test before in this JVM did. */
	protected HomeFragment launchLoggedIn() {
		launch();
		waitFor("login or home", new Callable<Boolean>() {
			public Boolean call() {
				return (current() instanceof LoginFragment || current() instanceof HomeFragment) && current().getView() != null;
			}
		});
		if (current() instanceof LoginFragment) submitLogin("doc01", "123456");
		return waitForPage(HomeFragment.class);
	}

	/** The page the app shows now. */
	protected BaseFragment current() {
		return activity.getAdapter().getCurrentFragment();
	}

	/** Runs the main looper, and lets the app's own threads work, until the condition holds. */
	protected void waitFor(String what, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				if (Boolean.TRUE.equals(condition.call())) return;
				Thread.sleep(10);
			} catch (Exception e) {
				// not there yet
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Waits, without running the main looper, for what the app's own threads do (a reply filling the data). */
	protected static void waitOffMain(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
			Thread.sleep(10);
		}
	}

	/** Waits for the page of the given class and returns it. */
	@SuppressWarnings("unchecked")
	protected <T extends BaseFragment> T waitForPage(final Class<T> page) {
		waitFor(page.getSimpleName(), new Callable<Boolean>() {
			public Boolean call() {
				return page.isInstance(current()) && current().getView() != null;
			}
		});
		return (T) current();
	}

	/** Waits for the chat page and its first messages, as the doctor sees them come in. */
	protected QuestionFragment waitForChat() {
		QuestionFragment chat = waitForPage(QuestionFragment.class);
		final ListView lv = ((PullToRefreshListView) chat.getView().findViewById(R.id.fragment_question_lv)).getRefreshableView();
		waitFor("the chat's messages", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount();
			}
		});
		return chat;
	}

	/** A finger pulling the list down from its top. */
	protected static void pullDown(View v) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		for (int y = 40; y <= 420; y += 20)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 50, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 50, 420, 0));
	}

	/** The laid-out row of the message list that shows the patient, or null. */
	protected static View patientRow(ListView lv, int pid) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			Object o = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
			if (o instanceof Patient && ((Patient) o).getmId() == pid) return lv.getChildAt(i);
		}
		return null;
	}

	protected View find(int id) {
		return activity.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}
}
