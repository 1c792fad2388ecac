package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LeadHeartFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.fragment.TKECGProgramFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;

public class EcgTest extends AppTestBase {

	@Test
	public void explore() {
		openRecords(AdviceType.AdviceEcg);
		LeadHeartFragment list = waitForPage(LeadHeartFragment.class);
		final ListView lv = (ListView) find(R.id.base_data_list_view).findViewById(android.R.id.list);
		System.out.println("LIST " + lv);
	}

	private void openRecords(AdviceType item) {
		launch();
		waitForPage(LoginFragment.class);
		((EditText) find(R.id.account)).setText("doc01");
		((EditText) find(R.id.password)).setText("123456");
		find(R.id.submit).performClick();
		waitForPage(HomeFragment.class);
		waitFor("patient 12 in the messages", () -> viewWithText(activity.getWindow().getDecorView(), "张伟") != null);
		clickRow(viewWithText(activity.getWindow().getDecorView(), "张伟"));
		waitForPage(QuestionFragment.class);
		find(R.id.question_bt_menu).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.popup_title_lv);
		for (int i = 0; i < menu.getCount(); i++) {
			if (menu.getItemAtPosition(i).toString().equals(item.toString()) || ((com.elrinex.postoperative.widget.ActionItem) menu.getItemAtPosition(i)).getType() == item) {
				menu.performItemClick(menu.getChildAt(i), i, i);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Clicks the nearest clickable view holding v. */
	static void clickRow(View v) {
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	static TextView viewWithText(View root, String text) {
		if (root instanceof TextView && ((TextView) root).getText().toString().contains(text) && root.isShown()) return (TextView) root;
		if (root instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) root;
			for (int i = 0; i < g.getChildCount(); i++) {
				TextView t = viewWithText(g.getChildAt(i), text);
				if (t != null) return t;
			}
		}
		return null;
	}
}
