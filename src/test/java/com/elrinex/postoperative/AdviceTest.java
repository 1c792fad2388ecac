/*
 * Drives the advice form from a patient's chat under Robolectric. Each test opens the form through
 * the chat's two taps, selects items by tapping their names, and fills their fields through the
 * real date and time pickers and text fields. It then either expects a refusal toast with the form
 * still open, or a success. A success is checked three ways: the success toast, a chat message
 * with the expected summary text, and the JSON the backend recorded for that patient, compared
 * after both sides pass through canon. Helpers find views by walking the current page's view tree.
 */
package com.elrinex.postoperative;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.entity.Question;
import com.elrinex.postoperative.fragment.AdviceFragment;
import com.elrinex.postoperative.fragment.AdviceMedicineAddFragment;
import com.elrinex.postoperative.fragment.AdviceMedicineFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.widget.NewAdviceItem;
import com.elrinex.pulltorefresh.PullToRefreshListView;

/** J8: the doctor writes advice for a patient from the chat, with medication plans, and sends it. */
public class AdviceTest extends ChatTestBase {

	/**
	 * Patient 12's form offers all ten item types asserted below. The expected JSON shows that
	 * each type carries its own fields: dates and counts for the ECG item, the name alone for
	 * liver, a medications list for the medicine item, and one type-0 entry per line of the other
	 * item.
	 */
	@Test
	public void pciPatientGetsEcgMedicationLiverAndOtherAdvice() throws Exception {
		openAdvice(12);
		// The title is the advice label followed by the patient's service type in parentheses.
		assertEquals(activity.getString(R.string.advice) + "(" + activity.getString(R.string.service_type_1) + ")", pageText(R.id.title_name));
		for (AdviceType t : new AdviceType[] { AdviceType.AdviceEcg, AdviceType.AdviceSingleEcg, AdviceType.AdviceBloodPress,
				AdviceType.AdviceDynamicBloodPress, AdviceType.AdviceMedicine, AdviceType.AdviceLiver, AdviceType.AdviceBloodFat,
				AdviceType.AdviceBloodSugar, AdviceType.AdviceSportEat, AdviceType.AdviceOther })
			assertTrue(t.name(), item(t).mAdviceNameTv.isShown());

		NewAdviceItem ecg = item(AdviceType.AdviceEcg);
		// The option fields stay hidden until the item's name is tapped, which is what selects the
		// item.
		assertFalse(field(ecg, R.id.item_advice_option_begin_et).isShown());
		ecg.mAdviceNameTv.performClick();
		pickDate(shown(ecg, R.id.item_advice_option_begin_et), 2027, 3, 1);
		pickDate(shown(ecg, R.id.item_advice_option_end_et), 2027, 3, 14);
		shown(ecg, R.id.item_advice_option_interval_et).setText("7");
		shown(ecg, R.id.item_advice_option_times_et).setText("2");
		shown(ecg, R.id.item_advice_option_per_time_et).setText("30");

		// medication: a plan with two doses, edited down to one; a second plan added, then deleted
		item(AdviceType.AdviceMedicine).mAdviceNameTv.performClick();
		waitForPage(AdviceMedicineAddFragment.class);
		assertTrue(pageView(R.id.advice_add_text_layout).isShown());
		pageView(R.id.advice_add_text_layout).performClick();
		writePlan("2027-03-01", "2027-03-31", "阿司匹林", "20:00", "1", "08:00", "0.5");
		assertEquals(1, planRows().size());
		assertEquals(activity.getString(R.string.add_item_name_string, "阿司匹林"), rowText(planRows().get(0), R.id.medication_add_item_name));
		assertEquals("[08:00, 0.50片, 20:00, 1.00片]", doses(planRows().get(0)).toString());
		planRows().get(0).findViewById(R.id.medication_add_item_edit).performClick();
		waitForPage(AdviceMedicineFragment.class);
		assertEquals("阿司匹林", pageText(R.id.medication_details_medicine));
		assertEquals("2027-03-31", pageText(R.id.medication_details_end_time));
		pageView(R.id.medication_details_remove_medicine).performClick();
		pageView(R.id.medication_details_save).performClick();
		waitForPage(AdviceMedicineAddFragment.class);
		assertEquals("[08:00, 0.50片]", doses(planRows().get(0)).toString());
		pageView(R.id.advice_add_medicine).performClick();
		writePlan("2027-03-01", "2027-03-31", "氯吡格雷", "08:00", "1");
		assertEquals(2, planRows().size());
		planRows().get(1).findViewById(R.id.medication_add_item_edit).performClick();
		// Cancelling in the editor of the second, saved plan drops that plan, so the list goes
		// from two rows to one.
		waitForPage(AdviceMedicineFragment.class).getView().findViewById(R.id.medication_details_cancel).performClick();
		waitForPage(AdviceMedicineAddFragment.class);
		assertEquals(1, planRows().size());
		pageView(R.id.advice_add_save).performClick();
		waitForPage(AdviceFragment.class);

		// The liver item has no option fields, so selecting it is enough; its JSON entry holds
		// only type and name.
		item(AdviceType.AdviceLiver).mAdviceNameTv.performClick();
		NewAdviceItem other = item(AdviceType.AdviceOther);
		other.mAdviceNameTv.performClick();
		// advice_other_add gives the other item a second text line. Each non-empty line is sent as
		// its own type-0 entry.
		other.findViewById(R.id.advice_other_add).performClick();
		List<EditText> lines = edits(other);
		lines.get(0).setText("复查血常规");
		lines.get(1).setText("戒烟");

		// The summary names each selected item, and for the medicine item the drug.
		sendAndExpectSuccess(12, "医嘱：多导心电、肝功能、阿司匹林、复查血常规、戒烟");
		// Plan dates gain a time part, while the ECG's interval, times and per_time go as strings.
		// canon quotes strings, so '7' and 7 would not match.
		assertEquals(canon(new JSONArray("[{type:3,name:'多导心电',begin:'2027-03-01',end:'2027-03-14',interval:'7',times:'2',per_time:'30'},"
				+ "{type:12,name:'肝功能'},"
				+ "{type:1,medications:[{name:'阿司匹林',begin:'2027-03-01 00:00:00',end:'2027-03-31 00:00:00',type:1,time_json:[{time:'08:00',dose:'0.50'}]}]},"
				+ "{type:0,name:'复查血常规'},{type:0,name:'戒烟'}]")), canon(server.lastAdvice(12)));
	}

	/**
	 * Patient 13's form has no multi-lead ECG and no blood pressure items, but offers single-lead
	 * ECG and sport/diet.
	 */
	@Test
	public void arrhythmiaPatientGetsSingleEcgAndSportAdvice() throws Exception {
		openAdvice(13);
		assertNull(item(AdviceType.AdviceEcg));
		assertNull(item(AdviceType.AdviceBloodPress));
		assertNull(item(AdviceType.AdviceDynamicBloodPress));
		NewAdviceItem ecg = item(AdviceType.AdviceSingleEcg);
		ecg.mAdviceNameTv.performClick();
		pickDate(shown(ecg, R.id.item_advice_option_begin_et), 2027, 5, 10);
		pickDate(shown(ecg, R.id.item_advice_option_end_et), 2027, 5, 16);
		shown(ecg, R.id.item_advice_option_interval_et).setText("1");
		shown(ecg, R.id.item_advice_option_times_et).setText("3");
		shown(ecg, R.id.item_advice_option_per_time_et).setText("5");
		NewAdviceItem sport = item(AdviceType.AdviceSportEat);
		sport.mAdviceNameTv.performClick();
		pickDate(shown(sport, R.id.item_advice_option_begin_et), 2027, 5, 10);
		pickDate(shown(sport, R.id.item_advice_option_end_et), 2027, 6, 9);
		// The sport item's single text field is sent under the key advice.
		edits(sport).get(0).setText("每天快走30分钟，少盐少油");

		sendAndExpectSuccess(13, "医嘱：单导心电、运动饮食");
		assertEquals(canon(new JSONArray("[{type:13,name:'单导心电',begin:'2027-05-10',end:'2027-05-16',interval:'1',times:'3',per_time:'5'},"
				+ "{type:15,name:'运动饮食',begin:'2027-05-10',end:'2027-06-09',advice:'每天快走30分钟，少盐少油'}]")), canon(server.lastAdvice(13)));
	}

	/**
	 * For patient 14, the blood pressure item has no per-time field, and the dynamic one has no
	 * interval field. A dynamic span of the 1st to the 2nd is refused. The accepted span of the
	 * 1st to the 3rd is sent with interval 3 and times 1 as numbers, and 3 equals the days of that
	 * span counted inclusively.
	 */
	@Test
	public void hypertensionPatientGetsBloodPressureAdviceAfterTooShortAmbulatoryPlanIsRejected() throws Exception {
		openAdvice(14);
		assertNull(item(AdviceType.AdviceEcg));
		assertNull(item(AdviceType.AdviceSingleEcg));
		NewAdviceItem bp = item(AdviceType.AdviceBloodPress);
		bp.mAdviceNameTv.performClick();
		assertFalse(field(bp, R.id.item_advice_option_per_time_et).isShown());
		pickDate(shown(bp, R.id.item_advice_option_begin_et), 2027, 4, 1);
		pickDate(shown(bp, R.id.item_advice_option_end_et), 2027, 4, 30);
		shown(bp, R.id.item_advice_option_interval_et).setText("1");
		shown(bp, R.id.item_advice_option_times_et).setText("2");
		NewAdviceItem dyn = item(AdviceType.AdviceDynamicBloodPress);
		dyn.mAdviceNameTv.performClick();
		assertFalse(field(dyn, R.id.item_advice_option_interval_et).isShown());
		pickDate(shown(dyn, R.id.item_advice_option_begin_et), 2027, 4, 1);
		pickDate(shown(dyn, R.id.item_advice_option_end_et), 2027, 4, 2);
		// Item errors are the item type's text followed by the message string.
		sendAndExpectToast(AdviceType.AdviceDynamicBloodPress + activity.getString(R.string.dyn_press_advice_lastest_two));
		// A refused send records nothing on the backend.
		assertNull(server.lastAdvice(14));

		pickDate(shown(dyn, R.id.item_advice_option_end_et), 2027, 4, 3);
		sendAndExpectSuccess(14, "医嘱：血压、动态血压");
		assertEquals(canon(new JSONArray("[{type:2,name:'血压',begin:'2027-04-01',end:'2027-04-30',interval:'1',times:'2',per_time:''},"
				+ "{type:14,name:'动态血压',begin:'2027-04-01',end:'2027-04-03',interval:3,times:1,per_time:''}]")), canon(server.lastAdvice(14)));
	}

	/**
	 * Walks the form's checks in the order the form reports them: no item selected, a missing
	 * begin date, begin after end, an interval without times, then an interval longer than the
	 * span. The last check is met by an interval of 6 on a five-day span.
	 */
	@Test
	public void wrongOrMissingFieldsAreToldAndNothingIsSent() throws Exception {
		openAdvice(12);
		sendAndExpectToast(activity.getString(R.string.select_item_is_zero));

		NewAdviceItem ecg = item(AdviceType.AdviceEcg);
		ecg.mAdviceNameTv.performClick();
		sendAndExpectToast(AdviceType.AdviceEcg + activity.getString(R.string.start_time_is_null));
		pickDate(shown(ecg, R.id.item_advice_option_begin_et), 2027, 3, 10);
		pickDate(shown(ecg, R.id.item_advice_option_end_et), 2027, 3, 1);
		sendAndExpectToast(AdviceType.AdviceEcg + activity.getString(R.string.start_time_more_end_time));
		pickDate(shown(ecg, R.id.item_advice_option_end_et), 2027, 3, 14);
		shown(ecg, R.id.item_advice_option_interval_et).setText("2");
		sendAndExpectToast(AdviceType.AdviceEcg + activity.getString(R.string.every_count_is_null));
		shown(ecg, R.id.item_advice_option_interval_et).setText("6"); // 10th to 14th is five days
		shown(ecg, R.id.item_advice_option_times_et).setText("1");
		shown(ecg, R.id.item_advice_option_per_time_et).setText("30");
		sendAndExpectToast(AdviceType.AdviceEcg + activity.getString(R.string.can_not_cycle));
		ecg.mAdviceNameTv.performClick(); // deselected items are not checked

		NewAdviceItem other = item(AdviceType.AdviceOther);
		other.mAdviceNameTv.performClick();
		// A selected other item whose only line is empty is refused.
		sendAndExpectToast(AdviceType.AdviceOther + activity.getString(R.string.other_item_is_null));
		other.mAdviceNameTv.performClick();

		// a plan whose two doses share a time, or with a dose of no number, is not taken; with no plan the medicine item is refused
		item(AdviceType.AdviceMedicine).mAdviceNameTv.performClick();
		waitForPage(AdviceMedicineAddFragment.class);
		pageView(R.id.advice_add_medicine).performClick();
		waitForPage(AdviceMedicineFragment.class);
		// Two doses at the same time are refused by the editor itself, before any send.
		fillPlan("2027-03-01", "2027-03-31", "阿司匹林", "08:00", "1", "08:00", "2");
		pageView(R.id.medication_details_save).performClick();
		assertToast(activity.getString(R.string.eat_medication_count_is_same));
		fillPlan("2027-03-01", "2027-03-31", "阿司匹林", "08:00", "1", "20:00", "."); // a dose of only a decimal point
		pageView(R.id.medication_details_save).performClick();
		assertToast(activity.getString(R.string.eat_medication_count_is_null));
		// Cancelling a new plan leaves the list empty, so its prompt layout shows again.
		current().getView().findViewById(R.id.medication_details_cancel).performClick();
		waitForPage(AdviceMedicineAddFragment.class);
		assertTrue(pageView(R.id.advice_add_text_layout).isShown());
		pageView(R.id.advice_add_save).performClick();
		waitForPage(AdviceFragment.class);
		// The medicine item selected with no plan is refused, and after every refusal above
		// nothing was recorded for patient 12.
		sendAndExpectToast(AdviceType.AdviceMedicine + activity.getString(R.string.medicine_not_null));
		assertNull(server.lastAdvice(12));
	}

	/**
	 * Three ways out of the form, each asking first: the cancel button, the title's back area, and
	 * the back key. Cancelling the dialog keeps the form; confirming returns to the chat, and
	 * nothing is sent.
	 */
	@Test
	public void leavingTheFormAsksFirst() throws Exception {
		openAdvice(13);
		pageView(R.id.advice_cancel).performClick();
		assertEquals(activity.getString(R.string.title_back), dialogText());
		dialogButton(R.string.cancel).performClick();
		assertTrue(current() instanceof AdviceFragment);

		pageView(R.id.title_back_rl).performClick();
		dialogButton(R.string.confirm).performClick();
		waitForPage(QuestionFragment.class);

		find(R.id.fragment_question_send_iv).performClick();
		find(R.id.fragment_question_advice_add_iv).performClick();
		waitForPage(AdviceFragment.class);
		// The key goes down and then up. The form stays until the dialog's confirm is tapped.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(current() instanceof AdviceFragment);
		dialogButton(R.string.confirm).performClick();
		waitForPage(QuestionFragment.class);
		assertNull(server.lastAdvice(13));
	}

	// ---- helpers

	/** Logs in, opens the patient's chat from the message list, and the advice form from its "+" menu. */
	private void openAdvice(int pid) throws Exception {
		// launchLoggedIn skips the login page when an earlier test in this JVM already logged in.
		launchLoggedIn();
		chatFromMessageTab(pid);
		find(R.id.fragment_question_send_iv).performClick();
		find(R.id.fragment_question_advice_add_iv).performClick();
		waitForPage(AdviceFragment.class);
	}

	/**
	 * Searches only the current page's views, so the same id on another page is not hit;
	 * findViewById returns null when the id is absent.
	 */
	private View pageView(int id) {
		return current().getView().findViewById(id);
	}

	private String pageText(int id) {
		return ((TextView) pageView(id)).getText().toString();
	}

	/** The form's item of that type, or null when the form has none. */
	private NewAdviceItem item(AdviceType type) {
		// Collects every NewAdviceItem on the page and returns the first whose type matches. A
		// null return is what the tests rely on to show that a patient's form lacks an item.
		List<View> all = new ArrayList<View>();
		collect(current().getView(), NewAdviceItem.class, all);
		for (View v : all)
			if (((NewAdviceItem) v).getmType() == type) return (NewAdviceItem) v;
		return null;
	}

	/**
	 * Depth-first and parent before children, so the list follows layout order; edits and doses
	 * depend on that order.
	 */
	private static void collect(View v, Class<?> c, List<View> out) {
		if (c.isInstance(v)) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), c, out);
	}

	/**
	 * Unlike shown, this checks nothing, so it can be used to assert that a field is hidden.
	 */
	private static TextView field(View item, int id) {
		return (TextView) item.findViewById(id);
	}

	/** The item's field as the doctor reaches it: scrolled to, and shown whole on the screen. */
	private TextView shown(View item, int id) {
		TextView f = field(item, id);
		// Asks the scroll containers to bring the field fully into view at once, then runs the
		// looper for 100 ms so scroll and layout settle. The field counts as shown whole only when
		// its visible rect exists and has its full height.
		f.requestRectangleOnScreen(new Rect(0, 0, f.getWidth(), f.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Rect r = new Rect();
		assertTrue(activity.getResources().getResourceEntryName(id) + " shown whole", f.getGlobalVisibleRect(r) && r.height() == f.getHeight());
		return f;
	}

	private static List<EditText> edits(View v) {
		List<View> all = new ArrayList<View>();
		collect(v, EditText.class, all);
		List<EditText> out = new ArrayList<EditText>();
		for (View e : all) out.add((EditText) e);
		return out;
	}

	/** Taps a date field and sets the date in the picker it opens. */
	private void pickDate(TextView field, int y, int m, int d) {
		// The field's click must open a date dialog; the latest dialog is cast to one.
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The picker counts months from 0, so pickDate(f, y, 3, 14) calls updateDate(y, 2, 14).
		dialog.updateDate(y, m - 1, d);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The field must then read y-03-14, since %02d pads the month and day to two digits.
		assertEquals(String.format("%d-%02d-%02d", y, m, d), field.getText().toString());
	}

	/**
	 * Time fields are not checked here; the plan row's text shows the result later.
	 */
	private void pickTime(View layout, int h, int m) {
		layout.performClick();
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(h, m);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Fills the plan editor: dates, drug name, and (time, dose) pairs, adding dose rows as needed. */
	private void fillPlan(String begin, String end, String name, String... doses) {
		// Splits each yyyy-MM-dd string into three parts; parseInt turns "03" into 3 for pickDate.
		String[] b = begin.split("-"), e = end.split("-");
		pickDate((TextView) pageView(R.id.medication_details_start_time), Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]));
		pickDate((TextView) pageView(R.id.medication_details_end_time), Integer.parseInt(e[0]), Integer.parseInt(e[1]), Integer.parseInt(e[2]));
		((EditText) pageView(R.id.medication_details_medicine)).setText(name);
		ViewGroup rows = (ViewGroup) pageView(R.id.medication_details_medicine_layout);
		// Handles doses two at a time, so an odd last argument is ignored.
		for (int i = 0; i < doses.length / 2; i++) {
			// Rows already in the editor are reused and overwritten; a row is added only when the
			// index reaches the row count. With three pairs and one row, two rows are added.
			if (i >= rows.getChildCount()) pageView(R.id.medication_details_add_medicine).performClick();
			View row = rows.getChildAt(i);
			// "08:00" becomes hour 8 and minute 0.
			String[] t = doses[2 * i].split(":");
			pickTime(row.findViewById(R.id.medicine_details_item_time_layout), Integer.parseInt(t[0]), Integer.parseInt(t[1]));
			((EditText) row.findViewById(R.id.medicine_details_item_unit)).setText(doses[2 * i + 1]);
		}
	}

	/**
	 * Suits only plans the editor accepts: a refused plan keeps the editor open, and waitForPage
	 * then times out. Refused plans use fillPlan with a direct save instead.
	 */
	private void writePlan(String begin, String end, String name, String... doses) {
		waitForPage(AdviceMedicineFragment.class);
		fillPlan(begin, end, name, doses);
		pageView(R.id.medication_details_save).performClick();
		waitForPage(AdviceMedicineAddFragment.class);
	}

	/**
	 * Each direct child of the list layout is one saved plan, in layout order.
	 */
	private List<View> planRows() {
		ViewGroup list = (ViewGroup) pageView(R.id.advice_add_medicine_layout);
		List<View> rows = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
		return rows;
	}

	private static String rowText(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The time and dose texts of a plan row, in order. */
	private static List<String> doses(View row) {
		// Collects every TextView under the row's item layout and skips empty ones, so the texts
		// alternate between time and dose.
		List<View> all = new ArrayList<View>();
		collect(row.findViewById(R.id.medication_add_item_layout), TextView.class, all);
		List<String> out = new ArrayList<String>();
		for (View v : all)
			if (((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
		return out;
	}

	/**
	 * Clearing toasts first keeps an earlier toast from passing the check. A refusal must leave
	 * the form as the current page.
	 */
	private void sendAndExpectToast(String text) {
		ShadowToast.reset();
		pageView(R.id.advice_send).performClick();
		assertToast(text);
		assertTrue(current() instanceof AdviceFragment);
	}

	/** Sends, sees the success toast, and finds the advice in the reloaded chat. */
	private void sendAndExpectSuccess(int pid, final String message) {
		ShadowToast.reset();
		pageView(R.id.advice_send).performClick();
		// The success toast is the first entry of advice_code.
		assertToast(activity.getResources().getStringArray(R.array.advice_code)[0]);
		waitForPage(QuestionFragment.class);
		// Positions run over header and footer rows too; instanceof Question skips them.
		final ListView lv = ((PullToRefreshListView) pageView(R.id.fragment_question_lv)).getRefreshableView();
		waitFor("advice in chat", new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < lv.getCount(); i++) {
					Object o = lv.getItemAtPosition(i);
					if (o instanceof Question && message.equals(((Question) o).getMessage())) return true;
				}
				return false;
			}
		});
		// The chat check alone does not prove the backend stored the advice, so the record is
		// asserted as well.
		assertNotNull(server.lastAdvice(pid));
	}

	private void assertToast(final String text) {
		// Waits for any toast, then compares the text of its toast_tv. Resetting afterwards leaves
		// the next check only new toasts.
		waitFor("toast " + text, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.getLatestToast() != null;
			}
		});
		assertEquals(text, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_tv)).getText().toString());
		ShadowToast.reset();
	}

	private String dialogText() {
		List<View> all = new ArrayList<View>();
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, all);
		// The first TextView of the dialog in tree order is taken as its message.
		return ((TextView) all.get(0)).getText().toString();
	}

	/**
	 * Matches buttons by label, so the first TextView in tree order with that text is returned.
	 * Fails when the latest dialog is not showing or no text matches.
	 */
	private View dialogButton(int textRes) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		List<View> all = new ArrayList<View>();
		collect(d.getWindow().getDecorView(), TextView.class, all);
		for (View v : all)
			if (activity.getString(textRes).equals(((TextView) v).getText().toString())) return v;
		throw new AssertionError("no button " + activity.getString(textRes));
	}

	/** JSON with the keys of every object sorted, so replies compare whatever order the keys came in. */
	private static String canon(Object o) throws Exception {
		if (o instanceof JSONArray) {
			List<String> l = new ArrayList<String>();
			for (int i = 0; i < ((JSONArray) o).length(); i++) l.add(canon(((JSONArray) o).get(i)));
			return l.toString();
		}
		if (o instanceof JSONObject) {
			TreeMap<String, String> m = new TreeMap<String, String>();
			for (Iterator<String> k = ((JSONObject) o).keys(); k.hasNext();) {
				String key = k.next();
				m.put(key, canon(((JSONObject) o).get(key)));
			}
			return m.toString();
		}
		// Only strings are quoted, so a number and the same digits as text compare unequal.
		return o instanceof String ? "'" + o + "'" : String.valueOf(o);
	}
}
