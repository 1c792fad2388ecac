/*
 * A drop-down list of record types for one patient, built once in the constructor from the
 * patient's service type. The ECG, single ECG and blood-pressure items depend on the type, and the
 * PCI type gets all of them. Six further types are always appended. Each row is a plain TextView
 * showing the type's toString, and a click dismisses the popup before reporting the item and its
 * position.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.utils.Constant.AdviceType;
import com.elrinex.postoperative.utils.Constant.PaitentConstant;
import com.elrinex.postoperative.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Menu of a patient's records under the title bar. Measurement items follow the service type
 * as in the advice page; a click dismisses the menu and reports the item.
 */
public class TitlePopup extends PopupWindow implements AdapterView.OnItemClickListener {
	private final List<ActionItem> mItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mListener;

	public interface OnItemOnClickListener {
		void onItemClick(ActionItem item, int position);
	}

	public TitlePopup(Context context, int width, int height, Patient patient) {
		// The last argument makes the window focusable, and the transparent background with
		// outside touch lets a tap outside close it.
		super(LayoutInflater.from(context).inflate(R.layout.popup_title_view, null), width, height, true);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(true);
		// A type matching none of the listed constants still gets the six common items.
		int type = patient.getmServiceType();
		if (type == PaitentConstant.SERVICE_RELIEVED || type == PaitentConstant.SERVICE_PCI) {
			mItems.add(new ActionItem(AdviceType.AdviceEcg));
		}
		if (type == PaitentConstant.SERVICE_ARRHYTHMIA || type == PaitentConstant.SERVICE_PCI) {
			mItems.add(new ActionItem(AdviceType.AdviceSingleEcg));
		}
		if (type == PaitentConstant.SERVICE_HIGH_PRESSURE || type == PaitentConstant.SERVICE_PCI) {
			mItems.add(new ActionItem(AdviceType.AdviceBloodPress));
			mItems.add(new ActionItem(AdviceType.AdviceDynamicBloodPress));
		}
		AdviceType[] others = { AdviceType.AdviceMedicine, AdviceType.AdviceLiver, AdviceType.AdviceBloodFat,
				AdviceType.AdviceBloodSugar, AdviceType.AdviceOther, AdviceType.AdvicePatient };
		for (AdviceType t : others) {
			mItems.add(new ActionItem(t));
		}
		ListView list = (ListView) getContentView().findViewById(R.id.popup_title_lv);
		// Resource id 0 is passed because getView builds the rows itself and never inflates one.
		list.setAdapter(new ArrayAdapter<ActionItem>(context, 0, mItems) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is, and only its text is replaced.
				TextView tv = (TextView) convertView;
				if (tv == null) {
					int p = DisplayUtil.dip2px(getContext(), 12);
					tv = new TextView(getContext());
					tv.setPadding(p, p, p, p);
					tv.setMinWidth(DisplayUtil.dip2px(getContext(), 120));
					tv.setGravity(Gravity.CENTER_VERTICAL);
					tv.setSingleLine();
					tv.setTextSize(16);
					tv.setTextColor(PostoperativeApplication.getColorRes(R.color.google_black));
				}
				tv.setText(getItem(position).getType().toString());
				return tv;
			}
		});
		list.setOnItemClickListener(this);
	}

	public void setItemOnClickListener(OnItemOnClickListener listener) {
		mListener = listener;
	}

	public void show(View anchor) {
		showAsDropDown(anchor);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Dismissal comes before the callback, so the popup is already closed when the listener
		// runs.
		dismiss();
		if (mListener != null) {
			// The position indexes mItems, which the list shows in the same order.
			mListener.onItemClick(mItems.get(position), position);
		}
	}
}
