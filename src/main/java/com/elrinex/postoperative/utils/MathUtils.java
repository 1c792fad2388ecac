/*
 * Byte conversions for shorts, ints and floats at a byte offset in either byte order, plus small
 * string and array checks.
 */
package com.elrinex.postoperative.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Byte codecs: littleEndian true reads/writes the low byte first (the .ecg header), false the high
 * byte first (ECGStroageResult blocks).
 */
public class MathUtils {

	private static ByteBuffer wrap(byte[] b, boolean littleEndian) {
		// Wraps the caller's array without copying, so the put methods write straight into dst.
		// Each call gets a fresh buffer, so no state is shared between calls.
		return ByteBuffer.wrap(b).order(littleEndian ? ByteOrder.LITTLE_ENDIAN : ByteOrder.BIG_ENDIAN);
	}

	public static short bytes2short(byte[] b, int pos, boolean littleEndian) {
		// pos is an absolute byte offset, and pos+2 must not exceed the array length. Example:
		// bytes 01 02 read little-endian give 513 and big-endian give 258.
		return wrap(b, littleEndian).getShort(pos);
	}

	public static int bytes2int(byte[] b, int pos, boolean littleEndian) {
		return wrap(b, littleEndian).getInt(pos);
	}

	/** IEEE-754 float */
	public static float bytes2float(byte[] b, int pos, boolean littleEndian) {
		return wrap(b, littleEndian).getFloat(pos);
	}

	public static void short2bytes(short value, byte[] dst, int pos, boolean littleEndian) {
		wrap(dst, littleEndian).putShort(pos, value);
	}

	public static void int2bytes(int value, byte[] dst, int pos, boolean littleEndian) {
		wrap(dst, littleEndian).putInt(pos, value);
	}

	public static String getStrTimeByLong(long time, String pattern) {
		return TimeUtils.getTime(time, pattern);
	}

	/** 非空且全是数字 */
	public static boolean isNumber(String str) {
		// Null and empty strings are false.
		if (str == null || str.length() == 0) return false;
		for (int i = 0; i < str.length(); i++) {
			// Signs and decimal points fail, so "-1" and "1.5" give false.
			if (!Character.isDigit(str.charAt(i))) return false;
		}
		return true;
	}

	/** true if every element equals value */
	public static boolean checkBoolsIsSame(boolean[] bools, boolean value) {
		// An empty array gives true.
		for (boolean b : bools) {
			if (b != value) return false;
		}
		return true;
	}
}
