/*
 * Runs the login page through refused inputs (empty account, empty password, wrong password,
 * unknown account, and doc03). Each must show its toast, leave the login page up, save no default
 * user and leave the push account empty. It then logs doc01 in, typing the account in upper case.
 * It waits until the saved user carries the doctor's fetched name and checks the push account.
 * Logging out must clear the default user but keep the stored user with id 7. After that, doc02
 * logs in and becomes the default user with id 8.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import com.elrinex.postoperative.db.UserDbHelper;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;

/** One flow (the app's singletons live for the whole JVM): refused logins, then two doctors log in and out. */
public class LoginTest extends DoctorAppTest {

	@Test
	public void refusedLoginsThenTwoDoctorsLogInAndOut() {
		launch();
		submitLogin("", "123456");
		waitForToast(str(R.string.account_is_null));
		submitLogin("doc01", "");
		waitForToast(str(R.string.password_is_null));
		// Messages for refused logins; entries 2, 1 and 3 are the ones this test expects for a
		// wrong password, an unknown account and doc03.
		String[] codes = activity.getResources().getStringArray(R.array.login_code);
		submitLogin("doc01", "1234567");
		waitForToast(codes[2]);
		submitLogin("nobody", "123456");
		waitForToast(codes[1]);
		submitLogin("doc03", "123456");
		waitForToast(codes[3]);
		assertTrue(current() instanceof LoginFragment);
		assertNull(UserDbHelper.getInstance().findDefaultUser());
		assertEquals("", pushAccount()); // registered without an account

		// the account is sent lower-cased
		logIn("DOC01", "123456");
		// the login itself fetches the doctor's data (DoctorMessage) into the saved doctor
		waitFor("saved doctor's data", new Callable<Boolean>() {
			public Boolean call() {
				return "王建国".equals(UserDbHelper.getInstance().findDefaultUser().getName());
			}
		});
		User saved = UserDbHelper.getInstance().findDefaultUser();
		assertEquals("doc01", saved.getAccount());
		assertEquals("123456", saved.getPassword());
		assertEquals("王建国", saved.getName());
		assertEquals("doc01", pushAccount());

		openProfile("王建国");
		find(R.id.logout).performClick();
		waitForPage(LoginFragment.class);
		// Logging out clears the default user, yet the next line still finds doc01's stored user
		// by account.
		assertNull(UserDbHelper.getInstance().findDefaultUser());
		assertEquals(7, UserDbHelper.getInstance().findUserByAccount("doc01").getId());
		// The user manager falls back to a user with id -1 once nobody is logged in.
		assertEquals(-1, UserManager.getUserManager().getDefaultUser().getId());
		assertNull(pushAccount());

		logIn("doc02", "abc12345");
		openProfile("李文静");
		assertEquals(8, UserDbHelper.getInstance().findDefaultUser().getId());
		assertEquals("doc02", pushAccount());
	}
}
