/*
 * Lists one patient's blood sugar readings, kept in the Patient's own list, in a pull-to-refresh
 * list under a header with time, type and value columns. Each pull sends a "BloodSugar" request
 * with the patient id, a start value and a date. Pull-down passes -1 as the date. Pull-up passes
 * the time of the last held reading, or the current time when no reading is held. The callback
 * ends the refresh, redraws the list, updates the title count and the no-data view, and allows
 * pull-up only while ten or more readings are held.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.data.BloodSugarData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.pulltorefresh.PullToRefreshBase;
import com.elrinex.pulltorefresh.PullToRefreshBase.Mode;

import java.util.List;

/**
 * The lint check that wants fragments to have a no-argument constructor is turned off, because the
 * only constructor needs the Patient whose readings are shown.
 */
@SuppressLint("ValidFragment")
public class BloodSugarFragment extends BaseDataListFragment<BloodSugarData> {
	public BloodSugarFragment(Patient patient) {
		super(patient);
		mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.title_bloodsugar;
	}

	@Override
	protected List<BloodSugarData> getData() {
		// With ten or more readings held, both ends can be pulled, so pull-up can ask for more.
		// With fewer, only pull-down is offered. The request callback applies the same limit
		// again.
		if(mPatient.getmBloodSugarDatas().size()>=10){
			mListView.setMode(Mode.BOTH);
		} else {
			mListView.setMode(Mode.PULL_FROM_START);
		}
		return mPatient.getmBloodSugarDatas();
	}

	@Override
	protected void initHeadView(LinearLayout headerView) {
		headerView.setVisibility(View.VISIBLE);
		RelativeLayout layout = new RelativeLayout(getActivity());
		// -1 and -2 are Android's MATCH_PARENT and WRAP_CONTENT, so the header row spans the full
		// width and is as tall as its text.
		headerView.addView(layout, -1, -2);
		final int padding = DisplayUtil.dip2px(getActivity(), 10);
		final int hor_padding = DisplayUtil.dip2px(getActivity(), 5);
		TextView view = new TextView(getActivity());
		view.setText(R.string.bloodsugar_time);
		view.setTextSize(15);
		view.setId(R.id.blood_sugar_time);
		view.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
		params.leftMargin = hor_padding;
		params.rightMargin = hor_padding;
		// The header's time column is sized to a sample timestamp measured at 12sp, the same size
		// used for the time text in each row, so the columns line up.
		params.width = (int) DisplayUtil.measureTextWidth("2016-02-16 16:31:31", DisplayUtil.sp2px(
				getActivity(), 12));
		params.height = -2;
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		view.setPadding(0, padding, 0, padding);
		view.setGravity(Gravity.CENTER);
		layout.addView(view, params);

		view = new TextView(getActivity());
		view.setText(R.string.bloodsugar_and_unit);
		view.setTextSize(15);
		view.setId(R.id.blood_sugar_unit);
		view.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
		params = new RelativeLayout.LayoutParams(0, 0);
		params.leftMargin = hor_padding;
		params.rightMargin = hor_padding;
		params.width = (int) DisplayUtil.measureTextWidth(view.getText().toString(), DisplayUtil.sp2px(getActivity(),
				15)) + 2;
		params.height = -2;
		view.setPadding(0, padding, 0, padding);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layout.addView(view, params);

		view = new TextView(getActivity());
		view.setText(R.string.bloodsugar_type);
		view.setTextSize(15);
		view.setGravity(Gravity.CENTER);
		view.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
		params = new RelativeLayout.LayoutParams(0, 0);
		params.width = -1;
		params.height = -2;
		view.setPadding(0, padding, 0, padding);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		// The type column fills the space between the time and value columns, so those two views
		// must carry the ids that these rules refer to.
		params.addRule(RelativeLayout.LEFT_OF, R.id.blood_sugar_unit);
		params.addRule(RelativeLayout.RIGHT_OF, R.id.blood_sugar_time);
		layout.addView(view, params);
		mListView.performRefresh();
	}
	
	/**
	 * Puts the held count in brackets after the title and shows the no-data layout only when no
	 * reading is held.
	 */
	public void refreshView(){
		mTitleView.setTitleText(PostoperativeApplication.getStringRes(R.string.title_bloodsugar)+"（" + mPatient.getmBloodSugarDatas().size() + "）");
		if (mPatient.getmBloodSugarDatas().size() > 0) {
			mNoDataLl.setVisibility(View.GONE);
		} else {
			mNoDataLl.setVisibility(View.VISIBLE);
		}
	}
	

	/**
	 * Holds the three text views of one row. It is stored as the row's tag, so a recycled row is
	 * filled without building its views again.
	 */
	class ViewHolder {
		public TextView mBloodSugarTime;
		public TextView mBloodSugarValue;
		public TextView mBloodSugarType;
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = new RelativeLayout(getActivity());
			holder = new ViewHolder();

			final int padding = DisplayUtil.dip2px(getActivity(), 10);
			final int hor_padding = DisplayUtil.dip2px(getActivity(), 5);
			TextView view = new TextView(getActivity());
			view.setText(R.string.bloodsugar_time);
			view.setTextSize(12);
			view.setId(R.id.blood_sugar_time);
			view.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(0, 0);
			params.leftMargin = hor_padding;
			params.rightMargin = hor_padding;
			params.width = (int) DisplayUtil.measureTextWidth("2016-02-16 16:31:31",
					DisplayUtil.sp2px(getActivity(), 12));
			params.height = -2;
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			view.setPadding(0, padding, 0, padding);
			view.setGravity(Gravity.CENTER);
			((RelativeLayout) convertView).addView(view, params);
			holder.mBloodSugarTime = view;

			view = new TextView(getActivity());
			view.setText(R.string.bloodsugar_and_unit);
			view.setTextSize(15);
			view.setId(R.id.blood_sugar_unit);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			params = new RelativeLayout.LayoutParams(0, 0);
			params.leftMargin = hor_padding;
			params.rightMargin = hor_padding;
			params.width = (int) DisplayUtil.measureTextWidth(view.getText().toString(), DisplayUtil.sp2px(
					getActivity(), 15));
			params.height = -2;
			view.setPadding(0, padding, 0, padding);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			((RelativeLayout) convertView).addView(view, params);
			holder.mBloodSugarValue = view;

			view = new TextView(getActivity());
			view.setText(R.string.bloodsugar_type);
			view.setTextSize(15);
			view.setGravity(Gravity.CENTER);
			view.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			params = new RelativeLayout.LayoutParams(0, 0);
			params.width = -1;
			params.height = -2;
			view.setPadding(0, padding, 0, padding);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			params.addRule(RelativeLayout.LEFT_OF, R.id.blood_sugar_unit);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.blood_sugar_time);
			((RelativeLayout) convertView).addView(view, params);

			holder.mBloodSugarType = view;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A null item sets nothing, so a recycled row keeps the text and colours of the reading it
		// showed last.
		final BloodSugarData data = getItem(position);
		if (data != null) {
			final int type = data.getmType();
			// Any type other than the two named ones is labelled as random.
			if (type == Constant.BLOOD_SUGAR_NULL) {
				holder.mBloodSugarType.setText(R.string.bloodsugar_null);
			} else if (type == Constant.BLOOD_SUGAR_LATER_TWO_HOUR) {
				holder.mBloodSugarType.setText(R.string.bloodsugar_later_two_hour);
			} else {
				holder.mBloodSugarType.setText(R.string.bloodsugar_random);
			}
			// Drops the last three characters of the stored time, so the string must be at least
			// three characters long. For the "yyyy-MM-dd HH:mm:ss SSS" form parsed on pull-up,
			// this removes the millisecond digits.
			holder.mBloodSugarTime.setText(data.getmMeasureTime().substring(0, data.getmMeasureTime().length() - 3));
			// Shows one decimal place, so 6.86 appears as 6.9.
			holder.mBloodSugarValue.setText(String.format("%.1f", data.getmValue()));

			// A reading is highlighted only when it is strictly above the limit for its own type;
			// a value equal to the limit stays white. Both branches set every colour, because a
			// recycled row would otherwise keep the red background of the reading it showed
			// before.
			if ((data.getmValue() > Constant.BLOOD_SUGAR_NULL_WARN && data.getmType() == Constant.BLOOD_SUGAR_NULL)
					|| (data.getmValue() > Constant.BLOOD_SUGAR_LATER_TWO_HOUR_WARN && data.getmType() == Constant.BLOOD_SUGAR_LATER_TWO_HOUR)
					|| (data.getmValue() > Constant.BLOOD_SUGAR_RANDOM_WARN && data.getmType() == Constant.BLOOD_SUGAR_RANDOM)) {
				convertView.setBackgroundResource(R.color.google_red);
				holder.mBloodSugarValue.setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
				holder.mBloodSugarType.setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
				holder.mBloodSugarTime.setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
			} else {
				convertView.setBackgroundResource(R.color.google_white);
				holder.mBloodSugarValue.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
				holder.mBloodSugarType.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
				holder.mBloodSugarTime.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			}
		}
		return convertView;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull-down sends -1 for start and date and 0 as position, so the list is not moved
		// afterwards.
		getDataTask(-1, -1, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The measure time of the last held reading is used as the date.
		final int size = mPatient.getmBloodSugarDatas().size();
		BloodSugarData bloodData = null;
		if (size > 0) {
			bloodData = mPatient.getmBloodSugarDatas().get(size - 1);
		}
		long date = -1;
		if (bloodData != null) {
			date = TimeUtils.getTimeByTimeStr(bloodData.getmMeasureTime(), "yyyy-MM-dd HH:mm:ss SSS");
		} else {
			date = System.currentTimeMillis();
		}
		// Position 1 marks the request as a pull-up, so the callback moves the selection further
		// down the list.
		getDataTask(-1, date, 1);
	}

	private void getDataTask(int start, long date, final int position) {
		long[] ids = new long[] { mPatient.getmId(), start, date };
		// The count is taken before the request. After a pull-up the list selects index size + 3,
		// so with 10 records held it selects position 13.
		final int size = mPatient.getmBloodSugarDatas().size();
		HttpContent httpContent = new HttpContent("BloodSugar", ids);
		SendTaskManager.getInstance().sendTask(httpContent, new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent httpEvent) {
				mListView.onRefreshCompleteDelay(200);
				updateListView();
				if (position == 1) {
					mDataListView.setSelection(size + 2 + 1);
				}
				if (mDatas.size() >= 10) {
					mListView.setMode(Mode.BOTH);
				} else {
					mListView.setMode(Mode.PULL_FROM_START);
				}
				refreshView();
			}
		});
	}

}
