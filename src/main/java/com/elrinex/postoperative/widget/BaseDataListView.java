/*
 * Provides a reusable list screen: it inflates a layout holding a fixed header area and a
 * pull-to-refresh list, and binds that list to an adapter that reads the shared mDatas list.
 * Subclasses fill mDatas, call updateView to redraw, supply each row through getView, fill the
 * header area in initHeadView, and handle both refresh gestures. All setup runs from the
 * constructors, so every hook is called before any subclass field initialisers have run.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.data.BaseData;
import com.elrinex.pulltorefresh.PullToRefreshBase;
import com.elrinex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDataListView<T extends BaseData> extends LinearLayout implements
		PullToRefreshBase.OnRefreshListener2 {
	protected List<T> mDatas = new ArrayList<T>();
	/**
	 * The adapter reads mDatas on every call instead of keeping a copy, so list changes appear
	 * after notifyDataSetChanged; row views come from the subclass getView.
	 */
	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseDataListView.this.getView(position, convertView, parent);
		}

	};
	protected ListView mDataListView;
	protected LinearLayout mHeaderView;

	protected BaseDataListView(Context context) {
		super(context);
		init();
	}

	public BaseDataListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.base_list_layout,
				this);
		mHeaderView = (LinearLayout) this.findViewById(R.id.base_data_header);
		PullToRefreshListView listView = (PullToRefreshListView) this
				.findViewById(R.id.base_data_list_view);
		// Mode BOTH makes both pulling down and pulling up fire the two listener callbacks
		// declared below.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		mDataListView = listView.getRefreshableView();
		// Header and footer are added before setAdapter, which older Android versions require for
		// a ListView.
		mDataListView.addHeaderView(getHeaderView());
		mDataListView.addFooterView(getFooterView());
		mDataListView.setAdapter(mAdapter);
		initHeadView(mHeaderView);
	}

	protected void updateView() {
		mAdapter.notifyDataSetChanged();
	}

	protected void scroll_to_top() {
	}

	protected void scroll_to_bottom() {
	}

	/**
	 * A position outside mDatas throws IndexOutOfBoundsException.
	 */
	protected T getItem(int pos) {
		return mDatas.get(pos);
	}

	protected abstract View getView(int position, View convertView,
			ViewGroup parent);

	protected abstract void initHeadView(LinearLayout header);

	public View getHeaderView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.view_space_header, null);
	}

	public View getFooterView() {
		return LayoutInflater.from(getContext()).inflate(
				R.layout.view_space_footer, null);

	}

	@Override
	public abstract void onPullDownToRefresh(PullToRefreshBase refreshView);

	@Override
	public abstract void onPullUpToRefresh(PullToRefreshBase refreshView);
}
