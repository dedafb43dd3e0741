/*
 * Logging entry points; debug routes its message to log under a fixed download tag.
 */
package com.drabedex.sleepmusic.proguard;

public class DownloadLog {
	public static void debug(String info) {
		log("MultiThreadDownload", info);
	}

	public static void info(String tag, String info) {
	}

	public static void log(String tag, String info) {
	}
}
