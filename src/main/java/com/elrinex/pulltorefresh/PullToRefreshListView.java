package com.elrinex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.elrinex.postoperative.R;

/**
 * Pull-to-refresh around a ListView built in code; attributes in the XML apply to this layout,
 * not to the inner list.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/** Adds the spacer R.layout.view_space_header; call before setAdapter. */
	public void addHeaderView() {
		getRefreshableView().addHeaderView(LayoutInflater.from(getContext()).inflate(
				R.layout.view_space_header, null));
	}

	/** Adds the spacer R.layout.view_space_footer; call before setAdapter. */
	public void addFooterView() {
		getRefreshableView().addFooterView(LayoutInflater.from(getContext()).inflate(
				R.layout.view_space_footer, null));
	}

	@Override
	protected boolean isReadyForPullStart() {
		ListView list = getRefreshableView();
		if (list.getChildCount() == 0) {
			return true;
		}
		return list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ListView list = getRefreshableView();
		int count = list.getChildCount();
		if (count == 0) {
			return true;
		}
		View last = list.getChildAt(count - 1);
		return list.getLastVisiblePosition() == list.getCount() - 1
				&& last.getBottom() <= list.getHeight() - list.getPaddingBottom();
	}
}
