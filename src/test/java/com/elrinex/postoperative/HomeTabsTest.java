/*
 * Logs in, then drives the bottom bar across the message, patient and doctor tabs, waiting each
 * time until the home fragment's current tab is the expected page and is shown. Back on the
 * message tab it checks the three patients listed, newest first. A patient then sends a message,
 * and a second tap on the already open message tab reloads it. That tap moves that patient to the
 * top and puts 1 on the tab's badge. Every helper that reads the current tab goes through home,
 * which logIn sets.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.DoctorSelfFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.MessageListFragment;
import com.elrinex.postoperative.fragment.PatientListFragment;
import com.elrinex.postoperative.widget.BottomTabView;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** The bottom bar: it switches the three tabs, and a second tap on the open tab reloads it. */
public class HomeTabsTest extends AppTestBase {

	/**
	 * Set only by logIn; tab() and shows() dereference it, so logIn must run before them.
	 */
	private HomeFragment home;

	@Test
	public void bottomBarSwitchesTabsAndASecondTapReloads() {
		logIn();
		// Looked up once, while the message tab is showing; the later checks read this same list
		// view after switching back.
		final ListView lv = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
		waitFor("empty message tab", new Callable<Boolean>() {
			public Boolean call() {
				return find(R.id.patient_list_no_date).isShown();
			}
		});

		find(R.id.bottom_patient).performClick();
		waitFor("patient tab", new Callable<Boolean>() {
			public Boolean call() {
				return shows(PatientListFragment.class) && "患者（4）".equals(text(tab().getView(), R.id.title_name));
			}
		});
		// The message list is expected to be hidden while another tab is open.
		assertFalse(lv.isShown());
		find(R.id.bottom_doctor).performClick();
		waitFor("doctor tab", new Callable<Boolean>() {
			public Boolean call() {
				return shows(DoctorSelfFragment.class);
			}
		});

		// back on the message tab, the roster's latest messages are listed, newest first
		find(R.id.bottom_message).performClick();
		waitFor("three patients", new Callable<Boolean>() {
			public Boolean call() {
				return shows(MessageListFragment.class) && names(lv).size() == 3;
			}
		});
		assertEquals("[张伟, 李娜, 王芳]", names(lv).toString());
		assertFalse(badge(find(R.id.bottom_message)).isShown());

		server.patientSays(14, "血压降到130了。");
		// A second tap on the tab that is already open, which is what brings in the new message.
		find(R.id.bottom_message).performClick();
		waitFor("王芳 on top", new Callable<Boolean>() {
			public Boolean call() {
				return "[王芳, 张伟, 李娜]".equals(names(lv).toString());
			}
		});
		// Child 1 is read rather than child 0; names() skips children without a name view, yet 王芳
		// is first there.
		assertEquals("血压降到130了。", text(lv.getChildAt(1), R.id.item_message_content));
		assertEquals("1", badge(find(R.id.bottom_message)).getText().toString());
	}

	private void logIn() {
		home = launchLoggedIn();
	}

	private BaseFragment tab() {
		return home.getCurrentFragment();
	}

	/**
	 * False while the page is attached but has no view or its view is hidden, so the waits don't
	 * pass early.
	 */
	private boolean shows(Class<?> page) {
		return page.isInstance(tab()) && tab().getView() != null && tab().getView().isShown();
	}

	/**
	 * Reads only the children the list has laid out, skipping any without a name view, so rows
	 * scrolled off the screen aren't counted.
	 */
	private static List<String> names(ListView lv) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.item_message_name) != null) names.add(text(lv.getChildAt(i), R.id.item_message_name));
		return names;
	}

	/**
	 * The badge is not a child view: it is kept as a tag on the tab's image view under
	 * R.id.badge_key.
	 */
	private static TextView badge(View tab) {
		return (TextView) ((BottomTabView) tab).getImageView().getTag(R.id.badge_key);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
