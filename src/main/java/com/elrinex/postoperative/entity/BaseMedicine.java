/*
 * Holds a medication's Chinese, alias and English names, with ids and a state, and builds display
 * labels from the Chinese and alias names.
 */
package com.elrinex.postoperative.entity;

public class BaseMedicine {

	private int mId;
	/**
	 * Names default to empty strings, so the equals calls in getAllName meet null only if a setter
	 * stores one.
	 */
	private String medicationNameCN = "";
	private String medicationNameAlias = "";
	private String medicationNameUK = "";
	private String medicationNameAliasUk = "";
	private int mMedicationId;
	private int state;

	public int getId() {
		return mId;
	}

	public void setId(int mId) {
		this.mId = mId;
	}

	public String getMedicationNameCN() {
		return medicationNameCN;
	}

	public void setMedicationNameCN(String medicationNameCN) {
		this.medicationNameCN = medicationNameCN;
	}

	public String getMedicationNameAlias() {
		return medicationNameAlias;
	}

	public void setMedicationNameAlias(String medicationNameAlias) {
		this.medicationNameAlias = medicationNameAlias;
	}

	public String getMedicationNameUK() {
		return medicationNameUK;
	}

	public void setMedicationNameUK(String medicationNameUK) {
		this.medicationNameUK = medicationNameUK;
	}

	public String getMedicationNameAliasUk() {
		return medicationNameAliasUk;
	}

	public void setMedicationNameAliasUk(String medicationNameAliasUk) {
		this.medicationNameAliasUk = medicationNameAliasUk;
	}

	public int getMedicationId() {
		return mMedicationId;
	}

	public void setMedicationId(int medicationId) {
		this.mMedicationId = medicationId;
	}

	/**
	 * If the alias is empty or equals the Chinese name, the result is the Chinese name. Otherwise
	 * an empty Chinese name gives the alias, and alias "A" with Chinese "B" gives "A(B)".
	 */
	public String getAllName() {
		if (medicationNameCN.equals(medicationNameAlias)
				|| medicationNameAlias.equals("")) {
			return medicationNameCN;
		} else {
			if ("".equals(medicationNameCN)) {
				return medicationNameAlias;
			} else {
				return medicationNameAlias + "(" + medicationNameCN + ")";
			}
		}
	}

	/**
	 * Unlike getAllName, this always starts with the alias: alias "" with Chinese "B" gives "(B)",
	 * and equal names appear twice.
	 */
	public String getAllDisplayName() {
		return medicationNameAlias
				+ ("".equals(medicationNameCN) ? "" : "(" + medicationNameCN
						+ ")");
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
