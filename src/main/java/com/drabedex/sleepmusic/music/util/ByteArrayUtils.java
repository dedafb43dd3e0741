/*
 * Byte-array search and slicing helpers used to find ID3 markers in raw tag data. Each search
 * copies a window the size of the pattern into a scratch array and compares it byte by byte with
 * the pattern.
 */
package com.drabedex.sleepmusic.music.util;

public class ByteArrayUtils {
	public static int indexOf(byte[] bTarget, byte[] bSrc) {
		return indexOf(bTarget, bSrc, 1);
	}
	public static int indexOf(byte[] bTarget, byte[] bSrc, int start) {
		return indexOf(bTarget, bSrc, 1, bSrc.length);
	}
	/**
	 * Scans start positions from 0 upward, with end clamped to bSrc.length. Example: {0x49,0x44}
	 * in {0x00,0x49,0x44} fails at 0 and matches at 1. An empty pattern never reaches the return
	 * inside the loop, so the result is -1.
	 */
	public static int indexOf(byte[] bTarget, byte[] bSrc, int start, int end) {
		if (end > bSrc.length) {
			end = bSrc.length;
		}

		byte[] temp = new byte[bTarget.length];

		// The last start position is end minus the pattern length, so the window stays inside
		// bSrc. With end 10 and a 3-byte pattern, i runs from 0 to 7.
		for (int i = 0; i < (end - temp.length + 1); i++) {
			for (int k = 0; k < temp.length; k++)
				temp[k] = bSrc[i + k];
			for (int j = 0; j < temp.length; j++) {
				if (temp[j] == bTarget[j]) {
					if (j == (temp.length - 1)) {
						return i;
					}
				} else {
					break;
				}
			}
		}

		return -1;
	}

	/**
	 * Returns a new array holding src[start, end). For example, start 6 and end 10 give four
	 * bytes.
	 */
	public static byte[] copyOfRange(int start, int end, byte[] src) {
		if (end <= start || start < 0 || end > src.length) {
			try {
				throw new Exception("");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		byte[] result = new byte[end - start];
		for (int i = 0; i < (end - start); i++)
			result[i] = src[start + i];

		return result;
	}

	public static int lastIndexOf(byte[] bTarget, byte[] bSrc, int start, int end) {

		if (end > bSrc.length) {
			end = bSrc.length;
		}

		byte[] temp = new byte[bTarget.length];

		// Scans backward from the last position where the pattern fits, so the match found is the
		// highest one that ends at or before end.
		for (int i = end - temp.length; i >= 0; i--) {
			for (int k = 0; k < temp.length; k++)
				temp[k] = bSrc[i + k];
			for (int j = 0; j < temp.length; j++) {
				if (temp[j] == bTarget[j]) {
					if (j == (temp.length - 1)) {
						return i;
					}
				} else {
					break;
				}
			}
		}

		return -1;
	}
}
