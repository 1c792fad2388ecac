package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.elrinex.postoperative.db.UserDbHelper;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.user.User;

/** A restart: the doctor saved by an earlier run (as the login handler saves him) opens the app. */
public class SavedDoctorTest extends DoctorAppTest {

	@Test
	public void savedDoctorGoesStraightHomeAndLogsInQuietly() {
		User saved = new User();
		saved.setId(8);
		saved.setAccount("doc02");
		saved.setPassword("abc12345");
		UserDbHelper.getInstance().addOrUpdateUser(saved);

		launch();
		waitForPage(HomeFragment.class);
		// info.action answers only a logged-in session: the first request has logged in again
		openProfile("李文静");
		assertEquals("心内科", text(R.id.workdivision));
		assertEquals("doc02", pushAccount());
	}
}
