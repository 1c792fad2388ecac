/*
 * Opens patient 12's ambulatory blood pressure plans and pulls up to load the older page (10 rows,
 * then 12). It checks their order and row fields, then opens the newest plan's chart. The chart
 * asks for landscape, which turn applies by hand. The chart's scroll view is then drawn onto a
 * Robolectric canvas. The recorded calls are matched by paint colour to count reading points, find
 * the night shading and check the legend toggle. A tap on the pill icon must open a popup of
 * doses, and back must return to the list in portrait.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowViewRootImpl;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.elrinex.postoperative.fragment.AmbChartFragment;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.MeasurePlanFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.widget.ChartView;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** Ambulatory blood pressure plans (J11) and the 24-hour chart of one (J12), patient 12 of doc01. */
public class MeasurePlanTest extends RecordsBase {
	/**
	 * Paints the chart is expected to use; circles and the night rectangle are matched by exact
	 * ARGB value, so any change in colour or alpha drops the counts to 0.
	 */
	static final int SYSTOLIC = 0xFFDB4437, DIASTOLIC = 0xFF4285F4, PULSE = 0xFF0F9D58, NIGHT = 0x33000000;

	@Test
	public void plansPageAndOneWithAveragesOpensItsChart() throws Exception {
		final BaseFragment page = openRecord(AdviceType.AdviceDynamicBloodPress, MeasurePlanFragment.class);
		final PullToRefreshListView pull = pullList(page);
		// Both the row count and the count in the title must agree before paging on.
		waitFor("the first 10 plans", () -> rowCount(pull) == 10 && title(page).equals("动态血压（10）"));
		pull(pull, false);
		waitFor("the 2 older plans", () -> rowCount(pull) == 12 && title(page).equals("动态血压（12）"));
		assertNewestFirst(pull, R.id.begin_time);
		List<String> newest = texts(row(pull, 0));
		assertTrue(newest.toString(), newest.get(2).matches("\\d+") && newest.get(4).matches("\\d+") && newest.get(6).equals("杓型"));
		assertEquals("测量不达标", texts(row(pull, 5)).get(6)); // a plan whose test failed

		pull.getRefreshableView().setSelection(0);
		// Scrolling back to the top lays out the newest row again so it can be found by its text.
		waitFor("the newest plan", () -> find(pull.getRefreshableView(), newest.get(0)) != null);
		find(pull.getRefreshableView(), newest.get(0)).performClick();
		AmbChartFragment chart = waitForPage(AmbChartFragment.class);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		final ChartView cv = chartView(chart.getView());
		waitFor("the chart", () -> cv.isShown());
		// Robolectric records the requested orientation but doesn't turn the screen, so the test
		// switches the qualifiers itself.
		turn("+land");
		final View scroll = cv.getChildAt(0);
		waitFor("the landscape screen", () -> scroll.getWidth() > scroll.getHeight());

		// readings of the plan, as systolic, diastolic and pulse points; the title names the chosen one
		ShadowCanvas drawn = draw(scroll);
		int n = circles(drawn, SYSTOLIC);
		// Each reading yields one point per series, so the three counts match; more than 24 means
		// more than one reading per hour of the day.
		assertTrue(n > 24 && circles(drawn, DIASTOLIC) == n && circles(drawn, PULSE) == n);
		assertTrue(drawnText(drawn).contains("时间:" + newest.get(0).substring(0, 10)));
		// the night, 22:00 to 7:00 (hours 14 to 23 after the 8:00 start), is shaded from column 15 to 24
		ShadowCanvas.RectPaintHistoryEvent night = null;
		// If several rectangles use the night paint, the last one drawn is kept.
		for (int i = 0; i < drawn.getRectPaintHistoryCount(); i++) if (drawn.getDrawnRect(i).paint.getColor() == NIGHT) night = drawn.getDrawnRect(i);
		// The chart is split into 26 columns; with a width of 2600, column is 100 and the night
		// must run from 1500 to 2400, within 1 pixel.
		float column = scroll.getWidth() / 26f;
		assertEquals(15 * column, night.left, 1);
		assertEquals(24 * column, night.right, 1);
		// the legend hides and shows the pulse line
		View pulseLegend = ((ViewGroup) cv.getChildAt(1)).getChildAt(2);
		pulseLegend.performClick();
		drawn = draw(scroll);
		assertEquals(0, circles(drawn, PULSE));
		assertEquals(n, circles(drawn, SYSTOLIC));
		pulseLegend.performClick();
		assertEquals(n, circles(draw(scroll), PULSE));

		// the pill icon at 20:00 (12 hours after the plan's start) shows the doses taken then
		float ew = scroll.getWidth() / 26f, eh = scroll.getHeight() / 11f, icon = (int) (ew / 1.2f);
		float x = 13 * ew, y = eh * 1.5f + 5 - icon / 2;
		// A down and an up 50 ms apart at the icon's centre make a tap.
		touch(scroll, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(scroll, MotionEvent.ACTION_UP, x, y, 50);
		PopupWindow doses = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(doses.isShowing());
		List<String> lines = texts(doses.getContentView());
		assertEquals(lines.toString(), 2, lines.size());
		assertTrue(lines.toString(), lines.contains("阿司匹林肠溶片：100") && lines.contains("美托洛尔缓释片：47.5"));

		// Back is sent as a key down and then a key up, as a real press would be.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		waitForPage(MeasurePlanFragment.class);
		waitFor("portrait again", () -> activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/** The device turns to the orientation the app asked for (Robolectric doesn't on its own). */
	void turn(String qualifier) {
		RuntimeEnvironment.setQualifiers(qualifier);
		((ShadowViewRootImpl) Shadow.extract(activity.getWindow().getDecorView().getViewRootImpl())).callDispatchResized();
	}

	static ShadowCanvas draw(View v) {
		// A fresh bitmap the size of the view; only the draw calls the shadow canvas records are
		// checked, not pixels.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		return shadowOf(c);
	}

	static int circles(ShadowCanvas c, int color) {
		int n = 0;
		for (int i = 0; i < c.getCirclePaintHistoryCount(); i++) if (c.getDrawnCircle(i).paint.getColor() == color) n++;
		return n;
	}

	static String drawnText(ShadowCanvas c) {
		StringBuilder b = new StringBuilder();
		// Joined with newlines so a contains check can't match across two separate draws.
		for (int i = 0; i < c.getTextHistoryCount(); i++) b.append(c.getDrawnTextEvent(i).text).append('\n');
		return b.toString();
	}

	/**
	 * Depth-first; returns the first ChartView found, or null if the tree has none.
	 */
	static ChartView chartView(View v) {
		if (v instanceof ChartView) return (ChartView) v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			ChartView c = chartView(((ViewGroup) v).getChildAt(i));
			if (c != null) return c;
		}
		return null;
	}
}
