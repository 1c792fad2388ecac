/*
 * Displays summary figures from an ECG result's local data: the PVC and SP counts, maximum and
 * minimum hr, total beats and average hr, with the first four drawn on coloured circles. setData
 * fills in the text, the setOnClickListener overload wires only circles whose value is above zero,
 * and checkStatus greys the circle whose label matches a given name. All three read
 * file.getLocal(), so the file must carry local data.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.ECGResultFile;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.drawable.CycleDrawble;
import com.elrinex.postoperative.ecg.ECGDiagnoticList;
import com.elrinex.postoperative.ecg.ECGLocal;

public class ECGResultOther extends RelativeLayout {

	private TextView mPvcCount;
	private TextView mMaxHr;
	private TextView mMinHr;

	private TextView mSpCount;
	private TextView mAverHr;

	private TextView mBeatCount;

	public ECGResultOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		View v = LayoutInflater.from(context).inflate(R.layout.ecg_result_other,
				this, true);
		mPvcCount = (TextView) v.findViewById(R.id.result_other_pvc_count);
		mSpCount = (TextView) v.findViewById(R.id.result_other_sp_count);
		mMaxHr = (TextView) v.findViewById(R.id.result_other_max_hr_count);
		mMinHr = (TextView) v.findViewById(R.id.result_other_min_hr_count);
		mBeatCount = (TextView) v.findViewById(R.id.result_other_beats_count);
		mAverHr=(TextView) v.findViewById(R.id.result_other_aver_hr);
		initalize();
	}

	/**
	 * Gives each of the four circles its own colour; checkStatus calls this first to undo any
	 * earlier grey before applying a new one.
	 */
	private void initalize() {
		CycleDrawble d = new CycleDrawble(
				PostoperativeApplication.getColorRes(R.color.google_blue));
		mPvcCount.setBackgroundDrawable(d);
		d = new CycleDrawble(
				PostoperativeApplication.getColorRes(R.color.google_purple));
		mSpCount.setBackgroundDrawable(d);
		d = new CycleDrawble(
				PostoperativeApplication.getColorRes(R.color.google_green));
		mMaxHr.setBackgroundDrawable(d);
		d = new CycleDrawble(
				PostoperativeApplication.getColorRes(R.color.google_orange));
		mMinHr.setBackgroundDrawable(d);
	}

	public void setData(ECGResultFile file) {
		mPvcCount.setText(PostoperativeApplication.getStringRes(R.string.count,
				file.getLocal().getPVCCount()));
		mSpCount.setText(PostoperativeApplication.getStringRes(R.string.count,
				file.getLocal().getSPCount()));
		mMaxHr.setText(PostoperativeApplication.getStringRes(R.string.bpm,
				file.getLocal().getMax_hr()));
		mMinHr.setText(PostoperativeApplication.getStringRes(R.string.bpm,
				file.getLocal().getMin_hr()));
		SpannableString beatCountText = new SpannableString(
				PostoperativeApplication.getStringRes(R.string.ecg_beat_count,
						file.getLocal().getBeatCount()));
		// Characters from index 8 to the end of the formatted text get the highlight colour; the
		// text must be at least 8 characters long or setSpan throws. For a 12-character text,
		// indexes 8 to 11 are coloured.
		beatCountText.setSpan(
				new ForegroundColorSpan(PostoperativeApplication
						.getColorRes(R.color.history_count_hlight)), 8,
				beatCountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		mBeatCount.setText(beatCountText);
		SpannableString averageText=new SpannableString(PostoperativeApplication.getStringRes(R.string.ecg_aver_count, file.getLocal().getAver_hr()));
		// Same highlight, but starting at index 10 of the average text.
		averageText.setSpan(new ForegroundColorSpan(PostoperativeApplication.getColorRes(R.color.history_count_hlight)), 10, averageText.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		mAverHr.setText(averageText);
	}

	/**
	 * Overloads the View method with an extra file argument; circles whose value is 0 or less get
	 * no listener and stay unclickable, and mBeatCount and mAverHr never receive one.
	 */
	public void setOnClickListener(android.view.View.OnClickListener l,
			ECGResultFile file) {
		ECGLocal local = file.getLocal();
		if (local.getPVCCount() > 0) {
			mPvcCount.setOnClickListener(l);
		}
		if (local.getSPCount() > 0) {
			mSpCount.setOnClickListener(l);
		}
		if (local.getMax_hr() > 0) {
			mMaxHr.setOnClickListener(l);
		}
		if (local.getMin_hr() > 0) {
			mMinHr.setOnClickListener(l);
		}
	}

	/**
	 * Resets all four colours, then greys any circle whose name matches: the disease names at list
	 * indexes 13 and 8 for the PVC and SP circles, and the max and min hr strings for the other
	 * two. name must not be null, and a name matching none leaves all four in colour.
	 */
	public void checkStatus(String name) {
		initalize();
		if (name.equals(ECGDiagnoticList.getInstance(getContext())
				.getDiseaseName(13))) {
			CycleDrawble d = new CycleDrawble(
					PostoperativeApplication.getColorRes(R.color.google_gray));
			mPvcCount.setBackgroundDrawable(d);
		}
		if (name.equals(ECGDiagnoticList.getInstance(getContext())
				.getDiseaseName(8))) {
			CycleDrawble d = new CycleDrawble(
					PostoperativeApplication.getColorRes(R.color.google_gray));
			mSpCount.setBackgroundDrawable(d);
		}
		if (name.equals(PostoperativeApplication.getStringRes(R.string.ecg_max_hr))) {
			CycleDrawble d = new CycleDrawble(
					PostoperativeApplication.getColorRes(R.color.google_gray));
			mMaxHr.setBackgroundDrawable(d);
		}
		if (name.equals(PostoperativeApplication.getStringRes(R.string.ecg_min_hr))) {
			CycleDrawble d = new CycleDrawble(
					PostoperativeApplication.getColorRes(R.color.google_gray));
			mMinHr.setBackgroundDrawable(d);
		}

	}
}
