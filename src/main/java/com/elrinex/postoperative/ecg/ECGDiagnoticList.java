package com.elrinex.postoperative.ecg;

import android.content.Context;

import com.elrinex.postoperative.db.DataBaseImpl;

import java.util.Vector;

/**
 * Catalogue of diagnoses, loaded once from the disease table.
 */
public class ECGDiagnoticList {
	private static ECGDiagnoticList _instance;
	private final Vector<DiseaseModel> _symbols = new Vector<DiseaseModel>();

	private ECGDiagnoticList() {
		DataBaseImpl.getDatabase().findDiseaseModels(_symbols);
	}

	public static synchronized ECGDiagnoticList getInstance(Context context) {
		if (_instance == null) {
			_instance = new ECGDiagnoticList();
		}
		return _instance;
	}

	/**
	 * Chinese name of the diagnosis with this code, null if there is none.
	 */
	public String getDiseaseName(int type) {
		for (DiseaseModel m : _symbols) {
			if (m.getType() == type) {
				return m.getDisease_ch();
			}
		}
		return null;
	}

	public Vector<DiseaseModel> get_symbols() {
		return _symbols;
	}
}
