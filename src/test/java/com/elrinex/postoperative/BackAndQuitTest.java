/*
 * Checks the start-up update check and the hardware back key in one run. With an update response
 * set, the app starts and shows neither dialog nor toast. Back then goes from chat to home, asks
 * before leaving the advice form, and on the home screen finishes the activity only on a second
 * press within 3 s of a first. The quit steps are repeated after relaunching in the same process.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.fragment.AdviceFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.pulltorefresh.PullToRefreshListView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

/** A start with no update, then the hardware back key from page to page and out of the app. */
public class BackAndQuitTest extends AppTestBase {

	@Test
	public void backGoesBackAndTwoPressesOnHomeQuit() throws Exception {
		// the backend answers "no update" (2), so the update service is not asked and nothing shows
		UmengUpdateAgent.published = new UpdateResponse("2.0", "new records screen");
		launch();
		waitForPage(LoginFragment.class);
		// Runs the looper for three seconds of wall-clock time, giving the start-up check time to
		// show something before the test asserts that nothing did.
		final long checked = System.currentTimeMillis() + 3000;
		waitFor("the start-up update check", () -> System.currentTimeMillis() > checked);
		assertNull(ShadowDialog.getLatestDialog());
		assertEquals(0, ShadowToast.shownToastCount());

		logIn("doc01", "123456");
		server.patientSays(12, "good morning");
		// Switches the home screen to its message list, where openChat looks for the patient's
		// row.
		find(R.id.bottom_message).performClick();

		openChat(12);
		back();
		waitForPage(HomeFragment.class);

		// on the advice page back asks first
		openChat(12);
		find(R.id.fragment_question_advice_add_iv).performClick();
		waitForPage(AdviceFragment.class);
		back();
		View ask = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(withText(ask, activity.getString(R.string.title_back)) != null);
		assertTrue(current() instanceof AdviceFragment);
		withText(ask, activity.getString(R.string.confirm)).performClick();
		waitForPage(QuestionFragment.class);
		back();
		waitForPage(HomeFragment.class);

		// on the home screen the first press warns; only a second within 3 s quits
		int toasts = ShadowToast.shownToastCount();
		back();
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(activity.getString(R.string.quit_tips), lastToast());
		// Idling past the 3 s window makes the next press count as a first press again. It only
		// warns, giving a second toast without finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		back();
		assertEquals(toasts + 2, ShadowToast.shownToastCount());
		assertFalse(activity.isFinishing());
		// This press falls within the window of the one before, so the activity finishes.
		back();
		assertTrue(activity.isFinishing());

		// opened again in the same process, it quits the same way
		launchLoggedIn();
		// Idling past the window first means the two presses below are judged on their own timing
		// alone.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
		back();
		back();
		assertTrue(activity.isFinishing());
	}

	private void openChat(final int pid) {
		final ListView lv = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
		// patientRow checks only laid-out rows, so this waits until the patient's row is on screen
		// before tapping it.
		waitFor("patient " + pid + " in the message list", () -> patientRow(lv, pid) != null);
		patientRow(lv, pid).performClick();
		waitForPage(QuestionFragment.class);
	}


	/** The hardware back key, pressed and released. */
	private void back() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Idling runs what the key events posted before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String lastToast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	/**
	 * Depth-first; returns the first TextView whose text equals the given text, or null.
	 */
	private static View withText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}
}
