package com.elrinex.postoperative.command;

/**
 * Command模式接口
 */
public interface Command {
	/**
	 * @Description: 执行方法
	 */
	public void execute();
	
	/**
	 * @Description: 取消方法
	 */
	public void undo();
	/**
	 * @Description: 里面如果有线程等一些资源，当清空的时候进行处理
	 */
	public void clear();
}
