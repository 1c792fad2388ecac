/*
 * Checks the patients tab on a short screen so that the roster must scroll. The test waits for the
 * list fragment and its count title, then drives the A–Z bar with synthetic touches. It checks the
 * floating letter and which patient lands on top. It then opens two profiles, one without surgery
 * and one with, checks their fields and sections, and starts a chat from the second. The helpers
 * map letters to bar coordinates, find rows among laid-out children and read view texts.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.annotation.Config;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.PatientListFragment;
import com.elrinex.postoperative.fragment.PatientSelfFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.widget.IndexSlideBar;

/** J3, J3a: the roster sorted by pinyin with its A-Z bar, and a patient's profile. A small screen, so the roster scrolls. */
@Config(qualifiers = "w320dp-h220dp")
public class PatientTabTest extends AppTestBase {

	@Test
	public void rosterJumpsByLetterAndOpensProfiles() throws Exception {
		logIn();
		find(R.id.bottom_patient).performClick();
		// The home page keeps its tab content in a child fragment, which is why the roster is
		// reached through getCurrentFragment.
		final HomeFragment home = (HomeFragment) current();
		waitFor("roster", new Callable<Boolean>() {
			public Boolean call() {
				// The title carries the patient count in parentheses, so this also waits until all
				// four patients are loaded.
				return home.getCurrentFragment() instanceof PatientListFragment && "患者（4）".equals(title(home.getCurrentFragment()));
			}
		});
		final ListView lv = (ListView) home.getCurrentFragment().getView().findViewById(R.id.patient_list);
		// Position 0 holds the patient whose pinyin initial sorts first (C, ahead of L, W and Z).
		assertEquals("陈明", name(lv, 0));

		final IndexSlideBar bar = (IndexSlideBar) home.getCurrentFragment().getView().findViewById(R.id.patient_list_slideBar);
		final TextView letter = (TextView) home.getCurrentFragment().getView().findViewById(R.id.patient_list_float_letter);
		touch(bar, 'M', MotionEvent.ACTION_DOWN); // no M: the first initial after it is W
		// The floating letter shows the touched letter even when no patient has that initial.
		assertEquals("M", letter.getText().toString());
		assertTrue(letter.isShown());
		touch(bar, 'D', MotionEvent.ACTION_MOVE);
		touch(bar, 'D', MotionEvent.ACTION_UP);
		// D has no patients, so the list scrolls to the next initial present (L), and lifting the
		// finger hides the letter.
		waitFor("李娜 on top, letter gone", new Callable<Boolean>() {
			public Boolean call() {
				return "李娜".equals(name(lv, lv.getFirstVisiblePosition())) && !letter.isShown();
			}
		});
		touch(bar, 'M', MotionEvent.ACTION_DOWN);
		touch(bar, 'M', MotionEvent.ACTION_UP);
		waitFor("王芳 on top", new Callable<Boolean>() {
			public Boolean call() {
				return "王芳".equals(name(lv, lv.getFirstVisiblePosition()));
			}
		});

		// 王芳 had no surgery: the evaluation shows, the surgery rows don't
		lv.getChildAt(0).performClick();
		PatientSelfFragment self = waitForPage(PatientSelfFragment.class);
		final View v = self.getView();
		waitFor("王芳's profile", new Callable<Boolean>() {
			public Boolean call() {
				// The second phone number is polled as the sign that the profile data has arrived.
				return "13900130014".equals(text(v, R.id.phone2));
			}
		});
		assertEquals("王芳", text(v, R.id.patient_name));
		assertEquals("血压控制欠佳，暂不考虑手术，药物治疗为主", text(v, R.id.medicat_need));
		assertTrue(v.findViewById(R.id.ll_medicat_need).isShown());
		// GONE, not merely hidden, so the sections take no space.
		assertEquals(View.GONE, v.findViewById(R.id.ll_surgery_summary).getVisibility());
		assertEquals(View.GONE, v.findViewById(R.id.ll_surgery_summary_time).getVisibility());
		v.findViewById(R.id.title_back_rl).performClick();
		waitForPage(HomeFragment.class);

		touch(bar, 'Z', MotionEvent.ACTION_DOWN);
		touch(bar, 'Z', MotionEvent.ACTION_UP);
		// Z is the last initial and the list cannot scroll past its end, so this checks only that
		// the row is laid out, not that it is on top.
		waitFor("张伟 shown", new Callable<Boolean>() {
			public Boolean call() {
				return row(lv, "张伟") != null;
			}
		});
		row(lv, "张伟").performClick();
		self = waitForPage(PatientSelfFragment.class);
		final View w = self.getView();
		waitFor("张伟's profile", new Callable<Boolean>() {
			public Boolean call() {
				// Both the medication history and the thumbnail arrive asynchronously, so the wait
				// covers both.
				return "阿司匹林、氯吡格雷、阿托伐他汀".equals(text(w, R.id.medicat_history)) && pixel((ImageView) w.findViewById(R.id.thumbnail)) == 0xFF1565C0;
			}
		});
		assertEquals("张伟", text(w, R.id.patient_name));
		long years = java.time.temporal.ChronoUnit.DAYS.between(java.time.LocalDate.of(1958, 3, 12), java.time.LocalDate.now()) / 365;
		assertEquals(years + "岁", text(w, R.id.patient_age));
		assertEquals("浙江省杭州市西湖区文三路12号", text(w, R.id.patient_des));
		assertEquals("13800130012", text(w, R.id.phone1));
		assertEquals("13900130012", text(w, R.id.phone2));
		assertEquals("冠状动脉支架植入术（前降支1枚）", text(w, R.id.medicat_surgery_summary));
		// Expected dates are relative to today: surgery 45 days ago, service from 60 days ago to
		// 305 days ahead, a 365-day span.
		assertEquals(java.time.LocalDate.now().minusDays(45).toString(), text(w, R.id.medicat_surgery_summary_time));
		assertTrue(w.findViewById(R.id.ll_surgery_summary).isShown());
		assertEquals(View.GONE, w.findViewById(R.id.ll_medicat_need).getVisibility());
		assertEquals(java.time.LocalDate.now().minusDays(60).toString(), text(w, R.id.medicat_service_begin));
		assertEquals(java.time.LocalDate.now().plusDays(305).toString(), text(w, R.id.medicat_service_end));

		w.findViewById(R.id.patient_send_message).performClick();
		QuestionFragment chat = waitForPage(QuestionFragment.class);
		// The chat is bound to patient id 12, the same patient whose profile was open.
		assertEquals(12, chat.getPatient().getmId());
		assertEquals("张伟", title(chat));
	}

	private void logIn() {
		launchLoggedIn();
	}

	/** A finger on the letter's place on the A-Z bar. */
	private static void touch(View bar, char c, int action) {
		long t = SystemClock.uptimeMillis();
		// The bar is taken as 26 equal bands, and y is the centre of the letter's band; for
		// example, with a height of 260, D gives 3.5 * 260 / 26 = 35.
		float y = (c - 'A' + 0.5f) * bar.getHeight() / 26;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, bar.getWidth() / 2f, y, 0));
	}

	private static View row(ListView lv, String name) {
		for (int i = 0; i < lv.getChildCount(); i++)
			if (name.equals(text(lv.getChildAt(i), R.id.item_patient_name))) return lv.getChildAt(i);
		return null;
	}

	private static String name(ListView lv, int position) {
		// A list position becomes a child index by subtracting the first visible position; an
		// index out of range gives null.
		View child = lv.getChildAt(position - lv.getFirstVisiblePosition());
		return child == null ? null : text(child, R.id.item_patient_name);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String title(BaseFragment page) {
		return text(page.getView(), R.id.title_name);
	}

	private static int pixel(ImageView view) {
		Drawable d = view.getDrawable();
		// This returns 0 until a bitmap is set, so callers keep polling.
		if (!(d instanceof BitmapDrawable)) return 0;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}
}
