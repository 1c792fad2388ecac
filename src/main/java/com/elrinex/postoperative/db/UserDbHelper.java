/*
 * Stores and looks up user rows, using post_id as a login flag: 1 marks the current user and 0 a
 * logged-out one. All methods go through the shared DataBaseImpl connection and build rows with
 * UserBuilder.
 */
package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.elrinex.postoperative.user.User;

public class UserDbHelper {
	public static UserDbHelper mHelper;
	
	private UserDbHelper() {
	}
	
	public static UserDbHelper getInstance() {
		if (mHelper == null) {
			mHelper = new UserDbHelper();
		}
		return mHelper;
	}
	
	/**
	 * Checks for an existing row by id. If one is found, rows with the same account are rewritten;
	 * otherwise a new row is inserted. In both cases post_id is set to 1.
	 */
	public void addOrUpdateUser(User user) {
		SQLiteDatabase base = DataBaseImpl.getDatabase().getDb();
		int post_id = 1;//把每次登录的用户设置为1
		ContentValues cv =  new UserBuilder().update(post_id, user);

		if (isUserExists(user)) {//如果客户存在才更新，否则进行添加操作
			base.update(DataBaseImpl.TABLE_USER, cv, "account = ?",
					new String[] { user.getAccount() });
		} else {
			base.insert(DataBaseImpl.TABLE_USER, null, cv);
		}
	}
	
	/**
	 * Rewrites the rows for this account with the user's current fields and post_id 0.
	 */
	public void logout(User user) {
		SQLiteDatabase base = DataBaseImpl.getDatabase().getDb();
		int post_id = 0;
		ContentValues cv =  new UserBuilder().update(post_id, user);
		base.update(DataBaseImpl.TABLE_USER, cv, "account = ?",
				new String[] { user.getAccount() });
	}
	
	public boolean isUserExists(User user) {
		boolean isexist = false;
		SQLiteDatabase base = DataBaseImpl.getDatabase().getDb();
		Cursor cursor = base.rawQuery("select * from " + DataBaseImpl.TABLE_USER
				+ " where " + "id = ? ", new String[] { user.getId()+"" });
		if (cursor != null && cursor.getCount() > 0) {
			cursor.close();
			isexist = true;
		} else {
			cursor.close();
			isexist = false;
		}
		return isexist;
	}
	
	/**
	 * Returns the first row with post_id 1, or null if there is none; the query has no ORDER BY,
	 * so which row comes first is not fixed when several carry the flag.
	 */
	public User findDefaultUser() {
		User user =  null;
		SQLiteDatabase base = DataBaseImpl.getDatabase().getDb();
		Cursor cursor = base.rawQuery("select * from " + DataBaseImpl.TABLE_USER
				+ " where " + "post_id = ? ", new String[]{"1"});
		int count = cursor.getCount();
		if (count<=0) {
			cursor.close();
			return null;
		}
		cursor.moveToNext();
		user = new UserBuilder().build(cursor);
		cursor.close();
		return user;
	}
	public User findUserByAccount(String loginAccount) {
		User user =  null;
		SQLiteDatabase base = DataBaseImpl.getDatabase().getDb();
		Cursor cursor = base.rawQuery("select * from " + DataBaseImpl.TABLE_USER
				+ " where " + "account = ? ", new String[]{loginAccount});
		int count = cursor.getCount();
		if (count<=0) {
			cursor.close();
			return null;
		}
		cursor.moveToNext();
		user = new UserBuilder().build(cursor);
		cursor.close();
		return user;
	}

	/**
	 * Clears the login flag by setting post_id to 0 for the row with this id; no row is removed.
	 */
	public void deleteUserByCount(int userId) {
		SQLiteDatabase base = DataBaseImpl.getDatabase().getDb();
		base.execSQL("update "+ DataBaseImpl.TABLE_USER + " set post_id = ?  where id = ? ",
				new String[]{"0",userId+""});
	}
}
