/*
 * Opens patient 12's chat and checks that the title menu lists ten records, then taps each one to
 * see which screen opens. It then goes home, opens patient 14's chat and checks the shorter list.
 * menu() clicks the title button and takes the newest popup Robolectric saw. labels() builds each
 * row through the adapter. pick() opens the menu again for every item and relies on opensAndBack
 * to return to the chat before the next pick.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.BaseViewListFragment;
import com.elrinex.postoperative.fragment.BloodPressureFragment;
import com.elrinex.postoperative.fragment.BloodSugarFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LeadHeartFragment;
import com.elrinex.postoperative.fragment.MeasurePlanFragment;
import com.elrinex.postoperative.fragment.MedicineFragment;
import com.elrinex.postoperative.fragment.PatientSelfFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.fragment.SingleHeartFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;

/** J7: the chat title's menu lists the patient's records by his service and opens each. */
public class ChatMenuTest extends ChatTestBase {

	@Test
	public void menuItemsFollowTheServiceAndOpenTheirScreens() throws Exception {
		QuestionFragment chat = openChat(12); // service 1: every record
		assertEquals(Arrays.asList("多导心电", "单导心电", "血压", "动态血压", "用药", "肝功能", "血脂", "血糖", "其他", "复诊"), labels(menu()));
		// The label check leaves the popup showing; closing it here means the first pick opens the
		// menu from a closed state.
		menu().dismiss();
		pick(0, LeadHeartFragment.class);
		pick(1, SingleHeartFragment.class);
		pick(2, BloodPressureFragment.class);
		pick(3, MeasurePlanFragment.class);
		pick(4, MedicineFragment.class);
		// Items 5, 6 and 8 open the same fragment class, so only the mType field, read by
		// reflection, tells them apart.
		assertSame(AdviceType.AdviceLiver, field(pick(5, BaseViewListFragment.class), "mType"));
		assertSame(AdviceType.AdviceBloodFat, field(pick(6, BaseViewListFragment.class), "mType"));
		pick(7, BloodSugarFragment.class);
		assertSame(AdviceType.AdviceOther, field(pick(8, BaseViewListFragment.class), "mType"));
		// assertSame checks that the follow-up screen holds the chat's own patient object, not an
		// equal copy.
		assertSame(chat.getPatient(), field(pick(9, PatientSelfFragment.class), "mPatient"));

		// service 4 (blood pressure): no ECG items
		back();
		// The message tab is reached only from the home page, so the test waits for it before
		// opening the next chat.
		waitForPage(HomeFragment.class);
		// Uses the session already logged in; openChat would launch and log in again.
		chatFromMessageTab(14);
		assertEquals(Arrays.asList("血压", "动态血压", "用药", "肝功能", "血脂", "血糖", "其他", "复诊"), labels(menu()));
		menu().dismiss();
		// With the first two labels gone, every index drops by two: the label at index 3 under
		// service 1 sits at index 1 here and still opens the measure-plan screen.
		pick(1, MeasurePlanFragment.class);
	}

	/** Taps the title's menu button and returns the menu shown. */
	private PopupWindow menu() {
		current().getView().findViewById(R.id.question_bt_menu).performClick();
		// The click shows the popup through the application, so the latest popup recorded there is
		// the one just opened.
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		return menu;
	}

	private static List<String> labels(PopupWindow menu) {
		ListView items = (ListView) menu.getContentView().findViewById(R.id.popup_title_lv);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < items.getCount(); i++) {
			// getView with a null convert view builds a fresh row per position, so labels are read
			// even for rows not laid out.
			l.add(((TextView) items.getAdapter().getView(i, null, items)).getText().toString());
		}
		return l;
	}

	/** Opens the menu, taps its i-th item, waits for the screen, goes back; returns the screen. */
	private <T extends BaseFragment> T pick(int i, Class<T> page) {
		PopupWindow menu = menu();
		ListView items = (ListView) menu.getContentView().findViewById(R.id.popup_title_lv);
		// getChildAt(i) needs row i laid out, which holds while the list starts at position 0; the
		// position is also passed as the id.
		items.performItemClick(items.getChildAt(i), i, i);
		// Tapping an item must close the popup before the chosen screen opens.
		assertFalse(menu.isShowing());
		return opensAndBack(page);
	}
}
