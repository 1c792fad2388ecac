/*
 * Wraps one Constant.AdviceType that is fixed at construction and read back through getType.
 */
package com.elrinex.postoperative.widget;

import com.elrinex.postoperative.utils.Constant;

public class ActionItem {

    private final Constant.AdviceType mType;

    public ActionItem(Constant.AdviceType type) {
        mType = type;
    }

    public Constant.AdviceType getType() {
        return mType;
    }
}
