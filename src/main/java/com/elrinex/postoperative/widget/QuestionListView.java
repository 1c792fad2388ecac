/*
 * A pull-to-refresh list with the footer switched off: onScrollStateChanged always clears
 * mCanRefreshFooter, and an extra completion method restores a chosen row.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

public class QuestionListView extends PullToRefreshListViewQuestion {

	public QuestionListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public QuestionListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public QuestionListView(Context context) {
		super(context);
	}

	/**
	 * Example: position 5 selects row 4, and any position below 2 selects row 1, which keeps the
	 * header hidden.
	 */
	public void onRefreshComplete(int position) {
		mhandler.removeMessages(0);
		resetHeader();
		if (getFirstVisiblePosition() == 0) {
			setSelection(position>=2?position-1:1);
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCanRefreshFooter = false;
	}
	
}
