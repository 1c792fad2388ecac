/*
 * Drives the message tab end to end: after login the empty placeholder shows, then the server
 * records messages from patients 14, 15 and 13, and a pull-down loads them. The test checks row
 * order, each row's fields and unread badge, and the bottom tab's total. It then opens one chat
 * and returns, and checks that the counts drop for that patient and grow again after a later
 * refresh. The helpers find rows among the list's laid-out children and read badges stored as view
 * tags.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.drawable.RoundRectDrawable;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.widget.BottomTabView;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** J2: the message tab, its unread badges and the tab total; pull down; a tapped row opens the chat. */
public class MessageTabTest extends AppTestBase {

	@Test
	public void newMessagesListNewBindingsThenNewestWithUnreadCounts() throws Exception {
		logIn();
		// Nothing arrived since this phone's first login.
		waitFor("empty message list", new Callable<Boolean>() {
			public Boolean call() {
				// The placeholder is only waited on, so the first list load may finish
				// asynchronously.
				return find(R.id.patient_list_no_date).isShown();
			}
		});
		Thread.sleep(1100); // past the stand-in's end_date, so each message gets its own time
		server.patientSays(14, "早上血压148/92。");
		// The short gaps keep the messages' times distinct, so ordering by newest is
		// deterministic.
		Thread.sleep(20);
		server.patientSays(14, "下午又测了一次，142/90。");
		Thread.sleep(20);
		server.patientSays(15, "王医生您好，我刚绑定了您。"); // 陈明 is a new binding
		Thread.sleep(20);
		server.patientSays(13, "今天心跳挺稳的。");

		pullDown((PullToRefreshListView) find(R.id.list_message));
		// Rows are read from the inner ListView, not from the pull-to-refresh wrapper.
		final ListView lv = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
		waitFor("three rows", new Callable<Boolean>() {
			public Boolean call() {
				return rows(lv).size() == 3;
			}
		});
		assertFalse(find(R.id.patient_list_no_date).isShown());
		List<View> rows = rows(lv);
		// Patient 15's new binding comes first even though patient 13 wrote later; its badge shows
		// the new-user text instead of a count.
		assertRow(rows.get(0), "陈明", "1972-09-30", R.string.service_type_3, R.color.service_rel, "王医生您好，我刚绑定了您。", "新用户");
		assertRow(rows.get(1), "李娜", "1966-07-08", R.string.service_type_2, R.color.service_arr, "今天心跳挺稳的。", "1");
		assertRow(rows.get(2), "王芳", "1950-01-25", R.string.service_type_4, R.color.service_press, "下午又测了一次，142/90。", "2");
		// The total is 1 + 1 + 2 = 4: the new binding counts as one unread.
		assertEquals("4", tabBadge().getText().toString());
		waitFor("head pictures", new Callable<Boolean>() {
			public Boolean call() {
				List<View> r = rows(lv);
				// Head pictures load asynchronously, so this polls until both centre pixels match
				// the expected colours.
				return pixel(r.get(0)) == 0xFF1565C0 && pixel(r.get(2)) == 0xFFC2185B;
			}
		});

		// Opening patient 14's chat clears that patient's 2 unread, so the total falls from 4 to
		// 2.
		rows.get(2).performClick();
		QuestionFragment chat = waitForPage(QuestionFragment.class);
		assertEquals(14, chat.getPatient().getmId());
		assertEquals("王芳", ((TextView) chat.getView().findViewById(R.id.title_name)).getText().toString());
		assertEquals("2", tabBadge().getText().toString());

		chat.getView().findViewById(R.id.title_back_rl).performClick();
		waitForPage(HomeFragment.class);
		waitFor("王芳 read", new Callable<Boolean>() {
			public Boolean call() {
				List<View> r = rows(lv);
				// The list is rebuilt on return, so this polls until the third row's badge is
				// hidden.
				return r.size() == 3 && !badge(r.get(2)).isShown();
			}
		});
		assertEquals("2", tabBadge().getText().toString());

		// unread counts add up over refreshes
		server.patientSays(13, "晚上再给您发心电。");
		// The second pull adds one message for patient 13: that row's badge goes from 1 to 2 and
		// the total from 2 to 3.
		pullDown((PullToRefreshListView) find(R.id.list_message));
		waitFor("李娜 has 2", new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(badge(rows(lv).get(1)).getText().toString());
			}
		});
		assertEquals("晚上再给您发心电。", ((TextView) rows(lv).get(1).findViewById(R.id.item_message_content)).getText().toString());
		assertEquals("3", tabBadge().getText().toString());
	}

	private void logIn() {
		launchLoggedIn();
	}

	/** A finger drags the list down past the header and lets go. */
	/** The patient rows the list shows, top down (without the spacer header). */
	private static List<View> rows(ListView lv) {
		// Only laid-out children are scanned, and children without a name view (the spacer header)
		// are skipped.
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < lv.getChildCount(); i++)
			if (lv.getChildAt(i).findViewById(R.id.item_message_name) != null) rows.add(lv.getChildAt(i));
		return rows;
	}

	private void assertRow(View row, String name, String birthday, int service, int color, String last, String badge) throws Exception {
		assertEquals(name, ((TextView) row.findViewById(R.id.item_message_name)).getText().toString());
		// The expected age is whole days divided by 365, rounded down; for example, 18262 days
		// gives 50.
		long years = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.parse(birthday), java.time.LocalDate.now()) / 365;
		assertEquals(years + "岁", ((TextView) row.findViewById(R.id.item_message_gender)).getText().toString());
		TextView type = (TextView) row.findViewById(R.id.item_message_type);
		assertEquals(activity.getString(service), type.getText().toString());
		assertTrue(type.getBackground() instanceof RoundRectDrawable);
		// The label colour is read from the drawable's paint, because it has no public colour
		// getter.
		assertEquals(activity.getResources().getColor(color), paintColour(type.getBackground()));
		assertEquals(last, ((TextView) row.findViewById(R.id.item_message_content)).getText().toString());
		assertEquals(badge, badge(row).getText().toString());
		assertTrue(badge(row).isShown());
	}

	private static TextView badge(View row) {
		// The badge is not a child of the row; it is kept as a tag on the picture view under
		// badge_key.
		return (TextView) row.findViewById(R.id.item_message_picture).getTag(R.id.badge_key);
	}

	private TextView tabBadge() {
		return (TextView) ((BottomTabView) find(R.id.bottom_message)).getImageView().getTag(R.id.badge_key);
	}

	/** The colour the label's round rect is painted in. */
	private static int paintColour(Drawable d) throws Exception {
		// This reads the private field by name, so renaming it in RoundRectDrawable breaks the
		// test.
		java.lang.reflect.Field f = RoundRectDrawable.class.getDeclaredField("mPaint");
		f.setAccessible(true);
		return ((android.graphics.Paint) f.get(d)).getColor();
	}

	private static int pixel(View row) {
		Drawable d = ((ImageView) row.findViewById(R.id.item_message_picture)).getDrawable();
		// Before the bitmap loads, this returns 0, which never matches a colour, so waitFor keeps
		// polling.
		if (!(d instanceof BitmapDrawable)) return 0;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
