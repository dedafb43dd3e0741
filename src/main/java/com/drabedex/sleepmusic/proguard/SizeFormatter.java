/*
 * Formats a byte count as megabytes with two decimals: 1572864 gives "1.50M".
 */
package com.drabedex.sleepmusic.proguard;

import java.text.DecimalFormat;

public class SizeFormatter {
	private static final DecimalFormat FORMAT_M = new DecimalFormat("0.00");

	public static String formatMegabytes(long bytes) {
		return FORMAT_M.format(bytes / (1024 * 1024f)) + "M";
	}
}
