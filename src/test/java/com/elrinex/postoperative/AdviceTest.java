package com.elrinex.postoperative;

import static org.junit.Assert.*;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.pulltorefresh.PullToRefreshListView;
import com.elrinex.postoperative.fragment.AdviceFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;

public class AdviceTest extends AppTestBase {

	@Test
	public void explore() {
		openAdvice("张伟");
		System.out.println("TITLE " + text(R.id.title_name));
		dump(current().getView(), "");
	}

	private void openAdvice(final String name) {
		launch();
		waitForPage(LoginFragment.class);
		((EditText) find(R.id.account)).setText("doc01");
		((EditText) find(R.id.password)).setText("123456");
		find(R.id.submit).performClick();
		waitForPage(HomeFragment.class);
		waitFor("row " + name, new Callable<Boolean>() {
			public Boolean call() {
				return row(name) != null;
			}
		});
		row(name).performClick();
		waitForPage(QuestionFragment.class);
		find(R.id.fragment_question_send_iv).performClick();
		find(R.id.fragment_question_advice_add_iv).performClick();
		waitForPage(AdviceFragment.class);
	}

	private View row(String name) {
		ListView list = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
		System.out.println("LIST count=" + list.getAdapter().getCount() + " children=" + list.getChildCount() + " h=" + list.getHeight()+" shown="+list.isShown());
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.item_message_name);
			if (tv != null && name.equals(tv.getText().toString())) return list.getChildAt(i);
		}
		return null;
	}

	private void dump(View v, String ind) {
		System.out.println(ind + v.getClass().getSimpleName() + " " + (v instanceof TextView ? ((TextView) v).getText() : "") + " vis=" + v.getVisibility());
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + "  ");
	}
}
