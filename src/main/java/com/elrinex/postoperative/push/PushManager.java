/*
 * Wraps the push SDK: it registers or unregisters the device, forwards incoming text messages to
 * PushMessage, and turns a tapped notification's JSON content into navigation. One instance is
 * created from the first context passed to getInstance. Any later call with a HomeActivity updates
 * both this object's activity and PushMessage's, and doMessage and doExternClick rely on that. A
 * tap that arrives while the app is inactive is kept in mContent and HomeActivity is launched;
 * doExternClick replays it later and doMessage clears it. Navigation is posted through a
 * main-looper Handler so it runs on the UI thread.
 */
package com.elrinex.postoperative.push;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.api.AndroidUtils;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.FragmentCommand;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.handler.EventNameMessage;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONObject;

public class PushManager {

	private static PushManager sInstance;
	
	public static final String TEST_TAG = "tkecg_test_tag" ;
	
	public static final String DEV_TAG = "tkecg_dev_tag" ;
	
	public static final String FORMAL_TAG = "tkecg_formal_tag" ;
	
	private boolean mIsRegisterSuccess = false ;
	
	/**
	 * Set only when getInstance receives a HomeActivity; doMessage casts it back to HomeActivity.
	 */
	Activity mActivity ;
	
	private Context mContext ;
	
	private static final String TAG = "PushManager";
	private static final boolean PUSH_LOG_ENABLE = true ;
	
	private XGPushClickedResult mResult ;
	
	private final PushMessage mPushMessage ;
	
	/**
	 * Content of a tap that came in while the app was inactive, waiting for doExternClick to
	 * replay it; null when nothing is pending.
	 */
	private String mContent ;
	
	/**
	 * Messages posted by doMessageNotifyClick arrive here, so doMessage runs on the main thread
	 * where fragments can be changed.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper()){
		
		@Override
		public void handleMessage(Message msg) {
			
			String content = (String) msg.obj ;
			
			doMessage(content);
		};
	};
	
	private PushManager(Context context) {
		
		mContext = context ;
		mPushMessage = new PushMessage(mContext);
		XGPushConfig.enableDebug(mContext.getApplicationContext(), PUSH_LOG_ENABLE);
		
	}
	
	public static PushManager getInstance(Context context){
		
		if (sInstance == null){
			
			sInstance = new PushManager(context);
		}
		
		// Only a HomeActivity is stored, so calls with other contexts leave any previously stored
		// activity in place.
		if (context instanceof HomeActivity){
			
			sInstance.mActivity = (Activity) context ;
			sInstance.mPushMessage.mActivity = (Activity) context ;
		}
		
		return sInstance ;
	}
	
	public void setIsRegister(boolean isRegister) {
		
		mIsRegisterSuccess = isRegister ;
	}
	
	public void registerPush(){
		
		User user = UserManager.getUserManager().getDefaultUser();
		
		if (user == null){
			
			return ;
		}
		
		// A user id of -1 registers the device without an account; any other id binds the user's
		// account to the registration.
		if (user.getId() != -1){
			
			XGPushManager.registerPush(mContext.getApplicationContext(),user.getAccount());
		}else{
			
			XGPushManager.registerPush(mContext.getApplicationContext());
		}
	}
	
	public void unRegister(){
		
		XGPushManager.unregisterPush(mContext.getApplicationContext());
	}
	
    public void doMessage(XGPushTextMessage message){
		
		mPushMessage.doMessaageEvent(message);
	}
	
    public void doExternClick(){
    	
    	// The SDK's click result for this activity start replaces mResult only when it is
    	// non-null.
    	XGPushClickedResult result =  XGPushManager.onActivityStarted(mActivity);
    	if (result != null){
    		
    		mResult = result ;
    	}
    	
    	// Replays content saved by doMessageNotifyClick while the app was inactive.
    	if(mContent != null){
    		
    		doMessageNotifyClick(mContent, mActivity);
    	}
    }
    
    public void doMessageNotifyClick(String content, Context context){
    	
    	// When active, the content is queued for doMessage on the main thread. Otherwise
    	// HomeActivity is launched with the content attached, and the content is also kept in
    	// mContent for doExternClick.
    	if(AndroidUtils.judgeIsActive()){
			
			mHandler.obtainMessage(0, content).sendToTarget();
		}else{
			
			Intent intent = new Intent(Intent.ACTION_MAIN);
			String packageName = context.getPackageName();
			String className = HomeActivity.class.getName() ;
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK is needed because the activity is started from the application context, not
			// from an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			Intent pushIntent = new Intent();
			pushIntent.putExtra(NotifcationReceiver.PUSH_TEXT_CONTENT, content);
			// The content travels inside a nested Intent stored under the key "intent", keyed
			// there by PUSH_TEXT_CONTENT.
			intent.putExtra("intent", pushIntent);
			if (packageName != null && className != null) {
				intent.setComponent(new ComponentName(packageName, className));
			}
			context.getApplicationContext().startActivity(intent);
			mContent = content ;
		}
    }
	
	/**
	 * 提醒
	 * @param content
	 */
	private void doMessage(String content){
		
		try {
			// This return and the type check below skip the mContent reset at the end; only a
			// finished run or a caught exception clears it.
			if(TextUtils.isEmpty(content)){
				return ;
			}
			JSONObject contentJson = new JSONObject(content);
			int type = contentJson.optInt("type");
			// Only types 0, 7 and 5 go on; for example, type 9 returns here.
			if(type != 0 && type != 7 && type != 5){
				// 不是提醒类型
				return ;
			}
			int u_id = contentJson.optInt("u_id");
			HomeActivity activity = (HomeActivity)mActivity;
			BaseFragment currentFragment = activity.getAdapter().getCurrentFragment();
			
			User user = UserManager.getUserManager().getDefaultUser();
			// Only a u_id that matches one of the current user's patients leads anywhere; an
			// unknown id does nothing.
			Patient p = user.isExistsPatient(u_id);
			
			if(p != null){
				if(currentFragment instanceof QuestionFragment){
					// 在聊天界面
					QuestionFragment qsFrag =((QuestionFragment)currentFragment); 
					// If the open chat belongs to a different patient, nothing happens.
					if(qsFrag.getPatient().getmId() == u_id){
						// 在和本人聊天
						p.setmMessageCount(0);
						p.setmIsAdd(2);
						// The unread count is zeroed and MESSAGE_CHANGE is queued to listeners
						// before the open chat refreshes.
						HandlerManager.getManager().sendEvent(EventNameMessage.MESSAGE_CHANGE);
						qsFrag.refreshView(true);
					}
				}else{
					// 在其他界面
					p.setmMessageCount(0);
					p.setmIsAdd(2);
					HandlerManager.getManager().sendEvent(EventNameMessage.MESSAGE_CHANGE);
					// From any other screen, the patient's chat is opened in main_content through
					// CommandManager.
					QuestionFragment qsfrag = new QuestionFragment(p, 2);
					FragmentCommand command = new FragmentCommand(activity, qsfrag, R.id.main_content);
					CommandManager.getInstance().go(command);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		mContent = null;
	}

}
