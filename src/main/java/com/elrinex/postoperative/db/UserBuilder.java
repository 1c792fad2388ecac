/*
 * Maps the user table to User objects and back, column by column, with update adding the post_id
 * flag that UserDbHelper uses to mark the logged-in row. build and deconstruct cover the same set
 * of columns except post_id, which neither of them reads nor writes; builderHttpData gates build
 * on that flag.
 */
package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elrinex.postoperative.user.User;

public class UserBuilder extends DataBaseHttpDataBuilder<User>{
	

	/**
	 * Returns null only when the row's post_id is -1; any other value, including 0 or 1, yields a
	 * full User from build. The cursor must already be on a row.
	 */
	@Override
	public User builderHttpData(Cursor c) {
		 	
			int idx_post_id = c.getColumnIndex("post_id");
			int postId = c.getInt(idx_post_id);
			if (postId == -1) {
				return null;
			}
			
			return build(c);
	}
	
	/**
	 * Gives the same values as deconstruct plus post_id. For example, UserDbHelper passes 1 on
	 * login and 0 on logout, so an update with these values rewrites every stored field and the
	 * flag at once.
	 */
	@Override
	public ContentValues update(int post_id, User obj) {
		ContentValues values = deconstruct(obj);
		values.put("post_id", post_id);
		return values;
	}

	/**
	 * Looks up every column index by name first, then copies each value into the matching setter.
	 * Column work_aivision feeds setWorkDivision, m_head feeds setHeadPath, and save_time is read
	 * as a long. post_id is not read, so the result says nothing about login state.
	 */
	@Override
	public User build(Cursor c) {
		 	User user  = new User();
	        int idx_id  = c.getColumnIndex("id");  
	        int idx_account  = c.getColumnIndex("account");  
	        int idx_password  = c.getColumnIndex("password");  
	        int idx_name  = c.getColumnIndex("name");    
	        int idx_gender  = c.getColumnIndex("gender");    
	        int idx_birthday  = c.getColumnIndex("birthday");  
		    int idx_birthplace = c.getColumnIndex("birthplace");	
		    int idx_position = c.getColumnIndex("position");
		    int idx_work_units = c.getColumnIndex("work_units");
		    int idx_specialty = c.getColumnIndex("specialty");
		    int idx_email = c.getColumnIndex("email");	
		    int idx_begin = c.getColumnIndex("begin");
		    int idx_end = c.getColumnIndex("end");
		    int idx_save_time = c.getColumnIndex("save_time");
		    int idx_details = c.getColumnIndex("details");
		    int idx_status = c.getColumnIndex("status");
		    int idx_tel = c.getColumnIndex("tel");
		    int idx_tel_1 = c.getColumnIndex("tel_1");
		    int idx_tel_2 = c.getColumnIndex("tel_2");
		    int idx_work_aivision = c.getColumnIndex("work_aivision");
		    int idx_m_head = c.getColumnIndex("m_head");
		    int idx_salesname = c.getColumnIndex("salesname");
		    int idx_sale_tel = c.getColumnIndex("sale_tel");
		    int idx_last_update_time = c.getColumnIndex("last_update_time");
		 
		    user.setId(c.getInt(idx_id));
	        user.setAccount(c.getString(idx_account));
	        user.setPassword(c.getString(idx_password));
	        user.setName(c.getString(idx_name));
	        user.setGender(c.getInt(idx_gender));
	        user.setBirthday(c.getString(idx_birthday));
	        user.setBirthplace(c.getString(idx_birthplace));
	        user.setPosition(c.getString(idx_position));
	        user.setWorkUnits(c.getString(idx_work_units));
	        user.setSpecialty(c.getString(idx_specialty));
			user.setEmail(c.getString(idx_email));	
			user.setBeginContract(c.getString(idx_begin));
			user.setEndContract(c.getString(idx_end));
			user.setSaveTime(c.getLong(idx_save_time));
			user.setDetails(c.getString(idx_details));
			user.setStatus(c.getString(idx_status));
			user.setTel(c.getString(idx_tel));
			user.setTel_1(c.getString(idx_tel_1));
			user.setTel_2(c.getString(idx_tel_2));
			user.setWorkDivision(c.getString(idx_work_aivision));
			user.setHeadPath(c.getString(idx_m_head));
			user.setSalesname(c.getString(idx_salesname));
			user.setmLastUpdateTime(c.getString(idx_last_update_time));
			user.setSalestel(c.getString(idx_sale_tel));
	        return user;
	    }
		
		/**
		 * Puts every user field under its column name but leaves out post_id, so an update built
		 * from this alone keeps the stored flag, and an insert leaves it null.
		 */
		@Override
		public ContentValues deconstruct(User obj){
			ContentValues values = new ContentValues();
		    values.put("id",obj.getId());
		    values.put("account",obj.getAccount());
		    values.put("password",obj.getPassword());
		    values.put("birthday",obj.getBirthday());	
		    values.put("birthplace",obj.getBirthplace());	
		    values.put("position",obj.getPosition());	
		    values.put("work_units", obj.getWorkUnits());	
		    values.put("specialty", obj.getSpecialty());
		    values.put("email", obj.getEmail());	
		    values.put("begin", obj.getBeginContract());	
		    values.put("end", obj.getEndContract());
		    values.put("save_time", obj.getSaveTime());
		    values.put("details", obj.getDetails());
		    values.put("status", obj.getStatus());
		    values.put("tel", obj.getTel());
		    values.put("tel_1", obj.getTel_1());
		    values.put("tel_2", obj.getTel_2());
		    values.put("name", obj.getName());
		    values.put("gender", obj.getGender());
		    values.put("work_aivision", obj.getWorkDivision());
		    values.put("m_head", obj.getHeadPath());
		    values.put("salesname", obj.getSalesname());
		    values.put("last_update_time", obj.getmLastUpdateTime());
		    values.put("sale_tel", obj.getSalestel());
		    return values;
		}
}
