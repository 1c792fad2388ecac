package com.elrinex.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.utils.DisplayUtil;

/**
 * Vertical layout of header, refreshable view and footer. Header and footer sit just outside the
 * bounds (negative margins); a pull scrolls this layout to show them. Pulling down while the
 * view is at its start calls onPullDownToRefresh, pulling up at its end onPullUpToRefresh (BOTH
 * only). The spinner runs until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/** Pull distance is divided by this, as in PullToRefreshListViewQuestion. */
	private static final float FRICTION = 1.7f;

	private static final int IDLE = 0, PULL_START = 1, PULL_END = 2;

	public enum Mode {
		/** Pull down only. */
		PULL_FROM_START,
		/** Pull down and pull up. */
		BOTH
	}

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private T mRefreshableView;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private final LoadingView mHeader, mFooter;
	/** Height of header and footer; pulling past it and releasing starts a refresh. */
	private final int mLoadingHeight;
	private final int mTouchSlop;
	/** IDLE, or the side being pulled. */
	private int mPull = IDLE;
	/** The side refreshing, IDLE when none. */
	private int mRefreshing = IDLE;
	private float mLastMotionY;

	private final Runnable mCompleteRunnable = new Runnable() {
		@Override
		public void run() {
			onRefreshComplete();
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mLoadingHeight = DisplayUtil.dip2px(context, 60);

		mHeader = new LoadingView(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight);
		lp.topMargin = -mLoadingHeight;
		addView(mHeader, lp);

		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));

		mFooter = new LoadingView(context);
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight);
		lp.bottomMargin = -mLoadingHeight;
		addView(mFooter, lp);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the refreshable view shows its first item at the top. */
	protected abstract boolean isReadyForPullStart();

	/** True when the refreshable view shows its last item at the bottom. */
	protected abstract boolean isReadyForPullEnd();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/** Shows the header spinner and calls onPullDownToRefresh, as a pull down would. */
	public void performRefresh() {
		if (mRefreshing == IDLE) {
			startRefresh(PULL_START);
		}
	}

	public void onRefreshComplete() {
		removeCallbacks(mCompleteRunnable);
		mRefreshing = IDLE;
		mHeader.reset();
		mFooter.reset();
		if (mPull == IDLE) {
			scrollTo(0, 0);
		}
	}

	public void onRefreshCompleteDelay(long delayMillis) {
		removeCallbacks(mCompleteRunnable);
		postDelayed(mCompleteRunnable, delayMillis);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = ev.getY();
			mPull = IDLE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mPull == IDLE && mRefreshing == IDLE) {
				float dy = ev.getY() - mLastMotionY;
				if (dy > mTouchSlop && isReadyForPullStart()) {
					mPull = PULL_START;
				} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
					mPull = PULL_END;
				}
				if (mPull != IDLE) {
					// The pull is measured from here, so the slop doesn't count.
					mLastMotionY = ev.getY();
				}
			}
			break;
		}
		return mPull != IDLE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mPull == IDLE) {
			return false;
		}
		LoadingView view = mPull == PULL_START ? mHeader : mFooter;
		int size;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mLastMotionY;
			size = (int) (Math.max(0, mPull == PULL_START ? dy : -dy) / FRICTION);
			scrollTo(0, mPull == PULL_START ? -size : size);
			view.setText(size > mLoadingHeight ? R.string.my_pull_to_refresh_release_label
					: R.string.my_pull_to_refresh_pull_label);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			size = Math.abs(getScrollY());
			int side = mPull;
			mPull = IDLE;
			if (size > mLoadingHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				startRefresh(side);
			} else {
				view.reset();
				scrollTo(0, 0);
			}
			break;
		}
		return true;
	}

	private void startRefresh(int side) {
		mRefreshing = side;
		scrollTo(0, side == PULL_START ? -mLoadingHeight : mLoadingHeight);
		(side == PULL_START ? mHeader : mFooter).showRefreshing();
		if (mListener != null) {
			if (side == PULL_START) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	/** Header or footer: a spinner shown while refreshing and a label. */
	private static class LoadingView extends LinearLayout {
		private final ImageView mProgress;
		private final TextView mText;

		LoadingView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			int size = DisplayUtil.dip2px(context, 24);
			mProgress = new ImageView(context);
			mProgress.setImageResource(R.drawable.progress);
			LayoutParams lp = new LayoutParams(size, size);
			lp.rightMargin = size / 2;
			addView(mProgress, lp);
			mText = new TextView(context);
			addView(mText);
			reset();
		}

		void setText(int res) {
			mText.setText(res);
		}

		void showRefreshing() {
			mText.setText(R.string.my_pull_to_refresh_refreshing_label);
			mProgress.setVisibility(View.VISIBLE);
			mProgress.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.progress_anim));
		}

		void reset() {
			mText.setText(R.string.my_pull_to_refresh_pull_label);
			mProgress.clearAnimation();
			mProgress.setVisibility(View.GONE);
		}
	}
}
