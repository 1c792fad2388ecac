/*
 * Adds to the builder contract a second cursor read and a ContentValues step that takes a post_id.
 */
package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class DataBaseHttpDataBuilder<T> implements DatabaseBuilder<T> {
	public abstract T builderHttpData(Cursor c);
	public abstract ContentValues update(int post_id, T obj);
}
