/*
 * Loads one record's per-beat results from the .dat file into memory. In a single pass it groups
 * beat indices by rhythm code and finds the maximum, minimum and average heart rate, with the
 * peaks of the extreme beats. It then reads the .ecg header to work out the record's length in
 * seconds. All the work is done in the constructor, and the getters return the precomputed values
 * and the internal array and map.
 */
package com.elrinex.postoperative.ecg;

import com.elrinex.postoperative.utils.MathUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Per-beat results of one record: the .dat file is ECGStroageResult blocks in peak order with no
 * header. Heart-rate statistics skip beats whose hr is 0 (no rate known yet).
 */
public class ECGLocal {
	/**
	 * These header bytes are left out when the record length is computed. Channel count and
	 * sampling rate are read from them.
	 */
	private static final int HEAD_SIZE = 100;

	private final ECGStroageResult[] _file;
	// rhythm code -> indices into _file
	private final Map<Short, ArrayList<Integer>> _map = new HashMap<Short, ArrayList<Integer>>();
	/**
	 * All stay 0 when no beat has a positive hr.
	 */
	private int _max_hr, _min_hr, _aver_hr, _max_hr_peak, _min_hr_peak;
	private int _interval_time;

	public ECGLocal(String datPath, String ecgPath) throws IOException {
		RandomAccessFile dat = new RandomAccessFile(datPath, "r");
		byte[] buf;
		try {
			// The whole .dat file is read in one go; its length is cast to int.
			buf = new byte[(int) dat.length()];
			dat.readFully(buf);
		} finally {
			dat.close();
		}
		int size = ECGStroageResult.getBlockSize();
		// Integer division drops a trailing partial block. For example, a 1030-byte file of
		// 100-byte blocks yields 10 results, and the last 30 bytes are ignored.
		_file = new ECGStroageResult[buf.length / size];
		long sum = 0;
		int count = 0;
		for (int i = 0; i < _file.length; i++) {
			ECGStroageResult r = new ECGStroageResult(buf, i * size);
			_file[i] = r;
			// Every beat is indexed under its rhythm code, including beats with hr 0, so the
			// per-code counts cover all beats.
			ArrayList<Integer> list = _map.get(r._Rhythm);
			if (list == null) {
				list = new ArrayList<Integer>();
				_map.put(r._Rhythm, list);
			}
			list.add(i);
			// Beats with hr 0 or less are left out of the heart-rate statistics only.
			if (r._hr <= 0)
				continue;
			// While count is 0, the first rated beat sets both max and min. The strict comparisons
			// keep the earliest peak when rates tie.
			if (count == 0 || r._hr > _max_hr) {
				_max_hr = r._hr;
				_max_hr_peak = r._Peak;
			}
			if (count == 0 || r._hr < _min_hr) {
				_min_hr = r._hr;
				_min_hr_peak = r._Peak;
			}
			// sum is a long so a long record's rates cannot overflow the total.
			sum += r._hr;
			count++;
		}
		// The average truncates. For example, rates 60 and 61 give 121/2 = 60.
		if (count > 0)
			_aver_hr = (int) (sum / count);

		// record length in seconds, from the .ecg header (channels at 10, sampling at 12, LE)
		RandomAccessFile ecg = new RandomAccessFile(ecgPath, "r");
		try {
			byte[] head = new byte[HEAD_SIZE];
			ecg.read(head);
			// Bytes 10 and 12 of the header hold the channel count and the sampling rate, both
			// read low byte first.
			short chan = MathUtils.bytes2short(head, 10, true);
			short sampling = MathUtils.bytes2short(head, 12, true);
			// Length = sample bytes / (2 bytes x channels) / sampling rate. For example, with 2
			// channels at 250 Hz and 60100 bytes: 60000/4/250 = 60 s. If either header value is
			// not positive, the length stays 0.
			if (chan > 0 && sampling > 0)
				_interval_time = (int) ((ecg.length() - HEAD_SIZE) / (chan * 2) / sampling);
		} finally {
			ecg.close();
		}
	}

	/**
	 * Returns the internal array itself, not a copy.
	 */
	public ECGStroageResult[] getFile() {
		return _file;
	}

	public Map<Short, ArrayList<Integer>> getMap() {
		return _map;
	}

	private int count(short code) {
		// A code with no beats gives 0 instead of null.
		ArrayList<Integer> list = _map.get(code);
		return list == null ? 0 : list.size();
	}

	public int getPVCCount() {
		return count(FactorConstants.PREMATURE_VENTRICULAR_CONTRACTION);
	}

	public int getSPCount() {
		return count(FactorConstants.SUPRAVENTRICULAR_PREMATURE_BEAT);
	}

	public int getBeatCount() {
		return _file.length;
	}

	public int getMax_hr() {
		return _max_hr;
	}

	public int getMin_hr() {
		return _min_hr;
	}

	public int getAver_hr() {
		return _aver_hr;
	}

	public int getMaxHrPeak() {
		return _max_hr_peak;
	}

	public int getMinHrPeak() {
		return _min_hr_peak;
	}

	/**
	 * Length of the record in seconds.
	 */
	public int getIntervalTime() {
		return _interval_time;
	}
}
