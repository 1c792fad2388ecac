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
import android.view.View;
import android.widget.TextView;

import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.api.SettingsHelper;
import com.elrinex.postoperative.fragment.BaseFragment;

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

	protected View find(int id) {
		return activity.findViewById(id);
	}

	protected String text(int id) {
		return ((TextView) find(id)).getText().toString();
	}
}
