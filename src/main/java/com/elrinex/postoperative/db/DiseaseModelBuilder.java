package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elrinex.postoperative.ecg.DiseaseModel;

public class DiseaseModelBuilder {
	public DiseaseModel build(Cursor c) {
		int idx_type = c.getColumnIndex("id");
	    int idx_disease_en = c.getColumnIndex("disease_name_en");	
	    int idx_disease_ch = c.getColumnIndex("disease_name_ch");	
	    int idx_explain = c.getColumnIndex("explain_content");	
		DiseaseModel m = new DiseaseModel();
		m.setType(c.getInt(idx_type));
		m.setDisease_en(c.getString(idx_disease_en));
		m.setDisease_ch(c.getString(idx_disease_ch));
		m.setExplain(c.getString(idx_explain));
		
		return m;
	}
	
	public ContentValues deconstruct(DiseaseModel m) {
		ContentValues v = new ContentValues();
		v.put("id", m.getType());
		v.put("disease_name_ch", m.getDisease_ch());
		v.put("disease_name_en", m.getDisease_en());
		v.put("explain_content", m.getExplain());
		return v;
	}
}
