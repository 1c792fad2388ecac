/*
 * A red pill-shaped count label that hides itself whenever its text is empty. setTargetView moves
 * a target into a new FrameLayout together with the badge. The constructor's layout params pin the
 * badge to the top right, and setBadgeGravity can move it later. setBadgeCount goes through the
 * overridden setText, so the visibility rule holds for counts and for direct text alike.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.utils.DisplayUtil;

/**
 * Small round count over a target view. Empty text or a count of 0 hides it.
 */
public class BadgeView extends TextView {

	public BadgeView(Context context) {
		super(context);
		int size = DisplayUtil.dip2px(context, 16);
		int padding = DisplayUtil.dip2px(context, 4);
		GradientDrawable back = new GradientDrawable();
		back.setColor(PostoperativeApplication.getColorRes(R.color.google_red));
		// Half the 16dp minimum size as corner radius makes a one-digit badge a circle and a
		// longer count a pill.
		back.setCornerRadius(size / 2f);
		setBackgroundDrawable(back);
		setTextColor(PostoperativeApplication.getColorRes(R.color.google_white));
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
		setGravity(Gravity.CENTER);
		setSingleLine();
		setPadding(padding, 0, padding, 0);
		setMinWidth(size);
		setMinHeight(size);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.TOP));
	}

	/**
	 * Wraps the target in a FrameLayout that takes its place and layout params in the parent,
	 * and lays the badge over it.
	 */
	public void setTargetView(View target) {
		// The target must already have a parent ViewGroup, and its index and params are read
		// before removal so the box takes exactly its slot.
		ViewGroup parent = (ViewGroup) target.getParent();
		int index = parent.indexOfChild(target);
		ViewGroup.LayoutParams params = target.getLayoutParams();
		parent.removeView(target);
		FrameLayout box = new FrameLayout(getContext());
		parent.addView(box, index, params);
		box.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		box.addView(this);
	}

	public void setBadgeGravity(int gravity) {
		// The cast relies on the FrameLayout params set in the constructor.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		params.gravity = gravity;
		setLayoutParams(params);
	}

	public void setBadgeCount(int count) {
		// A count of 0 becomes empty text, which setText turns into GONE, while a negative count
		// such as -3 is still shown.
		setText(count == 0 ? "" : String.valueOf(count));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
		setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
	}
}
