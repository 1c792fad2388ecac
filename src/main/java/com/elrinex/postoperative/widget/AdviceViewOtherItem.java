/*
 * Expandable list of extra advice entries. The add button appends a detail row labelled with the
 * project-name string and a running number, and the remove button drops the most recent row. Added
 * rows are kept in mOtherList in insertion order, so removal always takes the last one. After each
 * change the top padding of the add/remove button block moves by half the height of the single
 * option row, so the buttons follow the list as it grows or shrinks.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;

import java.util.ArrayList;
import java.util.List;

public class AdviceViewOtherItem extends LinearLayout implements View.OnClickListener {

    private EditText mOtherNameEt;
    private Button mAddBtn;
    private Button mRemoveBtn;
    private RelativeLayout mOtherLl;
    private LinearLayout mOtherOptionLl;
    private LinearLayout mOtherAddOrRemoveLl;
    private LinearLayout mOtherOneOptionLl;
    /**
     * Number of the last entry label. It starts at 1 for the row already in the layout, so it
     * always equals the list size plus one. Example: two adds label rows 2 and 3, and a remove
     * then makes the next add reuse 3.
     */
    private int mOtherIndex = 1;
    private List<View> mOtherList = new ArrayList<>();
    private Context mContext;

    public AdviceViewOtherItem(Context context) {
        super(context);
        mContext = context;
        initView();
    }

    public AdviceViewOtherItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }

    private void initView() {
        inflate(mContext, R.layout.item_advice_other_view, this);
        mOtherOptionLl = (LinearLayout) findViewById(R.id.advice_item_other_option_ll);
        mOtherOneOptionLl = (LinearLayout) findViewById(R.id.advice_item_other_one_option_ll);
        mOtherAddOrRemoveLl = (LinearLayout) findViewById(R.id.advice_item_other_add_or_remove_ll);
        mOtherLl = (RelativeLayout) findViewById(R.id.fragment_advice_other_ll);
        mOtherNameEt = (EditText) findViewById(R.id.advice_item_other_one_option_et);
        mAddBtn = (Button) findViewById(R.id.advice_item_other_add_btn);
        mRemoveBtn = (Button) findViewById(R.id.advice_item_other_remove_btn);
        mAddBtn.setOnClickListener(this);
        mRemoveBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.advice_item_other_add_btn: {
                View otherLl = View.inflate(mContext, R.layout.item_advice_other_detail_view, null);
                TextView nameTv = (TextView) otherLl.findViewById(R.id.advice_item_other_detail_name_tv);
                mOtherIndex++;
                nameTv.setText(PostoperativeApplication.getStringRes(R.string.advice_project_name) + mOtherIndex);
                // setMargins takes pixels, so the 10 gap above each added row is not scaled by
                // screen density.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.setMargins(0, 10, 0, 0);
                otherLl.setLayoutParams(params);
                mOtherList.add(otherLl);
                mOtherOptionLl.addView(otherLl);
                calculateButtonHeight(R.id.advice_item_other_add_btn);
                break;
            }
            case R.id.advice_item_other_remove_btn: {
                // Only added rows can be removed, so the row from the layout always stays and the
                // index never drops below 1.
                if (mOtherList.size() > 0) {
                    mOtherIndex--;
                    mOtherOptionLl.removeView(mOtherList.get(mOtherList.size() - 1));
                    mOtherList.remove(mOtherList.size() - 1);
                    calculateButtonHeight(R.id.advice_item_other_remove_btn);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Padding changes are relative to the current padding, so an add followed by a remove cancels
     * out only while the option row's height stays the same. The height is read at click time,
     * after layout.
     */
    private void calculateButtonHeight(int type) {
        if (type == R.id.advice_item_other_add_btn) {
            mOtherAddOrRemoveLl.setPadding(mOtherAddOrRemoveLl.getPaddingLeft()
                    , mOtherAddOrRemoveLl.getPaddingTop() + (mOtherOneOptionLl.getHeight() / 2)
                    , mOtherAddOrRemoveLl.getPaddingRight()
                    , mOtherAddOrRemoveLl.getPaddingBottom());
        } else {
            mOtherAddOrRemoveLl.setPadding(mOtherAddOrRemoveLl.getPaddingLeft()
                    , mOtherAddOrRemoveLl.getPaddingTop() - (mOtherOneOptionLl.getHeight() / 2)
                    , mOtherAddOrRemoveLl.getPaddingRight()
                    , mOtherAddOrRemoveLl.getPaddingBottom());
        }
    }
}
