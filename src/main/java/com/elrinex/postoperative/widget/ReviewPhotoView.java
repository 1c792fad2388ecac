package com.elrinex.postoperative.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The doctor's head thumbnail; the owner handles its click (photo select dialog). The head bitmap
 * is already round, so it is drawn as a plain ImageView.
 */
public class ReviewPhotoView extends ImageView {

	public ReviewPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
