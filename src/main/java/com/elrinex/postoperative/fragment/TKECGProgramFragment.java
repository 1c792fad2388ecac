/*
 * Plays back one recorded ECG with a wave view and a progress bar. load() first tries a local
 * single-record file, and only when that file exists and the recording is 15 minutes or shorter
 * does it open it directly. Otherwise it falls back to the base class's background path, where
 * doInBackground downloads and unzips the TK file. Either way, progress value 50 is what wires the
 * opened file into the bar and the wave view and registers this page for position updates.
 * endProgress then shows either the content or the failure view, and the file is closed when the
 * page is destroyed.
 */
package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.api.ECGResultFile;
import com.elrinex.postoperative.api.PosListener;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.cache.FileUtil;
import com.elrinex.postoperative.data.HeartData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.ECGUtils;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.postoperative.widget.ECGLookProgressBar;
import com.elrinex.postoperative.widget.PlayBackWaveView;

import java.io.File;

public class TKECGProgramFragment extends BaseFragment implements PosListener {

    private final HeartData mData;
    private final Patient mPatient;
    /**
     * This holds whichever file was opened, the single file or the TK file. It stays null if
     * neither could be read.
     */
    private ECGResultFile mFile;
    private PlayBackWaveView mWaveView;
    private ECGLookProgressBar mProgressBar;
    private TextView mStartTime;
    private TextView mRecordTime;
    private View mMainView;

    public TKECGProgramFragment(HeartData data,Patient patient) {
        mData = data;
        mPatient = patient;
        mTitleRes = R.string.title_leadheart;
        mStatus = NEED_LOAD | TITLE_VISIBLE | BACK_VISIBLE;
    }

    @Override
    protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMainView = inflater.inflate(R.layout.tkecg_program_layout, null);
        mWaveView = (PlayBackWaveView) mMainView.findViewById(R.id.tkecg_look_play_back_view);
        mProgressBar = (ECGLookProgressBar) mMainView.findViewById(R.id.tkecg_look_progress);
        mStartTime = (TextView) mMainView.findViewById(R.id.tkecg_bpm);
        mRecordTime = (TextView) mMainView.findViewById(R.id.tkecg_record_time);
        mStartTime.setText(PostoperativeApplication.getStringRes(R.string.ecg_look_history_start_time, TimeUtils.getTime(mData.getmBeginTime(), "HH:mm")));
        mWaveView.setType(1);

        load();
        return mMainView;
    }

    @Override
    protected void load() {
        // When this returns null nothing loads and no view changes.
        File f = ECGUtils.isExistSingleEcgFile(mPatient,mData);
        if (f != null) {
            // The limit is 900000 ms, so a 16-minute recording takes the background path even if
            // its local file exists.
            if (f.exists() && mData.getmEndTime() - mData.getmBeginTime() <= 15 * 60 * 1000) {
                try {
                    mFile = new ECGResultFile(f.getAbsolutePath());
                    onProgress(50);
                } catch (Exception e) {
                    // A file that cannot be read goes the background way, which shows the failure.
                    e.printStackTrace();
                    mMainView.setVisibility(View.INVISIBLE);
                    super.load();
                }

            } else {
                // The main view is hidden until the background load decides between content and
                // failure.
                mMainView.setVisibility(View.INVISIBLE);
                super.load();
            }
        }
    }

    @Override
    protected void doInBackground() {
        File f = ECGUtils.isExistTkEcgFile(mPatient,mData);
        // The file is unzipped only when the download reports success; a failed download leaves f
        // missing, so nothing is opened.
        if (!f.exists()) {//如果心电文件不存在，则下载
            boolean success = FileUtil.downloadFile(mData.getmUrl(), f);
            if (success) {//unzip
                ECGUtils.unZip(f);
            }
        }
        if (f.exists()) {
            long st = System.currentTimeMillis();
            try {
                mFile = new ECGResultFile(f.getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (mFile != null)
                publishProgress(50);
            // This busy-waits until the root view has a width, or for at most 2 seconds, so the
            // views are measured before playback.
            while (mRootView.getWidth() <= 0 && System.currentTimeMillis() - st <= 2 * 1000)
                ;
            // The load is padded to at least 400 ms. For example, if it finished after 150 ms, it
            // sleeps another 250 ms.
            if (System.currentTimeMillis() - st < 400) {
                try {
                    Thread.sleep(400 - System.currentTimeMillis() + st);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void endProgress(Object t) {
        super.endProgress(t);
        // Only the TK file is checked here, whichever file load() tried first.
        File f = ECGUtils.isExistTkEcgFile(mPatient,mData);
        // Success needs the TK file on disk and read.
        if (!f.exists() || mFile == null) {
            mRootView.setVisibility(View.GONE);
            mLoadFailed.setVisibility(View.VISIBLE);
        } else {
            mRootView.setVisibility(View.VISIBLE);
            mLoadFailed.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(int value) {
        super.onProgress(value);
        // Only value 50 wires the views. The progress bar reports to both this page and the wave
        // view, and the wave view reports wave changes back to the bar.
        if (value == 50) {
            mProgressBar.setFile(mFile);
            mProgressBar.addPosListener(this);
            mWaveView.setECGResultFile(mFile);
            mWaveView.setWaveChangeListener(mProgressBar);
            mProgressBar.addPosListener(mWaveView);
        }
    }


    @Override
    public void posChange(int pos, ECGResultFile file, int blankTop, int blankUnit) {
        // The position goes to getSamplingTimeString together with the constant 250, and the
        // result fills the record-time label.
        String time = ECGUtils.getSamplingTimeString(pos, 250);
        setRecordTime(PostoperativeApplication.getStringRes(R.string.ecg_look_history_record_time, time));
    }


    private void setRecordTime(String time) {
        mRecordTime.setText(time);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The record file stays open while the page shows it and is released with the page.
        if (mFile != null) mFile.close();
    }
}
