/*
 * Worker that fetches a whole file in one plain request, without saved progress, expecting an HTTP
 * 200 reply.
 */
package com.drabedex.sleepmusic.proguard;

import com.drabedex.sleepmusic.domain.ThreadInfo;
import com.drabedex.sleepmusic.download.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Map;

public class SingleDownloadWorker extends BaseDownloadTask {

	public SingleDownloadWorker(DownloadInfo downloadInfo,
			ThreadInfo threadInfo, DownloadTaskListener listener) {
		super(downloadInfo, threadInfo, listener);
	}

	@Override
	protected RandomAccessFile openFile(File directory, String name, long offset)
			throws IOException {
		File createFile = new File(directory, name);
		RandomAccessFile accessFile = new RandomAccessFile(createFile, "rwd");
		// Writing always starts at byte 0 whatever offset is passed, so each run rewrites the file
		// from the beginning.
		accessFile.seek(0);
		return accessFile;
	}

	/**
	 * No records are kept, so progress is not saved between runs.
	 */
	@Override
	protected void ensureRecord(ThreadInfo threadInfo) {
	}

	@Override
	protected void updateRecord(ThreadInfo threadInfo) {

	}

	@Override
	protected Map<String, String> buildRangeHeaders(ThreadInfo threadInfo) {
		// No Range header is requested for a whole-file download.
		return null;
	}

	@Override
	protected int getSuccessCode() {
		return HttpURLConnection.HTTP_OK;
	}

	@Override
	protected String getTaskName() {
		return this.getClass().getSimpleName();
	}

}
