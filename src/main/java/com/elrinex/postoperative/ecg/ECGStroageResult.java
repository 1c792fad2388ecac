/*
 * Holds one ECG analysis record and moves it between a 40-byte block and a run of seven ints. The
 * byte constructor and getByte share one layout: twelve ST shorts, then Rhythm, Axis, Waveform, a
 * four-byte Peak, hr, beat_type and Rhythm2. The int form uses another order and leaves out ST.
 */
package com.elrinex.postoperative.ecg;

import com.elrinex.postoperative.utils.MathUtils;

public class ECGStroageResult {
	public short _ST[] = new short[12];
	public short _Rhythm;
	public short _Axis;
	public short _Waveform;
	public int _Peak;
	public short _hr;
	public short _beat_type;
	public short _Rhythm2;

	/**
	 * The same flag is passed to every MathUtils read and write, so a block from getByte reads
	 * back unchanged through the byte constructor.
	 */
	public static final boolean _LE = false;

	/**
	 * pos is a local copy, so the caller's offset does not move; the caller must advance it by
	 * getBlockSize.
	 */
	public ECGStroageResult(byte[] buff, int pos) {
		for (int i = 0; i < 12; i++) {
			_ST[i] = MathUtils.bytes2short(buff, pos, _LE);
			pos += 2;
		}
		_Rhythm = MathUtils.bytes2short(buff, pos, _LE);
		pos += 2;
		_Axis = MathUtils.bytes2short(buff, pos, _LE);
		pos += 2;
		_Waveform = MathUtils.bytes2short(buff, pos, _LE);
		pos += 2;
		_Peak = MathUtils.bytes2int(buff, pos, _LE);
		pos += 4;
		_hr = MathUtils.bytes2short(buff, pos, _LE);
		pos += 2;
		_beat_type = MathUtils.bytes2short(buff, pos, _LE);
		pos += 2;
		_Rhythm2 = MathUtils.bytes2short(buff, pos, _LE);
	}

	/**
	 * A null array leaves every field zero. _ST is never set here, and each cast keeps only the
	 * low 16 bits.
	 */
	public ECGStroageResult(int[] r, int pos) {
		if (r != null) {
			_Rhythm = (short) r[pos + 0];
			_Axis = (short) r[pos + 1];
			_Waveform = (short) r[pos + 2];
			_Rhythm2 = (short) r[pos + 3];
			_Peak = r[pos + 4];
			_hr = (short) r[pos + 5];
			_beat_type = (short) r[pos + 6];
		}
	}

	public byte[] getByte() {
		// The size is 24 ST bytes, plus 6 for three shorts, 4 for Peak and 6 for three more
		// shorts, which gives 40, the value getBlockSize returns.
		byte[] block = new byte[40];
		int pos = 0;
		for (int i = 0; i < 12; i++) {
			MathUtils.short2bytes(_ST[i], block, pos, _LE);
			pos += 2;
		}
		MathUtils.short2bytes(_Rhythm, block, pos, _LE);
		pos += 2;
		MathUtils.short2bytes(_Axis, block, pos, _LE);
		pos += 2;
		MathUtils.short2bytes(_Waveform, block, pos, _LE);
		pos += 2;
		MathUtils.int2bytes(_Peak, block, pos, _LE);
		pos += 4;
		MathUtils.short2bytes(_hr, block, pos, _LE);
		pos += 2;
		MathUtils.short2bytes(_beat_type, block, pos, _LE);
		pos += 2;
		MathUtils.short2bytes(_Rhythm2, block, pos, _LE);
		return block;
	}

	public void generateResult(int[] result, int pos) {
		result[pos + 0] = _Rhythm;
		result[pos + 1] = _Axis;
		result[pos + 2] = _Waveform;
		result[pos + 3] = _Rhythm2;
		result[pos + 4] = _Peak;
		result[pos + 5] = _hr;
		result[pos + 6] = _beat_type;
	}

	public static short getBlockSize() {
		return 40;
	}
}
