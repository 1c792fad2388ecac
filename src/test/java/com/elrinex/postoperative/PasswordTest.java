package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.TextView;

import com.elrinex.postoperative.fragment.DoctorUpdatePwd;
import com.elrinex.postoperative.fragment.HomeFragment;

/** Change the password from the "me" tab: the app's rules, a wrong old password, then the new one is the one that logs in. */
public class PasswordTest extends DoctorAppTest {

	private void submit(String old, String pwd, String confirm) {
		((TextView) find(R.id.password_old)).setText(old);
		((TextView) find(R.id.password_new)).setText(pwd);
		((TextView) find(R.id.password_new_affirm)).setText(confirm);
		find(R.id.button_doctor_self_passwd).performClick();
	}

	@Test
	public void changedPasswordIsTheOneThatLogsIn() {
		launch();
		logIn("doc02", "abc12345");
		openProfile("李文静");
		find(R.id.changepasswd).performClick();
		waitForPage(DoctorUpdatePwd.class);

		submit("", "", "");
		waitForToast(str(R.string.password_old_is_null));
		submit("abc12345", "", "");
		waitForToast(str(R.string.password_new_is_null));
		submit("abc12345", "qwe12345", "");
		waitForToast(str(R.string.password_confirm_is_null));
		submit("abc12345", "abc12345", "abc12345");
		waitForToast(str(R.string.alter_password));
		submit("abc12345", "qwe12345", "qwe12346");
		waitForToast(str(R.string.alter_password_new_confirm));
		submit("abc12345", "qwe12", "qwe12");
		waitForToast(str(R.string.alter_password_newlength6));
		String longPwd = "q23456789012345678901234567890123";
		submit("abc12345", longPwd, longPwd);
		waitForToast(str(R.string.alter_password_newlength32));
		// the stand-in's "old password wrong" message is shown as the app's own text
		submit("abc1234", "qwe12345", "qwe12345");
		waitForToast(str(R.string.old_password_input_wrong));

		submit("abc12345", "qwe12345", "qwe12345");
		waitForToast(str(R.string.alter_password_success));
		assertEquals("", ((TextView) find(R.id.password_old)).getText().toString());
		assertEquals("", ((TextView) find(R.id.password_new_affirm)).getText().toString());

		current().getView().findViewById(R.id.title_back_rl).performClick();
		waitForPage(HomeFragment.class);
		find(R.id.logout).performClick();
		submitLogin("doc02", "abc12345");
		waitForToast(activity.getResources().getStringArray(R.array.login_code)[2]);
		logIn("doc02", "qwe12345");
		openProfile("李文静");

		// the doctor leaves before the reply comes (the stand-in holds it meanwhile): the change is still told
		find(R.id.changepasswd).performClick();
		final DoctorUpdatePwd page = waitForPage(DoctorUpdatePwd.class);
		synchronized (server) {
			submit("qwe12345", "abc12345", "abc12345");
			page.getView().findViewById(R.id.title_back_rl).performClick();
			waitFor("the page to close", () -> page.getActivity() == null);
		}
		waitForToast(str(R.string.alter_password_success));
	}
}
