package com.elrinex.postoperative;

import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.widget.TextView;

import com.tencent.android.tpush.XGPushManager;

/** Steps the doctor's own screens share: typing on the login page, the profile tab, the app's toasts. */
public abstract class DoctorAppTest extends AppTestBase {

	/** Taps the "me" tab and waits until info.action has filled in the doctor's name. */
	protected void openProfile(final String name) {
		find(R.id.bottom_doctor).performClick();
		waitFor("profile of " + name, new Callable<Boolean>() {
			public Boolean call() {
				return name.equals(text(R.id.name));
			}
		});
	}

	/** Toasts already matched by waitForToast. */
	private int toastsSeen;

	/**
	 * Waits for the app's toast with this text (widget.Toast puts it into toast_tv), shown after the
	 * one the last call found; a later toast may already have covered it.
	 */
	protected void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				List<android.widget.Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
				for (int i = toastsSeen; i < shown.size(); i++) {
					if (text.equals(((TextView) shown.get(i).getView().findViewById(R.id.toast_tv)).getText().toString())) {
						toastsSeen = i + 1;
						return true;
					}
				}
				return false;
			}
		});
	}

	/** The account the push stand-in holds the registration for (null: none). */
	protected String pushAccount() {
		return activity.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null);
	}

	protected String str(int id) {
		return activity.getString(id);
	}
}
