/*
 * Shares one lazily built OkHttp client and wraps it for blocking GET requests. getResponse
 * returns only successful responses, and fetchString reads the whole body of one as a string,
 * giving null on any failure.
 */
package com.drabedex.sleepmusic.proguard;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

public class HttpClientHelper {

	/**
	 * Volatile so the double-checked lock in getHttpClient publishes a fully configured client to
	 * other threads.
	 */
	private static volatile OkHttpClient httpClient;

	
	public static OkHttpClient getHttpClient() {
		if (httpClient== null) {
			synchronized(HttpClientHelper.class){
				if (httpClient == null) {
				OkHttpClient client = new OkHttpClient();
			    client.setConnectTimeout(10, TimeUnit.SECONDS);
			    client.setWriteTimeout(10, TimeUnit.SECONDS);
			    client.setReadTimeout(30, TimeUnit.SECONDS);
				// Cookies are kept in memory and accepted only from the server that set them.
				client.setCookieHandler(new CookieManager(null,CookiePolicy.ACCEPT_ORIGINAL_SERVER));
				httpClient = client;
				}
			}
		}
		return httpClient;
	}
	
	public static Response getResponse( String url)
	{
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder .url(url);
		Request request = requestBuilder.build();
		Response response = null;
		try {
			response = getHttpClient().newCall(request).execute();
		if (response.isSuccessful()) {
			return response;
		}
		// A non-success response has its body closed to release the connection before null is
		// returned.
		response.body().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	public static String fetchString( String url) {
		String body = null;
		try {
			Response response= getResponse(url);
			if(response!=null){
			    body = response.body().string();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return body;
	}
	
	
}
