/*
 * Callback reporting an integer value together with the request type that produced it.
 */
package com.drabedex.sleepmusic.proguard;

public interface DownloadProgressListener {
	public void onProgress(int type,int current);//回调
}
