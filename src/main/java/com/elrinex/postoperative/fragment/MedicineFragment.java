/*
 * Shows one patient's medication plans as a pull-to-refresh list and loads them over HTTP. A pull
 * down sends -1 for both begin and end. A pull up sends as its end the earlier begin time of the
 * last ongoing plan and the last ended plan. Each reply updates the list, the title count and the
 * empty-state views, and pull-up stays enabled only while ten or more plans are held. Rows are
 * recycled, so getView first strips the views it added to a row before building it again.
 */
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
 * The patient comes in through the constructor rather than through fragment arguments, which is
 * what this lint suppression allows.
 */
@SuppressLint("ValidFragment")
public class MedicineFragment extends BaseDataListFragment<MedicationPlan> {

	public MedicineFragment(Patient aPatient) {
		super(aPatient);
		// The title bar is shown with a back control, and refreshView later appends the plan count
		// to this title.
		mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.medicine_history;
	}

	@Override
	protected List<MedicationPlan> getData() {
		// Pull-up loading is offered only when ten or more plans are held; with 9 plans only
		// pull-down stays active. The reply callback applies the same threshold again.
		if (mPatient.getmMedicationDatas().size() >= 10)
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		else
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		return mPatient.getmMedicationDatas();
	}

	@Override
	protected void initHeadView(LinearLayout headContainLl) {
		mDataListView.setDividerHeight(0);
		mListView.performRefresh();
	}

	public void refreshView() {
		// The count in full-width parentheses is the number of plans held; for example, five plans
		// give the title followed by （5）.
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
		ViewHolder holder = null;
		// Child views are looked up and cached in a holder only for a new row; a recycled row gets
		// its holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_medicine, null);
			holder = new ViewHolder();
			holder.mMedicationNameTv = (TextView) convertView.findViewById(R.id.item_medicine_drug_name_tv);
			holder.mMedicationBeginTv = (TextView) convertView.findViewById(R.id.item_medicine_begin_date_tv);
			holder.mMedicationEndTv = (TextView) convertView.findViewById(R.id.item_medicine_end_date_tv);
			holder.mMedicationDoseTv = (TextView) convertView.findViewById(R.id.item_medicine_drug_dose_tv);
			holder.mMedicationPerTv = (TextView) convertView.findViewById(R.id.item_medicine_drug_time_tv);
			holder.mMedicineRl = (RelativeLayout) convertView.findViewById(R.id.medicine_rl);
			holder.mTableLayout = (TableLayout) convertView.findViewById(R.id.item_medicine_add_tl);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MedicationPlan plan = getItem(position);
		if (plan != null) {
			// A recycled row may still carry the overlay and stop image added for an ended plan.
			// Both are removed first so they neither pile up nor show on an ongoing plan.
			if (holder.mStopIv != null) {
				holder.mMedicineRl.removeView(holder.mStopIv);
			}
			if (holder.mBackView != null) {
				holder.mMedicineRl.removeView(holder.mBackView);
			}

			// Visibility and gravity are reset because an earlier use of this row may have hidden
			// the end date.
			holder.mMedicationEndTv.setVisibility(View.VISIBLE);
			holder.mMedicationEndTv.setGravity(Gravity.LEFT);
			holder.mMedicationNameTv.setText(PostoperativeApplication.getStringRes(R.string.medicine_name) + ": " + plan.getmName());
			// The first ten characters are the date part of a yyyy-MM-dd HH:mm:ss value, the
			// pattern this class parses in onPullUpToRefresh. The begin string must hold at least
			// ten characters.
			holder.mMedicationBeginTv.setText(plan.getmBeign().substring(0, 10) + PostoperativeApplication.getStringRes(R.string.medicine_begin_to_take));
			// A freshly inflated row is measured here, at the list's width, so that it has a size.
			if (convertView.getMeasuredWidth() == 0)
				convertView.measure(View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
			// These sizes come from the measure above or from the row's last layout, and they size
			// the overlay and the stop image below.
			int height = convertView.getMeasuredHeight();
			int width = convertView.getMeasuredWidth();
			// An ended plan is dimmed by a half-white overlay the size of the whole row, with the
			// stop image over its right half. For example, a 720 by 200 row gets a 720 by 200
			// overlay and a 360 by 200 image.
			if (!TextUtils.isEmpty(plan.getmEnd())) {
				holder.mMedicationEndTv.setText(plan.getmEnd().substring(0, 10) + PostoperativeApplication.getStringRes(R.string.medicine_end_to_take));
				holder.mBackView = new View(getActivity());
				holder.mBackView.setBackgroundResource(R.color.google_white_half);
				RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(0, 0);
				relativeLayoutParams.width = width;
				relativeLayoutParams.height = height;
				holder.mMedicineRl.addView(holder.mBackView, relativeLayoutParams);

				holder.mStopIv = new ImageView(getActivity());
				holder.mStopIv.setImageResource(R.drawable.medicine_stop);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
				params.width = width / 2;
				params.height = height;
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				holder.mMedicineRl.addView(holder.mStopIv, params);
			} else {
				// An ongoing plan shows no end date and gets no overlay.
				holder.mMedicationEndTv.setVisibility(View.GONE);
			}
			// mPer holds comma-separated entries, each made of a five-character time, one
			// separator character and the dose. The first entry fills the row's own fields and
			// each later entry becomes a table row. For "08:00 5,12:00 10", the row shows 08:00
			// and 5mg, and the table gets one row with 12:00 and 10mg.
			String[] entries = getArray(plan.getmPer());
			// Cutting getmPer() at the first entry's length gives the same text as cutting that
			// entry from index 6.
			holder.mMedicationDoseTv.setText(plan.getmPer().substring(6, entries[0].length()) + "mg");
			holder.mMedicationPerTv.setText(plan.getmPer().substring(0, 5));
			// Table rows left over from the row's earlier use are cleared before new ones are
			// added.
			holder.mTableLayout.removeAllViews();
			if (entries.length >= 2) {
				for (int i = 1; i < entries.length; i++) {
					TableRow tableRow = new TableRow(getActivity());
					// Each cell sits inside a 1-pixel margin on this coloured row background, so
					// the background shows as grid lines between the white cells.
					tableRow.setBackgroundResource(R.color.slave_font_color1);
					tableRow.setOrientation(TableRow.HORIZONTAL);
					TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, 0);

					TextView timeTv = new TextView(getActivity());
					timeTv.setBackgroundResource(R.color.google_white);
					timeTv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
					timeTv.setGravity(Gravity.CENTER);
					// Both cells share these params, so each gets weight 1 and takes half the row
					// width.
					cellParams.weight = 1;
					cellParams.setMargins(1, 1, 1, 1);
					cellParams.height = TableRow.LayoutParams.WRAP_CONTENT;
					tableRow.addView(timeTv, cellParams);
					timeTv.setText(entries[i].substring(0, 5));

					TextView doseTv = new TextView(getActivity());
					doseTv.setBackgroundResource(R.color.google_white);
					doseTv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
					doseTv.setGravity(Gravity.CENTER);
					tableRow.addView(doseTv, cellParams);
					doseTv.setText(entries[i].substring(6, entries[i].length()) + "mg");

					TableLayout.LayoutParams tableLayoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
					holder.mTableLayout.addView(tableRow, tableLayoutParams);
				}
			}
			// Setting even a null listener makes the row clickable, so taps are taken by the row
			// and do nothing.
			convertView.setOnClickListener(null);
		}

		return convertView;
	}

	/**
	 * Splits on every comma. A value with no comma yields one entry, and trailing empty entries
	 * are dropped by split.
	 */
	private String[] getArray(String medicationTime) {
		return medicationTime.split(",");
	}

	/**
	 * mBackView and mStopIv keep the views last added for an ended plan so that a later reuse of
	 * the row can remove them.
	 */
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
		// Position 0 keeps the reply from moving the selection.
		getDataTask(-1, -1, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// onFirst and endFirst hold the last element of each list.
		int onMedicationCount = mPatient.getOnMedicationDatas().size();
		int endMedicationCount = mPatient.getEndMedicationDatas().size();
		MedicationPlan onFirst = null;
		MedicationPlan endFirst = null;
		if (onMedicationCount > 0) {
			onFirst = mPatient.getOnMedicationDatas().get(onMedicationCount - 1);
		}
		if (endMedicationCount > 0) {
			endFirst = mPatient.getEndMedicationDatas().get(endMedicationCount - 1);
		}
		long end = 0;
		// end is the earlier of the two begin times; for example, begins of 2000 and 1000 ms give
		// 1000. With only one plan its begin time is used, and with neither the current time is
		// used.
		if (onFirst != null && endFirst != null) {
			long onFirstBegin = TimeUtils.getTimeByTimeStr(onFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
			long endFirstBegin = TimeUtils.getTimeByTimeStr(endFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
			if (onFirstBegin > endFirstBegin) {
				end = endFirstBegin;
			} else {
				end = onFirstBegin;
			}
		} else if (onFirst != null && endFirst == null) {
			end = TimeUtils.getTimeByTimeStr(onFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
		} else if (onFirst == null && endFirst != null) {
			end = TimeUtils.getTimeByTimeStr(endFirst.getmBeign(), "yyyy-MM-dd HH:mm:ss");
		} else {
			end = System.currentTimeMillis();
		}
		getDataTask(-1, end, 1);
	}

	private void getDataTask(int begin, long end, final int position) {
		long[] params = { mPatient.getmId(), begin, end };
		// The count is taken before the request, so the callback uses the number of plans held
		// before the reply.
		final int size = mPatient.getmMedicationDatas().size();
		HttpContent content = new HttpContent("MedicineHistory", params);

		SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent msg) {
				mListView.onRefreshCompleteDelay(200L);
				updateListView();
				if (position == 1) {
					// After a pull up, index size + 3 is selected; for example, 10 plans held
					// before the request select position 13.
					mDataListView.setSelection(size + 2 + 1);
				}
				// This uses the adapter data count with the same threshold of ten as getData.
				if (mDatas.size() >= 10)
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				else
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				refreshView();
			}
		});
	}
}
