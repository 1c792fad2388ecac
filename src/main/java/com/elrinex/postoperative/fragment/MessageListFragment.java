/*
 * Lists the patients with the latest messages and reloads them from the server when the view is
 * created, on a pull down, on onItemClick once the view exists, and when the fragment is shown
 * again. Each reply has the default user refill the fragment's own patient list in place; the
 * adapter reads that list directly, so the reply only needs a redraw, a no-data toggle and the end
 * of the refresh. The fragment listens for message_change events from its constructor until
 * onDestroy, and such an event only redraws the adapter.
 */
package com.elrinex.postoperative.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.adapter.MessageListAdapter;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.handler.NotifyInterface;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.TimeUtils;
import com.elrinex.pulltorefresh.PullToRefreshBase;
import com.elrinex.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends TabFragment implements PullToRefreshBase.OnRefreshListener2<ListView>, NotifyInterface {

	private PullToRefreshListView mPullToRefreshListView;
	private MessageListAdapter mMessageAdapter;
	/**
	 * This one list instance is given to the adapter and refilled in place by refreshView, so the
	 * adapter is never handed a new list.
	 */
	private List<Patient> mPatients = new ArrayList<Patient>();
	private TextView mNoDataTv;
	private ListView mMessageLv;

	public MessageListFragment() {
		mGoAnim = FragmentAdapter.FragmentAnim.NONE;
		mQuitAnim = FragmentAdapter.FragmentAnim.NONE;
		mTitleRes = R.string.title_message;
		mBottomPosition = R.id.bottom_message;
		// Registering here means events can arrive before onChildCreateView has built any views;
		// notifyView guards against that.
		HandlerManager.getManager().addEventListener(this, "message_change");
	}

	@Override
	protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message, null);
		initalize(view);
		getMessageList();
		return view;
	}

	private void initalize(View view) {
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.list_message);
		// Only pull-down is enabled for this list.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullToRefreshListView.addHeaderView();
		mNoDataTv = (TextView) view.findViewById(R.id.patient_list_no_date);
		mMessageAdapter = new MessageListAdapter(getActivity());
		mMessageAdapter.setDataList(mPatients);
		mPullToRefreshListView.setOnRefreshListener(this);
		mMessageLv = mPullToRefreshListView.getRefreshableView();
		mMessageLv.setAdapter(mMessageAdapter);
		mMessageLv.setDividerHeight(0);
	}

	public void refreshView() {
		User user = UserManager.getUserManager().getDefaultUser();
		// The user fills mPatients in place, and the adapter shares that list, so notifying the
		// adapter is enough to show the change.
		user.pickLastestPatients(mPatients);
		mMessageAdapter.notifyDataSetChanged();
		if (mPatients.size() > 0) {
			mNoDataTv.setVisibility(View.GONE);
		} else {
			mNoDataTv.setVisibility(View.VISIBLE);
		}
	}

	public void getMessageList() {
		User user = UserManager.getUserManager().getDefaultUser();
		// The request carries the user's last update time, converted from yyyy-MM-dd HH:mm:ss to
		// milliseconds.
		HttpContent content = new HttpContent("LastMessage", Long.valueOf(TimeUtils.getTimeByTimeStr(user.getmLastUpdateTime(), "yyyy-MM-dd HH:mm:ss")));
		SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {

			@Override
			public void onCallBack(HttpEvent msg) {
				// The reply event is not read here; the list is redrawn from what the user now
				// holds.
				refreshView();
				mPullToRefreshListView.onRefreshComplete();
			}
		});

	}

	@Override
	public void onItemClick() {
		// mPullToRefreshListView is set only once the view exists, so an earlier call sends
		// nothing.
		if (mPullToRefreshListView != null)
			getMessageList();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden && mPullToRefreshListView != null) {
			// Held data is shown at once, and then the server is asked for newer messages.
			refreshView();
			getMessageList();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// This pairs with the registration made in the constructor.
		HandlerManager.getManager().removeListener(this, "message_change");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		getMessageList();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public boolean notifyView(HandlerEvent msg) {
		// The adapter exists only once the view is created, which loads the list itself.
		if (mMessageAdapter != null) {
			mMessageAdapter.notifyDataSetChanged();
		}
		return false;
	}
}
