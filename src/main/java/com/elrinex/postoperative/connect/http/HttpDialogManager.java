/*
 * Singleton that HttpDialog flags through its DialogStatus methods: show sets mIsWait and dismiss
 * clears it. As a dismiss listener, it also looks up the dismissed dialog among the stored models,
 * removes that model and forwards the dialog to the model's own DisMissListener.
 */
package com.elrinex.postoperative.connect.http;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

import com.elrinex.postoperative.connect.http.HttpDialog.DialogStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog辅修,用来维护同时只显示一个对话框
 */
public class HttpDialogManager implements DialogStatus, OnDismissListener {

	/** 日志标记 */
	private final static String TAG = "DialogPerformManager";

	/** 实例对象 */
	private static HttpDialogManager mManager;

	/** 是否可以开启显示 */
	private boolean mIsRun = false;
	/** 有未显示的对话框,不可做其他操作 */
	private boolean mIsWait = false;
	/** 对话框的模型集合 */
	private List<DialogModel> mDialogModels = new ArrayList<DialogModel>();
	/** 当前显示的Dialog */
	private DialogModel mCurrentDialog = null;

	/**
	 * 获取管理器对象
	 * 
	 * @return 管理器对象
	 */
	public static HttpDialogManager getManager() {
		if (mManager == null) {
			mManager = new HttpDialogManager();
		}
		return mManager;
	}

	@Override
	public void show() {
		mIsWait = true;
	}

	@Override
	public void dismiss() {
		mIsWait = false;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		DialogModel model = null;
		// Takes the first model whose dialog equals the dismissed one; a dialog not in the list is
		// ignored.
		for (DialogModel m : mDialogModels) {
			Dialog d = m.mDialog;
			if (d.equals(dialog)) {
				model = m;
				break;
			}
		}
		if (model != null) {
			mDialogModels.remove(model);
			// The model is already removed at this point, so a null listener throws without the
			// model coming back.
			model.mListener.dismiss(model.mDialog);
			mCurrentDialog = null;
		}
	}

	/** 对话框的模型内容 */
	class DialogModel {
		/** 对话框 */
		Dialog mDialog;
		/** 对应的listener */
		DisMissListener mListener;
	}

	public static interface DisMissListener {
		public void dismiss(Dialog dialog);
	}
}
