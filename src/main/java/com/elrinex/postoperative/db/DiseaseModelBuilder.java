/*
 * Converts between disease table rows and DiseaseModel objects, pairing the model's type with the
 * id column; DataBaseImpl uses deconstruct for seeding and build for reading.
 */
package com.elrinex.postoperative.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.elrinex.postoperative.ecg.DiseaseModel;

public class DiseaseModelBuilder {
	/**
	 * Expects the cursor to be on a row already; columns are found by name, so column order in the
	 * query does not matter.
	 */
	public DiseaseModel build(Cursor c) {
		int idx_type = c.getColumnIndex("id");
	    int idx_disease_en = c.getColumnIndex("disease_name_en");	
	    int idx_disease_ch = c.getColumnIndex("disease_name_ch");	
	    int idx_explain = c.getColumnIndex("explain_content");	
		DiseaseModel model = new DiseaseModel();
		model.setType(c.getInt(idx_type));
		model.setDisease_en(c.getString(idx_disease_en));
		model.setDisease_ch(c.getString(idx_disease_ch));
		model.setExplain(c.getString(idx_explain));
		
		return model;
	}
	
	public ContentValues deconstruct(DiseaseModel model) {
		ContentValues values = new ContentValues();
		values.put("id", model.getType());
		values.put("disease_name_ch", model.getDisease_ch());
		values.put("disease_name_en", model.getDisease_en());
		values.put("explain_content", model.getExplain());
		return values;
	}
}
