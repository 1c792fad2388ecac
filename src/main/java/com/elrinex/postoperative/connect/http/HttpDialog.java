/*
 * Shows one blocking loading dialog on the home activity, tagged with the task type that opened
 * it. The dialog closes only for that type, by a user cancel, or after a 120-second timeout.
 * initDialog must run first to create the static instance and the HttpDialogManager. show builds
 * the dialog on first use and flags the manager, and onDismiss clears both the dialog and the
 * flag. A main-looper handler delivers the timeout by calling closeType with the current type;
 * show, closeType, onDismiss and that handler all lock mLock.
 */
package com.elrinex.postoperative.connect.http;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.activity.HomeActivity;
import com.elrinex.postoperative.application.PostoperativeApplication;

/**
 * 显示阻塞界面的加载Dialog
 * 
 */
public class HttpDialog implements OnDismissListener {
	private static final String TAG = "HttpDialog";

	private InnerDialog mDialog;
	private static HttpDialog httpDialog;

	private HomeActivity mHomeActivity;
	/** 标识当前任务类型 */
	private String mType;
	/**
	 * 120 * 1000 = 120000 ms, the delay for message 0; each show that opens or retypes the dialog
	 * restarts it.
	 */
	private static final int OVER_TIME = 120 * 1000; // 超过120S自动关闭

	private Object mLock = new Object();

	/**
	 * Runs on the main thread and closes whatever type is current when it fires, so a retyped
	 * dialog times out under its new type.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			synchronized (mLock) {
				closeType(mType);
			}
		};
	};

	private HttpDialog(HomeActivity homeActivity) {
		this.mHomeActivity = homeActivity;
	}

	public static void initDialog(HomeActivity homeActivity) {
		httpDialog = new HttpDialog(homeActivity);
		HttpDialogManager.getManager();
	}

	public static HttpDialog getDialog() {
		return httpDialog;
	}

	public void show(String type, String content) {
		synchronized (mLock) {
			// mType must be set before InnerDialog is built, because initalizeDialog reads it to
			// choose cancelability.
			if (mDialog == null) {
				mType = type;
				mDialog = new InnerDialog(mHomeActivity, R.style.custom_dialog_style);
				mDialog.setOnDismissListener(this);
				mDialog.setText(content);
				HttpDialogManager.getManager().show();
				mDialog.show();
				// Timeout posted as message 0; onDismiss removes it, so a dismissed dialog leaves
				// no pending close.
				handler.sendEmptyMessageDelayed(0, OVER_TIME);
			}

			// On the first show, mType already equals type, so this block is skipped. A different
			// type while the dialog is showing changes only the text, not the cancel setting. Its
			// timeout replaces the earlier ones. The same type again does nothing, and type must
			// not be null.
			if (!type.equals(mType)) {
				mType = type;
				mDialog.setText(content);
				HttpDialogManager.getManager().show();
				mDialog.show();
				handler.removeMessages(0);
				handler.sendEmptyMessageDelayed(0, OVER_TIME);
			}

		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Called for every dismissal, whether from closeType, the timeout or a user cancel.
		// Nulling mDialog makes the next show build a new dialog with a fresh cancel setting.
		synchronized (mLock) {
			HttpDialogManager.getManager().dismiss();
			mDialog = null;
			handler.removeMessages(0);

		}
	}

	/**
	 * 自定义的Dialog类
	 * 
	 * 
	 */
	class InnerDialog extends Dialog {

		/** 显示的文字 */
		private TextView mProgress_text;
		/** 动画 */
		private Animation mAnimation;

		/**
		 * 构造器
		 * 
		 * @param context
		 *            上下文环境
		 * @param theme
		 *            样式
		 */
		public InnerDialog(Context context, int theme) {
			super(context, theme);
			initalizeDialog(context);
		}

		/**
		 * 初始化Dialog
		 * 
		 * @param context
		 *            上下文环境
		 */
		private void initalizeDialog(Context context) {
			mAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
			View dialogView = LayoutInflater.from(context).inflate(R.layout.progress_layout, null);
			ImageView imageView = (ImageView) dialogView.findViewById(R.id.progress_id);
			mProgress_text = (TextView) dialogView.findViewById(R.id.progress_text);
			mProgress_text.setTextColor(context.getResources().getColor(R.color.loading_dialog_text_color));

			imageView.startAnimation(mAnimation);
			// 类型为末页标记时设置不可取消，否则点击外部可取消
			boolean isCancel = true;
			if (mType.equals(HttpConst.LOAD_END)) {
				isCancel = false;
			}
			if (isCancel) {
				setCanceledOnTouchOutside(true);
			} else {
				setCanceledOnTouchOutside(false);
				// Also blocks the back key, which setCanceledOnTouchOutside alone would not stop.
				setCancelable(false);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);
			// Width is half the screen width truncated to int, and height equals it; for example,
			// a 1080 px screen gives a 540 by 540 content area.
			layoutParams.width = (int) (PostoperativeApplication.getScreenWidth() / 2f);
			layoutParams.height = layoutParams.width;
			setContentView(dialogView, layoutParams);
		}

		/**
		 * 设置显示文字
		 * 
		 * @param content
		 *            文字内容
		 */
		public void setText(String content) {
			mProgress_text.setText(content);
		}

		/**
		 * 取消动画
		 */
		public void cancelAnimation() {
			// Stops the spinner animation that initalizeDialog started.
			if (mAnimation != null) {
				mAnimation.cancel();
			}
		}
	}

	/**
	 * 获取Dialog当前类型
	 * 
	 * @return
	 */
	public String getType() {
		return mType;
	}

	/**
	 * 设置Dialog当前类型
	 * 
	 * @param type
	 *            当前Dialog类型
	 */
	public void setType(String type) {
		// Changes the type without locking or touching the dialog, so a later closeType must pass
		// this new value.
		this.mType = type;
	}

	/**
	 * 关掉指定类型的Dialog
	 * 
	 * @param type
	 *            指定类型
	 */
	public void closeType(String type) {
		synchronized (mLock) {
			// A mismatched type leaves the dialog up; a match dismisses it, which then triggers
			// onDismiss.
			if (mDialog != null && mDialog.isShowing() && mType.equals(type)) {
				mDialog.dismiss();
			}
		}
	}

	/**
	 * HttpDialog管理控制器
	 * 
	 * 
	 */
	public static interface DialogStatus {

		/** 显示 */
		public void show();

		/** 关闭 */
		public void dismiss();
	}

}
