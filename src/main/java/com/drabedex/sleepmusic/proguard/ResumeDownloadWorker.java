/*
 * Download worker for one byte range of a ranged download, saving its progress through
 * MusicDataFacade so it can resume later. It writes into the shared target file at the given
 * offset, requests only the bytes still missing in its range, and expects a 206 Partial Content
 * reply.
 */
package com.drabedex.sleepmusic.proguard;

import android.content.Context;

import com.drabedex.sleepmusic.domain.ThreadInfo;
import com.drabedex.sleepmusic.download.DownloadInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

public class ResumeDownloadWorker extends BaseDownloadTask {
	
	Context context;

	public ResumeDownloadWorker(DownloadInfo downloadInfo,
			ThreadInfo threadInfo, Context context, DownloadTaskListener listener) {
		super(downloadInfo, threadInfo, listener);
		this.context = context;
	}

	@Override
	protected RandomAccessFile openFile(File directory, String name, long offset)
			throws IOException {
		File createFile = new File(directory, name);
		// Mode rwd writes file content synchronously to storage on every update.
		RandomAccessFile accessFile = new RandomAccessFile(createFile, "rwd");
		accessFile.seek(offset);
		return accessFile;
	}

	@Override
	protected void ensureRecord(ThreadInfo threadInfo) {
		// Inserts a record only if none exists for this tag and thread id, so reruns keep one
		// record each.
		if (!MusicDataFacade.threadExists(context, threadInfo.getTag(),
				threadInfo.getId())) {
			MusicDataFacade.saveThreadInfo(context, threadInfo);
		}
	}

	@Override
	protected void updateRecord(ThreadInfo threadInfo) {
		MusicDataFacade.updateThreadProgress(context, threadInfo.getTag(),
				threadInfo.getId(), threadInfo.getFinished());
	}

	@Override
	protected Map<String, String> buildRangeHeaders(ThreadInfo threadInfo) {
		Map<String, String> headers = new HashMap<String, String>();
		// With start 333, finished 100 and end 665 the header is bytes=433-665.
		headers.put(
				"Range",
				"bytes=" + (threadInfo.getStart() + threadInfo.getFinished())
						+ "-" + threadInfo.getEnd());
		return headers;
	}

	@Override
	protected int getSuccessCode() {
		return HttpURLConnection.HTTP_PARTIAL;
	}

	@Override
	protected String getTaskName() {
		return this.getClass().getSimpleName();
	}

}
