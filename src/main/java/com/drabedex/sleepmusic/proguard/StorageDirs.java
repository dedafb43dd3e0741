/*
 * Chooses the folder that downloads are saved in. It is a "qinbao" folder on external storage when
 * that storage is mounted, else the app cache dir, else a fixed path under /data/data. MP3 files
 * go in an "mp3" subfolder of that root.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.drabedex.sleepmusic.music.util.MusicStorage;

import java.io.File;

/**
 * 下载目录工具类.
 */
public class StorageDirs {


	/**
	 * 获取MP3下载目录
     */
	public static File getMp3Directory(Context context) {
		File root = getDownloadRoot(context, true);
		// The mp3 subfolder itself is not created here.
		return new File(root, "mp3");
	}

	/**
	 * 获取下载根目录
     */
	private static File getDownloadRoot(Context context, boolean externalAllowed) {
		File cacheDir = null;
		String downpath = "",state = "";
			try {
				// A NullPointerException here is treated as storage not mounted.
				state = Environment.getExternalStorageState();
			} catch (NullPointerException e) {
				state = "";
			}
		if (externalAllowed && Environment.MEDIA_MOUNTED.equals(state)) {
			downpath = MusicStorage.getSelectedStoragePath(context);
			System.out.println("===============downpath="+downpath);

			// An empty chosen path falls back to the default external path. An SD-card path is
			// resolved and any "/qinbao" is removed, so the folder appended below is not nested
			// twice.
			if (downpath.length()==0) {
				downpath = MusicStorage.getExternalStoragePath();
			}else if(MusicStorage.isSdCardPath(downpath)){
				downpath = MusicStorage.getStoragePath(downpath,context);
				downpath = downpath.replace("/qinbao","");
			}
			System.out.println("===============downpath1="+downpath);

			cacheDir = new File(downpath, "qinbao");
			if (!cacheDir.exists()) {
				if (!cacheDir.mkdirs()) {
					// a failed mkdirs is ignored; the path is used as it is
				}
			}
		}
		// Reached when external storage is not mounted or not allowed.
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		if (cacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/qinbao/";
			Log.w("StorageUtils", "Can't define system cache directory! '" + cacheDirPath + "%s' will be used.");
			cacheDir = new File(cacheDirPath);
		}
		return cacheDir;
	}
}
