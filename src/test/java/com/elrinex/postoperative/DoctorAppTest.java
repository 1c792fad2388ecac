package com.elrinex.postoperative;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowToast;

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

	/** Waits for the app's toast with this text (widget.Toast puts it into toast_tv). */
	protected void waitForToast(final String text) {
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(lastToast());
			}
		});
	}

	protected String lastToast() {
		android.widget.Toast t = ShadowToast.getLatestToast();
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.toast_tv)).getText().toString();
	}

	/** The account the push stand-in holds the registration for (null: none). */
	protected String pushAccount() {
		return activity.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null);
	}

	protected String str(int id) {
		return activity.getString(id);
	}
}
