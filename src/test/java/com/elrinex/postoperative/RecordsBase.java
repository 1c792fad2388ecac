package com.elrinex.postoperative;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.FixedViewPager;
import com.elrinex.postoperative.fragment.PatientSelfFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.widget.ActionItem;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** Reaching a patient's records the way the doctor does, and reading and touching what the screens show. */
public abstract class RecordsBase extends AppTestBase {
	static final int RED = 0xFFDB4437;

	/** Logs in as doc01 (unless the app still holds him) and opens patient 12's chat from the patients tab. */
	QuestionFragment openChat() {
		launchLoggedIn();
		find(R.id.bottom_patient).performClick();
		final ListView patients = (ListView) find(R.id.patient_list);
		waitFor("patient 12 in the list", () -> find(patients, "张伟") != null);
		find(patients, "张伟").performClick();
		waitForPage(PatientSelfFragment.class).getView().findViewById(R.id.patient_send_message).performClick();
		return waitForPage(QuestionFragment.class);
	}

	/** Opens the chat, then the item of its record menu (the title's menu button). */
	<T extends BaseFragment> T openRecord(AdviceType item, Class<T> page) {
		QuestionFragment chat = openChat();
		chat.getView().findViewById(R.id.question_bt_menu).performClick();
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.popup_title_lv);
		for (int i = 0; i < items.getCount(); i++) {
			if (((ActionItem) items.getItemAtPosition(i)).getType() == item) items.performItemClick(null, i, 0);
		}
		return waitForPage(page);
	}

	/** The laid-out row of the list that shows the text. */
	static View find(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).toString().contains(text)) return list.getChildAt(i);
		}
		return null;
	}

	/** Texts of all TextViews under v, in order. */
	static List<String> texts(View v) {
		List<String> l = new ArrayList<String>();
		if (v instanceof TextView) l.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return l;
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String title(BaseFragment page) {
		return text(page.getView(), R.id.title_name);
	}

	static PullToRefreshListView pullList(BaseFragment page) {
		return (PullToRefreshListView) page.getView().findViewById(R.id.base_data_list_view);
	}

	/** Data rows (the list holds a spacer header and footer). */
	static int rowCount(PullToRefreshListView pull) {
		return pull.getRefreshableView().getAdapter().getCount() - 2;
	}

	/** Data row i as the list draws it when scrolled there. */
	static View row(PullToRefreshListView pull, int i) {
		ListView list = pull.getRefreshableView();
		return list.getAdapter().getView(i + 1, null, list);
	}

	static int count(PullToRefreshListView pull, Predicate<View> t) {
		int n = 0;
		for (int i = 0; i < rowCount(pull); i++) if (t.test(row(pull, i))) n++;
		return n;
	}

	static void assertNewestFirst(PullToRefreshListView pull, int timeId) {
		Set<String> seen = new HashSet<String>();
		String last = null;
		for (int i = 0; i < rowCount(pull); i++) {
			String t = text(row(pull, i), timeId).substring(0, 19);
			assertTrue(t + " after " + last, last == null || t.compareTo(last) < 0);
			assertTrue(seen.add(t));
			last = t;
		}
	}

	/** A finger pulls the list down at its top, or (scrolled to its end) up at its end, far enough to refresh. */
	void pull(final PullToRefreshListView pull, boolean down) {
		final ListView list = pull.getRefreshableView();
		waitFor("the spinner of the last load to close", () -> pull.getScrollY() == 0);
		if (down) {
			list.setSelection(0);
			waitFor("the top of the list", () -> list.getFirstVisiblePosition() == 0);
		} else {
			list.setSelection(list.getCount() - 1);
			waitFor("the end of the list", () -> list.getLastVisiblePosition() == list.getCount() - 1);
		}
		float x = pull.getWidth() / 2f, y = pull.getHeight() / 2f, d = down ? 1 : -1;
		touch(pull, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(pull, MotionEvent.ACTION_MOVE, x, y + d * 40, 20);
		touch(pull, MotionEvent.ACTION_MOVE, x, y + d * 400, 40);
		touch(pull, MotionEvent.ACTION_UP, x, y + d * 400, 60);
	}

	static long downTime;

	static void touch(View v, int action, float x, float y, long dt) {
		if (action == MotionEvent.ACTION_DOWN) downTime = SystemClock.uptimeMillis();
		send(v, downTime, downTime + dt, action, x, y);
	}

	static void send(View v, long down, long time, int action, float x, float y) {
		MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** A finger drags the pager from right to left across most of its width. */
	static void swipe(View pager) {
		float w = pager.getWidth(), y = pager.getHeight() / 2f;
		touch(pager, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0);
		for (int i = 1; i <= 8; i++) touch(pager, MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 20 * i);
		touch(pager, MotionEvent.ACTION_UP, w * 0.1f, y, 180);
	}

	/** Two taps 150 ms apart (the clock stands still while the test acts). */
	static void doubleTap(View v) {
		float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		for (long d : new long[] {t, t + 150}) {
			send(v, d, d, MotionEvent.ACTION_DOWN, x, y);
			send(v, d, d + 50, MotionEvent.ACTION_UP, x, y);
		}
	}

	static float scale(ImageView v) {
		float[] m = new float[9];
		v.getImageMatrix().getValues(m);
		return m[0];
	}

	/** The page the pager shows now. */
	static View currentPage(FixedViewPager pager) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			View c = pager.getChildAt(i);
			if (Math.abs(c.getLeft() - pager.getCurrentItem() * (pager.getWidth() + pager.getPageMargin())) < 2) return c;
		}
		return null;
	}

	/** The stop icon laid over a stopped plan's card, or null. */
	static ImageView stopMark(View row) {
		ViewGroup card = (ViewGroup) row.findViewById(R.id.medicine_rl);
		for (int i = 0; i < card.getChildCount(); i++) {
			View c = card.getChildAt(i);
			Drawable d = c instanceof ImageView ? ((ImageView) c).getDrawable() : null;
			if (d != null && shadowOf(d).getCreatedFromResId() == R.drawable.medicine_stop) return (ImageView) c;
		}
		return null;
	}
}
