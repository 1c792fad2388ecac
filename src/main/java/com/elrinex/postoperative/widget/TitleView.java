/*
 * A title bar that inflates a title layout into itself with fixed text and background colours,
 * then is set up per screen by select(fragment). select shows the back and menu buttons from the
 * fragment's status bits and sets the title from its name or string resource. Clicks read the
 * stored fragment, so select must run before any click, and the menu click also needs setListener
 * first. Back either opens a confirmation dialog for AdviceFragment or goes back through
 * CommandManager; menu hides the keyboard and passes the click to the drawer listener.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.fragment.AdviceFragment;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.utils.DialogUtil;
import com.elrinex.postoperative.utils.DisplayUtil;

public class TitleView extends LinearLayout implements View.OnClickListener {
	public TextView mTitleNameTv;
	private RelativeLayout mLeftRl;
	private ImageView mLeftIv;
	private ImageView mRightIv;
	private OnDrawerClickListener mListener;
	private BaseFragment mFragment;

	
	public TitleView(Context context) {
		super(context);
		init();
	}

	private void init() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.doctor_title, this);
		mTitleNameTv = (TextView) view.findViewById(R.id.title_name);
		mLeftRl = (RelativeLayout) view.findViewById(R.id.title_back_rl);
		mLeftIv = (ImageView) view.findViewById(R.id.title_back_iv);
		mRightIv = (ImageView) view.findViewById(R.id.question_bt_menu);
		
		mLeftRl.setOnClickListener(this);
		mRightIv.setOnClickListener(this);
		// Starts with an empty title until select or setTitleText supplies one.
		setTitleText(null);
		refreshView();
	}
	
	private void refreshView() {
		mTitleNameTv.setTextColor(PostoperativeApplication.getInstance().getResources().getColor(R.color.google_white));
		setBackgroundColor(PostoperativeApplication.getInstance().getResources().getColor(R.color.main_interface_color));
	}
	
	public void setTitleText(String name) {
		mTitleNameTv.setText(name);
	}
	
	/**
	 * BACK_VISIBLE shows the back button and POPUP_VISIBLE shows the menu button. This method only
	 * makes them visible and never hides them.
	 */
	public void select(BaseFragment mFragment) {
		this.mFragment = mFragment;
		long status = mFragment.getStatus();
		// 显示返回按钮
		if ((status & BaseFragment.BACK_VISIBLE) > 0) {
			mLeftRl.setVisibility(View.VISIBLE);
			mLeftIv.setImageResource(R.drawable.bt_back);
		}
		// 显示菜单按钮
		if ((status & BaseFragment.POPUP_VISIBLE) > 0) {
			mRightIv.setVisibility(View.VISIBLE);
		}
		
		// The name is used only when no resource is set, and the resource only when the name is
		// empty. If both are set, or neither, the title is left unchanged.
		if (mFragment.getmTitleRes() == 0 
				&& !TextUtils.isEmpty(mFragment.getName())) {
			mTitleNameTv.setText(mFragment.getName());
		} else if ( mFragment.getmTitleRes() != 0
				&& TextUtils.isEmpty(mFragment.getName())) {
			mTitleNameTv.setText(mFragment.getmTitleRes());
		}
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back_rl:
				// An AdviceFragment gets a dialog instead of going back at once.
				if (mFragment instanceof AdviceFragment) {
					DialogUtil.createAdviceDialog(mFragment.getActivity(), PostoperativeApplication.getStringRes(R.string.title_back));
				} else {
					CommandManager.getInstance().back();
				}
				break;
			case R.id.question_bt_menu:
				// Hides the keyboard for the fragment's view before the drawer listener is told.
				DisplayUtil.disappearKeyboard(mFragment.getActivity(), mFragment.getView());
				mListener.onDrawerClick(mRightIv);
				break;
		default:
			break;
		}
	}
	public interface OnDrawerClickListener {
		void onDrawerClick(View v);
	}
	
	public void setListener(OnDrawerClickListener mListener) {
		this.mListener = mListener;
	}

	public ImageView getLeftIv() {
		return mLeftIv;
	}

	
}
