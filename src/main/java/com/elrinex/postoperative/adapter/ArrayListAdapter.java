/*
 * Base list adapter over a List<T> whose subclasses supply getView. The count and items come from
 * mShownList, which is refilled from mDataList each time the adapter is notified.
 */
package com.elrinex.postoperative.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;
	protected List<T> mDataList;
	// What the list shows: a copy of mDataList taken on the UI thread when the adapter is told of a
	// change, since replies fill mDataList on the network thread.
	protected final List<T> mShownList = new ArrayList<T>();

	public ArrayListAdapter(Context context) {
		mContext = context;
	}

	@Override
	public int getCount() {
		// Returns 0 while mDataList is null, even if mShownList still holds earlier rows.
		int count = 0 ;
		try{
			if (mDataList != null) {
				count = mShownList.size();
			}
		}catch (Exception e){
			
		}
		return count;
	}

	@Override
	public T getItem(int position) {
		return mDataList != null ? mShownList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return mDataList != null ? position : 0;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

	@Override
	public void notifyDataSetChanged() {
		show();
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		show();
		super.notifyDataSetInvalidated();
	}

	private void show() {
		// Clearing first means a null mDataList leaves nothing shown.
		mShownList.clear();
		if (mDataList != null) mShownList.addAll(mDataList);
	}

	public void setDataList(List<T> dataList) {
		this.mDataList = dataList;
		notifyDataSetInvalidated();
	}

	public List<T> getmDataList() {
		return mDataList;
	}
	
	public void addData(T item){
		// mDataList must already be set through setDataList, or this throws.
		mDataList.add(item);
		notifyDataSetInvalidated();
	}
	
}
