package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.data.BaseData;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.pulltorefresh.PullToRefreshBase;
import com.elrinex.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.elrinex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list screen: a pull-to-refresh list whose adapter reads rows from a copy of mDatas and builds views
 * through the subclass's getView.
 */
public abstract class BaseDataListFragment<T extends BaseData> extends BaseFragment implements OnRefreshListener2 {
	protected PullToRefreshListView mListView;
	protected LinearLayout mNoDataLl;
	protected LinearLayout mHeaderView;
	protected ListView mDataListView;
	protected View mTimeLine;
	protected Patient mPatient;
	protected List<T> mDatas;
	// What the adapter shows: a copy of mDatas taken on the UI thread, since requests refill mDatas
	// on the network thread.
	private final List<T> mShown = new ArrayList<T>();

	public BaseDataListFragment(Patient patient) {
		super();
		mPatient = patient;
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.base_list_layout, null);
		mHeaderView = (LinearLayout) v.findViewById(R.id.base_data_header);
		mListView = (PullToRefreshListView) v.findViewById(R.id.base_data_list_view);
		mListView.setOnRefreshListener(this);

		mDataListView = mListView.getRefreshableView();
		mListView.addHeaderView();
		mListView.addFooterView();
		// getData runs before the adapter is set because the adapter shows a copy of mDatas; it must
		// not return null.
		mDatas = getData();
		mShown.addAll(mDatas);
		mDataListView.setAdapter(mAdapter);

		mTimeLine = v.findViewById(R.id.base_list_time_line);
		mNoDataLl = (LinearLayout) v.findViewById(R.id.base_no_data);
		initHeadView(mHeaderView);
		return v;
	}

	protected abstract List<T> getData();

	protected abstract void initHeadView(LinearLayout headerView);

	protected abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public abstract void onPullDownToRefresh(PullToRefreshBase refreshView);

	@Override
	public abstract void onPullUpToRefresh(PullToRefreshBase refreshView);

	protected void updateListView() {
		mShown.clear();
		mShown.addAll(mDatas);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Subclasses replace or refill mDatas, then call updateListView so the adapter redraws.
	 */
	protected T getItem(int position) {
		return mShown.get(position);
	}

	private BaseAdapter mAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mShown.size();
		}

		@Override
		public Object getItem(int position) {
			return mShown.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so code must not tell rows apart by item id.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return BaseDataListFragment.this.getView(position, convertView, parent);
		}
	};

}
