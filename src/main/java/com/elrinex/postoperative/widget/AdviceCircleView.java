/*
 * Custom view that draws a round, tappable label inflated from item_advice_circle_view. Each tap
 * on the circle flips its selected state, recolours the label and passes the new state to the
 * registered CircleViewSelectListener. When a circle showing the medicine advice name becomes
 * selected, it also runs a FragmentCommand through CommandManager to show
 * AdviceMedicineAddFragment in the main content area.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.fragment.AdviceMedicineAddFragment;

public class AdviceCircleView extends LinearLayout implements View.OnClickListener {

    private RelativeLayout mCircleRl;
    private TextView mNameTv;
    private Context mContext;
    private CircleViewSelectListener mListener;

    public AdviceCircleView(Context context) {
        super(context);
        this.mContext = context;
        initView();
    }

    public AdviceCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    /**
     * Both constructors end here. The click listener is set on the inner circle layout, not on
     * this view, so only taps on the circle toggle it.
     */
    private void initView() {
        inflate(mContext, R.layout.item_advice_circle_view, this);
        mCircleRl = (RelativeLayout) findViewById(R.id.advice_circle_name_rl);
        mNameTv = (TextView) findViewById(R.id.advice_circle_name_tv);
        mCircleRl.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.advice_circle_name_rl: {
                // The new state is the inverse of the current one. The listener then reads the
                // state back from the circle rather than using setCircle's return value, which is
                // false whenever setCircle catches an exception.
                setCircle(mCircleRl, !mCircleRl.isSelected());
                if (mListener != null) {
                    mListener.onSelected(mCircleRl.isSelected());
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    public void setName(String name) {
        mNameTv.setText(name);
    }

    public void setSelectListener(CircleViewSelectListener listener) {
        mListener = listener;
    }

    public static interface CircleViewSelectListener {
        public void onSelected(boolean selectStatus);
    }

    /**
     * Selecting gives white text and clearing gives opaque black text, and either way the state is
     * also stored as a Boolean tag under R.string.tag_circle. The fragment opens only when the
     * label equals the medicine string exactly, and the cast needs the view's context to be a
     * HomeActivity. Any exception is printed and false is returned.
     */
    private boolean setCircle(View circle, boolean isCheck) {
        try {
            if (isCheck) {
                circle.setEnabled(true);
                circle.setSelected(true);
                if (mNameTv != null) {
                    mNameTv.setTextColor(Color.parseColor("#FFFFFF"));
                }
                if (mNameTv.getText().toString().equals(PostoperativeApplication.getStringRes(R.string.advice_name_medicine))) {
                    FragmentCommand command = new FragmentCommand((HomeActivity) getContext(), AdviceMedicineAddFragment.class, R.id.main_content);
                    CommandManager.getInstance().go(command);
                }
            } else {
                circle.setEnabled(true);
                circle.setSelected(false);
                if (mNameTv != null) {
                    mNameTv.setTextColor(Color.parseColor("#ff000000"));
                }
            }
            circle.setTag(R.string.tag_circle, circle.isSelected());
            return circle.isSelected();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
