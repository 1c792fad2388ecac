package com.elrinex.postoperative.connect.http;

/**
 *
 * HTTP任务对话框监听接口
 * 
 * 
 */
public interface HttpTaskDialogListener {

	/**
	 * 关闭指定任务类型的对话框
	 * 
	 * @param taskType
	 *            任务类型
	 */
	public void closeDialogType(String taskType);

	/**
	 * 显示任务对话框
	 * 
	 * @param task
	 *            需要显示对话框的任务
	 * @return 是否显示对话框
	 */
	public boolean onDialogShow(HttpTask task);

	/**
	 * 隐藏任务对话框
	 * 
	 * @param task
	 *            需要隐藏对话框的任务
	 * @return 是否隐藏对话框
	 */
	public boolean onDialogDismiss(HttpTask task);
}
