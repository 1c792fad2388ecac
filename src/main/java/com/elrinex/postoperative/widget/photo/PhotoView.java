package com.elrinex.postoperative.widget.photo;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its image to the view, zooms by pinch (up to MAX_SCALE times the fit) and
 * toggles DOUBLE_TAP_SCALE by double tap, and pans a zoomed image by drag. While the image can
 * still pan sideways it reports canScrollHorizontally, so a ViewPager leaves the drag to it.
 */
public class PhotoView extends ImageView {
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix mMatrix = new Matrix();
	private final float[] mValues = new float[9];
	/** Scale that fits the whole image into the view. */
	private float mFitScale = 1f;
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				mMatrix.postTranslate(-dx, -dy);
				fixBounds();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float target = isZoomed() ? mFitScale : mFitScale * DOUBLE_TAP_SCALE;
				zoom(target / getScale(), e.getX(), e.getY());
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The super constructor can get here before the fields exist.
		if (mValues != null) {
			fit();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		fit();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fit();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN && getParent() != null) {
			// A pinch belongs to this view, not to the pager.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF rect = getDisplayRect();
		if (rect == null) {
			return false;
		}
		return direction > 0 ? rect.right > getWidth() + 0.5f : rect.left < -0.5f;
	}

	private boolean isZoomed() {
		return getScale() > mFitScale * 1.01f;
	}

	private float getScale() {
		mMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Resets the matrix so the image is centred and fits the view. */
	private void fit() {
		mMatrix.reset();
		mFitScale = 1f;
		Drawable d = getDrawable();
		int vw = getWidth(), vh = getHeight();
		if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
			mFitScale = Math.min((float) vw / dw, (float) vh / dh);
			mMatrix.postScale(mFitScale, mFitScale);
			mMatrix.postTranslate((vw - dw * mFitScale) / 2, (vh - dh * mFitScale) / 2);
		}
		setImageMatrix(mMatrix);
	}

	/** Scales by factor around (fx, fy), kept between the fit and MAX_SCALE times it. */
	private void zoom(float factor, float fx, float fy) {
		float scale = getScale();
		float target = Math.max(mFitScale, Math.min(mFitScale * MAX_SCALE, scale * factor));
		mMatrix.postScale(target / scale, target / scale, fx, fy);
		fixBounds();
	}

	/** Image rectangle in view coordinates, null without a sized drawable. */
	private RectF getDisplayRect() {
		Drawable d = getDrawable();
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return null;
		}
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	/** Centres a side smaller than the view and keeps a larger one from leaving a gap. */
	private void fixBounds() {
		RectF rect = getDisplayRect();
		if (rect != null) {
			mMatrix.postTranslate(offset(rect.left, rect.right, getWidth()),
					offset(rect.top, rect.bottom, getHeight()));
		}
		setImageMatrix(mMatrix);
	}

	private static float offset(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		return end < size ? size - end : 0;
	}
}
