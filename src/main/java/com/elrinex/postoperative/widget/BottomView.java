/*
 * Builds the bottom navigation bar with three tabs and drives the pages held by a HomeFragment's
 * adapter. A click first repaints all three tabs for the clicked id, then looks up that tab's
 * fragment by class, creating it if absent, makes it the adapter's primary item with the
 * fragment's own animation and finishes the update. setFragment must be called before the first
 * click, because onClick uses mHomeFragment without a null check. The bar starts with the message
 * tab selected and draws a dark line along its top edge.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.fragment.DoctorSelfFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.MessageListFragment;
import com.elrinex.postoperative.fragment.PatientListFragment;
import com.elrinex.postoperative.fragment.TabFragment;
import com.elrinex.postoperative.utils.Constant;

public class BottomView extends LinearLayout implements View.OnClickListener {

	private BottomTabView patientButton;
	private BottomTabView messageButton;
	private BottomTabView doctorButton;
	private HomeFragment mHomeFragment;

	public BottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initalize(context);
	}

	private void initalize(Context context) {
		setOrientation(HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.bottom_view_layout, this,
				true);
		patientButton = (BottomTabView) findViewById(R.id.bottom_patient);
		messageButton = (BottomTabView) findViewById(R.id.bottom_message);
		doctorButton = (BottomTabView) findViewById(R.id.bottom_doctor);

		patientButton.setOnClickListener(this);
		messageButton.setOnClickListener(this);
		doctorButton.setOnClickListener(this);
		setBackgroundColor(getResources().getColor(R.color.google_white));
		// This only repaints the tabs; no fragment is switched at start-up.
		changeState(R.id.bottom_message);

	}

	/**
	 * Each tab compares the id with its own, so an id that matches none leaves all three in the
	 * unselected look.
	 */
	public void changeState(int id) {
		patientButton.changeState(id);
		messageButton.changeState(id);
		doctorButton.changeState(id);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		changeState(id);
		TabFragment fragment = null;
		switch (id) {
		case R.id.bottom_patient:
			fragment = (TabFragment) mHomeFragment.getAdapter()
					.findFragmentByPosition(PatientListFragment.class);
			// An existing fragment gets onItemClick, so clicking a tab whose page already exists
			// is passed on to that page; a new one is created only when the adapter has none.
			if (fragment != null) {
				fragment.onItemClick();
			} else {
				fragment = (TabFragment) mHomeFragment.getAdapter()
						.instantiateItem(mHomeFragment.getLayout(), PatientListFragment.class);
			}
			mHomeFragment.getAdapter().setPrimaryItem(mHomeFragment.getLayout(), fragment,
					fragment.getGoAnim());
			// finishUpdate comes after setPrimaryItem, following the PagerAdapter order of
			// instantiate, set primary, then finish.
			mHomeFragment.getAdapter().finishUpdate(mHomeFragment.getLayout());
			break;
		case R.id.bottom_message:
			fragment = (TabFragment) mHomeFragment.getAdapter()
					.findFragmentByPosition(MessageListFragment.class);
			if (fragment != null) {
				fragment.onItemClick();
			} else {
				fragment = (TabFragment) mHomeFragment.getAdapter()
						.instantiateItem(mHomeFragment.getLayout(), MessageListFragment.class);
			}
			mHomeFragment.getAdapter().setPrimaryItem(mHomeFragment.getLayout(), fragment,
					fragment.getGoAnim());
			mHomeFragment.getAdapter().finishUpdate(mHomeFragment.getLayout());
			break;
		case R.id.bottom_doctor:
			fragment = (TabFragment) mHomeFragment.getAdapter()
					.findFragmentByPosition(DoctorSelfFragment.class);
			if (fragment != null) {
				fragment.onItemClick();
			} else {
				fragment = (TabFragment) mHomeFragment.getAdapter()
						.instantiateItem(mHomeFragment.getLayout(), DoctorSelfFragment.class);
			}
			mHomeFragment.getAdapter().setPrimaryItem(mHomeFragment.getLayout(), fragment,
					fragment.getGoAnim());
			mHomeFragment.getAdapter().finishUpdate(mHomeFragment.getLayout());
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The line is drawn after the children so it lies over them, running from x 0 to the full
		// width at y 0.
		super.dispatchDraw(canvas);
		Paint p = new Paint();
		p.setColor(PostoperativeApplication.getColorRes(R.color.google_black));
		canvas.drawLine(0, 0, getWidth(), 0, p);
	}

	public void setFragment(HomeFragment fragment) {
		mHomeFragment = fragment;
	}

	/**
	 * The count is shown as a badge on the message tab's icon only.
	 */
	public void badgeValueNumber(int count) {
		Constant.badgeValueNumber(messageButton.getImageView(), count);
	}
}
