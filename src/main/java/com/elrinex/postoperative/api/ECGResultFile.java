/*
 * Reads a recorded ECG from a .ecg file holding a 100-byte header and then 2-byte samples
 * interleaved by channel. The constructor opens that file, an ECGLocal built from the matching
 * .dat and .ecg, and an optional .sport file, then reads the header, whose channel count and unit
 * every later offset and conversion use. getData, Length and seek_to turn point indexes into byte
 * offsets, while getHrPosition, getRhythmData and getResult search ECGLocal results by peak. The
 * caller must call close.
 */
package com.elrinex.postoperative.api;

import android.util.SparseArray;

import com.elrinex.postoperative.ecg.BinMatrix;
import com.elrinex.postoperative.ecg.ECGData;
import com.elrinex.postoperative.ecg.ECGLocal;
import com.elrinex.postoperative.ecg.ECGStroageResult;
import com.elrinex.postoperative.utils.MathUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ECGResultFile {
	private static final int HEAD_SIZE = 100;
	private final int EVERY_STORE = 25;

	public short _chan = 1;
	int _byte_per_point = 2;
	int _time = 0;
	int _sampling = 0;
	float _adunit = 109.223f;
	/**
	 * Last point given to seek_to; getData reads do not advance it.
	 */
	private long _pos = 0;
	private SportStatusFile mSportStatusFile;
	public ECGLocal mLocal;

	private RandomAccessFile mFileData;

	public ECGResultFile(String fileName) throws Exception {
		if (null == fileName ) {
			throw new RuntimeException("文件路径为空");
		}
		// "rec.zip" becomes "rec", opening rec.ecg, rec.dat and rec.sport.
		String baseName = fileName;
		if (fileName.endsWith(".zip")) {
			baseName = fileName.substring(0, fileName.lastIndexOf(".zip"));
		}

		mFileData = new RandomAccessFile(baseName + ".ecg", "rw");
		try {
			mLocal = new ECGLocal(baseName + ".dat", baseName + ".ecg");
			try {
				mSportStatusFile = new SportStatusFile(baseName);
			} catch (FileNotFoundException e) {
				// A missing .sport file is allowed, so getSportStatusFile may return null.
				mSportStatusFile = null;
			}
			readHead();
		} catch (Exception e) {
			// Other failures close the .ecg and any .sport file before rethrowing.
			close();
			throw e;
		}
	}

	/**
	 * Releases the .ecg and .sport files; the page that opened this file calls it when the page
	 * goes.
	 */
	public void close() {
		try {
			mFileData.close();
			if (mSportStatusFile != null) mSportStatusFile.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public ECGLocal getLocal() {
		return mLocal;
	}

	public void setmLocal(ECGLocal mLocal) {
		this.mLocal = mLocal;
	}

	/**
	 * 读文件头
	 */
	private void readHead() throws IOException {

		byte[] head = new byte[HEAD_SIZE];

		mFileData.seek(0);

		mFileData.read(head);

		_chan = MathUtils.bytes2short(head, 10, true);
		_sampling = MathUtils.bytes2short(head, 12, true);
		_time = MathUtils.bytes2int(head, 16, true);
		_adunit = MathUtils.bytes2float(head, 20, true);
		// Zero falls back to the field's starting default.
		if (_adunit == 0)
			_adunit = 109.223f;
	}

	/**
	 * 从第 start 个数据点开始读取 count 个数据点
	 * 
	 * @param start
	 * @param count
	 * @return
	 */
	public Object getData(int start, int count) {

		seek_to(start);

		ECGData ecgData = new ECGData();
		BinMatrix<Short> matrix = new BinMatrix<Short>(_chan, count);
		byte[] bytes = new byte[_byte_per_point * _chan * count];
		try {
			// A short read near the file end leaves the remaining samples 0.
			mFileData.read(bytes);
			for (int i = 0; i < matrix.row() * matrix.col(); i++) {
				// With 2 channels, bytes 0-1 hold channel 0 point 0, bytes 2-3 channel 1 point 0,
				// bytes 4-5 channel 0 point 1.
				int channel = i % matrix.row();
				int point = i / matrix.row();
				short val;
				val = MathUtils.bytes2short(bytes, i * 2, true);
				matrix.set_element(channel, point, val);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		matrix.set_adunit(_adunit);

		ecgData.setStartTime(_time * 1000L);
		ecgData.setData(matrix);
		ecgData.setAdunit(_adunit);

		return ecgData;
	}

	/**
	 * 文件一共有多少数据点
	 * 
	 * @return
	 */
	public long Length() {
		long totalLength = 0;
		try {
			totalLength = mFileData.length() - HEAD_SIZE;
		} catch (IOException e) {
			e.printStackTrace();
		}

			if (totalLength == 0 || _chan == 0 || _byte_per_point == 0) {
				return 0;
			}
		
		// E.g. 100 + 6000 bytes with 2 channels gives 6000 / (2 * 2) = 1500 points.
		return totalLength / (_chan * _byte_per_point);
	}

	/**
	 * 当前读取文件位置
	 * 
	 * @return
	 */
	public long Pos() {
		return _pos;
	}

	/**
	 * 跳到某点
	 * 
	 * @param point
	 */
	public void seek_to(int point) {
		long offset = point * _chan * _byte_per_point + HEAD_SIZE;
		try {
			mFileData.seek(offset);
		} catch (IOException e) {
			e.printStackTrace();
		}
		_pos = point;
	}

	/**
	 * Assuming ascending peaks, returns the index of the first peak at or after pos, else the last
	 * index, or 0 when empty; e.g. peaks 100, 300, 500 and pos 320 give 2.
	 */
	public int getHrPosition(int pos) {
		int target = 0;
		int distance;
		int minDistance = Integer.MAX_VALUE;
		for (int i = 0; i < mLocal.getFile().length; i++) {
			int peak = mLocal.getFile()[i]._Peak;
			distance = pos - peak;
			if (distance<minDistance) {
				target = i;
				minDistance = distance;
			}
			if (distance<=0) {
				target = i;
				break;
			}
		}
		return target;
	}

	public int getDiseaseCount(short type) {
		try {
			// A type missing from the map or an unexpected value type ends in an exception and -1.
			return ((ArrayList) mLocal.getMap().get(type)).size();
		} catch (Exception e ) {
			return -1;
		}
	}

	public long getRhythmData(short type, int position) {
		int count = getDiseaseCount(type);
		// A position past the list, or -1 for an unknown type, returns the current _pos unchanged.
		if (count<=position) {
			return _pos;
		} else {
			int resultIndex = (Integer) ((ArrayList) mLocal.getMap().get(type)).get(position);
			// Starting 375 points before the peak centres it in a 750-point window; e.g. peak 1000
			// gives 625, clamped to [0, Length() - 750].
			int seek=  mLocal.getFile()[resultIndex]._Peak-375;
			if (seek<=0) {
				seek = 0;
			} else if (seek>=Length()-750) {
				seek = (int) Length()-750;
			}
			return seek;
		}
	}

	public int getIntertime() {
		return mLocal.getIntervalTime();
	}

	/**
	 * Collects results whose peak lies in [start, start + maxScreen], keyed by peak. Stops at the
	 * first peak past the window, so peaks must ascend.
	 */
	public SparseArray<ECGStroageResult> getResult(int start, int maxScreen) {
		SparseArray<ECGStroageResult> results = new SparseArray<ECGStroageResult>();
		for (ECGStroageResult localResult : mLocal.getFile()) {
			if (localResult._Peak >= start
					&& localResult._Peak <= start + maxScreen) {
				results.put(localResult._Peak, localResult);
			}
			if (localResult._Peak >= start && localResult._Peak > start + maxScreen) {
				break;
			}
		}
		return results;
	}

	public short getHr(int screenPositon) {
		return 0;
	}

	public SportStatusFile getSportStatusFile() {
		return mSportStatusFile;
	}
}
