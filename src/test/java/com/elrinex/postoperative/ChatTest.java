/*
 * Opens patient 12's chat and checks how each row is drawn: which side's layout shows, the text,
 * the time format, the head pictures, a dialable phone number and a photo. It finds rows through
 * positionOf and row(), and polls image views with waitFor because pictures load later. It then
 * pulls down at the top and checks that the older messages go in above while the reader keeps
 * their place. A second test gives QuestionResponseAdapter two messages that have no text.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Test;

import android.graphics.BitmapFactory;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.adapter.QuestionResponseAdapter;
import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.QuestionFragment;

/** J4: a patient's chat history, both sides, heads, times, the phone link, images; pull down for older. */
public class ChatTest extends ChatTestBase {

	@Test
	public void historyShowsEachSideAndPullDownLoadsOlder() throws Exception {
		final QuestionFragment chat = openChat(12);
		final ListView lv = chatList();
		assertEquals("张伟", ((TextView) chat.getView().findViewById(R.id.title_name)).getText().toString());
		// The two spacer rows take positions 0 and 31, so messages start at position 1.
		assertEquals(32, lv.getCount()); // 30 messages between the spacers
		View newest = row("我有个问题想问您");
		// The expected time is formatted from the message's own timestamp, so the check does not
		// depend on the clock.
		assertEquals(time((Question) lv.getItemAtPosition(positionOf("我有个问题想问您")), "HH:mm"), text(newest, R.id.item_message_response_time_me_tv));

		// the patient: on the left with his head picture; the older day shows its date
		final View patient = row("今天感觉好多了");
		assertEquals(View.VISIBLE, patient.findViewById(R.id.item_message_other_rl).getVisibility());
		assertEquals(View.GONE, patient.findViewById(R.id.item_message_me_ll).getVisibility());
		// positionOf matches by contains, so the search words can leave out the final full stop
		// that the row shows.
		assertEquals("今天感觉好多了。", text(patient, R.id.item_message_response_content_other_tv));
		// Both sides write the time into the same view id.
		assertEquals(time((Question) lv.getItemAtPosition(positionOf("今天感觉好多了")), "yyyy/MM/dd  HH:mm"), text(patient, R.id.item_message_response_time_me_tv));
		waitFor("patient's head", new Callable<Boolean>() {
			// row() runs again inside the poll because scrolling can reuse row views, so an
			// earlier reference may show another message.
			public Boolean call() {
				return pixel(row("今天感觉好多了").findViewById(R.id.item_message_response_photo_other_rpv)) == 0xFF1565C0;
			}
		});
		// the doctor: on the right with his own head
		View doctor = row("好的，继续保持");
		assertEquals(View.VISIBLE, doctor.findViewById(R.id.item_message_me_ll).getVisibility());
		assertEquals(View.GONE, doctor.findViewById(R.id.item_message_other_rl).getVisibility());
		assertEquals("好的，继续保持。", text(doctor, R.id.item_message_response_content_me_tv));
		waitFor("doctor's head", new Callable<Boolean>() {
			public Boolean call() {
				return pixel(row("好的，继续保持").findViewById(R.id.item_message_response_photo_me_rpv)) == 0xFF2EEDA2;
			}
		});
		// another party: on the left with the fixed image
		final int fixed = BitmapFactory.decodeResource(activity.getResources(), R.drawable.doctor_dfth).getPixel(24, 24);
		assertEquals(View.VISIBLE, row("系统提示").findViewById(R.id.item_message_other_rl).getVisibility());
		waitFor("fixed image", new Callable<Boolean>() {
			public Boolean call() {
				return pixel(row("系统提示").findViewById(R.id.item_message_response_photo_other_rpv)) == fixed;
			}
		});
		// "4008001234" in the patient's text dials
		CharSequence phone = ((TextView) row("客服电话").findViewById(R.id.item_message_response_content_other_tv)).getText();
		URLSpan[] spans = ((Spanned) phone).getSpans(0, phone.length(), URLSpan.class);
		// Exactly one span is expected, so no other digits in the text may become links.
		assertEquals(1, spans.length);
		assertEquals("tel:4008001234", spans[0].getURL());
		assertEquals("4008001234", phone.subSequence(((Spanned) phone).getSpanStart(spans[0]), ((Spanned) phone).getSpanEnd(spans[0])).toString());
		// the patient's photo shows below his (empty) text
		final int photo = positionOf("照片收到了") - 1;
		waitFor("photo", new Callable<Boolean>() {
			public Boolean call() {
				// Selecting the row again on each poll keeps it laid out; getChildAt is null until
				// it is.
				lv.setSelection(photo);
				View r = lv.getChildAt(photo - lv.getFirstVisiblePosition());
				// isShown also needs every parent to be visible, not just the image container.
				return r != null && r.findViewById(R.id.item_message_icon_rl_o).isShown() && pixel(r.findViewById(R.id.item_message_other_icon_iv)) == 0xFF8D6E63;
			}
		});

		// at the top, pulling down loads the 7 messages before the first one
		final int first = ((Question) lv.getItemAtPosition(1)).getId();
		// 32 rows plus the 7 older messages make 39.
		pullOlder(39);
		assertEquals("王医生您好，我是张伟，上个月在您这里做的支架手术。", ((Question) lv.getItemAtPosition(1)).getMessage());
		// The former first message moves from position 1 to 1 + 7 = 8.
		assertEquals(first, ((Question) lv.getItemAtPosition(8)).getId());
		assertEquals(8, lv.getFirstVisiblePosition()); // the list stays where the reader was
	}

	@Test
	public void messagesWithoutTextShowEmpty() {
		// Only launches the app; the adapter is built on its own, with no chat or server data.
		launch();
		ListView lv = new ListView(activity);
		QuestionResponseAdapter adapter = new QuestionResponseAdapter(activity, lv);
		Question linked = new Question(), plain = new Question();
		// userType 2 draws both messages in the left-hand layout, as the ids read below show.
		linked.setUserType(2);
		linked.setLink("to:other");
		plain.setUserType(2);
		adapter.setDataList(Arrays.asList(linked, plain));
		assertEquals(View.VISIBLE, adapter.getView(0, null, lv).findViewById(R.id.item_message_response_content_other_link).getVisibility());
		// A message with neither text nor link shows an empty content text.
		assertEquals("", text(adapter.getView(1, null, lv), R.id.item_message_response_content_other_tv));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static String time(Question q, String pattern) {
		// Formats in the JVM's default time zone.
		return new SimpleDateFormat(pattern).format(new Date(q.getTime()));
	}
}
