/*
 * Extends ListView with a pull-down header and a pull-up footer, each run by a small state machine
 * (tap, pull, release, refreshing) that touch and scroll callbacks drive. onScroll lets the header
 * be pulled while row 0 is visible and records where the pull starts. onScrollStateChanged lets
 * the footer be pulled once at least 30 rows exist and the last one is visible, and it may start a
 * footer load straight away. onTouchEvent grows the header's top padding or the footer's bottom
 * padding as the finger moves, and on release either starts a refresh through the listener or
 * resets. Each refresh posts a 60-second handler message that completes it unless
 * onRefreshComplete or onRefreshFooterComplete runs first.
 */
package com.elrinex.postoperative.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;

/**
 * 下拉刷新的ListView
 */
public class PullToRefreshListViewQuestion extends ListView implements AbsListView.OnScrollListener{
	// ***************************** 常量区 ************************************
	/** 初始状态:显示"点击刷新" */
	private static final int TAP_TO_REFRESH = 1;

	/** 下拉中:显示"下拉刷新" */
	private static final int PULL_TO_REFRESH = 2;

	/** 松开状态:显示"松开刷新" */
	private static final int RELEASE_TO_REFRESH = 3;

	/** 正在刷新:显示"正在刷新..." */
	private static final int REFRESHING = 4;
	/** 允许底部刷新所需的最少条目数 */
	private static final int FOOT_VISIBALE = 30;
	
	// ***************************** 全局变量区 ************************************

	/** 用于从布局文件中获得refresh所在区域的View */
	private LayoutInflater mInflater;

	/** 下拉刷新区域的View，实际为ListView中headerview */
	private RelativeLayout mRefreshView;
	
	/** 上拉刷新区域的View，实际为ListView中footerview */
	private RelativeLayout mRefreshViewFooter;

	/** refresh区域的提示文字 */
	private TextView mRefreshViewText;
	
	/** refresh区域的提示文字 */
	private TextView mRefreshViewTextFooter;

	/** refresh区域的图片 */
	private ImageView mRefreshViewProgress;
	
	/** refresh区域的图片 */
	private ImageView mRefreshViewProgressFooter;
	
	/** mRefreshViewProgress的旋转动画 */
	private Animation mProgressAnimation;
	
	/**
	 * A separate Animation object for the footer icon, so the header and footer progress icons
	 * each run their own animation.
	 */
	private Animation mFootProgressAnimation;

	/** refresh区域的高度 */
	private int mRefreshViewHeight, mRefreshFooterViewHeight;
	
	/**
	 * Set only by onScrollStateChanged in this class: true while the list has at least
	 * FOOT_VISIBALE rows and the last row is visible. It is protected so that subclasses can force
	 * it.
	 */
	protected boolean mCanRefreshFooter;

	/** 是否可以刷新 */
	private boolean mCanRefresh;

	/** 按的状态,默认是初始状态（点击刷新） */
	private int mRefreshState;
	
	/** 底部按的状态,默认是初始状态（点击刷新） */
	private int mRefreshStateFooter;

	/** 头部初始的上边距 */
	private int mRefreshOriginalTopPadding;

	/** 回调接口实例 */
	private OnRefreshListener mOnRefreshListener;
	/**
	 * Called when a footer load starts; if it is null, the footer still animates and times out,
	 * but nothing is loaded.
	 */
	private OnRefreshFooterListener mOnRefreshFooterListener;
	
	/** 有数据时才会刷新 */
	private boolean mIsHaveData = true; 
	/**
	 * When false, onTouchEvent skips all pull handling and acts as a plain ListView; set through
	 * setmIsCanResfresh.
	 */
	private boolean mIsCanResfresh = true;
	/**
	 * True after the last size change made the view shorter; read through isOpenSoft.
	 */
	private boolean mIsSoftOpen = false;
	
	/**
	 * The Y the current pull is measured from: either the ACTION_DOWN point or the finger position
	 * at the moment row 0 became visible (see onScroll).
	 */
	private int mLastMotionY; 
	
	/**
	 * The latest finger Y from either touch callback, kept so that onScroll can capture the pull
	 * origin in the middle of a gesture.
	 */
	private int mFingerY; 

	// ***************************** 接口区 ************************************
	/**
	 * 刷新监听接口
	 */
	public interface OnRefreshListener {
		/**
		 * 刷新回调接口
		 */
		void onRefresh();
	}
	
	/**
	 * The footer's counterpart of OnRefreshListener, fired when a bottom load starts.
	 */
	public interface OnRefreshFooterListener {
		/**
		 * 刷新回调接口
		 */
		void onRefreshFooter();
	}

	// ***************************** 方法区 ************************************
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public PullToRefreshListViewQuestion(Context context) {
		super(context);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            自定义属性
	 */
	public PullToRefreshListViewQuestion(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 * @param attrs
	 *            自定义属性
	 * @param defStyle
	 *            样式
	 */
	public PullToRefreshListViewQuestion(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * 初始化方法，该方法在构造方法中调用
	 * 
	 * @param context
	 *            上下文
	 */
	private void init(Context context) {
		
		// 初始化动画效果
		mProgressAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.progress_anim);
		mFootProgressAnimation = AnimationUtils.loadAnimation(getContext(),R.anim.progress_anim);

		// 用于获得refresh区域View
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 加载头部刷新区域
		mRefreshView = (RelativeLayout) mInflater.inflate(R.layout.pull_to_refresh_header, this,false);
		
		mRefreshViewText = (TextView)mRefreshView.findViewById(R.id.pull_to_refresh_text);
		
		mRefreshViewProgress = (ImageView)mRefreshView.findViewById(R.id.pull_to_refresh_progress);
		// Both progress icons get a ProgressBarDrawable background; the rotate animation starts
		// only when a refresh begins.
		mRefreshViewProgress.setBackgroundDrawable(new ProgressBarDrawable());
		
		// Tapping the header starts a refresh unless the header is already refreshing (see
		// OnClickRefreshListener).
		mRefreshView.setOnClickListener(new OnClickRefreshListener());
		// 将初始状态设置为"点击刷新"
		mRefreshState = TAP_TO_REFRESH;
		mRefreshStateFooter = TAP_TO_REFRESH;
		
		// Registers the list as its own scroll listener; onScroll and onScrollStateChanged then
		// update mCanRefresh and mCanRefreshFooter.
		super.setOnScrollListener(this);
		
		// 测量refresh区域的宽高
		measureView(mRefreshView);

		// 获得refresh区域的高度
		mRefreshViewHeight = mRefreshView.getMeasuredHeight();

		// 初始状态下，不是刷新状态，需要向上偏移，并把refre区域剪掉
		mRefreshView.setPadding(0, -1 * mRefreshViewHeight, 0, 0);

		// 将刷新区域作为ListView的headView，ListView有多个头部时，这行代码放在其它headView的最后
		addHeaderView(mRefreshView);

		// 记录初始的上边距（即隐藏头部时的负高度）
		mRefreshOriginalTopPadding = mRefreshView.getPaddingTop();

		// 刷新绘图
		mRefreshView.invalidate();
		
		// The footer is inflated without attaching, added as a footer view, then measured; its
		// height sets the release threshold in onTouchEvent.
		mRefreshViewFooter = (RelativeLayout) mInflater.inflate(R.layout.pull_to_refresh_footer, this,false);
		mRefreshViewTextFooter = (TextView)mRefreshViewFooter.findViewById(R.id.pull_to_refresh_text_footer);
		mRefreshViewProgressFooter = (ImageView)mRefreshViewFooter.findViewById(R.id.pull_to_refresh_progress_footer);
		mRefreshViewProgressFooter.setBackgroundDrawable(new ProgressBarDrawable());
		mRefreshViewFooter.setOnClickListener(new OnClickRefreshListener());
		addFooterView(mRefreshViewFooter);
		
		measureView(mRefreshViewFooter);
		mRefreshFooterViewHeight = mRefreshViewFooter.getMeasuredHeight();
		
		// The footer stays GONE until a pull-up or a load shows it, and resetFooter hides it
		// again.
		mRefreshViewFooter.setVisibility(View.GONE);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Position 0 is the header, so selecting 1 starts the list with the header scrolled out of
		// view.
		setSelection(1);
	}
	
	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Reselects row 1 after each new adapter so that the header starts off screen.
		setSelection(1);
	}

	/**
	 * 设置Refresh接口
	 * 
	 * @param onRefreshListener
	 *            刷新监听器
	 */
	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		mOnRefreshListener = onRefreshListener;
	}
	
	/**
	 * 设置FooterRefresh接口
	 * 
	 * @param footerListener
	 *            刷新监听器
	 */
	public void setOnRefreshFooterListener(OnRefreshFooterListener footerListener) {
		mOnRefreshFooterListener = footerListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The pull origin is taken at touch-down, so later moves measure their distance from it.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			mLastMotionY = (int) event.getY();
		}
		mFingerY = (int) event.getY();
		return super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 主要的流程都在这里面
		
		mFingerY  = (int) event.getY();
		if(!mIsCanResfresh){
			return super.onTouchEvent(event); 
		}
		
		// Pull handling runs only if the header can be pulled and is not refreshing, or if the
		// footer can be pulled, is not refreshing and more data is expected. Otherwise only a
		// release is handled below.
		if ((mCanRefresh && mRefreshState != REFRESHING) || (mCanRefreshFooter && mRefreshStateFooter != REFRESHING && mIsHaveData) ) {
			switch (event.getAction()) {
			
			case MotionEvent.ACTION_UP:
				/* 需要刷新 */
				if (!isVerticalScrollBarEnabled()) {
					// Restores the scrollbar that applyHeaderPadding or applyFooterPadding may
					// have hidden during the drag.
					setVerticalScrollBarEnabled(true);
				}
				// The header takes priority: if both ends qualify, only the header is handled.
				if (mCanRefresh == true) {
					// A refresh starts only if the last move crossed the release threshold. Any
					// shorter pull snaps the header back to hidden and reselects row 1.
					if (mRefreshState == RELEASE_TO_REFRESH) {
						mRefreshState = REFRESHING;
						prepareForRefresh();
						onRefresh();
					} else {
						resetHeader();
						setSelection(1);
						mRefreshState = TAP_TO_REFRESH;
					}
				} else if (mCanRefreshFooter == true) {
					if (mRefreshStateFooter == RELEASE_TO_REFRESH) {
						mRefreshStateFooter = REFRESHING;
						prepareForRefreshFooter();
						onRefreshFooter();
					} else {
						resetFooter();
						mRefreshStateFooter = TAP_TO_REFRESH;
					}

					resetHeader();
				}
				break;
			case MotionEvent.ACTION_MOVE:
					//下拉
					if (mCanRefresh == true) {
						/* 初始状态:显示"下拉刷新" */
						if (mRefreshState == TAP_TO_REFRESH) {
							mRefreshViewText
									.setText(R.string.my_pull_to_refresh_pull_label);
							/* 下拉中:显示"下拉刷新" */
							mRefreshState = PULL_TO_REFRESH;
						} else if (mRefreshState == RELEASE_TO_REFRESH
								|| mRefreshState == PULL_TO_REFRESH) {
							// With a 60 px header the padding must exceed 80 to reach the release
							// state; a 200 px pull gives 82, which switches the label to release.
							applyHeaderPadding(event);
							/* 下拉到达一定的高度，显示"松开刷新" */
							if (mRefreshView.getPaddingTop() > mRefreshViewHeight + 20) {

								mRefreshViewText
										.setText(R.string.my_pull_to_refresh_release_label);
								mRefreshState = RELEASE_TO_REFRESH;
							} else {
								mRefreshViewText
										.setText(R.string.my_pull_to_refresh_pull_label);
								mRefreshState = PULL_TO_REFRESH;
							}
						}
					} else if (mCanRefreshFooter == true) {
						if (mRefreshStateFooter == TAP_TO_REFRESH) {
							mRefreshViewTextFooter
									.setText(R.string.my_pull_to_refresh_pull_label);
							mRefreshStateFooter = PULL_TO_REFRESH;
							// The footer becomes visible on the first upward move, with its bottom
							// padding still 0.
							mRefreshViewFooter.setVisibility(View.VISIBLE);
						} else if (mRefreshStateFooter == RELEASE_TO_REFRESH
								|| mRefreshStateFooter == PULL_TO_REFRESH) {
							// The release threshold is the footer height plus 20; with a 50 px
							// footer the padding must exceed 70.
							applyFooterPadding(event);
							//上拉
							if (mRefreshViewFooter.getPaddingBottom() > mRefreshFooterViewHeight + 20) {
								mRefreshViewTextFooter.setText(R.string.my_pull_to_refresh_release_label);
								mRefreshStateFooter = RELEASE_TO_REFRESH;
							} else {
								mRefreshViewTextFooter
										.setText(R.string.my_pull_to_refresh_pull_label);
								mRefreshStateFooter = PULL_TO_REFRESH;
							}
						}
					}
				
				break;
			default:
				break;
			}
		} else if((event.getAction() == MotionEvent.ACTION_UP)){
			if (!isVerticalScrollBarEnabled()) {
				setVerticalScrollBarEnabled(true);
			}
			resetHeader();
		} 
		// Every event also reaches ListView, so normal scrolling carries on alongside the pull
		// effect.
		return super.onTouchEvent(event);
	}

	/**
	 * 内部方法，重置Header高度
	 * 
	 * @param motionEvent
	 *            Touch事件
	 */
	private void applyHeaderPadding(MotionEvent motionEvent) {
		// 获得历史记录中事件个数
		int pointerCount = motionEvent.getHistorySize();

		// 历史事件慢慢显示到屏幕上（慢慢拉出refresh的效果）
		for (int i = 0; i < pointerCount; i++) {
			// 重新测量高度
			if (isVerticalFadingEdgeEnabled()) {
				// Only the historical samples batched in this MOVE are applied, not its current
				// position. An event with no history leaves the padding unchanged.
				setVerticalScrollBarEnabled(false);
			}

			// 获得所有历史高度(注意，上拉事件为负数)
			int historicalY = (int) motionEvent.getHistoricalY(i);

			// refresh区域所占高度比例
			int topPadding = ((historicalY - mLastMotionY >= 0) ? (historicalY
					- mLastMotionY) : 0) == 0 ? -1* mRefreshViewHeight : (int) ((((historicalY - mLastMotionY >= 0) ? (historicalY
							- mLastMotionY) : 0) - mRefreshViewHeight) / 1.7f);

			// 将区域填充到refresh区域，这样可以保证历史事件填充高度，整体过渡更自然 
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(), topPadding,
					mRefreshView.getPaddingRight(), mRefreshView
							.getPaddingBottom());
		}
	}
	
	/**
	 * Unlike the header, this uses only the event's current Y; the upward distance from
	 * mLastMotionY is floored at 0 and divided by 1.7.
	 */
	private void applyFooterPadding(MotionEvent motionEvent) {
		if (isVerticalFadingEdgeEnabled()) {
			setVerticalScrollBarEnabled(false);
		}

		// 获得当前触摸点高度
		int currentY = (int) motionEvent.getY();

		// 上拉距离按比例换算为底部边距
		int distance = (mLastMotionY - currentY >= 0) ? (mLastMotionY - currentY) : 0;
		// Example: 170 px upward gives a bottom padding of 100, which passes the release threshold
		// of a 50 px footer.
		int bottomPadding = distance == 0 ? distance : (int) (distance / 1.7f);

		mRefreshViewFooter.setPadding(mRefreshViewFooter.getPaddingLeft(),
				mRefreshViewFooter.getPaddingTop(),
				mRefreshViewFooter.getPaddingRight(), bottomPadding);
	}
	
	/**
	 * 内部方法，恢复Header初始的上边距
	 */
	private void resetHeaderPadding() {
			// mRefreshOriginalTopPadding is the negative header height recorded in init, so this
			// hides the header again.
			mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
					mRefreshOriginalTopPadding, mRefreshView.getPaddingRight(),
					mRefreshView.getPaddingBottom());
	}
	
	/**
	 * Only the bottom padding is reset; prepareForRefreshFooter calls this so the loading footer
	 * shows at its natural height.
	 */
	private void resetFootPadding() {
			mRefreshViewFooter.setPadding(mRefreshViewFooter.getPaddingLeft(),
					mRefreshViewFooter.getPaddingTop(), mRefreshViewFooter.getPaddingRight(),
					0);
	}
	
	/**
	 * 内部方法，设置Header的上边距
	 * 
	 * @param paddingTop
	 *            上边距
	 */
	private void setHeaderPadding(int paddingTop) {
		mRefreshView.setPadding(mRefreshView.getPaddingLeft(),
				paddingTop, mRefreshView.getPaddingRight(),
				mRefreshView.getPaddingBottom());
	}
	

	/**
	 * 重置Header
	 */
	protected void resetHeader() {
		// Does nothing when already in the tap state, so repeated calls from release, completion
		// and footer paths change nothing further.
		if (mRefreshState != TAP_TO_REFRESH) {
			mRefreshState = TAP_TO_REFRESH;
			
			// 恢复初始状态
			resetHeaderPadding();
			// 重置文字
			mRefreshViewText.setText(R.string.my_pull_to_refresh_tap_label);
			// 停止动画
			mRefreshViewProgress.clearAnimation();
			// 掩藏进度条图标
			mRefreshViewProgress.setVisibility(View.GONE);
		}
	}

	/**
	 * 内部方法，测量子View的宽高
	 * 
	 * @param child
	 *            需要测量的View
	 */
	@SuppressWarnings("deprecation")
	private void measureView(View child) {
		// 获得View中的LayoutParams
		ViewGroup.LayoutParams p = child.getLayoutParams();

		// 如果没有设置LayoutParams，设置默认的LayoutParams，对应WIDTH和HEIGHT
		if (p == null) {
			// Falls back to full width and wrap-content height when no LayoutParams are set.
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// 获得child的宽度
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);

		// 获得child的高度
		int lpHeight = p.height;
		int childHeightSpec;

		// A fixed positive height is measured exactly. A wrap or match height is measured without
		// limit, so the result is the content height that init uses to hide the header.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED);
		}

		// 测量childView的宽高
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 滑动时被调用
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// 当第一个可见的条目为头局的第一个时，可以刷新
		if (firstVisibleItem == 0) {
			// Records the pull origin only on the change into top-of-list, so a drag that reaches
			// the top partway through measures the pull from that point.
			if (mCanRefresh == false) {
				mLastMotionY = mFingerY;
			}

			mCanRefresh = true;
		} else {
			mCanRefresh = false;
		}
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Footer pulling needs at least FOOT_VISIBALE (30) rows with the last one visible. If the
		// footer is in the tap state and data is expected, reaching the bottom starts a footer
		// load with no pull.
		if (view.getCount() >= FOOT_VISIBALE
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mCanRefreshFooter = true;
			if (mRefreshStateFooter == TAP_TO_REFRESH && mIsHaveData) {
				/* 需要直接刷新 */
				prepareForRefreshFooter();
				onRefreshFooter();
			} 
		} else {
			mCanRefreshFooter = false;
		}
	}

	/**
	 * 准备刷新，将刷新图标显示出来
	 */
	public void prepareForRefresh() {
		// 尺寸归位
		setHeaderPadding(0);
		mRefreshViewProgress.setVisibility(View.VISIBLE);

		// 显示动画
		mRefreshViewProgress.startAnimation(mProgressAnimation);
        
		// 显示文字
		mRefreshViewText.setText(R.string.my_pull_to_refresh_refreshing_label);

		// 设置为"加载中"
		mRefreshState = REFRESHING;
	}

	public void onRefresh() {
		// Message 0 calls onRefreshComplete after 60 s unless onRefreshComplete has already
		// removed it.
		mhandler.sendEmptyMessageDelayed(0, 60000L);
		
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		}
	}
	
	public void onRefreshFooter() {
		// Message 1 is the footer's 60 s timeout, cleared by onRefreshFooterComplete.
		mhandler.sendEmptyMessageDelayed(1, 60000L);
		
		if (mOnRefreshFooterListener != null) {
			mOnRefreshFooterListener.onRefreshFooter();
		}
	}

	/**
	 * 刷新完成，默认为"点击刷新"
	 */
	public void onRefreshComplete() {
		mhandler.removeMessages(0);
		
		resetHeader();

		/*
		 * 如果刷新之前，第一个条目就显示出来了，则需要在刷新之后重置ListView到第一条目
		 */
		if (getFirstVisiblePosition() == 0) {
			// Row 1 is reselected only when the header row is on screen, so a list scrolled
			// elsewhere keeps its place.
			setSelection(1);
		}
	}
	
	private void resetFooter(){
		if (mRefreshStateFooter != TAP_TO_REFRESH) {
			mRefreshStateFooter = TAP_TO_REFRESH;
			
			// 恢复初始状态
			resetFootPadding();
			// 重置文字
			mRefreshViewTextFooter.setText(R.string.my_pull_to_refresh_tap_label);
			// 停止动画
			mRefreshViewProgressFooter.clearAnimation();
			// 掩藏进度条图标
			mRefreshViewProgressFooter.setVisibility(View.GONE);
			// Unlike resetHeader, this hides the whole footer view instead of padding it away.
			mRefreshViewFooter.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新完成，默认为"点击刷新"
	 */
	public void onRefreshFooterComplete() {
		mhandler.removeMessages(1);
		
		resetFooter();
		
		/*
		 * 底部可刷新时，刷新之后滚动到最后一条
		 */
		if (mCanRefreshFooter) {
			// Scrolls to the last position only while the bottom can be pulled, then rebuilds the
			// visible rows.
			setSelection(this.getCount() - 1);
			invalidateViews();
		}
	}
	
	/**
	 * 执行刷新
	 */
	public void performRefresh() {
		performRefreshDelayTime(0);
	}
	
	/**
	 * 延时执行刷新
	 */
	public void performRefreshDelayTime(long time) {
		if (mRefreshView != null) {			
			// A zero delay clicks the header now; otherwise message 10 clicks it later. Both paths
			// go through OnClickRefreshListener, which ignores the click while the header is
			// refreshing.
			if (time == 0) {
				mRefreshView.performClick();
			} else {
				mhandler.sendEmptyMessageDelayed(10, time);
			}
		}
	}
	
	private void prepareForRefreshFooter() {
		resetFootPadding();
		mRefreshViewFooter.setVisibility(View.VISIBLE);
		mRefreshViewProgressFooter.setVisibility(View.VISIBLE);
		// 显示动画
		mRefreshViewProgressFooter.startAnimation(mFootProgressAnimation);

		// 显示文字
		mRefreshViewTextFooter.setText(R.string.my_pull_to_refresh_refreshing_label);
		mRefreshStateFooter = REFRESHING;
	}
	
	private class OnClickRefreshListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Header and footer clicks are both ignored only while the header state is REFRESHING;
			// the footer's own state is not checked here.
			if (mRefreshState != REFRESHING) {
				if(v.equals(mRefreshView)){
					prepareForRefresh();
					onRefresh();
				}else{
					prepareForRefreshFooter();
					onRefreshFooter();
				}
			}
		}
	}
	
	public void setIsHaveData(boolean b){
		mIsHaveData = b;
		// Marking that there is no more data ends any footer load at once, and mIsHaveData then
		// blocks further footer pulls and automatic loads.
		if(!b){
			onRefreshFooterComplete();
		}
	}
	
	protected Handler mhandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			// Message codes: 0 is the header timeout, 1 the footer timeout and 10 a delayed header
			// click. Any other code, including 2 from onSizeChanged, scrolls to the adapter's last
			// item.
			if (msg.what == 0) {
				onRefreshComplete();
			} else if (msg.what == 1) {
				onRefreshFooterComplete();
			} else if (msg.what == 10) {
				mRefreshView.performClick();
			} else {
				setSelection(getAdapter().getCount() - 1);
			}
		}
	};
	
	
	@Override  
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);  
		// A drop in height is taken as the soft keyboard opening; after 50 ms, message 2 scrolls
		// to the last item.
		if (h< oldh) { //虚拟键盘出来了,此时上下移动要生效 
			mhandler.sendEmptyMessageDelayed(2, 50);
	      }
		mIsSoftOpen = h< oldh;

	 }
	
	public void setmIsCanResfresh(boolean mIsCanResfresh) {
		this.mIsCanResfresh = mIsCanResfresh;
	}
	
	public boolean isOpenSoft() {
		return mIsSoftOpen;
	}
}
