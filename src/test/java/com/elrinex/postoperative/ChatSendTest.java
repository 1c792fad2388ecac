package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;

/** J4: the doctor types and sends a text; the keyboard switches the window and brings the newest message into view. */
public class ChatSendTest extends ChatTestBase {

	@Test
	public void keyboardThenEmptyRefusedThenTextSentStoredAndListed() throws Exception {
		final QuestionFragment chat = openChat(12);
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, adjust());
		final ListView lv = chatList();
		final int before = chat.getPatient().getmMessages().size(), stored = listed(12).length();

		// the keyboard opens: the app's root shrinks by half, BaseActivity tells, the chat scrolls to the newest message
		lv.setSelection(0);
		waitFor("top", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getFirstVisiblePosition() == 0;
			}
		});
		View content = activity.findViewById(android.R.id.content);
		content.setPadding(0, 0, 0, content.getHeight() / 2); // the window's lower half goes to the keyboard
		waitFor("newest message in view", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getLastVisiblePosition() == lv.getCount() - 1;
			}
		});

		// only blanks: refused with a toast, nothing sent
		EditText input = (EditText) chat.getView().findViewById(R.id.fragment_question_send_content_et);
		TextView send = (TextView) chat.getView().findViewById(R.id.fragment_question_send_tv);
		input.setText("   ");
		assertEquals(View.VISIBLE, send.getVisibility());
		final int toasts = ShadowToast.shownToastCount();
		send.performClick();
		waitFor("toast", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.shownToastCount() == toasts + 1;
			}
		});
		assertEquals(before, chat.getPatient().getmMessages().size());
		assertEquals(stored, listed(12).length());

		// a text: sent, shown last on the doctor's side, the input cleared
		lv.setSelection(0);
		input.setText("明天上午来门诊复查一下心电图。");
		send.performClick();
		waitFor("sent message at the bottom", new Callable<Boolean>() {
			public Boolean call() {
				return chat.getPatient().getmMessages().size() == before + 1 && lv.getLastVisiblePosition() == lv.getCount() - 1;
			}
		});
		Question mine = (Question) lv.getItemAtPosition(lv.getCount() - 2);
		assertEquals("明天上午来门诊复查一下心电图。", mine.getMessage());
		View row = lv.getChildAt(lv.getCount() - 2 - lv.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, row.findViewById(R.id.item_message_me_ll).getVisibility());
		assertEquals(mine.getMessage(), ((TextView) row.findViewById(R.id.item_message_response_content_me_tv)).getText().toString());
		assertEquals("", input.getText().toString());
		assertEquals(View.VISIBLE, chat.getView().findViewById(R.id.fragment_question_send_iv).getVisibility());
		// the stand-in keeps it under the id the app now holds, and lists it as the newest message
		JSONArray all = listed(12);
		assertEquals(stored + 1, all.length());
		JSONObject last = all.getJSONObject(all.length() - 1);
		assertEquals(mine.getId(), last.getInt("id"));
		assertEquals(mine.getMessage(), last.getString("message"));
		assertEquals(3, last.getInt("nametype"));

		// leaving the chat puts the window back to panning
		back();
		waitForPage(HomeFragment.class);
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN, adjust());
	}

	private int adjust() {
		return activity.getWindow().getAttributes().softInputMode & WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST;
	}

	/** The patient's dialog as the stand-in lists it to another client of doc01. */
	private JSONArray listed(int uid) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/data/expert/login.action?account=doc01&password=123456").openConnection();
		c.getInputStream().close();
		String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
		c = (HttpURLConnection) new URL(server.baseUrl() + "/data/dialog/listdialog.action?uid=" + uid + "&pagesize=1000").openConnection();
		c.setRequestProperty("Cookie", cookie);
		try (InputStream in = c.getInputStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("data");
		}
	}
}
