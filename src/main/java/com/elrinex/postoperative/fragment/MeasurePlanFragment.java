/*
 * Lists a patient's measure plans, keeping only the entries whose getmAvgSS is not 0. These are
 * copied into mDatas, and mSize records their count. A pull in either direction sends a
 * "MeasurePlan" request, and its callback filters the patient's plans again before reloading the
 * list and updating the title. Tapping a row opens AmbChartFragment only when the SS, SZ and ML
 * averages are all nonzero; otherwise a toast is shown.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.data.MeasurePlanData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.postoperative.widget.Toast;
import com.elrinex.pulltorefresh.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class MeasurePlanFragment extends BaseDataListFragment<MeasurePlanData> {
	/**
	 * The number of rows left after filtering. It is set by pickNonZeroDatas and used both for the
	 * title and as the scroll target after a pull-up.
	 */
	private int mSize;

	public MeasurePlanFragment(Patient patient) {
		super(patient);
		mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.title_measureplan;
	}

	@Override
	protected List<MeasurePlanData> getData() {
		// The threshold counts the unfiltered plans. For example, 12 plans of which 3 have a zero
		// SS average show 9 rows but still allow pulling up.
		if (mPatient.getmMeasurePlanDatas().size() >= 10) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		if (mDatas == null) {
			mDatas = new ArrayList<MeasurePlanData>();
		}
		// The list is filled in place, so mDatas keeps the same list object across reloads.
		pickNonZeroDatas(mDatas);
		return mDatas;
	}

	private void pickNonZeroDatas(List<MeasurePlanData> datas) {
		datas.clear();
		for (MeasurePlanData data : mPatient.getmMeasurePlanDatas()) {
			// Plans with an SS average of 0 are left out of the rows and out of mSize.
			if (data.getmAvgSS() != 0) {
				datas.add(data);
			}
		}
		mSize = datas.size();
	}

	@Override
	protected void initHeadView(LinearLayout head) {
		// The header is hidden and the list has no dividers.
		head.setVisibility(View.GONE);
		mDataListView.setDivider(null);
		mListView.performRefresh();
	}

	public void refreshView() {
		// The title count is mSize, the number of filtered rows, not the number of plans the
		// patient holds.
		mTitleView.setTitleText(PostoperativeApplication
				.getStringRes(R.string.title_measureplan)
				+ "（"
				+ mSize + "）");
		if (mDatas.size() > 0) {
			mNoDataLl.setVisibility(View.GONE);
		} else {
			mNoDataLl.setVisibility(View.VISIBLE);
		}
	}

	class ViewHolder {

		public TextView mBeginTime;
		public TextView mRelaxationMeanText;
		public TextView mShrinkMeanText;
		public TextView mCapacityResultText;
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_measure_plan_content, null);
			holder = new ViewHolder();
			holder.mBeginTime = (TextView) convertView
					.findViewById(R.id.begin_time);
			holder.mShrinkMeanText = (TextView) convertView
					.findViewById(R.id.shrink_mean_text);
			holder.mRelaxationMeanText = (TextView) convertView
					.findViewById(R.id.relaxation_mean_text);
			holder.mCapacityResultText = (TextView) convertView
					.findViewById(R.id.capacity_result_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final MeasurePlanData data = getItem(position);
		if (data != null) {
			holder.mBeginTime.setText(data.getmBegin());
			holder.mShrinkMeanText.setText(String.valueOf(data.getmAvgSS()));
			holder.mRelaxationMeanText.setText(String.valueOf(data.getmAvgSZ()));
			int status = data.getmStatus();
			// A status of 0 shows the fixed text; any other status shows the rhythm built from
			// getmRhythm.
			if (status == 0) {
				holder.mCapacityResultText
						.setText(R.string.bad_test_standard);
			} else {
				Constant.BpPlan.BpPlanRhythm rhythm = Constant.BpPlan.BpPlanRhythm.create(data
						.getmRhythm());
				holder.mCapacityResultText.setText(rhythm.toString());
			}
		}
		// The listener is set even when the item is null, so tapping such a row reaches the toast
		// below.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A zero in any of the three averages blocks the chart. An SS average of 0 cannot
				// reach this point from the filtered list.
				if (data == null || data.getmAvgSS() == 0 || data.getmAvgSZ() == 0 
						|| data.getmAvgML() == 0) {
					Toast.makeText(getActivity(), R.string.have_enough_bp_data);
					return;
				}
				AmbChartFragment fragment = new AmbChartFragment(data,
						mPatient);
				FragmentCommand command = new FragmentCommand(
						(HomeActivity) getActivity(), fragment,
						R.id.main_content);
				CommandManager.getInstance().go(command);
			}
		});
		return convertView;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		getDataTask(-1, -1, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		int size = mPatient.getmMeasurePlanDatas().size();
		MeasurePlanData lastData = null;
		if (size > 0) {
			lastData = mPatient.getmMeasurePlanDatas().get(size - 1);
		}
		// The bound is the begin string of the patient's last plan, which may be a plan that was
		// filtered out. It is parsed with the pattern yyyy-MM-dd HH:mm:ss.
		long end = System.currentTimeMillis();
		if (lastData != null) {
			end = TimeUtils.getTimeByTimeStr(lastData.getmBegin(),
					"yyyy-MM-dd HH:mm:ss");
		}
		getDataTask(-1, end, 1);
	}

	private void getDataTask(long start, long end, final int position) {
		long[] params = new long[3];
		params[0] = mPatient.getmId();
		params[1] = start;
		params[2] = end;
		// The shown count is taken before sending, so the selection after a pull-up moves past the
		// rows shown before.
		final int size = mSize;
		HttpContent content = new HttpContent("MeasurePlan", params);
		SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent e) {
				if (mDatas == null) {
					mDatas = new ArrayList<MeasurePlanData>();
				}
				// Filtering runs again before updateListView so that the adapter sees the plans
				// that just arrived.
				pickNonZeroDatas(mDatas);
				mListView.onRefreshCompleteDelay(200);
				updateListView();
				if (position == 1) {
					// After a pull-up the selection moves to the count taken before sending plus
					// 3; for example, 9 rows give position 12.
					mDataListView.setSelection(size + 2 + 1);
				}
				// Uses the unfiltered plan count again, as in getData.
				if (mPatient.getmMeasurePlanDatas().size() >= 10) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				refreshView();
			}
		});
	}
}
