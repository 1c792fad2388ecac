/*
 * Launches with no saved doctor and checks the login page: the account and password fields are
 * shown, the submit label is right, and at least three visible pictures are found.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.elrinex.postoperative.fragment.LoginFragment;

public class StartTest extends AppTestBase {

	@Test
	public void withNoSavedDoctorTheAppOpensOnLoginWithItsFieldsLabelsAndPictures() {
		launch();
		LoginFragment login = waitForPage(LoginFragment.class);
		assertTrue(find(R.id.account).isShown());
		assertTrue(find(R.id.password).isShown());
		assertEquals(activity.getString(R.string.bt_login), text(R.id.submit));
		int pictures = countPictures(login.getView());
		assertTrue("logo and field icons shown: " + pictures, pictures >= 3);
	}

	/**
	 * Recurses through ViewGroups and counts each ImageView that is shown and has a drawable; any
	 * other leaf counts 0.
	 */
	private static int countPictures(View v) {
		if (v instanceof ImageView) return ((ImageView) v).getDrawable() != null && v.isShown() ? 1 : 0;
		int n = 0;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) n += countPictures(((ViewGroup) v).getChildAt(i));
		}
		return n;
	}
}
