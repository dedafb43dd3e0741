/*
 * Base AsyncTask for requests that report an Integer result to a DownloadProgressListener together
 * with their request type. When showProgress is set, a cancellable progress dialog is shown before
 * the work and dismissed in finish.
 */
package com.drabedex.sleepmusic.proguard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.drabedex.sleepmusic.R;
import com.drabedex.sleepmusic.client.ApiClient;
import com.drabedex.sleepmusic.client.ApiContract;

public abstract class ProgressAsyncTask
		extends AsyncTask<Object, Object, Object> {
	private boolean showProgress = false;
	protected Context context;
	protected DownloadProgressListener listener;
	private ProgressDialog progressDialog;
	private int progressMessageId = R.string.progress_upload_message;
	/**
	 * Static, so each new task replaces the client shared by all instances.
	 */
	public static ApiContract client;
	private static String appKey ;
	private static String appSecret;
	private int requestType;
	private static String appName ;

	public ProgressAsyncTask(DownloadProgressListener listener, Context context,
			int requestType) {
		this.listener = listener;
		this.requestType = requestType;
		this.context = context;
		appKey = "YOUR_APP_KEY";
		appSecret = "YOUR_APP_SECRET";
		// The constructor reads resources, so context must be non-null here.
		appName = this.context.getResources().getString(R.string.app_name);
		client = new ApiClient(appName, appKey, appSecret, context, true);
	}

	protected void finish(Integer integer) {
		listener.onProgress(requestType,integer);
		// The dialog exists only if showProgress was true when onPreExecute ran.
		if (progressDialog != null && progressDialog.isShowing() && showProgress) {
			progressDialog.dismiss();
		}
		super.onPostExecute(integer);
	}

	@Override
	protected void onPostExecute(Object result) {
		finish((Integer)result);
	}

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setMessage(context.getText(progressMessageId));
			progressDialog.setCancelable(true);
			progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the task makes AsyncTask skip onPostExecute, so finish
							// and the listener are not called.
							ProgressAsyncTask.this.cancel(true);
						}
					});
			progressDialog.show();
		}
		super.onPreExecute();
	}

	/**
	 * Must be called before execute, since onPreExecute reads the flag.
	 */
	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}
}
