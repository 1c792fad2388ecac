package com.elrinex.postoperative.ecg;

/**
 * One window of an .ecg file: its samples, AD unit and the record start time in ms.
 */
public class ECGData {
	private long startTime;
	private BinMatrix<Short> data;
	private float adunit;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public BinMatrix<Short> getData() {
		return data;
	}

	public void setData(BinMatrix<Short> data) {
		this.data = data;
	}

	public float getAdunit() {
		return adunit;
	}

	public void setAdunit(float adunit) {
		this.adunit = adunit;
	}
}
