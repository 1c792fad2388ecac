/*
 * Shows a dialog offering two photo sources and reports the user's choice through a callback.
 */
package com.elrinex.postoperative.api;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.elrinex.postoperative.R;
import com.elrinex.postoperative.user.UserUtil;

public class DialogManager {

	/**
	 * 对话框选择结果，由监听者自己关闭对话框
	 */
	public interface DialogSaveListener {
		void onSave(Dialog dialog, int type);
	}

	/**
	 * 选择头像来源：拍照(UserUtil.TAKE_PICTURE)或本地图片(UserUtil.LOCAL_ICON)
	 */
	public static void PhotoImageSelectDialog(Context context, final DialogSaveListener listener) {
		// The layout must contain views with ids user_takephoto and user_storageimage, because
		// each is looked up and given a listener.
		final Dialog dialog = new Dialog(context, R.style.select_dialog);
		dialog.setContentView(R.layout.select_photo_dialog);
		dialog.findViewById(R.id.user_takephoto).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the dialog itself, so the listener decides when to dismiss it; the dialog
				// stays open until it does.
				listener.onSave(dialog, UserUtil.TAKE_PICTURE);
			}
		});
		dialog.findViewById(R.id.user_storageimage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onSave(dialog, UserUtil.LOCAL_ICON);
			}
		});
		dialog.show();
	}
}
