/*
 * Shows one patient's heart recordings as a pull-to-refresh list whose rows are built in code
 * rather than from a layout. Pulling down reloads from the start and pulling up asks for records
 * older than the last one shown. Both go through getDataTask, which sends a "SingleHeart" request;
 * its callback refreshes the list, resets the pull mode and updates the title count. The list
 * contents come from the patient's heart data list, which getData, the pull handlers and
 * refreshView all read. Tapping a row opens ECGProgramFragment for that record.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * Lint's ValidFragment check is silenced because the only constructor takes a Patient argument.
 */
@SuppressLint("ValidFragment")
public class SingleHeartFragment extends BaseDataListFragment<HeartData> {

    public SingleHeartFragment(Patient patient) {
        super(patient);
        // The title bar and back button are shown, and the title comes from
        // title_singleheart_list.
        mStatus = TITLE_VISIBLE | BACK_VISIBLE;
        mTitleRes = R.string.title_singleheart_list;
    }

    @Override
    protected List<HeartData> getData() {
        // With 10 or more records both pull directions are allowed; with 0 to 9 only pull-down
        // works. For example, 9 records gives PULL_FROM_START, so there is no pull-up paging.
        if (mPatient.getmHeartDatas().size() >= 10) {
            mListView.setMode(PullToRefreshBase.Mode.BOTH);
        } else {
            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        }
        return mPatient.getmHeartDatas();
    }

    @Override
    protected void initHeadView(LinearLayout head) {
        // List dividers are switched off because each row draws its own bottom line. The head
        // layout itself gets nothing, and a refresh starts as soon as the head is set up.
        mDataListView.setDividerHeight(0);
        mListView.performRefresh();
    }

    public void refreshView() {
        // The count is put in full-width brackets after the title, so 12 records show as the title
        // text followed by （12）.
        mTitleView.setTitleText(PostoperativeApplication.getStringRes(R.string.title_singleheart_list) + "（" + mPatient.getmHeartDatas().size() + "）");
        // An empty list hides the timeline and shows the no-data view; a filled one the reverse.
        if (mPatient.getmHeartDatas().size() > 0) {
            mTimeLine.setVisibility(View.VISIBLE);
            mNoDataLl.setVisibility(View.GONE);
        } else {
            mTimeLine.setVisibility(View.GONE);
            mNoDataLl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Caches a row's views in its tag so recycled rows skip the build. The field names don't all
     * match their contents: mMeasureLongTv gets the duration, mDiseasesTv the analysis and
     * mCircleIv the status dot.
     */
    class ViewHolder {
        public TextView mSaveTimeTv;
        public TextView mMeasureTimeTv;
        public TextView mPulseRateTv;
        public TextView mDiseasesTv;
        public TextView mMeasureLongTv;
        public TextView mCircleIv;
    }


    @Override
    protected View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The row tree is built only when no recycled view is passed in. Later calls get the
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            RelativeLayout relativeLayout = new RelativeLayout(getActivity());
            RelativeLayout circle_ll = new RelativeLayout(getActivity());
            circle_ll.setGravity(Gravity.CENTER_VERTICAL);
            // This id lets the content column be placed RIGHT_OF the circle container.
            circle_ll.setId(R.id.single_ecg_circle_rl);
            RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(0, 0);
            linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            linearParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
            linearParams.addRule(RelativeLayout.BELOW, R.id.single_ecg_circle_tv);
            relativeLayout.addView(circle_ll);

            // The dp values become pixels: 5 for margins, 30 for the gap after the pulse text and
            // 25 for the circle.
            int margin = DisplayUtil.dip2px(getActivity(), 5);
            int marginRight = DisplayUtil.dip2px(getActivity(), 30);
            int circleSize = DisplayUtil.dip2px(getActivity(), 25);
            // A TextView with no text serves as the status dot. Its background drawable is set per
            // record during binding.
            TextView circle = new TextView(getActivity());
            circle.setId(R.id.single_ecg_circle_tv);
            RelativeLayout.LayoutParams circleParams = new RelativeLayout.LayoutParams(0, 0);
            circleParams.leftMargin = margin;
            circleParams.width = circleSize;
            circleParams.height = circleSize;
            circleParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            circle_ll.addView(circle, circleParams);
            holder.mCircleIv = circle;

            // The column stacks, top to bottom: measure time, the pulse and duration row, the
            // analysis text and the save time.
            LinearLayout content = new LinearLayout(getActivity());
            content.setOrientation(LinearLayout.VERTICAL);

            TextView name = new TextView(getActivity());
            name.setTextSize(15);
            name.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));

            LinearLayout.LayoutParams nameP = new LinearLayout.LayoutParams(0, 0);
            nameP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            nameP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            content.addView(name, nameP);
            holder.mMeasureTimeTv = name;

            LinearLayout descriptions = new LinearLayout(getActivity());
            // weightSum 2 with weight 1 on each of its two texts splits the row in halves.
            descriptions.setWeightSum(2);
            descriptions.setOrientation(LinearLayout.HORIZONTAL);

            TextView pulse_rate = new TextView(getActivity());
            pulse_rate.setTextSize(15);
            pulse_rate.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
            pulse_rate.setId(R.id.single_ecg_pulse_tv);

            LinearLayout.LayoutParams pulseRateP = new LinearLayout.LayoutParams(0, 0);
            pulseRateP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            pulseRateP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            pulseRateP.weight = 1f;
            pulseRateP.rightMargin = marginRight;
            descriptions.addView(pulse_rate, pulseRateP);
            holder.mPulseRateTv = pulse_rate;


            TextView diseases = new TextView(getActivity());
            diseases.setTextSize(15);
            diseases.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
            diseases.setId(R.id.single_ecg_pulse_tv);
            // This view reuses pulseRateP, so it has the same weight and the same 30dp right
            // margin as the pulse text.
            descriptions.addView(diseases, pulseRateP);

            LinearLayout.LayoutParams desP = new LinearLayout.LayoutParams(0, 0);
            desP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            desP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            desP.topMargin = margin;
            content.addView(descriptions, desP);
            holder.mMeasureLongTv = diseases;

            TextView analyse = new TextView(getActivity());
            analyse.setId(R.id.single_ecg_des_tv);
            analyse.setTextSize(15);
            analyse.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
            LinearLayout.LayoutParams analyseP = new LinearLayout.LayoutParams(0, 0);
            analyseP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            analyseP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            analyseP.topMargin = margin;
            content.addView(analyse, analyseP);
            holder.mDiseasesTv = analyse;

            TextView timeName = new TextView(getActivity());
            timeName.setId(R.id.single_ecg_save_time_tv);
            timeName.setTextSize(15);
            // The save time is the only gray text; it has a 5dp margin above and below.
            timeName.setTextColor(PostoperativeApplication.getColorRes(R.color.gray));
            LinearLayout.LayoutParams dateP = new LinearLayout.LayoutParams(0, 0);
            dateP.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            dateP.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            dateP.topMargin = margin;
            dateP.bottomMargin = margin;
            content.addView(timeName, dateP);
            holder.mSaveTimeTv = timeName;

            RelativeLayout.LayoutParams contentP = new RelativeLayout.LayoutParams(0, 0);
            contentP.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            contentP.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            contentP.leftMargin = margin;
            // The content column sits between the circle container and the entry arrow.
            // RelativeLayout resolves these sibling ids at layout time, so the arrow can be added
            // afterwards.
            contentP.addRule(RelativeLayout.RIGHT_OF, R.id.single_ecg_circle_rl);
            contentP.addRule(RelativeLayout.LEFT_OF, R.id.single_ecg_entry_iv);
            relativeLayout.addView(content, contentP);

            int ivW = DisplayUtil.dip2px(getActivity(), 16);
            int ivH = DisplayUtil.dip2px(getActivity(), 16);
            ImageView entry = new ImageView(getActivity());
            entry.setId(R.id.single_ecg_entry_iv);
            entry.setBackgroundResource(R.drawable.entry);
            RelativeLayout.LayoutParams enrtryP = new RelativeLayout.LayoutParams(0, 0);
            enrtryP.width = ivW;
            enrtryP.height = ivH;
            // A 16dp arrow is pinned to the right edge and centred vertically.
            enrtryP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            enrtryP.addRule(RelativeLayout.CENTER_VERTICAL);
            relativeLayout.addView(entry, enrtryP);

            View line = new View(getActivity());
            line.setBackgroundColor(PostoperativeApplication.getColorRes(R.color.google_black));
            RelativeLayout.LayoutParams lineP = new RelativeLayout.LayoutParams(0, 0);
            lineP.width = RelativeLayout.LayoutParams.MATCH_PARENT;
            // The divider is 1 pixel, not 1dp, and starts 17dp in, under the content rather than
            // the dot.
            lineP.height = 1;
            lineP.leftMargin = DisplayUtil.dip2px(getActivity(), 17);
            lineP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            relativeLayout.addView(line, lineP);

            convertView = relativeLayout;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        final HeartData data = getItem(position);
        // If getItem returns null the row is returned unbound, so a recycled view keeps its
        // previous texts.
        if (data != null) {
            holder.mMeasureTimeTv.setText(TimeUtils.longPointDate(data.getmBeginTime()));
            holder.mSaveTimeTv.setText(PostoperativeApplication.getStringRes(R.string.single_heart_save_time) + TimeUtils.longPointDate(data.getmSaveHeartTime()));
            holder.mDiseasesTv.setText(PostoperativeApplication.getStringRes(R.string.ecg_analyse) + data.getmServiceResult());
            holder.mPulseRateTv.setText(PostoperativeApplication.getStringRes(R.string.single_heart_pulse_rate) + data.getmAvgRate());
            // The duration text is built from the end and begin times; every text is a string
            // resource prefix followed by the value.
            holder.mMeasureLongTv.setText(PostoperativeApplication.getStringRes(R.string.single_heart_measure_long) + TimeUtils.longPointDateCna(data.getmEndTime(), data.getmBeginTime()));
            int index = data.getmECGIndex();
            // The index sets the dot colour: 0–1499 is red, 1500–1900 is yellow (both ends
            // included) and anything above 1900 is green. So 1900 is yellow and 1901 is green. A
            // negative index sets no colour, and a recycled row keeps its old dot.
            if (index >= 0 && index < 1500) {
                holder.mCircleIv.setBackgroundResource(R.drawable.shape_circle_red);
            } else if (index >= 1500 && index <= 1900) {
                holder.mCircleIv.setBackgroundResource(R.drawable.shape_circle_yellow);
            } else if (index > 1900) {
                holder.mCircleIv.setBackgroundResource(R.drawable.shape_circle_green);
            }

            // The listener is replaced on every bind so that it captures this row's record. The
            // host activity is cast to HomeActivity, and the detail page goes into main_content
            // through CommandManager.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    ECGProgramFragment fragment = new ECGProgramFragment(data, mPatient);
                    FragmentCommand command = new FragmentCommand((HomeActivity) getActivity(), fragment, R.id.main_content);
                    CommandManager.getInstance().go(command);
                }
            });
        }


        return convertView;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Pull-down sends -1 as both start and end with position 0, so the list is not scrolled
        // after the reload.
        getDataTask(-1, -1, 0);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // The end of the pull-up request is the begin time of the last record in the list, or the
        // current time if the list is empty. For example, if the last record began at time T, the
        // request asks for records ending at T.
        int size = mPatient.getmHeartDatas().size();
        HeartData heartData = null;
        if (size > 0) {
            heartData = mPatient.getmHeartDatas().get(size - 1);
        }
        long end = -1;
        if (heartData != null) {
            end = heartData.getmBeginTime();
        } else {
            end = System.currentTimeMillis();
        }
        // Position 1 marks a pull-up, which makes the callback scroll to the new rows.
        getDataTask(-1, end, 1);
    }

    /**
     * The start argument is widened into the long array with the patient id and the end time.
     */
    private void getDataTask(int start, long end, final int position) {
        // Request parameters are, in order: patient id, start and end, sent under the "SingleHeart"
        // key.
        final long[] params = new long[]{mPatient.getmId(), start, end};
        // The count is captured before sending, so the callback scrolls relative to the size
        // before the load.
        final int size = mPatient.getmHeartDatas().size();
        HttpContent content = new HttpContent("SingleHeart", params);
        SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {

            @Override
            public void onCallBack(HttpEvent event) {
                // The pull indicator closes 200 ms later, and the adapter is refreshed before the
                // selection and the mode change.
                mListView.onRefreshCompleteDelay(200);
                updateListView();
                if (position == 1) {
                    // After a pull-up that began with 20 records, the selection moves to 20 + 2 +
                    // 1 = 23.
                    mDataListView.setSelection(size + 2 + 1);
                }

                // This uses the same threshold of 10 as getData, but counts mDatas rather than the
                // patient's list.
                if (mDatas.size() >= 10) {
                    mListView.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
                // The title count and the no-data view are updated last, from the patient's list.
                refreshView();

            }
        });
    }
}
