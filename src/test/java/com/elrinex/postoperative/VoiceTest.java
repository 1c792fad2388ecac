package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.utils.FileUtils;
import com.elrinex.postoperative.voice.VoiceDisplayUtil;

import com.elrinex.pulltorefresh.PullToRefreshListView;

import device.Microphone;
import device.Speaker;

/** J5: voice messages in 李娜's (patient 13) chat, recorded with the microphone stand-in and played on the speaker stand-in. */
@Config(shadows = { Microphone.class, Speaker.class })
public class VoiceTest extends AppTestBase {

	private ListView list;

	@Test
	public void heldClipsAreSentAndClipsPlayWithTheirLength() {
		openChat();
		// the patient's 5 s clip from the history is fetched when its row shows; the app counts 1666 bytes a second
		View patientClip = waitForVoiceRow(1, 0);
		assertEquals("4″", label(patientClip, R.id.item_message_response_content_other_voice_tv));
		final File downloaded = VoiceDisplayUtil.getFileByVoiceUrl(13, question(patientClip).getAttchmentUri());

		hold(2500);
		View first = waitForVoiceRow(3, 0);
		assertEquals("2″", label(first, R.id.item_message_response_content_me_voice_tv));
		assertEquals("", ((EditText) find(R.id.fragment_question_send_content_et)).getText().toString());
		hold(4500);
		View second = waitForVoiceRow(3, 1);
		assertEquals("4″", label(second, R.id.item_message_response_content_me_voice_tv));
		// the stand-in served the clip the recorder wrote
		Question sent = question(second);
		assertTrue(sent.getAttchmentUri().startsWith("upload/voice/13/"));

		// tapping the patient's clip plays the downloaded file until its end
		final TextView bubble = (TextView) waitForVoiceRow(1, 0).findViewById(R.id.item_message_response_content_other_tv);
		bubble.performClick();
		assertEquals(activity.getString(R.string.s_voice_playing), bubble.getText().toString());
		waitFor("the speaker to play", () -> downloaded.getAbsolutePath().equals(Speaker.lastPlayed));
		waitFor("the clip to end", () -> !bubble.getText().toString().equals(activity.getString(R.string.s_voice_playing)));
	}

	@Test
	public void aClipUnderASecondOrSlidUpIsDropped() {
		openChat();
		final int count = list.getAdapter().getCount();
		File dir = new File(FileUtils.VOICE_STORE_PATH + "/7");
		hold(600);
		assertEquals(activity.getString(R.string.s_voice_time_short), toast());
		// slid up more than 40 px above the button before release: cancelled
		View button = find(R.id.fragment_question_voice_vtv);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(2500);
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, -100, 0));
		assertEquals(activity.getString(R.string.s_finger_cancel_send), ((TextView) button).getText().toString());
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, -100, 0));
		idle(3000);
		assertEquals(count, list.getAdapter().getCount());
		String[] left = dir.list();
		assertEquals(0, left == null ? 0 : left.length);
	}

	/** Logs in as doc01 and opens 李娜's chat from her row in the message tab, with the voice button shown. */
	private void openChat() {
		launch();
		waitForPage(LoginFragment.class);
		((EditText) find(R.id.account)).setText("doc01");
		((EditText) find(R.id.password)).setText("123456");
		find(R.id.submit).performClick();
		waitForPage(HomeFragment.class);
		final View[] row = new View[1];
		waitFor("李娜 in the message tab", () -> {
			ListView l = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
			for (int i = 0; i < l.getChildCount(); i++) {
				TextView name = (TextView) l.getChildAt(i).findViewById(R.id.item_message_name);
				if (name != null && name.getText().toString().startsWith("李娜")) row[0] = l.getChildAt(i);
			}
			return row[0] != null;
		});
		row[0].performClick();
		waitForPage(QuestionFragment.class);
		list = ((PullToRefreshListView) find(R.id.fragment_question_lv)).getRefreshableView();
		find(R.id.fragment_question_voice_iv).performClick();
		assertTrue(find(R.id.fragment_question_voice_vtv).isShown());
	}

	/** A finger holds the voice button for ms milliseconds, then lifts. */
	private void hold(long ms) {
		View button = find(R.id.fragment_question_voice_vtv);
		long down = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		idle(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Scrolls to the n-th voice message (oldest first) sent by userType, waits until its row shows the length, and returns the row. */
	private View waitForVoiceRow(final int userType, final int n) {
		final View[] found = new View[1];
		waitFor("voice message " + n + " of user type " + userType, () -> {
			int k = 0;
			for (int p = 0; p < list.getCount(); p++) {
				Object o = list.getItemAtPosition(p);
				if (o instanceof Question && ((Question) o).getAttchmentType() == 2 && ((Question) o).getUserType() == userType && k++ == n) {
					View row = list.getChildAt(p - list.getFirstVisiblePosition());
					if (p < list.getFirstVisiblePosition() || p > list.getLastVisiblePosition() || row == null) {
						list.setSelection(p);
						return false;
					}
					found[0] = row;
					return row.findViewById(userType == 3 ? R.id.item_message_response_content_me_voice_tv : R.id.item_message_response_content_other_voice_tv).getVisibility() == View.VISIBLE;
				}
			}
			return false;
		});
		return found[0];
	}

	private Question question(View row) {
		int pos = list.getPositionForView(row);
		Object o = pos == ListView.INVALID_POSITION ? null : list.getItemAtPosition(pos);
		return o instanceof Question ? (Question) o : null;
	}

	private static String label(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
	}
}
