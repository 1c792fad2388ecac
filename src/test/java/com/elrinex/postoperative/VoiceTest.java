package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.PatientSelfFragment;
import com.elrinex.postoperative.utils.FileUtils;
import com.elrinex.postoperative.voice.VoiceDisplayUtil;

import com.elrinex.pulltorefresh.PullToRefreshListView;

import device.Microphone;
import device.Speaker;

/** J5: voice messages in 李娜's (patient 13) chat, recorded with the microphone stand-in and played on the speaker stand-in. */
@Config(shadows = { Microphone.class, Speaker.class })
public class VoiceTest extends AppTestBase {

	private ListView list;

	/** A fresh app has no voice downloads; the app keeps them in statics, which outlive a test in this JVM. */
	@Before
	public void forgetDownloads() {
		VoiceDisplayUtil.clearTasks();
	}

	@Test
	public void heldClipsAreSentAndClipsPlayWithTheirLength() {
		openChat();
		// the patient's 5 s clip in the history is fetched when its row shows (the app counts 1666 bytes a second)
		View patientClip = waitForVoiceRow(1, 0);
		assertEquals("4″", label(patientClip, R.id.item_message_response_content_other_voice_tv));
		final File downloaded = VoiceDisplayUtil.getFileByVoiceUrl(13, question(patientClip).getAttchmentUri());

		// each held clip goes to the stand-in, which stores it; its row then fetches it back and shows its length
		hold(2500);
		assertEquals("2″", label(waitForVoiceRow(3, 0), R.id.item_message_response_content_me_voice_tv));
		hold(4500);
		View second = waitForVoiceRow(3, 1);
		assertEquals("4″", label(second, R.id.item_message_response_content_me_voice_tv));
		assertTrue(question(second).getAttchmentUri().startsWith("upload/voice/13/"));

		// tapping the patient's clip plays the downloaded file to its end
		final TextView bubble = (TextView) waitForVoiceRow(1, 0).findViewById(R.id.item_message_response_content_other_tv);
		final String playing = activity.getString(R.string.s_voice_playing);
		bubble.performClick();
		assertEquals(playing, bubble.getText().toString());
		waitFor("the speaker to play the clip", () -> downloaded.getAbsolutePath().equals(Speaker.lastPlayed));
		waitFor("the clip to end", () -> !playing.equals(bubble.getText().toString()));
	}

	@Test
	public void aClipUnderASecondSlidUpOrCancelledIsNotSent() {
		openChat();
		waitForVoiceRow(1, 0); // history loaded
		// the ids the stand-in gives show whether it stored anything in between
		int id = server.patientSays(13, "王医生，在吗？");
		int rows = list.getCount();
		File dir = new File(FileUtils.VOICE_STORE_PATH + "/7");
		int files = files(dir);

		hold(600);
		assertEquals(activity.getString(R.string.s_voice_time_short), toast());
		// held long enough, but slid more than 40 px above the button before release
		long down = touch(MotionEvent.ACTION_DOWN, 0, 10);
		idle(2500);
		touch(MotionEvent.ACTION_MOVE, down, -100);
		assertEquals(activity.getString(R.string.s_finger_cancel_send), ((TextView) find(R.id.fragment_question_voice_vtv)).getText().toString());
		touch(MotionEvent.ACTION_UP, down, -100);
		// held long enough, but the gesture taken from the button (a parent scrolls): the button is free again
		down = touch(MotionEvent.ACTION_DOWN, 0, 10);
		idle(2500);
		touch(MotionEvent.ACTION_CANCEL, down, 10);
		assertEquals(activity.getString(R.string.s_down_say), text(R.id.fragment_question_voice_vtv));
		// with the microphone refused, the finger held on and slid up and back sends nothing
		Microphone.denied = true;
		try {
			down = touch(MotionEvent.ACTION_DOWN, 0, 10);
			idle(600);
			touch(MotionEvent.ACTION_MOVE, down, -100);
			touch(MotionEvent.ACTION_MOVE, down, 10);
			touch(MotionEvent.ACTION_UP, down, 10);
		} finally {
			Microphone.denied = false;
		}
		assertEquals(activity.getString(R.string.s_down_say), text(R.id.fragment_question_voice_vtv));

		final long settled = System.currentTimeMillis() + 1000; // time for any upload to land
		waitFor("a second", () -> System.currentTimeMillis() > settled);
		assertEquals(rows, list.getCount());
		assertEquals(files, files(dir));
		assertEquals(id + 1, server.patientSays(13, "好的。"));
	}

	/** Logs in as doc01 (unless still logged in), opens 李娜 from the patients tab, her chat from her profile, and shows the voice button. */
	private void openChat() {
		launchLoggedIn();
		find(R.id.bottom_patient).performClick();
		final ListView patients = (ListView) find(R.id.patient_list);
		final View[] row = new View[1];
		waitFor("李娜 in the patients tab", () -> {
			for (int i = 0; i < patients.getChildCount(); i++) {
				TextView name = (TextView) patients.getChildAt(i).findViewById(R.id.item_patient_name);
				if (name != null && name.getText().toString().startsWith("李娜")) row[0] = patients.getChildAt(i);
			}
			return row[0] != null;
		});
		row[0].performClick();
		waitForPage(PatientSelfFragment.class).getView().findViewById(R.id.patient_send_message).performClick();
		waitForChat();
		list = ((PullToRefreshListView) find(R.id.fragment_question_lv)).getRefreshableView();
		find(R.id.fragment_question_voice_iv).performClick();
		assertTrue(find(R.id.fragment_question_voice_vtv).isShown());
	}

	/** A finger holds the voice button for ms milliseconds, then lifts. */
	private void hold(long ms) {
		long down = touch(MotionEvent.ACTION_DOWN, 0, 10);
		idle(ms);
		touch(MotionEvent.ACTION_UP, down, 10);
	}

	/** Sends the voice button a touch event at height y (px from its top); returns the event time. */
	private long touch(int action, long down, float y) {
		long now = SystemClock.uptimeMillis();
		find(R.id.fragment_question_voice_vtv).dispatchTouchEvent(MotionEvent.obtain(action == MotionEvent.ACTION_DOWN ? now : down, now, action, 10, y, 0));
		return now;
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

	private static int files(File dir) {
		String[] l = dir.list();
		return l == null ? 0 : l.length;
	}

	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString();
	}
}
