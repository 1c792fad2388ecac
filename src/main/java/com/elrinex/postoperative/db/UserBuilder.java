package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elrinex.postoperative.user.User;

public class UserBuilder extends DataBaseHttpDataBuilder<User>{
	

	@Override
	public User builderHttpData(Cursor c) {
		 	
			int idx_post_id = c.getColumnIndex("post_id");
			int post_Id = c.getInt(idx_post_id);
			if (post_Id == -1) {
				return null;
			}
			
			return build(c);
	}
	
	@Override
	public ContentValues update(int post_id, User obj) {
		ContentValues v = deconstruct(obj);
		v.put("post_id", post_id);
		return v;
	}

	@Override
	public User build(Cursor c) {
		 	User m  = new User();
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
		 
		    m.setId(c.getInt(idx_id));
	        m.setAccount(c.getString(idx_account));
	        m.setPassword(c.getString(idx_password));
	        m.setName(c.getString(idx_name));
	        m.setGender(c.getInt(idx_gender));
	        m.setBirthday(c.getString(idx_birthday));
	        m.setBirthplace(c.getString(idx_birthplace));
	        m.setPosition(c.getString(idx_position));
	        m.setWorkUnits(c.getString(idx_work_units));
	        m.setSpecialty(c.getString(idx_specialty));
			m.setEmail(c.getString(idx_email));	
			m.setBeginContract(c.getString(idx_begin));
			m.setEndContract(c.getString(idx_end));
			m.setSaveTime(c.getLong(idx_save_time));
			m.setDetails(c.getString(idx_details));
			m.setStatus(c.getString(idx_status));
			m.setTel(c.getString(idx_tel));
			m.setTel_1(c.getString(idx_tel_1));
			m.setTel_2(c.getString(idx_tel_2));
			m.setWorkDivision(c.getString(idx_work_aivision));
			m.setHeadPath(c.getString(idx_m_head));
			m.setSalesname(c.getString(idx_salesname));
			m.setmLastUpdateTime(c.getString(idx_last_update_time));
			m.setSalestel(c.getString(idx_sale_tel));
	        return m;
	    }
		
		@Override
		public ContentValues deconstruct(User obj){
			ContentValues v = new ContentValues();
		    v.put("id",obj.getId());
		    v.put("account",obj.getAccount());
		    v.put("password",obj.getPassword());
		    v.put("birthday",obj.getBirthday());	
		    v.put("birthplace",obj.getBirthplace());	
		    v.put("position",obj.getPosition());	
		    v.put("work_units", obj.getWorkUnits());	
		    v.put("specialty", obj.getSpecialty());
		    v.put("email", obj.getEmail());	
		    v.put("begin", obj.getBeginContract());	
		    v.put("end", obj.getEndContract());
		    v.put("save_time", obj.getSaveTime());
		    v.put("details", obj.getDetails());
		    v.put("status", obj.getStatus());
		    v.put("tel", obj.getTel());
		    v.put("tel_1", obj.getTel_1());
		    v.put("tel_2", obj.getTel_2());
		    v.put("name", obj.getName());
		    v.put("gender", obj.getGender());
		    v.put("work_aivision", obj.getWorkDivision());
		    v.put("m_head", obj.getHeadPath());
		    v.put("salesname", obj.getSalesname());
		    v.put("last_update_time", obj.getmLastUpdateTime());
		    v.put("sale_tel", obj.getSalestel());
		    return v;
		}
}
