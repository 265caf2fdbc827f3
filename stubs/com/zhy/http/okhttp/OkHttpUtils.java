/*
 * Stand-in for the okhttputils library (com.zhy.http.okhttp), which no registry here serves. It
 * keeps the members ChatClient calls and hands the work on to okhttp3; callbacks reach the main
 * thread.
 */
package com.zhy.http.okhttp;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {
	private static volatile OkHttpClient client = new OkHttpClient();

	public static void initClient(OkHttpClient okHttpClient) {
		client = okHttpClient;
	}

	public static OkHttpClient getOkHttpClient() {
		return client;
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public static GetBuilder get() {
		return new GetBuilder();
	}
}
