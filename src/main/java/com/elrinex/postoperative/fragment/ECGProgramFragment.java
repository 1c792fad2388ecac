/*
 * Displays one recorded ECG for a patient and a HeartData entry: it finds the record file, loads
 * it into an ECGResultFile, and connects it to a progress bar, a heart-rate chart and a playback
 * wave view. The file is opened either directly in load, or on the background path, which
 * downloads and unzips it when missing. Both paths reach onProgress(50), which does all the view
 * wiring and builds the report text. Diagnosis links in the report, and the count buttons in the
 * other-results view, go through waveJump. waveJump moves the progress bar to the chosen event and
 * keeps the selection in currentDisplayDisease, mCurrentCount and mMaxCount, which the left and
 * right arrows then step through. endProgress chooses between the page and the load-failed view,
 * and onDestroy closes the file.
 */
package com.elrinex.postoperative.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.ECGResultFile;
import com.elrinex.postoperative.api.PosListener;
import com.elrinex.postoperative.api.WaveRectChangeListener;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.ecg.DiseaseModel;
import com.elrinex.postoperative.ecg.ECGDiagnoticList;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.ECGUtils;
import com.elrinex.postoperative.widget.ECGLookProgressBar;
import com.elrinex.postoperative.widget.ECGResultOther;
import com.elrinex.postoperative.widget.HeartChartView;
import com.elrinex.postoperative.widget.PlayBackWaveView;
import com.elrinex.postoperative.widget.UrlTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "ValidFragment", "DefaultLocale" })
public class ECGProgramFragment extends BaseFragment implements PosListener, WaveRectChangeListener, View.OnClickListener, UrlTextView.UrlTouchListener {

    public interface DiseaseChange {
        void diseaseChange(int hrPeak);
    }

    private ECGLookProgressBar mProgressBar;

    private View mProgressBarLayout;

    private PlayBackWaveView mPlayBackView;

    private TextView mHeartText;

    private TextView mTimeText;

    private TextView mECGTips;

    private HeartChartView mHeartChartView;

    private TextView mSportStatus;

    private ImageView mBackDisease;

    private ImageView mNextDisease;

    private UrlTextView mResultContent;

    private TextView mTotalTime;

    private View mTopView;

    private ImageView mHeartView;

    // The name of the selected diagnosis; an empty string means nothing is selected.
    private String currentDisplayDisease = "";

    // Index of the shown occurrence of the selected rhythm; -1 when there is no selection.
    private int mCurrentCount = -1;

    // Number of occurrences of the selected rhythm in the file; -1 when there is no selection.
    private int mMaxCount = -1;

    private ECGResultFile mFile;

    private final HeartData mData;

    private final Patient mPatient;

    private ECGResultOther mOtherView;

    private View mRootView;

    // Holds every link and colour span added to the report text.
    private List<Object> mSpans = new ArrayList<Object>();

    // The fragment needs its record and patient at construction; the lint suppression on the class
    // covers this argument constructor. NEED_LOAD asks the base class for its loading path.
    public ECGProgramFragment(HeartData data, Patient patient){
        this.mData = data;
        this.mPatient = patient;
        this.mTitleRes = R.string.title_singleheart;
        this.mStatus = NEED_LOAD | TITLE_VISIBLE | BACK_VISIBLE;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.history_look_ecg, null);
        initalize(mRootView);
        return mRootView;
    }

    private void initalize(View mainView) {
        mTotalTime = (TextView) mainView.findViewById(R.id.ecg_look_total_time);
        mPlayBackView = (PlayBackWaveView) mainView.findViewById(R.id.ecg_look_play_back_view);
        mOtherView = (ECGResultOther) mainView.findViewById(R.id.ecg_result_other);
        mResultContent = (UrlTextView) mainView.findViewById(R.id.ecg_look_content);
        mProgressBar = (ECGLookProgressBar) mainView.findViewById(R.id.ecg_look_progress);
        mHeartChartView = (HeartChartView) mainView.findViewById(R.id.ecg_heart_chart);
        mHeartView = (ImageView) mainView.findViewById(R.id.histroy_heart);
        mECGTips = (TextView) mainView.findViewById(R.id.ecg_look_tips);
        mHeartText = (TextView) mainView.findViewById(R.id.ecg_look_bpm);
        mTimeText = (TextView) mainView.findViewById(R.id.ecg_look_time);
        mSportStatus = (TextView) mainView.findViewById(R.id.ecg_sport_status);
        mBackDisease = (ImageView) mainView.findViewById(R.id.wave_left);
        mNextDisease = (ImageView) mainView.findViewById(R.id.wave_right);
        mProgressBarLayout = mainView.findViewById(R.id.progress_bar_layout);
        mTopView = mainView.findViewById(R.id.url_top);
        // Configures the playback view before the file is attached in onProgress.
        mPlayBackView.setType(2);
        initalize();
        // LinkMovementMethod is what lets the ClickableSpans in the report receive clicks.
        mResultContent.setMovementMethod(LinkMovementMethod.getInstance());
        // Runs last, so every view field used by onProgress and the failure handling is already
        // assigned.
        load();

    }

    @Override
    protected void load() {
        // When no file is found, nothing further happens here: neither the direct load nor the
        // base loading path starts.
        File f = ECGUtils.isExistSingleEcgFile(mPatient, mData);
        if (f != null) {
            // Direct loading happens only for a local file covering at most 900000 ms (15
            // minutes). A missing file or a longer record hides the root and uses the base loading
            // path instead.
            if (f.exists() && mData.getmEndTime() - mData.getmBeginTime() <= 900000L) {
                try {
                    mFile = new ECGResultFile(f.getAbsolutePath());
                    // Called directly on this thread, so the direct path does the same wiring as
                    // the background path's progress report.
                    this.onProgress(50);
                } catch (Exception e) {
                    // A file that cannot be read goes the background way, which shows the failure.
                    e.printStackTrace();
                    mRootView.setVisibility(View.INVISIBLE);
                    super.load();
                }
            } else {
                mRootView.setVisibility(View.INVISIBLE);
                super.load();
            }
        }
    }

    // Rebuilds the report text from the service result, each diagnosis name a link. waveJump calls
    // this to restore the report when a selection is cleared.
    private void setResultContent() {
        // The other-results view gets this fragment as its click handler and the file on every
        // rebuild.
        mOtherView.setOnClickListener(this, mFile);
        String str = PostoperativeApplication.getStringRes(R.string.ecg_report, mData.getmServiceResult());
        // Replacing the whole text drops any previous spans, so after a selection is cleared the
        // report looks as it did at load.
        SpannableString spanString = new SpannableString("" + str);
        setDiseaseStyle(spanString, str);
        mResultContent.setText(spanString);
        mOtherView.setData(mFile);
    }

    private void setDiseaseStyle(SpannableString spannableString, String chars) {
        // Spans start just after the full-width colon; without one, indexOf gives -1 and the
        // offset is 0, so the whole string is used.
        int offset = chars.indexOf("：") + 1;
        // When the text contains diagnosis name 1 from the list, no links or colour are added.
        if (!chars.contains(ECGDiagnoticList.getInstance(getActivity()).getDiseaseName(1))) {
            String[] array = chars.split(",");

            // With no comma, the whole text after the colon becomes one red link.
            if (array.length - 1 == 0) {
                String str = chars.substring(offset);
                URLSpanListener span = new URLSpanListener(str);
                mSpans.add(span);
                spannableString.setSpan(span, offset, chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(PostoperativeApplication.getColorRes(R.color.google_red));
                mSpans.add(foregroundColorSpan);
                spannableString.setSpan(foregroundColorSpan, offset, chars.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            } else {

                char[] chars2 = chars.toCharArray();
                // Each comma, or the final character, closes a segment that becomes its own red
                // link, and the next segment starts after the comma. For "R：AF,PVC", offset is 2:
                // the comma at index 4 gives "AF" over [2,4) and sets offset 5, and the last index
                // 7 gives "PVC" over [5,8).
                for (int n = 0; n < chars2.length; n++) {
                    if (chars2[n] == ',' || n == chars2.length - 1) {
                        int len;
                        if (n == chars2.length - 1) {
                            len = chars2.length;
                        } else {
                            len = n;
                        }
                        String str = chars.substring(offset, len);
                        URLSpanListener span = new URLSpanListener(str);
                        spannableString.setSpan(span, offset, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mSpans.add(span);
                        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(PostoperativeApplication.getColorRes(R.color.google_red));
                        spannableString.setSpan(foregroundColorSpan, offset, len, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                        mSpans.add(foregroundColorSpan);
                        offset = len + 1;
                    }
                }
            }

        }
    }

    private void initalize() {
        mResultContent.setTextColor(PostoperativeApplication.getColorRes(R.color.history_details_report));
        mECGTips.setTextColor(PostoperativeApplication.getColorRes(R.color.history_details_tips));
        mHeartText.setTextColor(PostoperativeApplication.getColorRes(R.color.history_details_heart));
        mTimeText.setTextColor(PostoperativeApplication.getColorRes(R.color.history_details_time));
        mProgressBarLayout.setBackgroundColor(PostoperativeApplication.getColorRes(R.color.main_back_color));
        DisplayUtil.displayHaveCacheResImageSync(mHeartView, R.drawable.measure_heart);
        mTotalTime.setText(PostoperativeApplication.getStringRes(R.string.ecg_look_history_total_time, ECGUtils.getECGRecordTime(mData.getmEndTime() - mData.getmBeginTime())));
    }

    // Arguments are View visibility constants for the left and right arrows.
    private void check(int left, int right) {
        mBackDisease.setVisibility(left);
        mNextDisease.setVisibility(right);
    }

    // Linear search of the diagnosis list by getDisease_ch; returns null when no entry matches.
    private String getStringExplain(String string) {
        String explain = null;
        for (DiseaseModel s : ECGDiagnoticList.getInstance(getActivity()).get_symbols()) {
            if (string.equals(s.getDisease_ch())) {
                explain = s.getExplain();
                break;
            }
        }
        return explain;
    }

    // Returns the matching entry's type, with 5 reported as 6, or -1 when no entry matches.
    private int getIntExplain(String string) {
        int type = -1;
        for (DiseaseModel s : ECGDiagnoticList.getInstance(getActivity()).get_symbols()) {
            if (string.equals(s.getDisease_ch())) {
                type = s.getType();
                if (type == 5) {
                    type = 6;
                }
                break;
            }
        }
        return type;
    }

    @Override
    public void posChange(int time, ECGResultFile file, int minWidth, int position) {
        int hr;
        // Positions past the end of the local beat array read as heart rate 0.
        if (position >= mFile.getLocal().getFile().length) {
            hr = 0;
        } else {
            hr = mFile.mLocal.getFile()[position]._hr;
        }
        // A zero rate after time 750 keeps the previously shown value. Positions 0 and 1 always
        // show the placeholder.
        if (hr != 0 || time < 750) {
            setHr(hr);
        }
        if (position == 0 || position == 1) {
            setHr(0);
        }
        String str = ECGUtils.getSamplingTimeString(time, 250);
        setRecordTime(str);
        if (mFile.getSportStatusFile() != null) {
            int status = mFile.getSportStatusFile().getStatus(time);
            int statusColor;
            // Status 0 is green and "peaceful", 200 is orange and "fastful", and every other value
            // is yellow and "slowful".
            if (status == 0) {
                statusColor = R.color.google_green;
            } else if (status == 200) {
                statusColor = R.color.google_orange;
            } else {
                statusColor = R.color.google_yellow;
            }
            int statusName;
            if (status == 0) {
                statusName = R.string.sport_peaceful;
            } else if (status == 200) {
                statusName = R.string.sport_fastful;
            } else {
                statusName = R.string.sport_slowful;
            }

            mSportStatus.setTextColor(PostoperativeApplication.getColorRes(statusColor));
            mSportStatus.setText(PostoperativeApplication.getStringRes(statusName));
        }
    }

    @SuppressLint("DefaultLocale")
    private void setHr(int hr) {
        String str;
        // Rates from 1 to 99 are zero-padded to three digits, so 72 shows "072 bpm". Zero or less
        // shows the placeholder, and 100 or more prints as is.
        if (hr < 100 && hr > 0) {
            str = String.format("%03d bpm", hr);
        } else if (hr <= 0) {
            str = " _ _ bpm";
        } else {
            str = String.format("%d bpm", hr);
        }

        mHeartText.setText(str);
    }

    private void setRecordTime(String time) {
        mTimeText.setText(time);
    }

    @Override
    public void screenIn() {
        // Full screen hides the top area and the progress bar layout and tells the heart chart to
        // expand; screenOut reverses each step.
        mTopView.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
        mTopView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mHeartChartView.setFullScreen(true);

    }

    @Override
    public void screenOut() {
        mTopView.setAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
        mTopView.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mHeartChartView.setFullScreen(false);
    }

    private void waveJump(String str) {
        // Choosing the current selection again, or passing an empty string, toggles the selection
        // off. That resets the counters, hides both arrows and rebuilds the report.
        if (currentDisplayDisease.equals(str) || str.equals("")) {
            currentDisplayDisease = "";
            mMaxCount = -1;
            mCurrentCount = -1;
            check(View.GONE, View.GONE);
            setResultContent();
        } else if (str.contains(PostoperativeApplication.getStringRes(R.string.ecg_min_hr))) {
            currentDisplayDisease = str;
            if (mProgressBar != null) {
                mCurrentCount = 0;
                mProgressBar.diseaseChange(mFile.getLocal().getMinHrPeak());
                check(View.GONE, View.GONE);
            }

        } else if (str.contains(PostoperativeApplication.getStringRes(R.string.ecg_max_hr))) {
            currentDisplayDisease = str;
            if (mProgressBar != null) {
                mCurrentCount = 0;
                mProgressBar.diseaseChange(mFile.getLocal().getMaxHrPeak());
                check(View.GONE, View.GONE);
            }

        } else {
            String string = getStringExplain(str);
            if (string != null) {
                // The selection name is stored only when the list knows the diagnosis, yet the
                // jump below uses whatever id getIntExplain returns.
                currentDisplayDisease = str;
            }
            if (mProgressBar != null) {
                short id = (short) getIntExplain(str);
                mMaxCount = mFile.getDiseaseCount(id);

                // Every new selection starts at its first occurrence, index 0.
                mCurrentCount = 0;

                int data = (int) mFile.getRhythmData(id, mCurrentCount);

                mProgressBar.diseaseChange(data);

                // only these two rhythms can be stepped through
                boolean flag;
                if (id == 8 || id == 13) {
                    flag = true;
                } else {
                    flag = false;
                }

                int right;
                // The right arrow appears only for ids 8 or 13 with at least two occurrences; the
                // left arrow starts hidden at index 0.
                if (mMaxCount <= 1 || !flag) {
                    right = View.GONE;
                } else {
                    right = View.VISIBLE;
                }

                check(View.GONE, right);

            }
        }

        // Passes the selection, or an empty string when cleared, to the other-results view.
        mOtherView.checkStatus(currentDisplayDisease);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.result_other_max_hr_count:
            	// The count buttons pass the same names the report links use, so pressing a button
            	// twice toggles its selection off.
            	waveJump(PostoperativeApplication.getStringRes(R.string.ecg_max_hr));
                break;
            case R.id.result_other_min_hr_count:
            	waveJump(PostoperativeApplication.getStringRes(R.string.ecg_min_hr));
                break;
            case R.id.result_other_sp_count:
                waveJump(ECGDiagnoticList.getInstance(getActivity()).getDiseaseName(8));
                break;
            case R.id.result_other_pvc_count:
                waveJump(ECGDiagnoticList.getInstance(getActivity()).getDiseaseName(13));
                break;
            case R.id.wave_left:
            if (mProgressBar != null) {
                short id = (short) getIntExplain(currentDisplayDisease);
                // Stepping back hides the left arrow on reaching index 0 and always shows the
                // right arrow.
                mCurrentCount--;
                int data = (int) mFile.getRhythmData(id, mCurrentCount);
                mProgressBar.diseaseChange(data);
                check(mCurrentCount > 0 ? View.VISIBLE : View.GONE, View.VISIBLE);
            }
            break;
        case R.id.wave_right:
            if (mProgressBar != null) {
                short id = (short) getIntExplain(currentDisplayDisease);
                // With mMaxCount 3, starting at 0: one press gives 1 and keeps the right arrow,
                // since 1 < 2; a second press gives 2 and hides it.
                mCurrentCount++;
                int data = (int) mFile.getRhythmData(id, mCurrentCount);
                mProgressBar.diseaseChange(data);
                check(View.VISIBLE, mCurrentCount < mMaxCount - 1 ? View.VISIBLE : View.GONE);
            }

            break;
        }
    }

    @Override
    public void onTouch(TextView view) {
        // Any touch callback from the report view clears the selection through the empty-string
        // case of waveJump.
        waveJump("");
    }

    @Override
    public void disappear() {
        mHeartChartView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void doInBackground() {
        File f = ECGUtils.isExistSingleEcgFile(mPatient, mData);
        // A missing file is downloaded to that path and unzipped only when the download succeeds.
        if (!f.exists()) {
            boolean isSuccess = FileUtil.downloadFile(mData.getmUrl(), f);
            if (isSuccess) {
                ECGUtils.unZip(f);
            }
        }
        if (f.exists()) {
            long time = System.currentTimeMillis();
            try {
                mFile = new ECGResultFile(f.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Progress 50 is reported only when the file parsed, so onProgress never wires a null
            // file on this path.
            if (mFile != null)
                this.publishProgress(50);
            // wait up to 2 seconds for the layout to be measured
            while (mRootView.getWidth() <= 0 && System.currentTimeMillis() - time <= 2000L) {
            }
            // keep the loading state visible for at least 400 ms
            if (System.currentTimeMillis() - time < 400L) {
                try {
                    // Pads the work to 400 ms from the start: after 150 ms, this sleeps another
                    // 250 ms.
                    Thread.sleep(400L - System.currentTimeMillis() + time);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onProgress(int value) {
        super.onProgress(value);
        // Only value 50 triggers the wiring. The progress bar sends positions to this fragment,
        // the heart chart and the playback view, and the playback view sends wave changes back to
        // the progress bar and rect changes here.
        if (value == 50) {
            mHeartChartView.setFile(mFile);
            mProgressBar.setFile(mFile);
            mProgressBar.addPosListener(this);
            mProgressBar.addPosListener(mHeartChartView);
            mResultContent.setListener(this);
            mBackDisease.setOnClickListener(this);
            mNextDisease.setOnClickListener(this);
            check(View.GONE, View.GONE);
            mPlayBackView.setECGResultFile(mFile);
            mPlayBackView.setWaveChangeListener(mProgressBar);
            mPlayBackView.setWaveRectChangeListener(this);
            mProgressBar.addPosListener(mPlayBackView);
            setResultContent();
        }
    }

    // Each link keeps the text of its diagnosis segment, which waveJump matches against the
    // diagnosis list.
    class URLSpanListener extends ClickableSpan {

        private String str;

        public URLSpanListener(String str){
            this.str = str;
        }

        @Override
        public void onClick(View widget) {
            // Marks the report view as handling a link click before the selection changes.
            mResultContent.setIsUrl(true);
            waveJump(str);
        }

    }

    @Override
    public void endProgress(Object t) {
        super.endProgress(t);
        File f = ECGUtils.isExistSingleEcgFile(mPatient, mData);
        // Shows the load-failed view from the base class when the file is absent or could not be
        // parsed; otherwise shows the page.
        if (!f.exists() || mFile == null) {
            mRootView.setVisibility(View.GONE);
            mLoadFailed.setVisibility(View.VISIBLE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            mLoadFailed.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The record file stays open while the page shows it and is released with the page.
        if (mFile != null) mFile.close();
    }
}
