package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * 数据库操作负责类
 *
 * @param <T> 数据类型
 */
public interface DatabaseBuilder<T> {
	/**
	 * 构建一个数据对象
	 *
	 * @param c 从数据库查询出来的游标
	 * @return 一个数据对象
	 */
	public T build(Cursor c);

	/**
	 * 将一个数据对象解析成ContentValues列表，方便在数据库中进行操作
	 *
	 * @param obj 数据对象
	 * @return ContentValues列表
	 */
	public ContentValues deconstruct(T obj);

}
