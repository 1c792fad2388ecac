/*
 * Base for the app's screens: onCreateView wraps the subclass's view from onChildCreateView in a
 * RelativeLayout. It adds a title bar when mStatus has TITLE_VISIBLE, and a spinning load image
 * plus a load-failed view when it has NEED_LOAD. Subclasses set mStatus and mTitleRes in their
 * constructors, because onCreateView reads them. load() runs a FragmentLoadTask on a
 * RunableExecutor with this fragment as listener. The task reports 0, calls doInBackground,
 * reports 100 and ends, and onProgress and endProgress switch the views and clear mIsLoading.
 */
package com.elrinex.postoperative.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.adapter.FragmentAdapter.FragmentAnim;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.thread.RunableExecutor;
import com.elrinex.postoperative.thread.ViewRunnable;
import com.elrinex.postoperative.utils.DisplayUtil;
import com.elrinex.postoperative.utils.ScreenUtil;
import com.elrinex.postoperative.widget.TitleView;

public abstract class BaseFragment extends Fragment implements RunableExecutor.PublishListener {
	/**
	 * Flags are bits of mStatus, tested with & and > 0; NEED_LOAD and TITLE_VISIBLE lie above the
	 * int range, which is why the field is long.
	 */
	public static final long NEED_LOAD = 0x01000000000L;	//需要加载图标
	public static final long BOTTOM_VISIBLE = 0x0001L;		//底部控件显示
	public static final long BACK_VISIBLE = 0x0010L;		//返回键显示
	public static final long POPUP_VISIBLE = 0x01000L;
	public static final long TITLE_VISIBLE = 0x100000000L;	//顶部布局显示
	public static final long TOP_INVISIBLE = 0x0100L;

	/**
	 * setTargetFragment always registers this code, and AdviceMedicineFragment passes the same
	 * code back to onActivityResult.
	 */
	protected static final int REQUEST_CODE = 10;			//请求操作码
	protected TitleView mTitleView;
	protected View mLoadFailed;
	protected View mRootView;
	protected Bundle mBundle;
	protected long mStatus = 0;
	public FragmentAnim mQuitAnim = FragmentAnim.QUIT;
	public FragmentAnim mGoAnim = FragmentAnim.GOANIM;

	protected ImageView mLoadIv; 
	protected Animation mAnimation;
	protected ProgressBar mLoadBar;
	private FragmentLoadTask mTask;
	protected int mBottomPosition = R.id.bottom_message;
	protected int mTitleRes = 0;
	protected String mName = "";
	/**
	 * Set by load and cleared by endProgress, so a second load while one is running does nothing.
	 */
	protected boolean mIsLoading = false;

	public BaseFragment() {
		super();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout rootView = new RelativeLayout(getActivity());
		// params starts with zero height; when a title is added, the title takes these params and
		// a fresh set is made for the content.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		if((mStatus & TITLE_VISIBLE) > 0) {
			mTitleView = new TitleView(getActivity());
			mTitleView.setId(R.id.main_title);
			params.height = DisplayUtil.dip2px(getActivity(), 
					ScreenUtil.getIntRes(PostoperativeApplication.getInstance(), R.integer.title_height));
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rootView.addView(mTitleView, params);
			params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		}
		mRootView = onChildCreateView(inflater, container, savedInstanceState);
		mRootView.setBackgroundResource(R.color.main_interface_back_color);
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		// Content sits below the title and above a view with id main_bottom. RelativeLayout
		// ignores a rule whose anchor is not a sibling, so without a title the content starts at
		// the top.
		params.addRule(RelativeLayout.BELOW, R.id.main_title);
		params.addRule(RelativeLayout.ABOVE, R.id.main_bottom);
		rootView.addView(mRootView, params);
		if (null != mTitleView) {
			mTitleView.select(this);
		}
		
		// The spinner and the failure view exist only with NEED_LOAD, so onProgress relies on
		// load, which checks that flag before starting.
		if ((mStatus & NEED_LOAD) > 0) {
			mAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress_anim);
			LayoutParams params1 = new LayoutParams(0, 0);
			mLoadIv = new ImageView(getActivity());
			mLoadIv.setImageResource(R.drawable.progress);
			params1.width = DisplayUtil.dip2px(getActivity(), 50);
			params1.height = DisplayUtil.dip2px(getActivity(), 50);
			params1.addRule(RelativeLayout.CENTER_IN_PARENT);
			rootView.addView(mLoadIv, params1);
			mLoadIv.setVisibility(View.GONE);
			
			mLoadFailed = inflater.inflate(R.layout.base_load_fail, null);
			mLoadFailed.setVisibility(View.GONE);
			LayoutParams params2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// Without a title, the failure view covers the whole root.
			if (null != mTitleView) {
				params2.addRule(RelativeLayout.BELOW, mTitleView.getId());
			}
			rootView.addView(mLoadFailed, params2);
		}
		return rootView;
	}
	
	abstract protected View onChildCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	public void updateView() {
		
	}
	
	public void copy(BaseFragment baseFragment) {
		
	}
	
	public void recover() {
		
	}
	
	public FragmentAnim getQuitAnim() {
		return mQuitAnim;
	}
	
	public FragmentAnim getGoAnim() {
		return mGoAnim;
	}
	
	/**
	 * 界面切换处置
	 */
	public void jump() {
		DisplayUtil.disappearKeyboard(getActivity(), mRootView);
	}

	/**
	 * 设置返回结果
	 */
	public void setTargetFragment(Fragment fragment) {
		super.setTargetFragment(fragment, REQUEST_CODE);
	}
	
	/**
	 * 消失
	 */
	public void disappear() {
		if (null != mTitleView) {
			DisplayUtil.disappearKeyboard(getActivity(), mTitleView);
		}
	}
	
	protected void setTitleText(String text) {
		if (null != mTitleView) {
			mTitleView.setTitleText(text);
		}
	}
	
	public void setName(String name) {
		mName= name;
		// Needs the title view, so it works only on a fragment with TITLE_VISIBLE after its view
		// is built.
		mTitleView.mTitleNameTv.setText(mName);
	}
	
	public String getName() {
		return mName;
	}
	
	public int getmTitleRes() {
		return mTitleRes;
	}
	
	public long getStatus() {
		return mStatus;
	}

	protected void load() {
		if (!((mStatus & NEED_LOAD) > 0) || mIsLoading)
			return;
		mIsLoading = true;
		
		mTask = new FragmentLoadTask();
		// Each load makes a new executor and task; publishProgress forwards to the latest task.
		RunableExecutor executor = new RunableExecutor(this);
		executor.executor(mTask);
	}
	
	protected void doInBackground() {
		return;
	}
	
	@Override
	public void onProgress(int value) {
		// 0 hides the content (INVISIBLE keeps its layout) and shows the spinning image. 100 only
		// stops and hides the spinner, leaving mRootView as it is; other values change nothing.
		if (value == 0) {
			mLoadFailed.setVisibility(View.GONE);
			mRootView.setVisibility(View.INVISIBLE);
			mLoadIv.setVisibility(View.VISIBLE);
			mLoadIv.startAnimation(mAnimation);
		}
		if (value == 100) {
			mLoadIv.clearAnimation();
			mLoadIv.setVisibility(View.GONE);
		}
	}

	@Override
	public void endProgress(Object t) {
		mIsLoading = false;
	}
	
	public void publishProgress(int value) {
		if (mTask != null)
			mTask.publishProgress(value);
	}
	
	private class FragmentLoadTask extends ViewRunnable {
		@Override
		public void run() {
			// The 200ms pause comes first and is counted in the measured time, so the total is
			// padded to at least 400ms. A 50ms doInBackground gets 150ms more, and one taking
			// 200ms or longer gets none.
			publishProgress(0);
			long time = System.currentTimeMillis();
			try {
				Thread.sleep(200);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			
			BaseFragment.this.doInBackground();
			time = System.currentTimeMillis() - time;
			if (time < 400) {
				try {
					Thread.sleep(400 - time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			publishProgress(100);
			end(null);
		}
	}
}
