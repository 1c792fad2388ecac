package com.elrinex.postoperative;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.elrinex.postoperative.fragment.LoginFragment;

public class StartTest extends AppTestBase {

	@Test
	public void withNoSavedDoctorTheAppOpensOnLogin() {
		launch();
		waitForPage(LoginFragment.class);
		assertTrue(find(R.id.account).isShown());
	}
}
