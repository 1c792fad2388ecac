/*
 * Hosts the app's single fragment container and drives startup. WelcomeTask passes control between
 * its worker thread and the UI thread in a fixed order: the UI thread shows WelcomeFragment, the
 * worker runs initalize, the UI thread builds the first-screen command while the worker waits on a
 * lock, and the worker then pads the splash to Constant.WELCOME_TIME. After that, onPostExecute
 * runs the command and registers push. mStart, set only at that point, lets later onResume calls
 * repeat the PushManager doExternClick step.
 */
package com.elrinex.postoperative.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.adapter.FragmentAdapter;
import com.elrinex.postoperative.api.DelayPerformMethod;
import com.elrinex.postoperative.api.QuitProcess;
import com.elrinex.postoperative.api.UpdateManager;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.command.NoStackFragmentCommand;
import com.elrinex.postoperative.connect.http.HttpDialog;
import com.elrinex.postoperative.fragment.AdviceFragment;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.LoginFragment;
import com.elrinex.postoperative.fragment.WelcomeFragment;
import com.elrinex.postoperative.push.PushManager;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.Constant;
import com.elrinex.postoperative.utils.DialogUtil;
import com.elrinex.postoperative.widget.Toast;
import com.tencent.android.tpush.XGPushManager;

public class HomeActivity extends BaseActivity {
	
	private FragmentAdapter mAdapter;
	/**
	 * Stays false until WelcomeTask.onPostExecute finishes, so the first onResume skips
	 * doExternClick; onPostExecute schedules that call itself.
	 */
	private boolean mStart = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View mainView = LayoutInflater.from(this).inflate(R.layout.main, null);
		setContentView(mainView);
		mainView.setBackgroundResource(R.color.google_white);
		mainView.addOnLayoutChangeListener(this);
		mAdapter = new FragmentAdapter(getSupportFragmentManager());		
		new WelcomeTask().execute();	
		
		UpdateManager.getManager(this).autoUpdate(false);
	}

	/**
	 * activity 生命周期的初始化工作
	 */
	private void initalize(){
		// 初始化toast操作
		Toast.init(this);		
		// Runs on WelcomeTask's worker thread, after the welcome fragment is requested and before
		// the first-screen command is built.
		HttpDialog.initDialog(this);
		
		DelayPerformMethod.getMethod();
	}
	
	/**
	 * 启动启动动画
	 */
	private void startWelcome(){
		// Must run on the UI thread, which is why only onProgressUpdate calls it; finishUpdate
		// commits the fragment placed in main_content with its entry animation.
		FrameLayout layout = (FrameLayout)this.findViewById(R.id.main_content);
		BaseFragment fragment = mAdapter.instantiateItem(layout, WelcomeFragment.class);
		mAdapter.setPrimaryItem(layout, fragment, fragment.getGoAnim());
		mAdapter.finishUpdate(layout);
	}
	
	/**
	 * 设置初始界面 
	 */
	private FragmentCommand setInitalizeView(){
		User user = UserManager.getUserManager().getDefaultUser();
		FragmentCommand command;
		// A missing default user or an id of -1 counts as logged out and opens LoginFragment; any
		// other user opens HomeFragment.
		if(user ==null|| user.getId()== -1 ){
			command = new NoStackFragmentCommand(HomeActivity.this, LoginFragment.class, R.id.main_content);			
		}else{
			command = new NoStackFragmentCommand(HomeActivity.this, HomeFragment.class, R.id.main_content);		
		}
		return command;
	}
	
	public FragmentAdapter getAdapter(){
		return mAdapter;
	}

	@Override
	protected void onPause() {
		super.onPause();	
		XGPushManager.onActivityStoped(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(mStart){			
			DelayPerformMethod.getMethod().performMethodDelayTime(300,
					PushManager.getInstance(this), "doExternClick");
		}
	}
		    
    private class WelcomeTask extends AsyncTask<Void, Integer, Void>{
    	
    	/**
    	 * Guards command, which the UI thread writes in onProgressUpdate while the worker waits
    	 * for it.
    	 */
    	private final Object lock = new Object();		
		private FragmentCommand command;
		
		public WelcomeTask(){
			super();
		}		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Progress 0 shows the splash; any other value (doInBackground sends 50) builds the
			// command and wakes the waiting worker.
			if(values[0]==0){
				startWelcome();
			}else{
					synchronized (lock) {
					command = setInitalizeView();
					lock.notifyAll();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			long t = System.currentTimeMillis();
			publishProgress(0);
			HomeActivity.this.initalize();
			publishProgress(50);
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			// 等待主线程生成初始界面的命令
			synchronized (lock) {
				// The null check sits inside the lock, so if the UI thread stored the command
				// first, the worker skips waiting for a notifyAll that was already sent.
				if(command ==null){
					try{
						lock.wait();				
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			
			// If startup so far took t ms, the worker sleeps WELCOME_TIME minus t more; past
			// WELCOME_TIME it does not sleep.
			t = System.currentTimeMillis() - t;
			if(t < Constant.WELCOME_TIME){
				try {
					Thread.sleep(Constant.WELCOME_TIME - t);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// command is set by now because doInBackground only returns after it arrives.
			CommandManager.getInstance().go(command);
			/**
			 * 注册信鸽推送
			 */
			PushManager.getInstance(HomeActivity.this).registerPush();
			mStart = true;			
			DelayPerformMethod.getMethod().performMethodDelayTime(300,
					PushManager.getInstance(HomeActivity.this), "doExternClick");
			
		}
    	
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean quit = false;
		// Only the first key-up of a back press is handled. With a back stack and a fragment other
		// than HomeFragment, it steps back, except that AdviceFragment opens the advice dialog
		// instead. Otherwise QuitProcess decides, and its result is returned as whether the event
		// was consumed.
		if(keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0){
			BaseFragment current = mAdapter.getCurrentFragment();
			if(CommandManager.getInstance().isBack() && !(current instanceof HomeFragment)){		
				if(current instanceof AdviceFragment){
					DialogUtil.createAdviceDialog(this,
											PostoperativeApplication.getStringRes(R.string.title_back));
				}else{
					CommandManager.getInstance().back();
				}
			} else {
				quit = QuitProcess.getInstance(this).quit();
			}
	        return quit;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Must come before System.exit(0), which ends the process.
		UserManager.getUserManager().saveUserForFile();
		System.exit(0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls then return this intent rather than the one that started the
		// activity.
		setIntent(intent);
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
