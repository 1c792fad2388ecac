/*
 * Drives a patient's record screens through the test base's helpers. Each test opens one record
 * page by its advice type and waits on the page's pull-to-refresh list or image pager. It then
 * pulls or swipes for more and checks row text, background colour and the count in the page title.
 * Assertions follow polled waits, so they run only once the list or title has reached the awaited
 * state. As the waits expect, pull(list, false) brings older entries and pull(list, true) newer
 * ones.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TableLayout;

import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.BaseViewListFragment;
import com.elrinex.postoperative.fragment.BloodPressureFragment;
import com.elrinex.postoperative.fragment.BloodSugarFragment;
import com.elrinex.postoperative.fragment.FixedViewPager;
import com.elrinex.postoperative.fragment.MedicineFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.widget.photo.PhotoView;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** A patient's records (J9, J10, J15, J16) opened from the chat's record menu or a chat link; patient 12 of doc01. */
public class RecordsTest extends RecordsBase {

	@Test
	public void bloodPressureMarksOutOfRangeAndPagesByTheEndCursor() throws Exception {
		final BaseFragment page = openRecord(AdviceType.AdviceBloodPress, BloodPressureFragment.class);
		final PullToRefreshListView pull = pullList(page);
		// The first page holds 10 rows, and the title shows the number of rows loaded so far in
		// full-width parentheses.
		waitFor("the first 10 readings", () -> rowCount(pull) == 10 && title(page).equals("血压（10）"));
		View first = row(pull, 0);
		// The time pattern requires a trailing space after the seconds, so a text such as
		// "2024-05-01 08:30:20" without it fails.
		assertTrue(text(first, R.id.blood_press_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d "));
		assertTrue(text(first, R.id.blood_press_high).matches("\\d+") && text(first, R.id.blood_press_low).matches("\\d+")
				&& text(first, R.id.blood_press_pulse).matches("\\d+"));

		pull(pull, false);
		waitFor("10 older readings", () -> rowCount(pull) == 20 && title(page).equals("血压（20）"));
		// The order is checked across both pages, so the older page must come after the first one.
		assertNewestFirst(pull, R.id.blood_press_time);

		// Of these three readings, only 159/99 is expected to keep a non-red background, while
		// 160/90 and 120/50 are expected red.
		server.patientMeasures(12, 159, 99, 70);
		server.patientMeasures(12, 160, 90, 71);
		server.patientMeasures(12, 120, 50, 72);
		pull(pull, true);
		// 23 = the 20 rows already loaded + the 3 new readings, which the loop below expects at
		// the top.
		waitFor("the new readings", () -> rowCount(pull) == 23);
		for (int i = 0; i < 3; i++) {
			View r = row(pull, i);
			// The row showing systolic 159 is the only one of the three that must not be red.
			boolean normal = text(r, R.id.blood_press_high).equals("159");
			assertEquals(text(r, R.id.blood_press_high), normal, ((ColorDrawable) r.getBackground()).getColor() != RED);
		}
		// Exactly two red rows among all 23 means none of the 20 older readings may be marked.
		assertEquals(2, count(pull, r -> ((ColorDrawable) r.getBackground()).getColor() == RED));
	}

	@Test
	public void bloodSugarShowsKindAndValueMarksHighOnesAndPages() throws Exception {
		final BaseFragment page = openRecord(AdviceType.AdviceBloodSugar, BloodSugarFragment.class);
		final PullToRefreshListView pull = pullList(page);
		waitFor("the first 10 readings", () -> rowCount(pull) == 10 && title(page).equals("血糖（10）"));
		pull(pull, false);
		// the reply fills the patient's readings off the main thread; until the list is told, it shows the rows it had
		waitOffMain("the reply", () -> UserManager.getUserManager().getDefaultUser().isExistsPatient(12).getmBloodSugarDatas().size() == 20);
		assertEquals(10, rowCount(pull));
		waitFor("10 older readings", () -> rowCount(pull) == 20 && title(page).equals("血糖（20）"));
		assertNewestFirst(pull, R.id.blood_sugar_time);
		int high = 0;
		for (int i = 0; i < 20; i++) {
			View r = row(pull, i);
			// The kind label is taken as the row's third text (index 2), not by view id.
			String kind = texts(r).get(2), value = text(r, R.id.blood_sugar_unit);
			assertTrue(value, value.matches("\\d+\\.\\d"));
			double v = Double.parseDouble(value);
			assertTrue(kind, Arrays.asList("空腹", "餐后2小时", "随机").contains(kind));
			// The limit depends on the kind: fasting ("空腹") is high above 7.0 and the other two
			// kinds above 11.1. For example, a fasting 7.1 or a random 11.2 must be red, and a
			// post-meal 9.5 must not.
			boolean red = v > (kind.equals("空腹") ? 7.0 : 11.1);
			assertEquals(kind + " " + value, red, ((ColorDrawable) r.getBackground()).getColor() == RED);
			if (red) high++;
		}
		// At least one reading but not all must be high, so the colour rule is checked both ways.
		assertTrue(high > 0 && high < 20);
	}

	@Test
	public void medicationHistoryShowsDatesStoppedMarkAndDoseTable() throws Exception {
		final BaseFragment page = openRecord(AdviceType.AdviceMedicine, MedicineFragment.class);
		final PullToRefreshListView pull = pullList(page);
		waitFor("the first 10 plans", () -> rowCount(pull) == 10 && title(page).equals("用药记录（10）"));
		pull(pull, false);
		waitFor("the 2 older plans", () -> rowCount(pull) == 12 && title(page).equals("用药记录（12）"));
		// running plans first (no end date, no stop mark), newest first; a plan taken twice a day has a second dose row
		View running = row(pull, 0), stopped = row(pull, 4);
		// The name carries a "药品: " prefix, and the begin date ends in "开始服用".
		assertEquals("药品: 阿司匹林肠溶片", text(running, R.id.item_medicine_drug_name_tv));
		assertTrue(text(running, R.id.item_medicine_begin_date_tv).matches("\\d{4}-\\d\\d-\\d\\d开始服用"));
		// A running plan hides its end-date view (GONE, not merely empty).
		assertEquals(View.GONE, running.findViewById(R.id.item_medicine_end_date_tv).getVisibility());
		assertNull(stopMark(running));
		assertEquals("08:00", text(running, R.id.item_medicine_drug_time_tv));
		assertEquals("100mg", text(running, R.id.item_medicine_drug_dose_tv));
		// The second daily dose is an extra table row whose texts are its time, then its dose.
		assertEquals("[20:00, 100mg]", texts(running.findViewById(R.id.item_medicine_add_tl)).toString());

		assertEquals("药品: 硝苯地平控释片", text(stopped, R.id.item_medicine_drug_name_tv));
		assertTrue(text(stopped, R.id.item_medicine_end_date_tv).matches("\\d{4}-\\d\\d-\\d\\d停止服用"));
		assertNotNull(stopMark(stopped));
		// the stop icon has a size on a row that has not been laid out yet
		assertTrue(stopMark(stopped).getLayoutParams().width > 0 && stopMark(stopped).getLayoutParams().height > 0);
		// The stopped plan has no extra dose rows, so it is taken once a day.
		assertEquals(0, ((TableLayout) stopped.findViewById(R.id.item_medicine_add_tl)).getChildCount());
	}

	@Test
	public void labImagesFromTheMenuPageAndZoom() throws Exception {
		final BaseViewListFragment page = openRecord(AdviceType.AdviceBloodFat, BaseViewListFragment.class);
		// The title shows the current image and the total, counted from 1, e.g. 1/3 on the first
		// page.
		waitFor("3 blood fat images", () -> title(page).equals("血脂（1/3）"));
		final FixedViewPager pager = (FixedViewPager) page.getView().findViewById(R.id.base_view_viewpager);
		waitFor("the pages", () -> currentPage(pager) != null);
		String newest = text(currentPage(pager), R.id.item_photo_time_tv);
		swipe(pager);
		waitFor("the second image", () -> title(page).equals("血脂（2/3）"));
		// Times are compared as strings, so the second, older image's time text must sort before
		// the newest one's.
		assertTrue(text(currentPage(pager), R.id.item_photo_time_tv).compareTo(newest) < 0);

		final PhotoView photo = (PhotoView) currentPage(pager).findViewById(R.id.item_photo_iv);
		// The wait holds until the loaded drawable reports an intrinsic height of 160 px.
		waitFor("the image from the server", () -> photo.getDrawable() != null && photo.getDrawable().getIntrinsicHeight() == 160);
		float fit = scale(photo);
		doubleTap(photo);
		// A double tap must double the fitted scale, e.g. 1.5 becomes 3.0, within 0.01.
		assertEquals(2 * fit, scale(photo), 0.01);
	}

	@Test
	public void labImageLinkInTheChatOpensAtThatImage() throws Exception {
		QuestionFragment chat = openChat();
		final ListView messages = ((PullToRefreshListView) chat.getView().findViewById(R.id.fragment_question_lv)).getRefreshableView();
		waitFor("the chat", () -> messages.getAdapter().getCount() > 2);
		// Each match calls setSelection, so the last message linked to "to:bloodlipids" is the one
		// scrolled into view.
		for (int i = 0; i < messages.getAdapter().getCount(); i++) {
			Object q = messages.getAdapter().getItem(i);
			if (q instanceof Question && "to:bloodlipids".equals(((Question) q).getLink())) messages.setSelection(i);
		}
		waitFor("the blood fat message", () -> find(messages, "上传了血脂检查单") != null);
		find(messages, "上传了血脂检查单").findViewById(R.id.item_message_other_icon_iv).performClick();
		final BaseViewListFragment page = waitForPage(BaseViewListFragment.class);
		final FixedViewPager pager = (FixedViewPager) page.getView().findViewById(R.id.base_view_viewpager);
		// Item 2 is the third of three images, the oldest one, so the title then reads 3/3.
		waitFor("the linked (oldest) image", () -> pager.getAdapter() != null && pager.getCurrentItem() == 2);
		waitFor("its title", () -> title(page).equals("血脂（3/3）"));
	}
}
