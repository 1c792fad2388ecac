/*
 * Lists a patient's blood pressure readings as rows of four columns: measure time, high, low and
 * pulse. The header row is built with the same layout code as the rows, so the cells line up under
 * their labels. Readings come from "BloodPressure" requests. Pulling down sends start and end both
 * as -1, and pulling up sends an end bound taken from the last listed reading's time. Each reply
 * updates the list, the pull modes and the title count, and after a pull-up the list scrolls near
 * the old end. Rows whose high or low value falls outside fixed bounds are drawn red with white
 * text.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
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
import com.elrinex.postoperative.data.BloodPressureData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.pulltorefresh.PullToRefreshBase;

import java.util.List;

/**
 * 血压数据页面
 * 
 */
@SuppressLint("ValidFragment")
public class BloodPressureFragment extends
		BaseDataListFragment<BloodPressureData> {

	public BloodPressureFragment(Patient patient) {
		super(patient);
		// mStatus leaves out NEED_LOAD; initHeadView instead ends by calling
		// mListView.performRefresh().
		this.mStatus = TITLE_VISIBLE | BACK_VISIBLE;
		mTitleRes = R.string.title_bloodpressure;
	}

	@Override
	protected List<BloodPressureData> getData() {

		// Pull-up paging is offered only once at least 10 readings are held; with 9 readings only
		// pull-down works. Each request callback applies the same threshold again.
		if (mPatient.getmBloodPressureDatas().size() >= 10) {
			mListView.setMode(PullToRefreshBase.Mode.BOTH);
		} else {
			mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}

		return mPatient.getmBloodPressureDatas();
	}
	@Override
	protected void initHeadView(LinearLayout head) {
		head.setVisibility(View.VISIBLE);
		RelativeLayout headView = new RelativeLayout(getActivity());
		// -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
		head.addView(headView, -1, -2);

		// h is the 10dp vertical padding used for every cell; yw is a 5dp horizontal margin.
		int h = DisplayUtil.dip2px(getActivity(), 10);
		int yw = DisplayUtil.dip2px(getActivity(), 5);

		TextView t2 = new TextView(getActivity());
		String info = getActivity().getResources().getString(
				R.string.bloodpressure_pulserate);
		t2.setText(info);
		t2.setTextSize(15);
		t2.setId(R.id.blood_press_pulse);
		t2.setTextColor(PostoperativeApplication
				.getColorRes(R.color.google_black));
		final SpannableString spannableString = new SpannableString(
				t2.getText());
		// Characters from index 2 onward are drawn at 8sp while the first two stay at 15sp. Each
		// label string therefore needs at least two characters, or the substring calls below
		// throw.
		spannableString.setSpan(
				new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),
						8)), 2, spannableString.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		t2.setText(spannableString);

		RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(0, 0);
		l2.leftMargin = yw;
		l2.rightMargin = yw;
		//更正宽度
		l2.width = 
				(int) DisplayUtil
						.measureTextWidth(
								t2.getText().toString().substring(0, 2),
								DisplayUtil.sp2px(getActivity(),
										15))
						+ (int) DisplayUtil.measureTextWidth(t2
								.getText().toString()
								.substring(2, spannableString.length()),
								DisplayUtil.sp2px(getActivity(), 8));
		l2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		l2.addRule(RelativeLayout.CENTER_VERTICAL);
		l2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		t2.setPadding(0, h, 0, h);
		t2.setGravity(Gravity.CENTER);

		headView.addView(t2, l2);

		TextView t3 = new TextView(getActivity());
		String info2 = getActivity().getResources().getString(
				R.string.bloodpressure_low);
		t3.setText(info2);
		t3.setTextSize(15);
		t3.setId(R.id.blood_press_low);
		t3.setTextColor(PostoperativeApplication
				.getColorRes(R.color.google_black));
		final SpannableString spannableString1 = new SpannableString(
				t3.getText());
		spannableString1.setSpan(
				new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),
						8)), 2, spannableString1.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		t3.setText(spannableString1);

		RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(0, 0);
		l3.leftMargin = yw;
		l3.rightMargin = yw;
		l3.width = (int) DisplayUtil
				.measureTextWidth(t3.getText().toString().substring(0, 2),
						DisplayUtil.sp2px(getActivity(), 15))
				+ (int) DisplayUtil.measureTextWidth(t3.getText()
						.toString()
						.substring(2, spannableString1.length()),
						DisplayUtil.sp2px(getActivity(), 8));
		l3.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		t3.setPadding(0, h, 0, h);

		l3.addRule(RelativeLayout.CENTER_VERTICAL);
		// Chains to the pulse column through the id given to t2 above.
		l3.addRule(RelativeLayout.LEFT_OF, R.id.blood_press_pulse);
		headView.addView(t3, l3);

		TextView t4 = new TextView(getActivity());
		String info3 = getActivity().getResources().getString(
				R.string.bloodpressure_high);
		t4.setText(info3);
		t4.setTextSize(15);

		t4.setGravity(Gravity.CENTER);
		t4.setId(R.id.blood_press_high);
		final SpannableString spannableString2 = new SpannableString(
				t4.getText());
		spannableString2.setSpan(
				new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),
						8)), 2, spannableString2.length(),
				Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		t4.setText(spannableString2);

		t4.setTextColor(PostoperativeApplication
				.getColorRes(R.color.google_black));
		RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(0, 0);
		l4.width = (int) DisplayUtil
				.measureTextWidth(t4.getText().toString().substring(0, 2),
						DisplayUtil.sp2px(getActivity(), 15))
				+ (int) DisplayUtil.measureTextWidth(t4.getText()
						.toString()
						.substring(2, spannableString2.length()),
						DisplayUtil.sp2px(getActivity(), 8));
		l4.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		t4.setPadding(0, h, 0, h);
		l4.addRule(RelativeLayout.CENTER_VERTICAL);
		l4.addRule(RelativeLayout.LEFT_OF, R.id.blood_press_low);
		headView.addView(t4, l4);

		TextView t5 = new TextView(getActivity());
		String info4 = getActivity().getResources().getString(
				R.string.bloodpressure_time);
		t5.setText(info4);
		t5.setTextSize(15);

		t5.setId(R.id.blood_press_time);

		t5.setTextColor(PostoperativeApplication
				.getColorRes(R.color.google_black));
		RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(0, 0);
		l5.leftMargin = yw;
		l5.rightMargin = yw;
		// MATCH_PARENT combined with LEFT_OF the high column stretches the time column from the
		// left edge up to the high column.
		l5.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		l5.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

		l5.addRule(RelativeLayout.CENTER_VERTICAL);
		l5.addRule(RelativeLayout.LEFT_OF, R.id.blood_press_high);
		t5.setPadding(0, h, 0, h);
		t5.setGravity(Gravity.CENTER);
		headView.addView(t5, l5);

		mListView.performRefresh();
	}

	/**
	 * Puts the reading count in full-width parentheses, for example 12 readings gives the title
	 * followed by "（12）". The no-data layout is shown only when the count is 0.
	 */
	public void refreshView() {
		mTitleView
				.setTitleText(PostoperativeApplication
						.getStringRes(R.string.title_bloodpressure)
						+ "（" + mPatient.getmBloodPressureDatas().size() + "）");

		if (mPatient.getmBloodPressureDatas().size() > 0) {
			mNoDataLl.setVisibility(View.GONE);
		} else {
			mNoDataLl.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Builds a new row only when there is no recycled view; otherwise the cells stored in the
		// tag are reused.
		if (convertView == null) {

			holder = new ViewHolder();

			RelativeLayout headView = new RelativeLayout(getActivity());

			int h = DisplayUtil.dip2px(getActivity(), 10);
			int yw = DisplayUtil.dip2px(getActivity(), 5);

			// Each cell starts with the header label and its span so that its width is measured
			// from the same text as the header column. setText further down replaces the label
			// with the plain value.
			TextView t2 = new TextView(getActivity());
			String info = getActivity().getResources().getString(
					R.string.bloodpressure_pulserate);
			t2.setText(info);
			t2.setTextSize(15);
			t2.setId(R.id.blood_press_pulse);
			t2.setTextColor(PostoperativeApplication
					.getColorRes(R.color.google_black));
			final SpannableString spannableString = new SpannableString(
					t2.getText());
			spannableString
					.setSpan(
							new AbsoluteSizeSpan(DisplayUtil.sp2px(
									getActivity(), 8)),
							2,
							spannableString.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			t2.setText(spannableString);

			RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams(0, 0);

			l2.leftMargin = yw;
			l2.rightMargin = yw;

			//更正宽度
			l2.width = (int) DisplayUtil
					.measureTextWidth(
							t2.getText().toString().substring(0, 2),
							DisplayUtil.sp2px(getActivity(),
									15))
					+ (int) DisplayUtil.measureTextWidth(t2
							.getText().toString()
							.substring(2, spannableString.length()),
							DisplayUtil.sp2px(getActivity(), 8));
			l2.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			l2.addRule(RelativeLayout.CENTER_VERTICAL);
			l2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

			t2.setPadding(0, h, 0, h);
			t2.setGravity(Gravity.CENTER);

			headView.addView(t2, l2);
			holder.mBloodPressurePulseRate = t2;

			TextView t3 = new TextView(getActivity());
			String info2 = getActivity().getResources().getString(
					R.string.bloodpressure_low);
			t3.setText(info2);
			t3.setTextSize(15);
			t3.setGravity(Gravity.CENTER);

			t3.setId(R.id.blood_press_low);
			t3.setTextColor(PostoperativeApplication
					.getColorRes(R.color.google_black));
			final SpannableString spannableString1 = new SpannableString(
					t3.getText());
			spannableString1
					.setSpan(
							new AbsoluteSizeSpan(DisplayUtil.sp2px(
									getActivity(), 8)),
							2,
							spannableString1.length(),
							Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			t3.setText(spannableString1);

			RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(0, 0);

			l3.leftMargin = yw;
			l3.rightMargin = yw;

			l3.width = (int) DisplayUtil.measureTextWidth(t3.getText()
					.toString().substring(0, 2),
					DisplayUtil.sp2px(getActivity(), 15))
					+ (int) DisplayUtil.measureTextWidth(t3.getText()
							.toString()
							.substring(2, spannableString1.length()),
							DisplayUtil.sp2px(getActivity(), 8));
			l3.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			t3.setPadding(0, h, 0, h);

			l3.addRule(RelativeLayout.CENTER_VERTICAL);
			l3.addRule(RelativeLayout.LEFT_OF, R.id.blood_press_pulse);

			headView.addView(t3, l3);
			holder.mBloodPressureLow = t3;

			TextView t4 = new TextView(getActivity());
			String info3 = getActivity().getResources().getString(
					R.string.bloodpressure_high);
			t4.setText(info3);
			t4.setTextSize(15);
			t4.setGravity(Gravity.CENTER);

			t4.setId(R.id.blood_press_high);
			final SpannableString spannableString2 = new SpannableString(
					t4.getText());
			spannableString2.setSpan(
					new AbsoluteSizeSpan(DisplayUtil.sp2px(getActivity(),
							8)), 2, spannableString2.length(),
					Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			t4.setText(spannableString2);

			t4.setTextColor(PostoperativeApplication
					.getColorRes(R.color.google_black));
			RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(0, 0);

			l4.width = (int) DisplayUtil
					.measureTextWidth(t4.getText().toString().substring(0, 2),
							DisplayUtil.sp2px(getActivity(), 15))
					+ (int) DisplayUtil.measureTextWidth(t4.getText().toString()
							.substring(2, spannableString2.length()),
							DisplayUtil.sp2px(getActivity(), 8));
			l4.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
			t4.setPadding(0, h, 0, h);
			l4.addRule(RelativeLayout.CENTER_VERTICAL);
			l4.addRule(RelativeLayout.LEFT_OF, R.id.blood_press_low);

			headView.addView(t4, l4);
			holder.mBloodPressureHeigt = t4;

			TextView t5 = new TextView(getActivity());
			String info4 = getActivity().getResources().getString(
					R.string.bloodpressure_time);
			t5.setText(info4);
			t5.setTextSize(15);

			t5.setId(R.id.blood_press_time);

			t5.setTextColor(PostoperativeApplication
					.getColorRes(R.color.google_black));
			RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(0, 0);

			l5.leftMargin = yw;
			l5.rightMargin = yw;

			l5.width = RelativeLayout.LayoutParams.MATCH_PARENT;
			l5.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

			l5.addRule(RelativeLayout.CENTER_VERTICAL);
			l5.addRule(RelativeLayout.LEFT_OF, R.id.blood_press_high);
			t5.setPadding(0, h, 0, h);
			t5.setGravity(Gravity.CENTER);

			headView.addView(t5, l5);

			holder.mBloodPressureTime = t5;

			convertView = headView;
			// The holder is kept on the row view itself so the else branch can recover the four
			// cells.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BloodPressureData bpiData = getItem(position);
		// When getItem returns null the row keeps whatever it showed before.
		if (bpiData != null) {
			String time = bpiData.getmMeasureTime();
			// Drops the last three characters; with the pattern parsed in onPullUpToRefresh those
			// are the milliseconds. A string shorter than three characters would throw.
			holder.mBloodPressureTime.setText(time.substring(0, time.length() - 3));
			int heigh = bpiData.getmHeigh();
			int low = bpiData.getmLow();
			// A reading counts as normal only when high is strictly between 80 and 160 and low is
			// strictly between 50 and 100; pulse is not checked. 120/80 stays white, while 160/90
			// and 120/50 turn red because the bounds are exclusive.
			if (heigh > 80 && heigh < 160 && low > 50 && low < 100) {
				// Both branches set the background and all four text colors because a recycled row
				// still carries the colors of the reading it showed before.
				convertView.setBackgroundResource(R.color.google_white);
				holder.mBloodPressureTime.setTextColor(getResources().getColor(
						R.color.google_black));
				holder.mBloodPressureHeigt.setTextColor(getResources()
						.getColor(R.color.google_black));
				holder.mBloodPressureLow.setTextColor(getResources().getColor(
						R.color.google_black));
				holder.mBloodPressurePulseRate.setTextColor(getResources()
						.getColor(R.color.google_black));
			} else {
				convertView.setBackgroundResource(R.color.google_red);
				holder.mBloodPressureTime.setTextColor(getResources().getColor(
						R.color.google_white));
				holder.mBloodPressureHeigt.setTextColor(getResources()
						.getColor(R.color.google_white));
				holder.mBloodPressureLow.setTextColor(getResources().getColor(
						R.color.google_white));
				holder.mBloodPressurePulseRate.setTextColor(getResources()
						.getColor(R.color.google_white));
			}
			// Plain int strings replace the label text and spans that the cells were built with.
			holder.mBloodPressureHeigt
					.setText(String.valueOf(bpiData.getmHeigh()));
			holder.mBloodPressureLow
					.setText(String.valueOf(bpiData.getmLow()));
			holder.mBloodPressurePulseRate.setText(String.valueOf(bpiData
					.getmPulse()));
		}

		return convertView;

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Both bounds are -1, and position 0 means the list does not scroll after the reply.
		getDataTask(-1, -1, 0);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The end bound is the measure time of the last item in the list, parsed with the
		// millisecond pattern. With no readings it falls back to the current time, and start stays
		// -1.
		int count = mPatient.getmBloodPressureDatas().size();
		BloodPressureData data = null;
		if (count > 0) {
			data = mPatient.getmBloodPressureDatas().get(count - 1);
		}

		long end = System.currentTimeMillis();

		if (data != null) {
			end = TimeUtils
					.getTimeByTimeStr(data.getmMeasureTime(),
							"yyyy-MM-dd HH:mm:ss SSS");
		}

		getDataTask(-1, end, 1);
	}

	/**
	 * Caches the four cells of a built row so a recycled row is refilled without being rebuilt.
	 */
	class ViewHolder {
		public TextView mBloodPressureTime;
		public TextView mBloodPressureHeigt;
		public TextView mBloodPressureLow;
		public TextView mBloodPressurePulseRate;
	}

	/**
	 * The request parameters are the patient id, start and end. position picks what happens after
	 * the reply: 1 scrolls the list, any other value does not.
	 */
	private void getDataTask(long start, long end, final int position) {
		long[] params = { mPatient.getmId(), start, end };
		// Captured before the request so the callback knows where the previously loaded readings
		// ended.
		final int size = mPatient.getmBloodPressureDatas().size();
		HttpContent content = new HttpContent("BloodPressure",
				params);
		SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {
			@Override
			public void onCallBack(HttpEvent event) {
				// Ends the pull indicator after a 200 ms delay.
				mListView.onRefreshCompleteDelay(200L);
				updateListView();
				if (position == 1) {
					// Selects the row three past the old count; with 10 readings before a pull-up,
					// the selection is 13.
					mDataListView.setSelection(size + 2 + 1);
				}
				// Same 10-reading rule as getData, but here it reads mDatas instead of the
				// patient's list.
				if (mDatas.size() >= 10) {
					mListView.setMode(PullToRefreshBase.Mode.BOTH);
				} else {
					mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Updates the title count and the no-data view after every reply, including
				// pull-down refreshes.
				refreshView();
			}
		});
	}

}
