/*
 * Runs the app's update check and the dialogs around it. autoUpdate asks the server through
 * SendTaskManager whether an update exists; unless the reply status is 2, it stores whether the
 * update is forced and calls handleUpdate. handleUpdate configures UmengUpdateAgent and registers
 * this object for its result. onUpdateReturned then shows either a custom, non-cancelable dialog
 * for forced updates or the agent's own dialog. The single instance and the static activity are
 * shared by every path, so dialogs and toasts use the HomeActivity passed most recently to
 * getManager.
 */
package com.elrinex.postoperative.api;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;
import com.elrinex.postoperative.connect.SendTaskManager;
import com.elrinex.postoperative.connect.http.HttpCallBack;
import com.elrinex.postoperative.connect.http.HttpConst;
import com.elrinex.postoperative.connect.http.HttpContent;
import com.elrinex.postoperative.connect.http.HttpEvent;
import com.elrinex.postoperative.handler.EventNameMessage;
import com.elrinex.postoperative.handler.HandlerEvent;
import com.elrinex.postoperative.handler.HandlerManager;
import com.elrinex.postoperative.handler.NotifyInterface;
import com.elrinex.postoperative.widget.ProgressBarDrawable;
import com.elrinex.postoperative.widget.Toast;
import com.umeng.update.UmengDownloadListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.io.File;

/**
 * Implements the Umeng download and update listeners so the agent can report back here; onDismiss
 * clears the wait-dialog reference.
 */
public class UpdateManager implements UmengDownloadListener,UmengUpdateListener,DialogInterface.OnDismissListener,NotifyInterface {
	
	private static final String TAG = "UpdateManager";
	/**
	 * Static so the single instance can reach the HomeActivity that registered last; it stays
	 * referenced until replaced.
	 */
	public static HomeActivity activity;
	private static UpdateManager manager;
	private InnerDialog dialog;
	/**
	 * Set by each autoUpdate call and decides whether a no-update reply shows a toast; the check
	 * requested by the constructor passes false and stays silent.
	 */
	private boolean showResult = false;
	private int retryCount = 1;
	
	/**
	 * Only the first call creates the manager. Each call makes its activity the one that later
	 * dialogs and toasts use, so a new HomeActivity replaces the old one.
	 */
	public static UpdateManager getManager(HomeActivity homeActivity) {
		if(manager == null) {
			manager = new UpdateManager(homeActivity);
		}
		activity = homeActivity;
		return manager;
	}
	
	private UpdateManager(HomeActivity homeActivity) {
		activity = homeActivity;
		// Hands DelayPerformMethod the delay 1000L, this instance, the method name autoUpdate and
		// the argument false, so the first check is requested by name instead of running inline.
		DelayPerformMethod.getMethod().performMethodDelayTime(1000L, this, "autoUpdate", false);
		HandlerManager.getManager().addEventListener(this, EventNameMessage.IS_NEED_FORCE_UPDATE);
	}
	
	public void handleUpdate() {
		
		// Resets the agent to defaults before applying the settings. It then checks on any network
		// type with the automatic popup off, so the result arrives only through onUpdateReturned.
		UmengUpdateAgent.setDefault();
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		UmengUpdateAgent.setDeltaUpdate(false);
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setRichNotification(false);
		UmengUpdateAgent.setUpdateUIStyle(1);
		UmengUpdateAgent.forceUpdate(activity);
		UmengUpdateAgent.setUpdateListener(this);
	}
	
	@Override
	public void OnDownloadEnd(int result, String file) {
		// Only codes 0 and 1 produce a toast; any other result code is ignored.
		switch (result) {
		case 0:
			Toast.makeText(activity, R.string.umeng_common_info_interrupt);
			break;
		case 1:
			Toast.makeText(activity, R.string.umeng_common_download_finish);
			break;
		default:
			break;
		}
	}

	@Override
	public void OnDownloadStart() {
		Log.e(TAG, "下载开始");
	}

	@Override
	public void OnDownloadUpdate(int percent) {
		Log.e(TAG, "下载进度" + percent);
	}

	@Override
	public void onUpdateReturned(int status, UpdateResponse updateinfo) {
		// Only status 0 is handled; other statuses show nothing but still reach the dismiss below.
		switch (status) {
		case 0://有更新
			// A true value routes to the custom dialog, whose only other button quits the app;
			// false, which is also the default, leaves the agent's own dialog.
			boolean forceUpdate = SettingsHelper.getBoolean("soft_is_force_update", false);
			if(forceUpdate) showUpdateDialog(updateinfo);
			else UmengUpdateAgent.showUpdateDialog(activity, updateinfo);
			break;
		}
		
		// Runs for every status, so a wait dialog closes whether or not an update was found.
		if(dialog != null) dialog.dismiss();
	}
	
	public void autoUpdate(boolean showResult) {
		this.showResult = showResult;
		HttpContent content = new HttpContent(HttpConst.AUTO_UPDATE, null);
		SendTaskManager.getInstance().sendTask(content, new HttpCallBack() {
			
			@Override
			public void onCallBack(HttpEvent event) {
				int status = event.getmStatus();
				// Status 2 means no update. Any other status counts as an update, and only 1 marks
				// it forced, so a status of 3 would store false.
				if(status == 2) {
					// Reads the field, not a parameter, so a later autoUpdate call changes what a
					// pending reply does.
					if(UpdateManager.this.showResult) Toast.makeText(activity, R.string.UMNoupdate);
				} else {
					boolean isForce = status == 1;
					// apply updates the in-memory preferences at once and writes to disk later, so
					// later reads of these preferences see the new value.
					PostoperativeApplication.getPreferences().edit().putBoolean("soft_is_force_update", isForce).apply();
					handleUpdate();
				}
			}
		});
	}
	
	private Dialog updateDialog;
	private void showUpdateDialog(final UpdateResponse updateinfo) {
		// Builds the dialog only when none exists, so a repeat call while one is showing does
		// nothing.
		if(updateDialog == null) {
			updateDialog = new Dialog(activity,R.style.custom_dialog_style);
			View dialogView = LayoutInflater.from(activity).inflate(R.layout.umeng_update_dialog, null);
			final View content = dialogView.findViewById(R.id.update_content_layout);
			final View progressLayout = dialogView.findViewById(R.id.progress_bar_update_layout);
			final ProgressBar bar = (ProgressBar) dialogView.findViewById(R.id.progress_bar_update);
			final TextView barContent = (TextView) dialogView.findViewById(R.id.progress_bar_update_content);
			final TextView updateContent = (TextView) dialogView.findViewById(R.id.umeng_update_content);
			final Button cancel = (Button) dialogView.findViewById(R.id.umeng_update_id_cancel);
			final Button ok = (Button) dialogView.findViewById(R.id.umeng_update_id_ok);
			final StringBuilder builder = new StringBuilder();
			builder.append(PostoperativeApplication.getStringRes(R.string.UMNewVersion))
			.append(updateinfo.version).append("\n");
			cancel.setText(R.string.quit_process);
			// Back presses and outside touches cannot close it; the only exits are the two
			// buttons.
			updateDialog.setCancelable(false);
			updateDialog.setCanceledOnTouchOutside(false);
			// Non-null when the agent already holds the downloaded package for this version, which
			// turns OK into an install button.
			final File apkFile = UmengUpdateAgent.downloadedFile(activity, updateinfo);
			if(apkFile != null) {
				builder.append(PostoperativeApplication.getStringRes(R.string.UMDialog_InstallAPK)).append("\n");
				ok.setText(R.string.UMDialog_RIGHT_InstallAPK);
			}
			cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the field lets a later call build a fresh dialog before the process
					// ends.
					updateDialog.dismiss();
					updateDialog = null;
					QuitProcess.getInstance(activity).directQuit();
				}
			});
			ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(apkFile != null) UmengUpdateAgent.startInstall(activity, apkFile);
					else{
						// Swaps the text for the progress bar before the download starts.
						content.setVisibility(View.GONE);
						progressLayout.setVisibility(View.VISIBLE);
						// Installed just before startDownload so this download's progress reaches
						// this dialog's bar and label.
						UmengUpdateAgent.setDownloadListener(new UmengDownloadListener() {
							@Override
							public void OnDownloadUpdate(int percent) {
								ok.setVisibility(View.GONE);
								cancel.setVisibility(View.VISIBLE);
								// percent goes straight into the bar and the label; for example,
								// 42 becomes the label 42%.
								bar.setProgress(percent);
								barContent.setText(percent + "%");
							}
							
							@Override
							public void OnDownloadStart() {
								
							}
							
							@Override
							public void OnDownloadEnd(int result, String file) {
								ok.setVisibility(View.GONE);
								cancel.setVisibility(View.VISIBLE);
								// Both buttons are adjusted first. Result 0 then brings OK back
								// labelled download again, and pressing it repeats this download
								// branch because apkFile is still null.
								switch (result) {
								case 0:
									ok.setText(R.string.UMDialog_DOWNLOAD_AGAIN);
									ok.setVisibility(View.VISIBLE);
									break;
									
								case 1:
									// Result 1 tears the dialog down and rebuilds it; the rebuild
									// finds the downloaded file and offers install instead of
									// download.
									updateDialog.dismiss();
									updateDialog = null;
									showUpdateDialog(updateinfo);
									break;

								default:
									break;
								}
							}
						});
						UmengUpdateAgent.startDownload(activity, updateinfo);
					}
				}
			});
			builder.append(PostoperativeApplication.getStringRes(R.string.UMUpdateContent))
			.append("\n").append(updateinfo.updateLog);
			updateContent.setText(builder.toString());
			updateDialog.setContentView(dialogView);
			updateDialog.show();
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Drops the reference so a dismissed wait dialog is not dismissed again in
		// onUpdateReturned.
		if(this.dialog != null)	this.dialog = null;
	}

	@Override
	public boolean notifyView(HandlerEvent event) {
		// Returns false for every event, including the IS_NEED_FORCE_UPDATE events registered in
		// the constructor.
		return false;
	}
	
	//请稍候......对话框
	class InnerDialog extends Dialog {

		private TextView progress_text;
		private  Animation animation;

		public InnerDialog(Context context, int theme) {
			super(context, theme);
			// The whole view is built in the constructor, so setText can be called right after
			// creation.
			initalizeDialog(context);
		}
		
		private void initalizeDialog(Context context) {
			animation = AnimationUtils.loadAnimation(context,
					R.anim.progress_anim);
			View view = LayoutInflater.from(context).inflate(
					R.layout.progress_layout, null);

			ImageView bar = (ImageView) view.findViewById(R.id.progress_id);
			progress_text = (TextView) view.findViewById(R.id.progress_text);
			progress_text.setTextColor(PostoperativeApplication.getColorRes(R.color.loading_dialog_text_color));
			bar.setBackgroundDrawable(new ProgressBarDrawable());
			// The image gets ProgressBarDrawable as background and starts the loaded animation at
			// once, so it moves as soon as the dialog appears.
			bar.startAnimation(animation);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			// The FILL_PARENT values are overwritten: width becomes half the screen width in
			// pixels (1080 gives 540), and height wraps the content.
			params.width = (int) (PostoperativeApplication.getScreenWidth() / 2.0f);
			params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
			setContentView(view, params);
		}

		public void setText(String text) {
			progress_text.setText(text);
		}
	}
}
