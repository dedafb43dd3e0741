package com.drabedex.sleepmusic.proguard;

public interface DownloadProgressListener {
	public void onProgress(int Type,int current);//回调
}
