package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.data.MedicationPlan;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The constructor takes a Patient, which Android's lint flags for fragments; the annotation
 * suppresses that "ValidFragment" check.
 */
@SuppressLint("ValidFragment")
public class MedicineFragment extends BaseDataListFragment<MedicationPlan> {

	public MedicineFragment(Patient aPatient) {
		super(aPatient);
		mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.medicine_history;
	}

	@Override
	protected List<MedicationPlan> getData() {
		// Ten or more plans also enable pull-up paging; fewer allow only pull-down refresh. The
		// callback in getDataTask applies the same threshold.
		if (mPatient.getmMedicationDatas().size() >= 10)
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		else
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		return mPatient.getmMedicationDatas();
	}

	@Override
	protected void initHeadView(LinearLayout headContainLl) {
		mDataListView.setDividerHeight(0);
		// The first load is started by triggering a pull-down refresh, so it goes through
		// onPullDownToRefresh.
		mListView.performRefresh();
	}

	public void refreshView() {
		// The title appends the plan count in full-width parentheses, e.g. 3 plans give "…（3）".
		mTitleView.setTitleText(PostoperativeApplication.getStringRes(R.string.medicine_history) + "（" + mPatient.getmMedicationDatas().size() + "）");
		if (mPatient.getmMedicationDatas().size() > 0) {
			mTimeLine.setVisibility(View.VISIBLE);
			mNoDataLl.setVisibility(View.GONE);
		} else {
			mNoDataLl.setVisibility(View.VISIBLE);
			mTimeLine.setVisibility(View.GONE);
		}
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_medicine, null);
			mHolder = new ViewHolder();
			mHolder.mMedicationNameTv = (TextView) convertView.findViewById(R.id.item_medicine_drug_name_tv);
			mHolder.mMedicationBeginTv = (TextView) convertView.findViewById(R.id.item_medicine_begin_date_tv);
			mHolder.mMedicationEndTv = (TextView) convertView.findViewById(R.id.item_medicine_end_date_tv);
			mHolder.mMedicationDoseTv = (TextView) convertView.findViewById(R.id.item_medicine_drug_dose_tv);
			mHolder.mMedicationPerTv = (TextView) convertView.findViewById(R.id.item_medicine_drug_time_tv);
			mHolder.mMedicineRl = (RelativeLayout) convertView.findViewById(R.id.medicine_rl);
			mHolder.mTableLayout = (TableLayout) convertView.findViewById(R.id.item_medicine_add_tl);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		MedicationPlan mPlan = getItem(position);
		if (mPlan != null) {
			// A recycled row may still hold the overlay and stop icon from an ended plan. They are
			// removed before rebinding so they neither stack nor show on a running plan.
			if (mHolder.mStopIv != null) {
				mHolder.mMedicineRl.removeView(mHolder.mStopIv);
			}
			if (mHolder.mBackView != null) {
				mHolder.mMedicineRl.removeView(mHolder.mBackView);
			}

			// A recycled row may have had the end date set to GONE, so visibility and gravity are
			// reset first.
			mHolder.mMedicationEndTv.setVisibility(View.VISIBLE);
			mHolder.mMedicationEndTv.setGravity(Gravity.LEFT);
			mHolder.mMedicationNameTv.setText(PostoperativeApplication.getStringRes(R.string.medicine_name) + ": " + mPlan.getmName());
			// The first ten characters are the yyyy-MM-dd part of the begin timestamp.
			mHolder.mMedicationBeginTv.setText(mPlan.getmBeign().substring(0, 10) + PostoperativeApplication.getStringRes(R.string.medicine_begin_to_take));
			// A freshly inflated row is measured here, at the list's width, so that it has a size.
			if (convertView.getMeasuredWidth() == 0)
				convertView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			int height = convertView.getMeasuredHeight();
			int width = convertView.getMeasuredWidth();
			// A non-empty end time marks the plan as stopped. A half-white layer covers the whole
			// row, and a stop icon fills its right half. Both sizes come from the row's last
			// measurement.
			if (!TextUtils.isEmpty(mPlan.getmEnd())) {
				mHolder.mMedicationEndTv.setText(mPlan.getmEnd().substring(0, 10) + PostoperativeApplication.getStringRes(R.string.medicine_end_to_take));
				mHolder.mBackView = new View(getActivity());
				mHolder.mBackView.setBackgroundResource(R.color.google_white_half);
				RelativeLayout.LayoutParams mRelativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
				mRelativeLayoutParams.width = width;
				mRelativeLayoutParams.height = height;
				mHolder.mMedicineRl.addView(mHolder.mBackView, mRelativeLayoutParams);

				mHolder.mStopIv = new ImageView(getActivity());
				mHolder.mStopIv.setImageResource(R.drawable.medicine_stop);
				RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(0, 0);
				mParams.width = width / 2;
				mParams.height = height;
				mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				mHolder.mMedicineRl.addView(mHolder.mStopIv, mParams);
			} else {
				mHolder.mMedicationEndTv.setVisibility(View.GONE);
			}
			// getmPer is a comma-separated list. In each entry, characters 0-4 are a time,
			// character 5 is a separator and the dose runs from index 6. The first entry fills the
			// row itself; each later entry adds a table row. For example, "08:00 5,20:00 10" shows
			// 08:00 / 5mg and one table row 20:00 | 10mg.
			String[] mStringArray = getArray(mPlan.getmPer());
			mHolder.mMedicationDoseTv.setText(mPlan.getmPer().substring(6, mStringArray[0].length()) + "mg");
			mHolder.mMedicationPerTv.setText(mPlan.getmPer().substring(0, 5));
			// Rows from a recycled view are cleared before the extra entries are added.
			mHolder.mTableLayout.removeAllViews();
			if (mStringArray.length >= 2) {
				for (int i = 1; i < mStringArray.length; i++) {
					TableRow mTableRow = new TableRow(getActivity());
					mTableRow.setBackgroundResource(R.color.slave_font_color1);
					mTableRow.setOrientation(TableRow.HORIZONTAL);
					TableRow.LayoutParams mLayputParams = new TableRow.LayoutParams(0, 0);

					TextView mTimeTv = new TextView(getActivity());
					mTimeTv.setBackgroundResource(R.color.google_white);
					mTimeTv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
					mTimeTv.setGravity(Gravity.CENTER);
					// Both cells share these params. Weight 1 splits the row evenly, and the 1px
					// margins let the row background show through as grid lines.
					mLayputParams.weight = 1;
					mLayputParams.setMargins(1, 1, 1, 1);
					mLayputParams.height = TableRow.LayoutParams.WRAP_CONTENT;
					mTableRow.addView(mTimeTv, mLayputParams);
					mTimeTv.setText(mStringArray[i].substring(0, 5));

					TextView mDoseTv = new TextView(getActivity());
					mDoseTv.setBackgroundResource(R.color.google_white);
					mDoseTv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
					mDoseTv.setGravity(Gravity.CENTER);
					mTableRow.addView(mDoseTv, mLayputParams);
					mDoseTv.setText(mStringArray[i].substring(6, mStringArray[i].length()) + "mg");

					TableLayout.LayoutParams mTableLayputParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
					mHolder.mTableLayout.addView(mTableRow, mTableLayputParams);
				}
			}
			// The click listener is cleared so tapping a row does nothing.
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	private String[] getArray(String mMedicationTime) {
		String[] mPatterns = mMedicationTime.split(",");
		return mPatterns;
	}

	class ViewHolder {
		public TextView mMedicationNameTv;
		public TextView mMedicationBeginTv;
		public TextView mMedicationEndTv;
		public TextView mMedicationDoseTv;
		public TextView mMedicationPerTv;
		public RelativeLayout mMedicineRl;
		public View mBackView;
		public ImageView mStopIv;
		public TableLayout mTableLayout;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down sends -1 for both bounds and position 0, so the list does not jump after the
		// load.
		getDataTask(-1, -1, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The next page is bounded by the earlier begin time of the last running plan and the last
		// ended plan. For example, if those begin at 10:00 and 08:00, 08:00 is used. With both
		// lists empty, the current time is used.
		int mOnMedicationCount = mPatient.getOnMedicationDatas().size();
		int mEndMedicationCount = mPatient.getEndMedicationDatas().size();
		MedicationPlan mOnFirst = null;
		MedicationPlan mEndFirst = null;
		if (mOnMedicationCount > 0) {
			mOnFirst = mPatient.getOnMedicationDatas().get(mOnMedicationCount - 1);
		}
		if (mEndMedicationCount > 0) {
			mEndFirst = mPatient.getEndMedicationDatas().get(mEndMedicationCount - 1);
		}
		long end = 0;
		if (mOnFirst != null && mEndFirst != null) {
			long endTimeUpdata = TimeUtils.getTimeByTimeStr(mOnFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
			long mInTime = TimeUtils.getTimeByTimeStr(mEndFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
			if (endTimeUpdata > mInTime) {
				end = mInTime;
			} else {
				end = endTimeUpdata;
			}
		} else if (mOnFirst != null && mEndFirst == null) {
			end = TimeUtils.getTimeByTimeStr(mOnFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
		} else if (mOnFirst == null && mEndFirst != null) {
			end = TimeUtils.getTimeByTimeStr(mEndFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
		} else {
			end = System.currentTimeMillis();
		}
		getDataTask(-1, end, 1);
	}

	private void getDataTask(int begin, long end, final int position) {
		long[] params = { mPatient.getmId(), begin, end };
		// The count is captured before the request so that, after paging, the selection moves past
		// the previously loaded items.
		final int size = mPatient.getmMedicationDatas().size();
		HttpContent mHttpContent = new HttpContent("MedicineHistory", params);

		SendTaskManager.getInstance().sendTask(mHttpContent, new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent msg) {
				mListView.onRefreshCompleteDelay(200L);
				updateListView();
				if (position == 1) {
					mDataListView.setSelection(size + 2 + 1);
				}
				if (mDatas.size() >= 10)
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				else
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				refreshView();
			}
		});
	}
}
