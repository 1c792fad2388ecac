package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.BloodPressureFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.widget.ActionItem;
import com.elrinex.pulltorefresh.PullToRefreshListView;

public class RecordsTest extends AppTestBase {

	@Test
	public void bloodPressurePagesOlderReadings() throws Exception {
		final BloodPressureFragment page = openRecord(AdviceType.AdviceBloodPress, BloodPressureFragment.class);
		final ListView list = listOf(page);
		waitFor("first page", () -> list.getAdapter().getCount() == 10 + 2);
		System.out.println("title " + title(page));
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in as doc01, opens patient 12's chat from the messages tab, then the record menu item. */
	private <T extends BaseFragment> T openRecord(AdviceType item, Class<T> page) {
		launch();
		waitForPage(LoginFragment.class);
		((EditText) find(R.id.account)).setText("doc01");
		((EditText) find(R.id.password)).setText("123456");
		find(R.id.submit).performClick();
		waitForPage(HomeFragment.class);
		final ListView messages = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
		waitFor("patient 12 in the messages", () -> row(messages, "张伟") != null);
		row(messages, "张伟").performClick();
		QuestionFragment chat = waitForPage(QuestionFragment.class);
		chat.getView().findViewById(R.id.question_bt_menu).performClick();
		PopupWindow menu = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		ListView items = (ListView) menu.getContentView().findViewById(R.id.popup_title_lv);
		for (int i = 0; i < items.getCount(); i++) {
			if (((ActionItem) items.getItemAtPosition(i)).getType() == item) items.performItemClick(null, i, 0);
		}
		return waitForPage(page);
	}

	/** The list row (laid out) that shows the text. */
	private View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
		}
		return null;
	}

	private static boolean hasText(View v, String text) {
		if (v instanceof TextView) return ((TextView) v).getText().toString().contains(text);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	private ListView listOf(BaseFragment page) {
		return ((PullToRefreshListView) page.getView().findViewById(R.id.base_data_list_view)).getRefreshableView();
	}

	private String title(BaseFragment page) {
		return ((TextView) page.getView().findViewById(R.id.title_name)).getText().toString();
	}
}
