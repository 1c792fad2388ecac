package com.elrinex.postoperative.fragment;

/**
 * Base for tab pages. Each subclass must handle its own item click.
 */
public abstract class TabFragment extends BaseFragment {
    public TabFragment() {
        mStatus = 4294967296L;
    }

    public abstract void onItemClick();

}
