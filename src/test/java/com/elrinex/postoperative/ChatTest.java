package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.pulltorefresh.PullToRefreshListView;

public class ChatTest extends AppTestBase {

	@Test
	public void historyShowsBothSides() {
		final QuestionFragment chat = openChat(12);
		final ListView lv = chatList();
		waitFor("history", new Callable<Boolean>() {
			public Boolean call() {
				return chat.getPatient().getmMessages().size() >= 30 && lv.getChildCount() > 0;
			}
		});
		System.out.println("msgs " + chat.getPatient().getmMessages().size() + " children " + lv.getChildCount() + " count " + lv.getCount());
		for (int i = 0; i < lv.getChildCount(); i++) {
			View v = lv.getChildAt(i);
			int pos = lv.getFirstVisiblePosition() + i;
			Object o = lv.getItemAtPosition(pos);
			if (o instanceof Question) System.out.println(pos + " " + ((Question) o).getUserType() + " " + ((Question) o).getMessage());
		}
	}

	// ---- helpers

	private QuestionFragment openChat(final int pid) {
		launch();
		waitFor("login or home", new Callable<Boolean>() {
			public Boolean call() {
				return (current() instanceof LoginFragment || current() instanceof HomeFragment) && current().getView() != null;
			}
		});
		if (current() instanceof LoginFragment) {
			((EditText) find(R.id.account)).setText("doc01");
			((EditText) find(R.id.password)).setText("123456");
			find(R.id.submit).performClick();
		}
		waitForPage(HomeFragment.class);
		final ListView lv = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
		for (int k = 0; k < 100; k++) { waitFor("x", new Callable<Boolean>() { public Boolean call() { return true; } }); }
		System.out.println("count " + lv.getCount() + " children " + lv.getChildCount() + " h " + lv.getHeight() + " shown " + lv.isShown() + " users " + com.elrinex.postoperative.user.UserManager.getUserManager().getDefaultUser().getPatients().size());
		waitFor("patient " + pid + " in messages", new Callable<Boolean>() {
			public Boolean call() {
				return row(lv, pid) != null;
			}
		});
		row(lv, pid).performClick();
		return waitForPage(QuestionFragment.class);
	}

	private static View row(ListView lv, int pid) {
		for (int i = 0; i < lv.getChildCount(); i++) {
			Object o = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
			if (o instanceof Patient && ((Patient) o).getmId() == pid) return lv.getChildAt(i);
		}
		return null;
	}

	private ListView chatList() {
		return ((PullToRefreshListView) current().getView().findViewById(R.id.fragment_question_lv)).getRefreshableView();
	}
}
