/*
 * Decides what to do with each incoming push text message, whose custom content is JSON carrying a
 * type and a u_id. With no HomeActivity attached, every parseable message becomes a status-bar
 * notification through a broadcast to NotifcationReceiver. With one attached, type 9 removes the
 * patient from the current user's list and refreshes or returns to the home screen before
 * notifying. Any other type first fetches the latest messages over HTTP. It then either refreshes
 * the visible message list or, for types 0, 5 and 7, hands off to doMessageListEvent, which
 * fetches that patient's questions and updates the open chat or posts a notification.
 */
package com.elrinex.postoperative.push;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.api.AndroidUtils;
import com.elrinex.postoperative.command.CommandManager;
import com.elrinex.postoperative.command.TabFragmentCommand;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpConst;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.entity.Patient;
import com.elrinex.postoperative.fragment.BaseFragment;
import com.elrinex.postoperative.fragment.HomeFragment;
import com.elrinex.postoperative.fragment.MessageListFragment;
import com.elrinex.postoperative.fragment.QuestionFragment;
import com.elrinex.postoperative.handler.EventNameMessage;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.user.User;
import com.elrinex.postoperative.user.UserManager;
import com.elrinex.postoperative.utils.AudioUtils;
import com.elrinex.postoperative.utils.TimeUtils;
import com.tencent.android.tpush.XGPushTextMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessage {

	/**
	 * Set here from a HomeActivity context, or later by PushManager.getInstance; while it is null,
	 * messages only produce notifications.
	 */
	Activity mActivity ;
	
	Context mContext ;
	
	public PushMessage(Context context) {
		
		mContext = context ;
		if(mContext instanceof HomeActivity){
			
			mActivity = (Activity) context ;
		}
	}
	
	public void doMessaageEvent(final XGPushTextMessage textMessage){
		
		try {
			
			// Custom content that is not valid JSON throws JSONException, which is caught below,
			// so such a message is dropped with no notification.
			final JSONObject message = new JSONObject(textMessage.getCustomContent());
			if(mActivity == null){
				
				 // The JSON travels as the notification's content, so a tap can later pass it to
				 // PushManager.doMessageNotifyClick.
				 Intent intent = NotifcationReceiver.getNotificationIntent(NotifcationReceiver.NOTIFICATION_ACTION, R.drawable.app_icon, textMessage.getTitle(), textMessage.getContent(), message.toString());
				 intent.setPackage(mContext.getPackageName());
			     mContext.sendBroadcast(intent); 
			}else{
				
				int type = message.optInt("type" , 0);
				// Type 9 is handled at once, without a network request.
				if(type == 9){
					//取消关注医生
					int u_id = message.optInt("u_id");
					// A missing u_id reads as 0, which matches no patient unless one has that id.
					Patient p = UserManager.getUserManager().getDefaultUser().isExistsPatient(u_id);
					if(p != null){
						UserManager.getUserManager().getDefaultUser().getPatients().remove(p);
						HomeActivity activity = (HomeActivity) mActivity ;
						BaseFragment frag = activity.getAdapter().getCurrentFragment() ;
						// If the home screen is showing, only its message list is refreshed; on
						// any other screen the home tab is opened instead.
						if(frag instanceof HomeFragment){
							
							if(((HomeFragment)frag).getCurrentFragment() instanceof MessageListFragment){
								MessageListFragment fragment = (MessageListFragment) ((HomeFragment)frag).getCurrentFragment();
								fragment.refreshView();
							}
						}else{
							// 在其他界面
							TabFragmentCommand command = new TabFragmentCommand((HomeActivity)mActivity, HomeFragment.class, R.id.main_content);
							CommandManager.getInstance().go(command);
						}
					}
					 // The notification is posted for type 9 even when no matching patient was
					 // found.
					 Intent intent = NotifcationReceiver.getNotificationIntent(NotifcationReceiver.NOTIFICATION_ACTION, R.drawable.app_icon, textMessage.getTitle(), textMessage.getContent(), message.toString());
					 intent.setPackage(mContext.getPackageName());
				     mContext.sendBroadcast(intent); 
				}else{
					// 获取最新消息列表
					HttpContent httpContent = new HttpContent(HttpConst.LAST_MESSAGE,TimeUtils.getTimeByTimeStr(UserManager.getUserManager().getDefaultUser().getmLastUpdateTime(),"yyyy-MM-dd HH:mm:ss"));
					
					// Fetches messages newer than the user's last update time, converted with the
					// yyyy-MM-dd HH:mm:ss pattern, before deciding how to present this message.
					SendTaskManager.getInstance().sendTask(httpContent, new HttpCallBack() {
						
						@Override
						public void onCallBack(HttpEvent httpEvent) {
							
							// Only status 0 is acted on; any other status drops the message
							// silently.
							if(httpEvent.getmStatus() == 0){
								
								HomeActivity activity = (HomeActivity) mActivity;
								BaseFragment frag = activity.getAdapter().getCurrentFragment();
								// When the app is active and the home screen is showing, a sound
								// plays and the message list refreshes instead of a notification
								// being posted.
								if(mActivity != null && AndroidUtils.judgeIsActive() && frag instanceof HomeFragment){
									
									HomeFragment fragment = (HomeFragment)frag;
									AudioUtils.playDefaultNotify();
									if(fragment.getCurrentFragment() instanceof MessageListFragment){
										MessageListFragment mesFrag = (MessageListFragment) fragment.getCurrentFragment();
										mesFrag.refreshView();
									}
								}else{
									
									 // 状态栏通知
									int type = message.optInt("type" , 0);
									// Types not listed end here with no notification.
									if(type == 0 || type == 9 || type == 7 || type == 5){
										
										doMessageListEvent(message, textMessage.getTitle(), textMessage.getContent());
									}
									
									 
								}
							}
						}
					});
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void doMessageListEvent(final JSONObject jsonObject,final String title, final String content){
		
		// A missing u_id reads as 0.
		final int userId = jsonObject.optInt("u_id");
		User user = UserManager.getUserManager().getDefaultUser();
		final Patient patient = user.isExistsPatient(userId);
		// Without a HomeActivity a notification is posted; with one, an unknown patient produces
		// nothing.
		if(mActivity == null){
			
			 Intent intent = NotifcationReceiver.getNotificationIntent(NotifcationReceiver.NOTIFICATION_ACTION, R.drawable.app_icon, title, content, jsonObject.toString());
			 intent.setPackage(mContext.getPackageName());
		     mContext.sendBroadcast(intent); 
		}else if(patient != null){
			
			// Reloads this patient's question list before the open chat is updated.
			int[] params = {userId, -1, -1};
			HttpContent httpContent = new HttpContent(HttpConst.QUESTION_LIST, params);
			
			SendTaskManager.getInstance().sendTask(httpContent, new HttpCallBack() {
				
				@Override
				public void onCallBack(HttpEvent httpEvent) {
					
					HomeActivity activity = (HomeActivity) mActivity;
					BaseFragment frag = activity.getAdapter().getCurrentFragment();
					// The sound plays whenever any chat is open, whichever patient it belongs to.
					if(frag instanceof QuestionFragment){
						
						AudioUtils.playDefaultNotify();
						QuestionFragment fragment = (QuestionFragment)frag;
						//在当前聊天界面
						if(fragment.getPatient().getmId() == userId){
							// 在和本人聊天
							
							if(!AndroidUtils.judgeIsActive()){
								
								 // When the app is inactive, a notification is posted as well as
								 // the chat being updated.
								 Intent intent = NotifcationReceiver.getNotificationIntent(NotifcationReceiver.NOTIFICATION_ACTION, R.drawable.app_icon, title, content, jsonObject.toString());
								 intent.setPackage(mContext.getPackageName());
							     mContext.sendBroadcast(intent);
							}
							
							// Showing the message in the open chat clears its unread count;
							// MESSAGE_CHANGE is queued before the chat refreshes.
							patient.setmMessageCount(0);
							patient.setmIsAdd(2);
							HandlerManager.getManager().sendEvent(EventNameMessage.MESSAGE_CHANGE);

							fragment.refreshView(true);
						}else{
							// 在和他人聊天
							HandlerManager.getManager().sendEvent(EventNameMessage.MESSAGE_CHANGE_OTHER);
						}
					}else{
						// 在其他界面
						 Intent intent = NotifcationReceiver.getNotificationIntent(NotifcationReceiver.NOTIFICATION_ACTION, R.drawable.app_icon, title, content, jsonObject.toString());
						 // Any screen other than a chat gets a status-bar notification instead.
						 intent.setPackage(mContext.getPackageName());
					     mContext.sendBroadcast(intent);
					}
				}
			});
		}
	}

	
}
