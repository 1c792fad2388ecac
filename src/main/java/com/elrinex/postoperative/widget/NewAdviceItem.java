/*
 * Builds the selectable advice entries of an advice form: each entry is a tappable circular title,
 * and some types add input fields for the advice's details. createAdviceItem picks a subclass from
 * the AdviceType, and the subclass builds its extra views in onChildView, which runs during the
 * base constructor. A tap flips mStatus, restyles the title and calls the performClick hook, which
 * shows or hides the detail area or, for medication, opens the medicine-add screen. Before
 * submitting, a caller would use isValidData, which returns a user-facing error or null, and
 * getJsonString, which gives each type's own JSON shape.
 */
package com.elrinex.postoperative.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.drawable.CycleDrawble;
import com.elrinex.postoperative.fragment.AdviceMedicineAddFragment;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base entry: inflates the title layout into itself and, on its own, serializes only its name and
 * type. The subclasses nested below add detail views and replace validation, serialization and the
 * click hook.
 */
public class NewAdviceItem extends LinearLayout implements View.OnClickListener {
	/**
	 * Held so the nested SelectDate and SelectInterval can inflate layouts and so selectDate can
	 * build its dialog.
	 */
	private Context mContext;
	public TextView mAdviceNameTv;
	protected String mTitle;
	protected Constant.AdviceType mType;
	/**
	 * Selection flag; false means unselected, the outlined title style.
	 */
	protected boolean mStatus = false;
	protected int mColor;

	/**
	 * Order matters: the title view must be found before onChildView runs, because the base
	 * onChildView writes mTitle into it. Subclass fields are still unset at that point, so
	 * subclasses assign their views inside onChildView; a subclass field with its own initializer
	 * would be reset after this constructor returns.
	 */
	public NewAdviceItem(Context context, String title, int color, AdviceType type) {
		super(context);
		mContext = context;
		mTitle = title;
		mType = type;
		mColor = color;
		LayoutInflater.from(context).inflate(R.layout.new_advice_item, this, true);
		mAdviceNameTv = (TextView) findViewById(R.id.advice_item_name_tv);
		onChildView();
		mAdviceNameTv.setOnClickListener(this);
		mAdviceNameTv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
		// The unselected look: black text on CycleDrawble(mColor, 5), the same pair onClick
		// restores when the item is deselected.
		mAdviceNameTv.setBackgroundDrawable(new CycleDrawble(mColor, 5));
	}

	public Constant.AdviceType getmType() {
		return mType;
	}

	public void setmType(Constant.AdviceType mType) {
		this.mType = mType;
	}

	public boolean ismStatus() {
		return mStatus;
	}

	public void setmStatus(boolean mStatus) {
		this.mStatus = mStatus;
	}

	/**
	 * Tapping the title toggles selection. Selected means white text on CycleDrawble(mColor);
	 * unselected goes back to the constructor's black-on-CycleDrawble(mColor, 5) style. The
	 * subclass hook then gets the new status.
	 */
	@Override
	public void onClick(View v) {
		mStatus = !mStatus;
		if (mStatus) {
			mAdviceNameTv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
			mAdviceNameTv.setBackgroundDrawable(new CycleDrawble(mColor));
		} else {
			mAdviceNameTv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			mAdviceNameTv.setBackgroundDrawable(new CycleDrawble(mColor, 5));
		}
		performClick(mStatus);
	}

	/**
	 * Hook for subclass views; overrides must call super first so the title text is still set.
	 */
	protected void onChildView() {
		mAdviceNameTv.setText(mTitle);
	}

	/**
	 * The title shown is type.toString() for every type, and the same value ends up in "name" and
	 * in error messages. AdviceLiver, AdviceBloodFat and AdviceBloodSugar get the plain base item
	 * with no detail views. Any type not listed falls to default and yields null, so callers must
	 * handle a null item.
	 */
	public static NewAdviceItem createAdviceItem(Context context, AdviceType type, int color) {
		NewAdviceItem item = null;
		switch (type) {
		case AdviceSingleEcg:
			item = new SingleEcgAdviceItem(context, type.toString(), color, type);
			break;
		case AdviceEcg:
			item = new EcgAdviceItem(context, type.toString(), color, type);
			break;
		case AdviceBloodPress:
			item = new BloodPressAdviceItem(context, type.toString(), color, type);
			break;
		case AdviceDynamicBloodPress:
			item = new DynamicBloodPressAdviceItem(context, type.toString(), color, type);
			break;
		case AdviceSportEat:
			item = new SportAndEatAdviceItem(context, type.toString(), color, type);
			break;
		case AdviceMedicine:
			item = new MedicationAdviceItem(context, type.toString(), color, type);
			break;
		case AdviceOther:
			item = new OtherAdviceItem(context, type.toString(), color, type);
			break;
		case AdviceLiver:
		case AdviceBloodFat:
		case AdviceBloodSugar:
			item = new NewAdviceItem(context, type.toString(), color, type);
			break;
		default:
			break;
		}
		return item;
	}

	/**
	 * Null means the entry is acceptable; subclasses return a message that begins with the type's
	 * text when something is missing.
	 */
	public String isValidData() {
		return null;
	}

	/**
	 * Called by onClick after mStatus has changed; the base item does nothing.
	 */
	public void performClick(boolean status) {

	}

	/**
	 * Base shape: {"name": title, "type": mType.getInt()}.
	 */
	public JSONObject getJsonString() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("name", mTitle);
		object.put("type", mType.getInt());
		return object;
	}

	/**
	 * Opens a date picker that writes its result back into the tapped TextView; views of other
	 * types are ignored. The picker starts on the date already in the field, parsed as yyyy-MM-dd,
	 * or on the current time when the field is empty.
	 */
	public void selectDate(final View v) {
		if (v instanceof TextView) {
			String dateStr = ((TextView) v).getText().toString();
			long date = 0;
			if (TextUtils.isEmpty(dateStr)) {
				date = System.currentTimeMillis();
			} else {
				date = TimeUtils.getTimeByTimeStr(dateStr, "yyyy-MM-dd");
			}
			final Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date);
			int mYear = c.get(Calendar.YEAR);
			// Calendar.MONTH is zero-based, and DatePickerDialog expects the same zero-based
			// month.
			int mMonth = c.get(Calendar.MONTH);
			int mDay = c.get(Calendar.DAY_OF_MONTH);
			final DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// Adds 1 back to the zero-based month and pads month and day to two digits, so
					// a picked month index 0 with day 5 is written as "-01-05", which matches the
					// yyyy-MM-dd format parsed above.
					String date = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
					((TextView) v).setText(date);
				}
			}, mYear, mMonth, mDay) {
				// Clears focus from the dialog window before the default button handling runs; the
				// default handling is what passes the chosen date to the listener above.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof DatePickerDialog) {
						((DatePickerDialog) dialog).getWindow().getDecorView().clearFocus();
					}
					super.onClick(dialog, which);
				}
			};
			dialog.show();
		}
	}

	/**
	 * Free-text entry: a row with a label, a growing list of up to 50-character text fields, and
	 * add and remove buttons. Its views are built in the constructor, after the base constructor,
	 * so its fields keep their values.
	 */
	private static class OtherAdviceItem extends NewAdviceItem {
		private RelativeLayout mMainLayout;
		private TextView mTextView, mAddView, mRemoveView;
		private LinearLayout mLayout;

		private OtherAdviceItem(Context context, String title, int color, AdviceType type) {
			super(context, title, color, type);
			// p is 10dp and size is 20dp in pixels: p spaces the row's parts and size is the
			// square size of both buttons.
			int p = DisplayUtil.dip2px(getContext(), 10);
			int size = DisplayUtil.dip2px(getContext(), 20);
			mMainLayout = new RelativeLayout(context);
			mMainLayout.setMinimumHeight(DisplayUtil.dip2px(context, 90));
			addView(mMainLayout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams params;
			mTextView = new TextView(getContext());
			mTextView.setTextSize(15);
			mTextView.setId(R.id.advice_other_item);
			mTextView.setText(R.string.advice_other_name);
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.leftMargin = p;
			mMainLayout.addView(mTextView, params);
			mAddView = new TextView(getContext());
			mAddView.setBackgroundResource(R.drawable.advice_other_add);
			mAddView.setId(R.id.advice_other_add);
			mRemoveView = new TextView(getContext());
			mRemoveView.setBackgroundResource(R.drawable.advice_other_remove);
			mRemoveView.setId(R.id.advice_other_remove);
			// The remove button is pinned to the right edge; the add button and the text list are
			// placed relative to it by id, so ids must be set before these rules are added.
			params = new RelativeLayout.LayoutParams(size, size);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.rightMargin = p;
			mMainLayout.addView(mRemoveView, params);
			params = new RelativeLayout.LayoutParams(size, size);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, R.id.advice_other_remove);
			// Double margin separates the add button from the remove button to its right.
			params.rightMargin = p * 2;
			mMainLayout.addView(mAddView, params);
			mLayout = new LinearLayout(context);
			mLayout.setOrientation(LinearLayout.VERTICAL);
			mLayout.setFocusable(true);
			mLayout.setFocusableInTouchMode(true);
			// The text list fills the space between the label and the add button.
			params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, R.id.advice_other_add);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.advice_other_item);
			params.leftMargin = p / 2;
			params.rightMargin = p / 2;
			mMainLayout.addView(mLayout, params);
			// Starts with one empty field; the remove handler never deletes the last one, so at
			// least one field always exists.
			createItem(mLayout);
			// INVISIBLE rather than GONE keeps the row's space reserved while the entry is
			// unselected.
			mMainLayout.setVisibility(View.INVISIBLE);
			mRemoveView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					removeItem(mLayout);
				}
			});
			mAddView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					createItem(mLayout);
				}
			});
		}

		/**
		 * Deletes the newest field only when more than one exists, so with one field a tap does
		 * nothing.
		 */
		private void removeItem(ViewGroup group) {
			if (group.getChildCount() > 1) {
				group.removeViewAt(group.getChildCount() - 1);
			}
		}

		/**
		 * Appends one text field capped at 50 characters with a 5dp gap above it; there is no
		 * upper limit on how many can be added.
		 */
		private void createItem(ViewGroup group) {
			EditText text = new EditText(getContext());
			InputFilter[] filters = { new InputFilter.LengthFilter(50) };
			text.setFilters(filters);
			text.setBackgroundResource(R.drawable.question_voice_edit_back);
			text.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			text.setTextSize(15);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.topMargin = DisplayUtil.dip2px(getContext(), 5);
			group.addView(text, layoutParams);
		}

		/**
		 * Fails on the first empty field, so one blank field rejects the whole entry even if the
		 * others are filled.
		 */
		@Override
		public String isValidData() {
			for (int i = 0; i < mLayout.getChildCount(); i++) {
				EditText text = (EditText) mLayout.getChildAt(i);
				String content = text.getText().toString();
				if (TextUtils.isEmpty(content)) {
					return mType.toString() + PostoperativeApplication.getStringRes(R.string.other_item_is_null);
				}
			}
			return null;
		}

		/**
		 * Unlike the date-based items, visibility here follows the status argument directly.
		 */
		@Override
		public void performClick(boolean status) {
			if (status) {
				mMainLayout.setVisibility(View.VISIBLE);
			} else {
				mMainLayout.setVisibility(View.INVISIBLE);
			}
		}

		/**
		 * Shape differs from the base: {"data": [{"name": text, "type": ...}, ...]} with one
		 * object per field in display order and no top-level name or type.
		 */
		@Override
		public JSONObject getJsonString() throws JSONException {
			JSONArray array = new JSONArray();
			for (int i = 0; i < mLayout.getChildCount(); i++) {
				EditText text = (EditText) mLayout.getChildAt(i);
				String content = text.getText().toString();
				JSONObject object = new JSONObject();
				object.put("name", content);
				object.put("type", mType.getInt());
				array.put(object);
			}
			JSONObject result = new JSONObject();
			result.put("data", array);
			return result;
		}
	}

	/**
	 * Exercise-and-diet entry: a date range plus one single-line text of up to 200 characters.
	 */
	private static class SportAndEatAdviceItem extends NewAdviceItem {
		protected LinearLayout mInfoLayout, mContentLayout;
		protected SelectDate mDate;
		private EditText mEditText;

		private SportAndEatAdviceItem(Context context, String title, int color, AdviceType type) {
			super(context, title, color, type);
		}

		@Override
		protected void onChildView() {
			super.onChildView();
			mInfoLayout = new LinearLayout(getContext());
			mInfoLayout.setOrientation(LinearLayout.VERTICAL);
			mInfoLayout.setGravity(Gravity.CENTER);
			addView(mInfoLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mDate = new SelectDate(getContext());
			mInfoLayout.addView(mDate, params);
			mContentLayout = new LinearLayout(getContext());
			mContentLayout.setOrientation(LinearLayout.HORIZONTAL);
			int padding = DisplayUtil.dip2px(getContext(), 10);
			TextView tv = new TextView(getContext());
			tv.setText(PostoperativeApplication.getStringRes(R.string.advice_name_sport_and_eat));
			tv.setPadding(padding, 0, 0, 0);
			mContentLayout.addView(tv);
			mEditText = new EditText(getContext());
			mEditText.setBackgroundResource(R.drawable.question_voice_edit_back);
			mEditText.setTextSize(15);
			mEditText.setMaxLines(1);
			mEditText.setSingleLine();
			mEditText.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			InputFilter[] filters = { new InputFilter.LengthFilter(200) };
			mEditText.setFilters(filters);
			mContentLayout.addView(mEditText, params);
			params1.topMargin = padding;
			mInfoLayout.addView(mContentLayout, params1);
			mInfoLayout.setVisibility(View.INVISIBLE);
		}

		/**
		 * Checks run in order and the first failure is returned: begin empty, end empty, begin
		 * later than end, then empty text. Equal begin and end dates pass because the comparison
		 * is strict.
		 */
		@Override
		public String isValidData() {
			String begin = mDate.getBeginEt().getText().toString();
			String end = mDate.getEndEt().getText().toString();
			if (TextUtils.isEmpty(begin)) {
				return mType.toString() + PostoperativeApplication.getStringRes(R.string.start_time_is_null);
			}
			if (TextUtils.isEmpty(end)) {
				return mType.toString() + PostoperativeApplication.getStringRes(R.string.end_time_is_null);
			}
			if (TimeUtils.getTimeByTimeStr(begin, "yyyy-MM-dd") > TimeUtils.getTimeByTimeStr(end,
					"yyyy-MM-dd")) {
				return mType.toString() + PostoperativeApplication.getStringRes(R.string.start_time_more_end_time);
			}
			String content = mEditText.getText().toString();
			if (!TextUtils.isEmpty(content)) {
				return null;
			}
			return mType.toString() + PostoperativeApplication.getStringRes(R.string.sport_item_is_null);
		}

		/**
		 * Ignores status and flips the current visibility, so the area is shown on the first tap,
		 * hidden on the second, and so on.
		 */
		@Override
		public void performClick(boolean status) {
			if (mInfoLayout.getVisibility() == View.VISIBLE) {
				mInfoLayout.setVisibility(View.INVISIBLE);
			} else {
				mInfoLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Sends the dates as the text shown in the fields, yyyy-MM-dd after a pick, under "begin"
		 * and "end", with the text under "advice".
		 */
		@Override
		public JSONObject getJsonString() throws JSONException {
			String begin = mDate.getBeginEt().getText().toString();
			String end = mDate.getEndEt().getText().toString();
			String content = mEditText.getText().toString();
			JSONObject object = new JSONObject();
			object.put("type", mType.getInt());
			object.put("advice", content);
			object.put("begin", begin);
			object.put("end", end);
			object.put("name", mTitle);
			return object;
		}
	}

	/**
	 * Whole-day blood-pressure entry: reuses the date range of SingleEcgAdviceItem but hides the
	 * interval controls and adds an explanatory line.
	 */
	private static class DynamicBloodPressAdviceItem extends SingleEcgAdviceItem {

		private DynamicBloodPressAdviceItem(Context context, String title, int color, AdviceType type) {
			super(context, title, color, type);

		}

		@Override
		protected void onChildView() {
			super.onChildView();
			// With the interval block GONE, the interval, times and per-time checks in isValidData
			// are skipped, since they need mInterval to be VISIBLE.
			mInterval.setVisibility(View.GONE);
			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params1.topMargin = DisplayUtil.dip2px(getContext(), 10);
			TextView tv = new TextView(getContext());
			tv.setPadding(DisplayUtil.dip2px(getContext(), 10), 0, 0, 0);
			tv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			tv.setText(PostoperativeApplication.getStringRes(R.string.advice_do_whole_day_press));
			mInfoLayout.addView(tv, params1);
		}

		/**
		 * Starts from the parent's JSON, which reads the hidden fields as strings, then overwrites
		 * "interval" with the number of days and "times" with 1. For example, if getDay returns 2
		 * for the range, interval becomes 3.
		 */
		@Override
		public JSONObject getJsonString() throws JSONException {
			JSONObject jsonObject = super.getJsonString();
			String begin = mDate.getBeginEt().getText().toString();
			String end = mDate.getEndEt().getText().toString();
			int day = TimeUtils.getDay(begin, end) + 1;
			jsonObject.put("interval", day);
			jsonObject.put("times", 1);
			return jsonObject;
		}

	}

	/**
	 * Plain blood-pressure entry: same as SingleEcgAdviceItem but with the interval row hidden.
	 */
	private static class BloodPressAdviceItem extends SingleEcgAdviceItem {

		private BloodPressAdviceItem(Context context, String title, int color, AdviceType type) {
			super(context, title, color, type);

		}

		@Override
		protected void onChildView() {
			super.onChildView();
			// getVisibility reports only a view's own flag, not its parents'. Hiding intervalLl
			// therefore turns off only the per-time check, which tests intervalLl itself; the
			// interval and times checks still run if those fields' own flags are VISIBLE.
			mInterval.intervalLl.setVisibility(View.GONE);
		}
	}

	/**
	 * Base for the measurement entries: a date range plus interval, times and per-time fields,
	 * shown and hidden as one detail area.
	 */
	private static class SingleEcgAdviceItem extends NewAdviceItem {
		protected LinearLayout mInfoLayout;
		protected SelectInterval mInterval;
		protected SelectDate mDate;

		private SingleEcgAdviceItem(Context context, String title, int color, AdviceType type) {
			super(context, title, color, type);

		}

		@Override
		protected void onChildView() {
			super.onChildView();
			mInfoLayout = new LinearLayout(getContext());
			mInfoLayout.setOrientation(LinearLayout.VERTICAL);
			mInfoLayout.setGravity(Gravity.CENTER);
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			LayoutParams params1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mDate = new SelectDate(getContext());
			// Passing true keeps intervalLl visible; subclasses hide parts of it afterwards in
			// their own onChildView.
			mInterval = new SelectInterval(getContext(), true);
			mInfoLayout.addView(mDate, params);
			mInfoLayout.addView(mInterval, params1);
			addView(mInfoLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			mInfoLayout.setVisibility(View.INVISIBLE);
		}

		/**
		 * Checks stop at the first failure: begin empty, end empty, begin later than end, the
		 * dynamic type's minimum length, then the interval fields if shown. day is getDay plus
		 * one, the same count the dynamic item sends as its interval.
		 */
		@Override
		public String isValidData() {
			String begin = mDate.getBeginEt().getText().toString();
			String end = mDate.getEndEt().getText().toString();
			if (TextUtils.isEmpty(begin)) {
				return mType.toString() + PostoperativeApplication.getStringRes(R.string.start_time_is_null);
			}
			if (TextUtils.isEmpty(end)) {
				return mType.toString() + PostoperativeApplication.getStringRes(R.string.end_time_is_null);
			}
			if (TimeUtils.getTimeByTimeStr(begin, "yyyy-MM-dd") > TimeUtils.getTimeByTimeStr(end,
					"yyyy-MM-dd")) {
				return mType.toString() + PostoperativeApplication.getStringRes(R.string.start_time_more_end_time);
			}
			int day = TimeUtils.getDay(begin, end) + 1;
			// Only the dynamic type gets this rule; a day count of 2 or less is rejected, so
			// getDay must return at least 2.
			if (mType.equals(AdviceType.AdviceDynamicBloodPress)) {
				if (day <= 2) {
					return mType.toString() + PostoperativeApplication
							.getStringRes(R.string.dyn_press_advice_lastest_two);
				}
			}
			if (mInterval != null && mInterval.getVisibility() == View.VISIBLE) {
				if (mInterval.getIntervalEt() != null && mInterval.getIntervalEt().getVisibility() == View.VISIBLE) {
					String interval = mInterval.getIntervalEt().getText().toString();
					if (TextUtils.isEmpty(interval)) {
						return mType.toString() + PostoperativeApplication
								.getStringRes(R.string.every_day_is_null);
					}
					// The range must cover at least one interval. For example, day 3 with interval
					// 5 is rejected. Text that is not a whole number makes parseInt throw
					// NumberFormatException instead of returning a message.
					if (day < Integer.parseInt(interval)) {
						return mType.toString() + PostoperativeApplication
								.getStringRes(R.string.can_not_cycle);
					}
				}
				if (mInterval.getTimesEt() != null && mInterval.getTimesEt().getVisibility() == View.VISIBLE) {
					String times = mInterval.getTimesEt().getText().toString();
					if (TextUtils.isEmpty(times)) {
						return mType.toString() + PostoperativeApplication
								.getStringRes(R.string.every_count_is_null);
					}
				}

				if (mInterval.getPerTimeEt() != null
						&& mInterval.intervalLl.getVisibility() == View.VISIBLE) {
					String per_time = mInterval.getPerTimeEt().getText().toString();
					if (TextUtils.isEmpty(per_time)) {
						return mType.toString() + PostoperativeApplication
								.getStringRes(R.string.every_measure_time_is_null);
					}
				}
			}
			return null;
		}

		/**
		 * Flips visibility without reading status, the same as the exercise-and-diet entry.
		 */
		@Override
		public void performClick(boolean status) {
			if (mInfoLayout.getVisibility() == View.VISIBLE) {
				mInfoLayout.setVisibility(View.INVISIBLE);
			} else {
				mInfoLayout.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * Every value, interval, times and per_time included, is sent as the raw field text. The
		 * dynamic subclass replaces interval and times afterwards.
		 */
		@Override
		public JSONObject getJsonString() throws JSONException {
			String begin = mDate.getBeginEt().getText().toString();
			String end = mDate.getEndEt().getText().toString();
			String interval = mInterval.getIntervalEt().getText().toString();
			String times = mInterval.getTimesEt().getText().toString();
			String per_time = mInterval.getPerTimeEt().getText().toString();
			JSONObject object = new JSONObject();
			object.put("type", mType.getInt());
			object.put("interval", interval);
			object.put("times", times);
			object.put("per_time", per_time);
			object.put("begin", begin);
			object.put("end", end);
			object.put("name", mTitle);
			return object;
		}
	}

	/**
	 * Adds nothing: behaves the same as SingleEcgAdviceItem under its own type.
	 */
	private static class EcgAdviceItem extends SingleEcgAdviceItem {

		private EcgAdviceItem(Context context, String title, int color, AdviceType type) {
			super(context, title, color, type);
		}

	}

	/**
	 * Medication entry: no detail views; its plans are collected on a separate screen and kept in
	 * mPlans.
	 */
	private static class MedicationAdviceItem extends NewAdviceItem {

		private List<MedicationPlan> mPlans = new ArrayList<>();

		private MedicationAdviceItem(Context context, String title, int color, AdviceType type) {
			super(context, title, color, type);
		}

		/**
		 * Only selecting opens the add screen; deselecting leaves mPlans as it is. getContext()
		 * must be a HomeActivity or the cast throws ClassCastException. The fragment receives
		 * mPlans, and validation and JSON read mPlans.
		 */
		@Override
		public void performClick(boolean status) {
			if (status) {
				AdviceMedicineAddFragment fragment = new AdviceMedicineAddFragment(mPlans);
				FragmentCommand command = new FragmentCommand((HomeActivity) getContext(), fragment, R.id.main_content);
				CommandManager.getInstance().go(command);
			}
		}

		/**
		 * Shape: {"type", "medications": [...]}, one object per plan with name, begin, end, type
		 * and a time_json array.
		 */
		@Override
		public JSONObject getJsonString() throws JSONException {
			JSONObject object = new JSONObject();
			JSONArray array = new JSONArray();
			object.put("type", mType.getInt());
			for (MedicationPlan plan : mPlans) {
				JSONObject planObject = new JSONObject();
				planObject.put("name", plan.getmName());
				planObject.put("begin", plan.getmBeign());
				planObject.put("end", plan.getmEnd());
				planObject.put("type", mType.getInt());
				JSONArray times = new JSONArray();
				// getmPer is read as comma-separated pairs of time and dose divided by one space.
				// For example, "a 1,b 2" gives two time objects, {a, 1} and {b, 2}. A pair with no
				// space throws ArrayIndexOutOfBoundsException when reading index 1.
				String[] pairs = plan.getmPer().split(",");
				for (String pair : pairs) {
					JSONObject timeObject = new JSONObject();
					String[] timeAndDose = pair.split(" ");
					timeObject.put("time", timeAndDose[0]);
					timeObject.put("dose", timeAndDose[1]);
					times.put(timeObject);
				}
				planObject.put("time_json", times);
				array.put(planObject);
			}
			object.put("medications", array);
			return object;
		}

		/**
		 * The only rule is that at least one plan was added.
		 */
		@Override
		public String isValidData() {
			if (mPlans.size() == 0) {
				return mType.toString() + PostoperativeApplication.getStringRes(R.string.medicine_not_null);
			}
			return null;
		}

	}

	/**
	 * Inner, not static, class: it uses the outer item's mContext to inflate and its selectDate to
	 * open the picker, so it can only be created from an item.
	 */
	class SelectDate extends LinearLayout implements OnClickListener {
		private TextView beginEt, endEt;

		SelectDate(Context context) {
			super(context);
			initView();
		}

		private void initView() {
			LayoutInflater.from(mContext).inflate(R.layout.item_advice_select_date, this, true);
			beginEt = (TextView) findViewById(R.id.item_advice_option_begin_et);
			endEt = (TextView) findViewById(R.id.item_advice_option_end_et);
			// Both date fields share this listener, and each tap edits only the field that was
			// tapped.
			beginEt.setOnClickListener(this);
			endEt.setOnClickListener(this);
		}

		public TextView getBeginEt() {
			return beginEt;
		}

		public TextView getEndEt() {
			return endEt;
		}

		@Override
		public void onClick(View v) {
			selectDate(v);

		}
	}

	/**
	 * Inner class holding the interval, per-time and times fields from an inflated layout, with
	 * intervalLl kept so callers can hide that row.
	 */
	class SelectInterval extends LinearLayout {
		LinearLayout intervalLl;
		EditText intervalEt, perTimeEt, timesEt;

		SelectInterval(Context context, boolean isAdditional) {
			super(context);
			initView(isAdditional);
		}

		private void initView(boolean isAdditional) {
			LayoutInflater.from(mContext).inflate(R.layout.item_advice_select_interval, this, true);
			intervalEt = (EditText) findViewById(R.id.item_advice_option_interval_et);
			perTimeEt = (EditText) findViewById(R.id.item_advice_option_per_time_et);
			timesEt = (EditText) findViewById(R.id.item_advice_option_times_et);
			intervalLl = (LinearLayout) findViewById(R.id.item_advice_option_interval_ll);
			// False hides intervalLl at once; the only call in this code passes true.
			if (!isAdditional) {
				intervalLl.setVisibility(View.GONE);
			}
		}

		public EditText getIntervalEt() {
			return intervalEt;
		}

		public EditText getPerTimeEt() {
			return perTimeEt;
		}

		public EditText getTimesEt() {
			return timesEt;
		}
	}

}
