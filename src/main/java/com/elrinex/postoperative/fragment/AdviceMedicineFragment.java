/*
 * Edits one medication plan: a start and end date, a medicine name, and a list of dose rows, each
 * a time of day and an amount. onChildCreateView fills the screen from the plan passed to the
 * constructor, or starts with one blank row. onClick opens the date and time pickers and adds or
 * drops rows. On save it checks every field, builds the dose string, sorts it by time with
 * perSort, and hands the plan to the target fragment through onActivityResult before going back.
 * The dose string holds one "HH:mm d.dd" entry per row, joined by commas, and both loading and
 * saving depend on that form.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.TimePickerDialog;
import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.StringUtils;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.postoperative.widget.Toast;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;

/**
 * 用药指导
 */
@SuppressLint("ValidFragment")
public class AdviceMedicineFragment extends BaseFragment implements OnClickListener {
	private TextView mStartTime;
	private TextView mEndTime;
	private LinearLayout mMedicineLayout;
	private TextView mMedicineName;
	private TextView mSave;
	private TextView mCancel;
	private ImageView mAddMedicine;
	private ImageView mRemoveMedicine;
	
	/**
	 * The plan being edited, or null when adding a new one; save writes the new values into this
	 * same object, and cancel reports it for deletion.
	 */
	private MedicationPlan mPlan;
	/**
	 * Sets the title flags and title text here because BaseFragment.onCreateView reads them when
	 * it builds the view.
	 */
	public AdviceMedicineFragment(MedicationPlan plan) {
		super();
		mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.advice_add_medicine;
		this.mPlan = plan;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_advice_medicine, null);
		
		mStartTime = (TextView)v.findViewById(R.id.medication_details_start_time);
		mEndTime = (TextView)v.findViewById(R.id.medication_details_end_time);
		mMedicineName =  (TextView)v.findViewById(R.id.medication_details_medicine);
		mMedicineLayout = (LinearLayout)v.findViewById(R.id.medication_details_medicine_layout);
		mSave = (TextView)v.findViewById(R.id.medication_details_save);
		mCancel = (TextView)v.findViewById(R.id.medication_details_cancel);
		mAddMedicine = (ImageView)v.findViewById(R.id.medication_details_add_medicine);
		mRemoveMedicine = (ImageView)v.findViewById(R.id.medication_details_remove_medicine);
		
		mSave.setOnClickListener(this);
		mCancel.setOnClickListener(this);
		mStartTime.setOnClickListener(this);
		mEndTime.setOnClickListener(this);
		mAddMedicine.setOnClickListener(this);
		mRemoveMedicine.setOnClickListener(this);
		
		// A missing plan, or one with no dose string, starts with a single empty row, so the
		// screen never has zero rows.
		if (null == mPlan || StringUtils.isNull(mPlan.getmPer())) {
			addDetailsItem();
		} else {
			// Dates are stored as "yyyy-MM-dd 00:00:00", so the first ten characters give back the
			// date the pickers wrote.
			mStartTime.setText(mPlan.getmBeign().substring(0, 10));
			mEndTime.setText(mPlan.getmEnd().substring(0, 10));
			mMedicineName.setText(mPlan.getmName());
			
			// Splits "08:00 1.50,12:30 0.50" into rows, then splits each row at the space into the
			// time "08:00" and the dose "1.50".
			String[] counts = mPlan.getmPer().split(",");
			for(int i = 0; i < counts.length; i++) {
				String[] t = counts[i].split(" ");
				addDetailsItem(t[0], t[1]);
			}
		}

		return v;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.medication_details_start_time: {
			// The picker opens on the date already shown, or on today when the field is empty.
			Calendar calendar = Calendar.getInstance();
			String time = mStartTime.getText().toString();
			
			if (!StringUtils.isNull(time) ) {
				long t = TimeUtils.getTimeByTimeStr(time, "yyyy-MM-dd");
				calendar.setTimeInMillis(t);
			}
			DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), 
					new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// DatePicker months count from zero, so month 2 is written as "03";
							// the zero padding keeps the text parseable with "yyyy-MM-dd".
							String string = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
							mStartTime.setText(string);										
						}
					}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)) {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Clearing focus first makes the picker commit a value typed into its fields
					// before the dialog's own handling reads it.
					if(dialog instanceof DatePickerDialog) {
						((DatePickerDialog)dialog).getWindow().getDecorView().clearFocus();
					}
					super.onClick(dialog, which);
				}
			};
			datePickerDialog.show();
			break;
		}
		case R.id.medication_details_end_time:
			Calendar calendar2 = Calendar.getInstance();
			String time2 = mEndTime.getText().toString();
			
			if (!StringUtils.isNull(time2) ) {
				long t = TimeUtils.getTimeByTimeStr(time2, "yyyy-MM-dd");
				calendar2.setTimeInMillis(t);
			}
			DatePickerDialog datePickerDialog2 = new DatePickerDialog(getActivity(), 
					new OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							String string = String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
							mEndTime.setText(string);										
						}
					}, calendar2.get(Calendar.YEAR), calendar2.get(Calendar.MONTH), calendar2.get(Calendar.DAY_OF_MONTH)) {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(dialog instanceof DatePickerDialog) {
						((DatePickerDialog)dialog).getWindow().getDecorView().clearFocus();
					}
					super.onClick(dialog, which);
				}
			};
			datePickerDialog2.show();
			
			break;
		case R.id.medication_details_remove_medicine:
			removeDetailsItem();
			break;
		case R.id.medication_details_add_medicine:
			addDetailsItem();
			break;
		case R.id.medication_details_save:
			// Checks run in order, and the first failure shows a toast and stops; nothing is
			// written to mPlan until every check passes.
			MedicationPlan plan = new MedicationPlan();
			if (StringUtils.isNull(mStartTime.getText().toString())) {
				Toast.makeText(getActivity(), R.string.start_time_is_null);
				break;
			}
			if (StringUtils.isNull(mEndTime.getText().toString())) {
				Toast.makeText(getActivity(), R.string.end_time_is_null);
				break;
			}
			// Equal dates pass, so a one-day plan is allowed; only a start after the end is
			// rejected.
			if (TimeUtils.getTimeByTimeStr(mStartTime.getText().toString(), "yyyy-MM-dd") > TimeUtils.getTimeByTimeStr(mEndTime.getText().toString(), "yyyy-MM-dd")) {
				Toast.makeText(getActivity(), R.string.start_time_more_end_time);
				break;
			}
			// A fixed midnight time is appended, so the stored value keeps the form that
			// onChildCreateView cuts back to ten characters.
			plan.setmBeign(mStartTime.getText().toString() + " " + "00:00:00");
			plan.setmEnd(mEndTime.getText().toString() + " " + "00:00:00" );
			if (StringUtils.isNull(mMedicineName.getText().toString())) {
				Toast.makeText(getActivity(), R.string.medication_name_is_null);
				break;
			}
			plan.setmName(mMedicineName.getText().toString());
			String per = "";
			for(int i = 0; i < mMedicineLayout.getChildCount(); i++) {
				View layout = mMedicineLayout.getChildAt(i);
				TextView time = (TextView) layout.findViewById(R.id.medicine_details_item_time);
				EditText dose = (EditText) layout.findViewById(R.id.medicine_details_item_unit);
				
				if (StringUtils.isNull(time.getText().toString())) {
					Toast.makeText(getActivity(), R.string.eat_medication_time_is_null);
					return;
				}
				// A lone decimal point, the one other text the decimal field takes, is no dose either.
				if (StringUtils.isNull(dose.getText().toString()) || ".".equals(dose.getText().toString())) {
					Toast.makeText(getActivity(), R.string.eat_medication_count_is_null);
					return;
				}
				
				// A time already in the string means two rows share it; the dose text never holds
				// a colon, so a match can only come from an earlier time.
				if (per.contains(time.getText().toString())) {
					Toast.makeText(getActivity(), R.string.eat_medication_count_is_same);
					return;
				}
				// Each dose is reformatted with two decimals, so "1.5" at "08:00" becomes "08:00
				// 1.50".
				if (StringUtils.isNull(per)) {
					per = String.format("%s %.2f", time.getText().toString(), Float.parseFloat(dose.getText().toString()));
				} else {
					per = String.format("%s,%s %.2f", per, time.getText().toString(), Float.parseFloat(dose.getText().toString()));
				}
			}
			plan.setmPer(per);
			// Rows are saved in time order, whatever order they were entered in.
			perSort(plan);
			
			// Copying into the existing object keeps any reference the caller holds to it current.
			if (null != mPlan) {
				mPlan.setmBeign(plan.getmBeign());
				mPlan.setmEnd(plan.getmEnd());
				mPlan.setmPer(plan.getmPer());
				mPlan.setmName(plan.getmName());
			} else {
				mPlan = plan;
			}
			
			Intent i = new Intent();
			i.putExtra("plan", mPlan);
			// The result goes straight to the target fragment under the "plan" key, with the
			// request code that BaseFragment fixes in setTargetFragment, so a target must have
			// been set.
			getTargetFragment().onActivityResult(REQUEST_CODE, 0, i);
			CommandManager.getInstance().back();
			break;
		case R.id.medication_details_cancel:
			if (null != mPlan) {
				// i is the Intent declared in the save case; switch cases share one scope, so it
				// is only reassigned here. A new plan (mPlan null) is simply dropped, while an
				// existing one is sent under "delete_plan".
				i = new Intent();
				i.putExtra("delete_plan", mPlan);
				getTargetFragment().onActivityResult(REQUEST_CODE, 0, i);
			}
			CommandManager.getInstance().back();
			break;
		default:
			break;
		}

	}
	
	/**
	 * Inflates one dose row, 80dp high with a 10dp gap above, and labels it from the row count
	 * before adding it, so the first row is numbered 1. The time can only be set through the time
	 * dialog, opened by tapping the row's time area.
	 */
	private void addDetailsItem(String time, String dose) {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.medicine_details_item, null);
		v.setBackgroundResource(R.drawable.shape_black_stroke);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getActivity(), 80));
		params.topMargin = DisplayUtil.dip2px(getActivity(), 10);
		TextView view = (TextView) v.findViewById(R.id.medicine_details_item_count);
		view.setText(mMedicineLayout.getChildCount() + 1 + PostoperativeApplication.getStringRes(R.string.advice_times));
		mMedicineLayout.addView(v, params);
		
		((TextView)v.findViewById(R.id.medicine_details_item_time)).setText(time);
		((EditText)v.findViewById(R.id.medicine_details_item_unit)).setText(dose);
		v.findViewById(R.id.medicine_details_item_time_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Here v is the tapped time area, and the time text view is looked up inside it.
				getTimeDialog((TextView) v.findViewById(R.id.medicine_details_item_time));
			}
		});
	}
	
	private void addDetailsItem() {
		addDetailsItem("", "");
	}
	
	/**
	 * Only the last row is removed and at least one always stays, so the labels stay numbered 1 to
	 * n without renumbering.
	 */
	private void removeDetailsItem() {
		if (mMedicineLayout.getChildCount() > 1) {
			mMedicineLayout.removeViewAt(mMedicineLayout.getChildCount() - 1);
		}
	}
	
	private void getTimeDialog(final TextView v) {
		Calendar calendar = Calendar.getInstance();
		long time;
		String text = v.getText().toString();
		// An empty row opens the dialog on the current time; a filled one opens it on the time it
		// shows.
		if (TextUtils.isEmpty(text)) {
			time = System.currentTimeMillis();
		} else {
			time = TimeUtils.getTimeByTimeStr(text, "HH:mm");
		}
		calendar.setTimeInMillis(time);
		
		// The last argument selects the 24-hour clock, and "%02d:%02d" keeps two-digit hours, so
		// text order matches time order.
		TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				String string = String.format("%02d:%02d", hourOfDay, minute);
				v.setText(string);
				
			}
		}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true) {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(dialog instanceof TimePickerDialog) {
					((TimePickerDialog)dialog).getWindow().getDecorView().clearFocus();
				}
				super.onClick(dialog, which);
			}
		};
		timePickerDialog.show();
	}
	
	/**
	 * Sorts entries by the time before the space. Plain string comparison works because the times
	 * are zero padded: "12:00 1.00,08:30 0.50" becomes "08:30 0.50,12:00 1.00". The entries are
	 * then rejoined with commas in the same form.
	 */
	private void perSort(MedicationPlan plan) {
		String[] counts = plan.getmPer().split(",");
		Comparator<String> comparator = new Comparator<String>() {

			@Override
			public int compare(String lhs, String rhs) {
				String str1 = lhs.split(" ")[0];
				String str2 = rhs.split(" ")[0];
				return str1.compareTo(str2);
			}
		};
		Arrays.sort(counts, comparator);
		String per = "";
		for(int i = 0; i < counts.length; i++) {
			if (StringUtils.isNull(per)) {
				per = counts[i];
			} else {
				per = String.format("%s,%s", per, counts[i]);
			}
		}
		plan.setmPer(per);
	}
}
