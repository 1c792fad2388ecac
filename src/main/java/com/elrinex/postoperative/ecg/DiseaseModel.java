/*
 * Data holder for one diagnosis: a numeric code, a Chinese name, an English name and an
 * explanation, accessed through getters and setters.
 */
package com.elrinex.postoperative.ecg;

/**
 * One row of the disease table; type is a diagnosis code from FactorConstants.
 */
public class DiseaseModel {
	/**
	 * Lookup key: ECGDiagnoticList.getDiseaseName returns disease_ch of the first entry whose type
	 * equals the requested code.
	 */
	private int type;
	private String disease_ch;
	private String disease_en;
	private String explain;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getDisease_ch() {
		return disease_ch;
	}

	public void setDisease_ch(String disease_ch) {
		this.disease_ch = disease_ch;
	}

	public String getDisease_en() {
		return disease_en;
	}

	public void setDisease_en(String disease_en) {
		this.disease_en = disease_en;
	}

	public String getExplain() {
		return explain;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
}
