/*
 * Handles two broadcasts inside this package. The first builds and shows a status-bar notification
 * from the extras that getNotificationIntent packs. The second fires when that notification is
 * tapped and passes the stored content string to PushManager. The notification's tap intent is a
 * package-restricted broadcast back to this receiver, carrying the content under
 * PUSH_TEXT_CONTENT, so the two branches form a show-then-click round trip.
 */
package com.elrinex.postoperative.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.elrinex.postoperative.R;

public class NotifcationReceiver extends BroadcastReceiver{
	
	public static final String NOTIFICATION_ACTION = "hydoctor_notifcation_action";
	
	public static final String PUSH_NOTIFICATION_RECEIVER = "hydoctor_push_notification_receiver";
	
	public static final String IMAGE_ID = "image_id";
	
	public static final String TEXT = "text";
	
	public static final String TEXT_DETAILS = "text_details";
	
	public static final String TEXT_CONTENT = "text_content";
	
	public static final String PUSH_TEXT_CONTENT = "push_text_content";
	
	/**
	 * Used only as the PendingIntent request code. Because it never changes, FLAG_UPDATE_CURRENT
	 * gives each notification's click intent the extras of the most recent one.
	 */
	public static int notifycationId = 10000;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {

	
		if (intent.getAction().equals(NotifcationReceiver.NOTIFICATION_ACTION)){
			
		
			final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			
			// An absent image extra yields 0.
			int imageId = intent.getIntExtra(IMAGE_ID, 0);
			String text = intent.getStringExtra(TEXT);
			String details = intent.getStringExtra(TEXT_DETAILS);
			String content = intent.getStringExtra(TEXT_CONTENT);
			Notification notification = new Notification(imageId, text,System.currentTimeMillis());
			// DEFAULT_ALL adds the default sound, vibration and lights, and AUTO_CANCEL removes
			// the notification once it is tapped.
			notification.defaults |= Notification.DEFAULT_ALL;
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;	        
	        // A custom layout replaces the standard content, showing the icon, the title text and
	        // the details.
	        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.noyify_layout);
	        
	        contentView.setImageViewResource(R.id.notify_image, imageId);
	        contentView.setTextViewText(R.id.notify_text, text);
	        contentView.setTextViewText(R.id.notify_text_datails, details);
	        notification.contentView = contentView;
	    	Intent clickIntent = new Intent(PUSH_NOTIFICATION_RECEIVER);
	        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        clickIntent.setPackage(context.getPackageName());
	        clickIntent.putExtra(PUSH_TEXT_CONTENT, content);
	        PendingIntent contentIntent = PendingIntent.getBroadcast(context,notifycationId, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
	        notification.contentIntent = contentIntent;
	        // The notification id is fixed at 0, so each new notification replaces the one already
	        // shown instead of stacking.
	        notificationManager.notify(0, notification);	
	        
		}else if (intent.getAction().equals(NotifcationReceiver.PUSH_NOTIFICATION_RECEIVER)){
		
			// Reads the content attached by the click intent built above; PushManager decides
			// whether to handle it in the running app or to launch HomeActivity first.
			String content = intent.getExtras().getString(PUSH_TEXT_CONTENT);
        	PushManager.getInstance(context).doMessageNotifyClick(content,context);
        }
		
	}
	
	/**
	 * Packs the values under the keys onReceive reads; the action chooses which branch of
	 * onReceive handles the intent.
	 */
	public static Intent getNotificationIntent(String action,int imageId,String text,String details,String content){
		
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra(IMAGE_ID, imageId);
		intent.putExtra(TEXT, text);
		intent.putExtra(TEXT_DETAILS, details);
		intent.putExtra(TEXT_CONTENT, content);
		return intent;
	}

}
