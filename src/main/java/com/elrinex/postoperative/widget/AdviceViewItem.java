/*
 * Advice option row with a selectable AdviceCircleView on the left and, on the right, a panel of
 * begin date, end date, interval, times and per-time fields. setAdviceState takes one of the five
 * ADVICE_ constants and picks the circle label and which option rows show; the view starts in the
 * single-ECG state. This view acts as the circle's listener, so selecting the circle shows the
 * right panel and clearing it makes the panel invisible. The begin and end fields open a date
 * picker when they gain focus and receive the picked date as text.
 */
package com.elrinex.postoperative.widget;

import android.app.DatePickerDialog;
import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;

import java.util.Calendar;
import java.util.Date;

public class AdviceViewItem extends LinearLayout implements View.OnClickListener
        , AdviceCircleView.CircleViewSelectListener, View.OnFocusChangeListener {

    private EditText mBeginEt;
    private EditText mEndEt;
    private EditText mIntervalEt;
    private EditText mTimesEt;
    private EditText mPerTimeEt;
    private EditText mSportEt;
    private LinearLayout mRightLl;
    private LinearLayout mSecondLl;
    private LinearLayout mThirdLl;
    private LinearLayout mDowholeDayLl;
    private TextView mDoWholedayTv;
    private AdviceCircleView mNameAcv;
    private Context mContext;

    private OnInputBackListener mListener;

    /**
     * Type codes accepted by setAdviceState; any other value is handled like ADVICE_SINGLE_ECG.
     */
    public static final int ADVICE_SINGLE_ECG = 1;
    public static final int ADVICE_ECG = 2;
    public static final int ADVICE_BLOOD_PRESS = 3;
    public static final int ADVICE_DYNAMIC_BLOOD_PRESS = 4;
    public static final int ADVICE_SPORT_AND_EAT = 5;

    public AdviceViewItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AdviceViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.item_advice_view, this);
        mRightLl = (LinearLayout) findViewById(R.id.advice_item_right_ll);
        mSecondLl = (LinearLayout) findViewById(R.id.advice_item_option_second_ll);
        mThirdLl = (LinearLayout) findViewById(R.id.advice_item_option_third_ll);
        mDowholeDayLl = (LinearLayout)findViewById(R.id.advice_item_option_do_whole_day_ll);
        mDoWholedayTv = (TextView)findViewById(R.id.advice_item_option_do_whole_day_tv);
        mBeginEt = (EditText) findViewById(R.id.advice_item_option_begin_et);
        mEndEt = (EditText) findViewById(R.id.advice_item_option_end_et);
        mIntervalEt = (EditText) findViewById(R.id.advice_item_option_interval_et);
        mTimesEt = (EditText) findViewById(R.id.advice_item_option_times_et);
        mPerTimeEt = (EditText) findViewById(R.id.advice_item_option_per_time_et);
        mSportEt = (EditText) findViewById(R.id.advice_item_option_sport_and_eat_et);
        mNameAcv = (AdviceCircleView) findViewById(R.id.advice_item_left_acv);
        // This view listens to its own circle, so selection drives the right panel's visibility.
        mNameAcv.setSelectListener(this);
        // Dates come from focus rather than clicks, so the picker opens once when the field is
        // entered, not on later taps while the field keeps focus.
        mBeginEt.setOnFocusChangeListener(this);
        mEndEt.setOnFocusChangeListener(this);

        mIntervalEt.setOnClickListener(this);
        mTimesEt.setOnClickListener(this);
        mPerTimeEt.setOnClickListener(this);
        mSportEt.setOnClickListener(this);
        mIntervalEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mTimesEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        mPerTimeEt.setInputType(InputType.TYPE_CLASS_NUMBER);
        // Default state, applied before any caller picks a type.
        setAdviceState(ADVICE_SINGLE_ECG);
    }

    /**
     * 检测类型
     */
    public void setAdviceState(int type) {
        // Branches only set rows to GONE, except for the whole-day row and the sport field, so
        // rows hidden by an earlier call stay hidden after a later call with another type.
        // Example: BLOOD_PRESS hides the third row, and a following ECG call leaves it hidden.
        switch (type) {
            case ADVICE_SINGLE_ECG: {
                mNameAcv.setName(PostoperativeApplication.getStringRes(R.string.advice_name_single_ecg));
                mDowholeDayLl.setVisibility(GONE);
                break;
            }
            case ADVICE_ECG: {
                mNameAcv.setName(PostoperativeApplication.getStringRes(R.string.advice_name_ecg));
                mDowholeDayLl.setVisibility(GONE);
                break;
            }
            case ADVICE_BLOOD_PRESS: {
                mNameAcv.setName(PostoperativeApplication.getStringRes(R.string.advice_name_blood_press));
                mThirdLl.setVisibility(GONE);
                mDowholeDayLl.setVisibility(GONE);
                break;
            }
            case ADVICE_DYNAMIC_BLOOD_PRESS: {
                mNameAcv.setName(PostoperativeApplication.getStringRes(R.string.advice_name_dynamic_blood_press));
                mSecondLl.setVisibility(GONE);
                mThirdLl.setVisibility(GONE);
                mDowholeDayLl.setVisibility(VISIBLE);
                break;

            }
            // Sport and eat reuses the whole-day row and relabels it with the sport-and-eat name.
            case ADVICE_SPORT_AND_EAT: {
                mNameAcv.setName(PostoperativeApplication.getStringRes(R.string.advice_name_sport_and_eat));
                mSecondLl.setVisibility(GONE);
                mThirdLl.setVisibility(GONE);
                mDowholeDayLl.setVisibility(VISIBLE);
                mDoWholedayTv.setText(PostoperativeApplication.getStringRes(R.string.advice_name_sport_and_eat));
                mSportEt.setVisibility(VISIBLE);
                break;

            }
            default:
                mNameAcv.setName(PostoperativeApplication.getStringRes(R.string.advice_name_single_ecg));
                mDowholeDayLl.setVisibility(GONE);
                break;
        }
    }

    /**
     * Takes a View visibility constant and applies it to the right panel only.
     */
    public void setRightLayoutVisibility(int visibility) {
        mRightLl.setVisibility(visibility);
    }

    public static interface OnInputBackListener {
        public void onInputBack(String time);
    }

    public void setListener(OnInputBackListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            default: {
                break;
            }
        }
    }

    /**
     * Opens a DatePickerDialog preset to today. The picked date is written back only if the
     * triggering view is an EditText.
     */
    private void selectDate(final View v) {
        Date date = new Date(System.currentTimeMillis());
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, and the dialog takes and returns the same 0-based month.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int myear, int month, int dayOfMonth) {
                // The month is shifted up by one, and month and day are padded to two digits,
                // giving year-MM-dd. Example: month 2 and day 5 become "03" and "05".
                String month_d = (month + 1) + "";
                if ((month + 1) < 10) {
                    month_d = "0" + (month + 1);
                }
                String day_d = dayOfMonth + "";
                if (dayOfMonth < 10) {
                    day_d = "0" + dayOfMonth;
                }
                String time = myear + "-" + month_d + "-" + day_d;
                if (v instanceof EditText) {
                    ((EditText) v).setText(time);
                }
            }
        }, year, month, day);
        datePickerDialog.show();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            selectDate(v);
        }
    }

    @Override
    public void onSelected(boolean status) {
        if (status) {
            setRightLayoutVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the panel's space, so the row's height does not
            // change when the circle is cleared.
            setRightLayoutVisibility(INVISIBLE);
        }
    }
}
