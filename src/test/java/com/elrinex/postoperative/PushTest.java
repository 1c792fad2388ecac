/*
 * Simulates push-service broadcasts while the app is open and checks the reaction on each screen.
 * On the message list a push refreshes the list and plays a sound, and an unbinding push removes
 * the row and posts a notification. On another page a push becomes a notification whose intent
 * opens that patient's chat, and inside that chat it refreshes the conversation with a sound.
 * Sounds are counted through a media-player hook, and push, notice and assertNotice are static so
 * other tests can send and read pushes the same way.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.DoctorUpdatePwd;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.pulltorefresh.PullToRefreshListView;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;

/** Pushes while the app is open: what happens depends on the screen the doctor is on. */
public class PushTest extends AppTestBase {

	/**
	 * The count is cumulative across the test: 1 after the list refresh, still 1 through both
	 * notifications, then 2 in the chat.
	 */
	private int sounds;

	@Test
	public void aPushRefreshesTheOpenScreenOrBecomesANotification() throws Exception {
		// The media hook and volumes are set before login, ahead of any push.
		deviceRings();
		logIn();
		// Logging in registers the account with the push service, which stores it in its
		// preferences.
		assertEquals("doc01", registeredAccount());

		// on the message list: the list refreshes, with sound
		server.patientSays(12, "my wound itches");
		server.patientSays(13, "thank you doctor");
		// The server records both messages first, and the push names only patient 12; yet patient
		// 13's row updates too, so the whole list is reloaded.
		push(0, 12, "patient 12", "my wound itches");
		waitFor("the new messages in the list, and a sound",
				() -> "my wound itches".equals(rowText(12)) && "thank you doctor".equals(rowText(13)) && sounds == 1);

		// unbinding: the patient leaves the list, and a notification tells of it
		push(9, 13, "patient 13", "has left you");
		waitFor("patient 13 gone", () -> rowText(13) == null && notice() != null);
		assertNotice("patient 13", "has left you");

		// on another screen: a notification, and tapping it opens the patient's chat
		find(R.id.bottom_doctor).performClick();
		find(R.id.changepasswd).performClick();
		waitForPage(DoctorUpdatePwd.class);
		server.patientSays(14, "the pills are gone");
		push(7, 14, "patient 14", "the pills are gone");
		// Notifications share id 0, so this waits until the ticker changes from the earlier
		// patient-13 notice.
		waitFor("notification of patient 14", () -> "patient 14".equals(notice().tickerText.toString()));
		assertNotice("patient 14", "the pills are gone");
		notice().contentIntent.send();
		final QuestionFragment chat = waitForPage(QuestionFragment.class);
		assertEquals(14, chat.getPatient().getmId());
		// The chat loads asynchronously after the notification intent opens it.
		waitFor("the message in the chat", () -> inChat("the pills are gone"));

		// in that patient's chat: the chat refreshes, with sound
		server.patientSays(14, "may I take aspirin?");
		push(5, 14, "patient 14", "may I take aspirin?");
		waitFor("the new message in the chat, and a sound", () -> inChat("may I take aspirin?") && sounds == 2);
	}

	/** The device has a notification sound, and its volume is up; each sound played is counted. */
	private void deviceRings() {
		// Each played source gets a 500 ms duration and an event 1 ms in that bumps the counter.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			ShadowMediaPlayer.MediaInfo sound = new ShadowMediaPlayer.MediaInfo(500, 0);
			sound.scheduleEventAtOffset(1, (player, shadow) -> sounds++); // 1 ms into the sound
			return sound;
		});
		AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
		// Both the notification and ring volumes are raised above zero, so either stream can play
		// the sound.
		audio.setStreamVolume(AudioManager.STREAM_NOTIFICATION, 5, 0);
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	private void logIn() {
		launchLoggedIn();
	}

	private static String registeredAccount() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(XGPushManager.PREFS, Context.MODE_PRIVATE).getString("account", null);
	}

	/** Delivers a message as the push service does. */
	static void push(int type, int uid, String title, String content) throws Exception {
		Intent i = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
		// Setting the package limits the broadcast to this app's receivers.
		i.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		i.putExtra("title", title);
		i.putExtra("content", content);
		// The type and patient id travel as a JSON string, for example {"type":7,"u_id":14}.
		i.putExtra("custom_content", new JSONObject().put("type", type).put("u_id", uid).toString());
		RuntimeEnvironment.getApplication().sendBroadcast(i);
	}

	/** The app's notification in the status bar, or null. */
	static Notification notice() {
		Application app = RuntimeEnvironment.getApplication();
		// This reads the notification posted under id 0, which is null until one is posted.
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	static void assertNotice(String title, String details) {
		Application app = RuntimeEnvironment.getApplication();
		// The RemoteViews are inflated into a throwaway FrameLayout so their texts can be read.
		View v = notice().contentView.apply(app, new FrameLayout(app));
		assertEquals(title, ((TextView) v.findViewById(R.id.notify_text)).getText().toString());
		assertEquals(details, ((TextView) v.findViewById(R.id.notify_text_datails)).getText().toString());
	}

	private String rowText(int pid) {
		ListView lv = ((PullToRefreshListView) find(R.id.list_message)).getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			// Each laid-out child maps to its adapter item by first visible position plus child
			// index; items that are not patients, such as spacers, are skipped.
			Object o = lv.getItemAtPosition(lv.getFirstVisiblePosition() + i);
			if (o instanceof Patient && ((Patient) o).getmId() == pid)
				return ((TextView) lv.getChildAt(i).findViewById(R.id.item_message_content)).getText().toString();
		}
		return null;
	}

	private boolean inChat(String text) {
		ListView lv = ((PullToRefreshListView) find(R.id.fragment_question_lv)).getRefreshableView();
		// Unlike rowText, this scans every adapter item, including rows not laid out.
		for (int i = 0; i < lv.getCount(); i++) {
			Object o = lv.getItemAtPosition(i);
			if (o instanceof Question && text.equals(((Question) o).getMessage())) return true;
		}
		return false;
	}
}
