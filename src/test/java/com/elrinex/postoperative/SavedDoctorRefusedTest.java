package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.elrinex.postoperative.db.UserDbHelper;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;

/** A restart with a saved password the server no longer takes: the quiet login fails and the doctor is logged out. */
public class SavedDoctorRefusedTest extends DoctorAppTest {

	@Test
	public void refusedQuietLoginLogsOut() {
		User saved = new User();
		saved.setId(7);
		saved.setAccount("doc01");
		saved.setPassword("654321");
		UserDbHelper.getInstance().addOrUpdateUser(saved);

		launch();
		// the home screen opens, its first request logs in quietly, is refused, and the app logs out
		waitForPage(LoginFragment.class);
		waitForToast(activity.getResources().getStringArray(R.array.login_code)[2]);
		assertNull(UserDbHelper.getInstance().findDefaultUser());
		assertNull(pushAccount());
		assertEquals(-1, UserManager.getUserManager().getDefaultUser().getId());

		logIn("doc01", "123456");
		openProfile("王建国");
		// the profile fetched after the login is saved with the new password, not the refused one
		assertEquals("123456", UserDbHelper.getInstance().findDefaultUser().getPassword());
	}
}
