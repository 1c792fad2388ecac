/*
 * Shows a patient's lead heart records in a pull-to-refresh list and builds every row's views in
 * code rather than from a layout file. The rows come from the patient's own lead heart list, and
 * the title count, the empty-state toggle and the refresh mode all read that same list. Setting up
 * the header starts a refresh. Pulling down or up calls getDataTask, which sends a "LeadHeart"
 * request; its callback ends the refresh, reloads the list, resets the refresh mode and updates
 * the title. Tapping a row opens TKECGProgramFragment for that record through CommandManager.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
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
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * The lint check that wants a fragment constructor with no arguments is suppressed, because the
 * patient is passed in through the constructor.
 */
@SuppressLint("ValidFragment")
public class LeadHeartFragment extends BaseDataListFragment<HeartData> {

	public LeadHeartFragment(Patient patient) {
		super(patient);
		// The flags are combined with a bitwise OR, so the title bar and the back control are both
		// shown.
		mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.title_leadheart_list;
	}

	@Override
	protected List<HeartData> getData() {
		// Loading older rows by pulling up is only offered once 10 or more records are held. For
		// example, 9 records allow pull-down only, while 10 records allow both directions.
		if (mPatient.getmLeadHeartDatas().size() >= 10) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		// Returns whatever list the patient getter gives. refreshView and getDataTask read the
		// same getter, so the row count and the title count agree.
		return mPatient.getmLeadHeartDatas();
	}

	@Override
	protected void initHeadView(LinearLayout head) {
		// Dividers are turned off because each row draws its own 1-pixel line at its bottom.
		mDataListView.setDividerHeight(0);
		// Starts a refresh as soon as the header is set up, so the first load needs no gesture
		// from the user.
		mListView.performRefresh();
	}

	public void refreshView() {
		// The count is appended in full-width parentheses; 12 records give the title followed by
		// （12）.
		mTitleView.setTitleText(PostoperativeApplication
				.getStringRes(R.string.title_leadheart_list)
				+ "（"
				+ mPatient.getmLeadHeartDatas().size() + "）");
		// With no records the no-data panel replaces the timeline, and the reverse happens when at
		// least one record exists.
		if (mPatient.getmLeadHeartDatas().size() > 0) {
			mNoDataLl.setVisibility(View.GONE);
			mTimeLine.setVisibility(View.VISIBLE);
		} else {
			mNoDataLl.setVisibility(View.VISIBLE);
			mTimeLine.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds the row's text views and is stored as the row's tag, so a recycled row can be bound
	 * again without building its views.
	 */
	class ViewHolder {

		public TextView mSaveTimeTv;
		public TextView mPulseRateTv;
		public TextView mDiseasesTv;
		public TextView mMeasureTimeTv;
		public TextView mMeasureLongTv;
		public TextView mCircleIv;
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The whole view tree is built only when the list has no recycled row to reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			
			RelativeLayout relativeLayout = new RelativeLayout(getActivity());
			
			RelativeLayout circle = new RelativeLayout(getActivity());
			circle.setGravity(Gravity.CENTER_VERTICAL);
			circle.setId(R.id.ecg_circle_rl);
			int margin = DisplayUtil.dip2px(getActivity(), 5);
			int margRight = DisplayUtil.dip2px(getActivity(), 30);
			int circleSize = DisplayUtil.dip2px(getActivity(), 25);//圆形直径
			
			TextView circleTv = new TextView(getActivity());
			circleTv.setId(R.id.ecg_circle_tv);
			circleTv.setBackgroundResource(R.drawable.shape_circle_blue);
			
			// The params start at 0 x 0, and their width and height are set explicitly on the next
			// lines.
			LayoutParams lp = new LayoutParams(0, 0);
			lp.leftMargin = margin;
			lp.width = circleSize;
			lp.height = circleSize;
			lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			circle.addView(circleTv, lp);
			holder.mCircleIv = circleTv;
			
			LayoutParams circleRlLp = new LayoutParams(0, 0);
			circleRlLp.width = LayoutParams.WRAP_CONTENT;
			circleRlLp.height = LayoutParams.MATCH_PARENT;
			circleRlLp.addRule(RelativeLayout.BELOW, R.id.ecg_circle_tv);
			relativeLayout.addView(circle);
			
			LinearLayout rBody = new LinearLayout(getActivity());
			rBody.setOrientation(LinearLayout.VERTICAL);
			
			TextView measureTime = new TextView(getActivity());
			measureTime.setTextSize(15);
			measureTime.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			LinearLayout.LayoutParams measureTimeLp = new LinearLayout.LayoutParams(0, 0);
			measureTimeLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			measureTimeLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			rBody.addView(measureTime, measureTimeLp);
			holder.mMeasureTimeTv = measureTime;
			
			LinearLayout llPulseRateAndMeasure = new LinearLayout(getActivity());
			// A weight sum of 2 with weight 1 on each of the two texts splits the row in half
			// between pulse rate and measure length.
			llPulseRateAndMeasure.setWeightSum(2);
			llPulseRateAndMeasure.setOrientation(LinearLayout.HORIZONTAL);
			
			TextView pulseRate = new TextView(getActivity());
			pulseRate.setTextSize(15);
			pulseRate.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			pulseRate.setId(R.id.ecg_pulse_tv);
			LinearLayout.LayoutParams pulseRateLp = new LinearLayout.LayoutParams(0, 0);
			pulseRateLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			pulseRateLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			pulseRateLp.weight = 1;
			pulseRateLp.rightMargin = margRight;
			llPulseRateAndMeasure.addView(pulseRate, pulseRateLp);
			holder.mPulseRateTv = pulseRate;
			
			TextView measureLong = new TextView(getActivity());
			measureLong.setTextSize(15);
			measureLong.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			measureLong.setId(R.id.ecg_pulse_tv);
			// The same params object as the pulse-rate text is reused, so both texts get weight 1
			// and the 30dp right margin.
			llPulseRateAndMeasure.addView(measureLong, pulseRateLp);
			
			LinearLayout.LayoutParams llPulseRateAndMeasureLp = new
					LinearLayout.LayoutParams(0, 0);
			llPulseRateAndMeasureLp.width = LinearLayout.LayoutParams.WRAP_CONTENT;
			llPulseRateAndMeasureLp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			llPulseRateAndMeasureLp.topMargin = margin;
			rBody.addView(llPulseRateAndMeasure, llPulseRateAndMeasureLp);
			holder.mMeasureLongTv = measureLong;
			
			TextView diseases = new TextView(getActivity());
			diseases.setId(R.id.ecg_des_tv);
			diseases.setTextSize(15);
			diseases.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
			LinearLayout.LayoutParams diseasesLp = new LinearLayout.LayoutParams(0, 0);
			diseasesLp.width = LayoutParams.WRAP_CONTENT;
			diseasesLp.height = LayoutParams.WRAP_CONTENT;
			diseasesLp.topMargin = margin;
			rBody.addView(diseases, diseasesLp);
			holder.mDiseasesTv = diseases;
			
			TextView saveTime = new TextView(getActivity());
			saveTime.setId(R.id.ecg_save_time_tv);
			saveTime.setTextSize(15);
			saveTime.setTextColor(PostoperativeApplication.getColorRes(R.color.gray));
			LinearLayout.LayoutParams saveTimeLp = new LinearLayout.LayoutParams(0, 0);
			saveTimeLp.width = LayoutParams.WRAP_CONTENT;
			saveTimeLp.height = LayoutParams.WRAP_CONTENT;
			saveTimeLp.topMargin = margin;
			saveTimeLp.bottomMargin = margin;
			rBody.addView(saveTime, saveTimeLp);
			holder.mSaveTimeTv = saveTime;
			
			LayoutParams lpRBody = new LayoutParams(0, 0);
			lpRBody.width = LayoutParams.WRAP_CONTENT;
			lpRBody.height = LayoutParams.WRAP_CONTENT;
			lpRBody.leftMargin = DisplayUtil.dip2px(getActivity(), 5);
			// The body is placed between the circle column and the entry arrow. RelativeLayout
			// resolves these id rules at layout time, so adding the arrow afterwards still works.
			lpRBody.addRule(RelativeLayout.RIGHT_OF, R.id.ecg_circle_rl);
			lpRBody.addRule(RelativeLayout.LEFT_OF, R.id.ecg_entry_iv);
			relativeLayout.addView(rBody, lpRBody);
			
			int entryWidth = DisplayUtil.dip2px(getActivity(), 16.00f);
			int entryHeight = DisplayUtil.dip2px(getActivity(), 16.00f);
			
			ImageView ivEntry = new ImageView(getActivity());
			ivEntry.setId(R.id.ecg_entry_iv);
			ivEntry
					.setBackgroundResource(R.drawable.entry);
			LayoutParams entryLp = new LayoutParams(0, 0);
			entryLp.width = entryWidth;
			entryLp.height = entryHeight;
			entryLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			entryLp.addRule(RelativeLayout.CENTER_VERTICAL);
			relativeLayout.addView(ivEntry, entryLp);
			
			View view = new View(getActivity());
			view.setBackgroundColor(PostoperativeApplication
					.getColorRes(R.color.google_black));
			LayoutParams viewLp = new LayoutParams(0, 0);
			viewLp.width = LayoutParams.MATCH_PARENT;
			// The line is 1 raw pixel high, not 1dp, and is inset 17dp from the left so that it
			// starts near the circle.
			viewLp.height = 1;
			viewLp.leftMargin = DisplayUtil.dip2px(getActivity(), 17);
			viewLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			relativeLayout.addView(view, viewLp);
			
			convertView = relativeLayout;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Binding runs for new and recycled rows alike. A null item leaves the row with its
		// previous texts and click listener.
		final HeartData data = getItem(position);
		if (data != null) {
			holder.mMeasureTimeTv.setText(TimeUtils.longPointDate(data.getmBeginTime()));
			holder.mSaveTimeTv.setText(PostoperativeApplication.
					getStringRes(R.string.single_heart_save_time) +
					TimeUtils.longPointDate(data.getmSaveHeartTime()));
			holder.mDiseasesTv.setText(PostoperativeApplication.
					getStringRes(R.string.ecg_analyse) 
					+ data.getmServiceResult());
			holder.mPulseRateTv.setText(PostoperativeApplication.
					getStringRes(R.string.single_heart_pulse_rate) + 
					data.getmAvgRate());
			// The measure length is derived from both the end time and the begin time of the
			// record.
			holder.mMeasureLongTv.setText(PostoperativeApplication.
					getStringRes(R.string.single_heart_measure_long) +
					TimeUtils.longPointDateCna(data.getmEndTime(), 
							data.getmBeginTime()));
			// The listener is set again on every bind, so it captures the record now shown in this
			// row, even in a recycled row.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					TKECGProgramFragment fragment = new TKECGProgramFragment(data, mPatient);
					FragmentCommand command = new FragmentCommand((HomeActivity)getActivity(), fragment, R.id.main_content);
					CommandManager.getInstance().go(command);
				}
			});
		}

		return convertView;
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// A pull-down sends no time bounds (-1, -1), and position 0 means the list is not scrolled
		// afterwards.
		getDataTask(-1, -1, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// A pull-up is bounded by the begin time of the last record held. If no records are held,
		// the current time is used; for example, a last record beginning at 1000 gives end 1000.
		int size = mPatient.getmLeadHeartDatas().size();
		HeartData lastData = null;
		if (size > 0) {
			lastData = mPatient.getmLeadHeartDatas().get(size - 1);
		}
		long end = System.currentTimeMillis();
		if (lastData != null) {
			end = lastData.getmBeginTime();
		}
		getDataTask(-1, end, 1);
	}

	/**
	 * Sends params as [patient id, start, end]; the int start is widened to long.
	 */
	private void getDataTask(int start, long end, final int position) {
		long[] params = new long[3];
		params[0] = mPatient.getmId();
		params[1] = start;
		params[2] = end;
		// The count is taken before sending so that, after a pull-up, the selection can move past
		// the rows shown before. For example, 10 records select position 13.
		final int size = mPatient.getmLeadHeartDatas().size();
		HttpContent content = new HttpContent("LeadHeart", params);
		SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent e) {
				// The refresh indicator is closed after a 200 ms delay.
				mListView.onRefreshCompleteDelay(200);
				updateListView();
				if (position == 1) {
					mDataListView.setSelection(size + 2 + 1);
				}
				// The mode is recomputed after loading with the same rule of 10 or more, here
				// counted on mDatas.
				if (mDatas.size() >= 10) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				refreshView();
			}
		});
	}
}
