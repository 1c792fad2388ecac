package com.elrinex.postoperative.ecg;

/**
 * Sample matrix: one row per channel, one column per sample point, plus the AD unit (ADC counts
 * per mV).
 */
public class BinMatrix<T> {
	private final int _rows;
	private final int _cols;
	private final Object[] _data;
	private float _adunit = 109.223f;

	public BinMatrix(int rows, int cols) {
		_rows = rows;
		_cols = cols;
		_data = new Object[rows * cols];
	}

	public int row() {
		return _rows;
	}

	public int col() {
		return _cols;
	}

	public void set_element(int row, int col, T v) {
		_data[row * _cols + col] = v;
	}

	@SuppressWarnings("unchecked")
	public T get_element(int row, int col) {
		return (T) _data[row * _cols + col];
	}

	public void set_adunit(float adunit) {
		_adunit = adunit;
	}
}
