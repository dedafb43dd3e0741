/*
 * Closes a possibly null Closeable, with all closes through this method serialized on one class
 * lock.
 */
package com.drabedex.sleepmusic.proguard;

import java.io.Closeable;
import java.io.IOException;

public class IoUtils {
	public static final void closeIfNotNull(Closeable closeable)
			throws IOException {
		if (closeable != null) {
			synchronized (IoUtils.class) {
				closeable.close();
			}
		}
	}
}
