package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.robolectric.shadows.ShadowInstrumentation;

import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** Helpers of the chat tests (J4, J6, J7): the way into a patient's chat and its rows. */
public abstract class ChatTestBase extends AppTestBase {

	/** Logs in as doc01, then opens the patient's chat from the message tab. */
	protected QuestionFragment openChat(int pid) throws Exception {
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true); // a phone worked by a finger
		launchLoggedIn();
		return chatFromMessageTab(pid);
	}

	/** The patient writes; the doctor pulls the message tab down and taps the patient's row. */
	protected QuestionFragment chatFromMessageTab(final int pid) throws Exception {
		Thread.sleep(1100); // past the stand-in's end_date, so the message counts as new
		server.patientSays(pid, "王医生，我有个问题想问您。"); // the newest message, loaded with the history
		PullToRefreshListView tab = (PullToRefreshListView) find(R.id.list_message);
		pullDown(tab);
		final ListView lv = tab.getRefreshableView();
		waitFor("patient " + pid + " in the message tab", new Callable<Boolean>() {
			public Boolean call() {
				View row = patientRow(lv, pid);
				return row != null && row.performClick();
			}
		});
		final QuestionFragment chat = waitForChat();
		waitFor("history", new Callable<Boolean>() {
			public Boolean call() {
				for (Question q : chat.getPatient().getmMessages()) if (q.getMessage().equals("王医生，我有个问题想问您。")) return true;
				return false;
			}
		});
		return chat;
	}

	/** A finger drags the view down past its header and lets go. */
	protected PullToRefreshListView chatPull() {
		return (PullToRefreshListView) current().getView().findViewById(R.id.fragment_question_lv);
	}

	/** At the top of the chat, pulls down until the list holds that many rows. */
	protected void pullOlder(final int rows) throws Exception {
		final ListView lv = chatList();
		lv.setSelection(0);
		waitFor("top", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getFirstVisiblePosition() == 0;
			}
		});
		int shown = lv.getAdapter().getCount();
		pullDown(chatPull());
		// the reply fills the patient's messages off the main thread; until the list is told, it shows the rows it had
		final List<Question> held = ((QuestionFragment) current()).getPatient().getmMessages();
		waitOffMain("the reply", () -> held.size() == rows - 2);
		assertEquals(shown, lv.getAdapter().getCount());
		waitFor("older messages", new Callable<Boolean>() {
			public Boolean call() {
				return lv.getCount() == rows;
			}
		});
	}

	protected ListView chatList() {
		return chatPull().getRefreshableView();
	}

	/** List position of the first message whose text contains the words (or whose link is them). */
	protected int positionOf(String words) {
		ListView lv = chatList();
		for (int p = 0; p < lv.getCount(); p++) {
			Object o = lv.getItemAtPosition(p);
			if (o instanceof Question && (((Question) o).getMessage().contains(words) || words.equals(((Question) o).getLink()))) return p;
		}
		throw new AssertionError("no message " + words);
	}

	/** Scrolls the chat to the message and returns its row. */
	protected View row(String words) {
		final ListView lv = chatList();
		final int p = positionOf(words);
		lv.setSelection(p);
		waitFor("row " + words, new Callable<Boolean>() {
			public Boolean call() {
				return p >= lv.getFirstVisiblePosition() && p <= lv.getLastVisiblePosition();
			}
		});
		return lv.getChildAt(p - lv.getFirstVisiblePosition());
	}

	/** Taps the title's back button of the page shown, or the phone's back key on a page without one. */
	protected void back() {
		View button = current().getView().findViewById(R.id.title_back_rl);
		if (button != null) {
			button.performClick();
		} else {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
	}

	/** Waits for the page to open and load, then goes back to the chat; returns the page. */
	protected <T extends BaseFragment> T opensAndBack(Class<T> page) {
		final T t = waitForPage(page);
		waitFor(page.getSimpleName() + " loaded", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !(Boolean) field(t, "mIsLoading");
			}
		});
		back();
		waitForPage(QuestionFragment.class);
		return t;
	}

	/** The centre pixel of an image view's bitmap, 0 while it has none. */
	protected static int pixel(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		if (!(d instanceof BitmapDrawable)) return 0;
		Bitmap b = ((BitmapDrawable) d).getBitmap();
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	/** A field of the object, declared in its class or above. */
	protected static Object field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}
}
