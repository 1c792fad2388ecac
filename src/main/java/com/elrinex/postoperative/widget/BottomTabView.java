/*
 * Shows one bottom tab as an icon with a caption, reading two drawables and two text colours from
 * its XML attributes and switching between them when told which tab id is selected.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;

public class BottomTabView extends RelativeLayout {

	private ImageView mImageView;
	private TextView mTextView;
	private final Drawable mImageResN;
	private final Drawable mImageResP;
	private final CharSequence mTextContent;
	private final ColorStateList mTextN;
	private final ColorStateList mTextP;

	public BottomTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.bottom_tab_layout, this,
				true);

		mImageView = (ImageView) this.findViewById(R.id.bottom_tab_image);
		mTextView = (TextView) this.findViewById(R.id.bottom_tab_text);
		// Indexes 0 to 4 fill mImageResN, mImageResP, mTextContent, mTextN and mTextP in that
		// order, so they must match the entry positions in the bottom_tab_view styleable.
		TypedArray ta = context.obtainStyledAttributes(attrs,
				R.styleable.bottom_tab_view);
		mImageResN = ta.getDrawable(0);
		mImageResP = ta.getDrawable(1);
		mTextContent = ta.getText(2);
		mTextN = ta.getColorStateList(3);
		mTextP = ta.getColorStateList(4);
		mTextView.setText(mTextContent);
		// Recycled only after all five reads; the TypedArray must not be used after this.
		ta.recycle();
	}

	/**
	 * @param ID
	 *            被选中tab的ID，当被选中的时候显示选中状态，否则显示未被选中的状态
	 */
	public void changeState(int ID) {
		if (this.getId() == ID) {
			mImageView.setImageDrawable(mImageResP);
			mTextView.setTextColor(mTextP);
		} else {
			mImageView.setImageDrawable(mImageResN);
			mTextView.setTextColor(mTextN);
		}
	}

	public ImageView getImageView() {
		return mImageView;
	}

}
