/*
 * Base for tab pages: shows the title and must handle tab clicks.
 */
package com.elrinex.postoperative.fragment;

public abstract class TabFragment extends BaseFragment {
    public TabFragment() {
        mStatus = TITLE_VISIBLE;
    }

    public abstract void onItemClick();

}
