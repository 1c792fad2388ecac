package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.elrinex.postoperative.activity.BaseActivity;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.tencent.android.tpush.XGPushManager;

/** Pushes while the app shows no screen: a notification, whose tap starts the app on the patient's chat. */
public class PushOutsideTest extends AppTestBase {

	@Test
	public void withoutTheAppOpenAPushIsANotificationThatOpensTheChat() throws Exception {
		// the push service has started the app's process, but no screen
		PushTest.push(0, 12, "patient 12", "hello doctor");
		waitFor("notification of patient 12", () -> PushTest.notice() != null);
		PushTest.assertNotice("patient 12", "hello doctor");

		launchLoggedIn();

		// the doctor leaves the app and its screen is gone (as in HomeActivity.onDestroy, which would
		// also end the process)
		BaseActivity.IS_ALIVE = false;
		server.patientSays(15, "fever since this morning");
		PushTest.push(0, 15, "patient 15", "fever since this morning");
		waitFor("notification of patient 15", () -> "patient 15".equals(PushTest.notice().tickerText.toString()));
		PushTest.notice().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(HomeActivity.class.getName(), start.getComponent().getClassName());

		activity = Robolectric.buildActivity(HomeActivity.class, start).setup().get();
		QuestionFragment chat = waitForPage(QuestionFragment.class);
		assertEquals(15, chat.getPatient().getmId());

		// logging out ends the registration with the push service
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitForPage(HomeFragment.class);
		assertEquals("doc01", account());
		find(R.id.bottom_doctor).performClick();
		find(R.id.logout).performClick();
		waitForPage(LoginFragment.class);
		assertNull(account());
	}

	private static String account() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null);
	}
}
