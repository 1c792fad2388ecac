/*
 * Builds in code a RelativeLayout with the circle selector background and a TextView inside it,
 * coloured and sized from resources and centred.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;

public class BaseAdviceView extends LinearLayout {

    private Context mContext;
    /**
     * Read by initView, where 0 selects the circle build; an int field that is never set holds 0.
     */
    private int type;

    public BaseAdviceView(Context context, int num, boolean f) {
        super(context);
        mContext = context;
        initView();
    }

    public BaseAdviceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initView();
    }
    private void initView() {
        if (type == 0) {
            RelativeLayout rl = new RelativeLayout(mContext);
            rl.setBackgroundResource(R.drawable.circle_bg_selector);
            TextView tv = new TextView(mContext);
            tv.setTextColor(this.getResources().getColor(R.color.google_black));
            // getDimension already returns pixels for the current density, so the size is applied
            // in px to avoid scaling it twice.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.text_2));
            // Centres the text in the circle.
            RelativeLayout.LayoutParams pt = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            pt.addRule(RelativeLayout.CENTER_IN_PARENT);
            rl.addView(tv, pt);
        }
    }
}
