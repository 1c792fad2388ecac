package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Context;

import com.elrinex.postoperative.db.UserDbHelper;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.user.UserManager;
import com.tencent.android.tpush.XGPushManager;

public class LoginTest extends DoctorAppTest {

	private String pushAccount() {
		return activity.getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null);
	}

	@Test
	public void emptyFieldsAndRefusedAccountsStayOnLogin() {
		launch();
		submitLogin("", "123456");
		waitForToast(str(R.string.account_is_null));
		submitLogin("doc01", "");
		waitForToast(str(R.string.password_is_null));
		String[] codes = activity.getResources().getStringArray(R.array.login_code);
		submitLogin("doc01", "1234567");
		waitForToast(codes[2]);
		submitLogin("nobody", "123456");
		waitForToast(codes[1]);
		submitLogin("doc03", "123456");
		waitForToast(codes[3]);
		assertTrue(current() instanceof LoginFragment);
		assertNull(UserDbHelper.getInstance().findDefaultUser());
	}

	@Test
	public void twoDoctorsLogInAndOut() {
		launch();
		// the account is sent lower-cased
		logIn("DOC01", "123456");
		openProfile("王建国");
		assertEquals("doc01", UserDbHelper.getInstance().findDefaultUser().getAccount());
		assertEquals("王建国", UserDbHelper.getInstance().findDefaultUser().getName());
		assertEquals("doc01", pushAccount());

		find(R.id.logout).performClick();
		waitForPage(LoginFragment.class);
		assertNull(UserDbHelper.getInstance().findDefaultUser());
		assertEquals("doc01", UserDbHelper.getInstance().findUserByAccount("doc01").getAccount());
		assertEquals(-1, UserManager.getUserManager().getDefaultUser().getId());
		assertNull(pushAccount());

		logIn("doc02", "abc12345");
		openProfile("李文静");
		assertEquals(8, UserDbHelper.getInstance().findDefaultUser().getId());
		assertEquals("doc02", pushAccount());
		find(R.id.logout).performClick();
		waitForPage(LoginFragment.class);
		assertNull(UserDbHelper.getInstance().findDefaultUser());
	}
}
