/*
 * Holds the settings for calling a remote API: key, secret, base URL and context, with defaults of
 * json format, hmac signing turned on, and 10000 ms connect and read timeouts.
 */
package com.drabedex.sleepmusic.client;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

/**
 * API调用客户端
 *
 */
public class ApiClient implements ApiContract {

	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private Context context;

	private String apiUrl;

	private String format = "json";

	private String appKey;

	private String appSecret;

	private String signMethod = "hmac";

	private int timeout = 10000;

	private int readTimeout = 10000;

	private Boolean signEnabled = true;

	/**
	 * Static, so constructing any ApiClient overwrites this flag for every instance.
	 */
	private static boolean debug = false;

	public ApiClient(String appKey, String appSecret, String apiUrl, Context context, boolean debug) {
		this.appSecret = appSecret;
		this.apiUrl = apiUrl;
		this.appKey = appKey;
		this.context = context;
		ApiClient.debug = debug;
	}
}
