/*
 * Stand-in for okhttputils' RequestCall: runs the request on okhttp3's dispatcher, parses the
 * response there and delivers onResponse or onError on the main thread.
 */
package com.zhy.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Unlike okhttputils, the id handed back is always 0, and no onBefore or onAfter calls come before
 * or after the request.
 */
public class RequestCall {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private final Request request;

	public RequestCall(Request request) {
		this.request = request;
	}

	public <T> void execute(final Callback<T> callback) {
		final int id = 0;
		OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				fail(callback, call, e, id);
			}

			@Override
			public void onResponse(final Call call, Response response) {
				try {
					if (!response.isSuccessful()) {
						fail(callback, call, new IOException("request failed, response's code is : " + response.code()), id);
						return;
					}
					if (callback == null) {
						return;
					}
					final T result = callback.parseNetworkResponse(response, id);
					MAIN.post(new Runnable() {
						public void run() {
							callback.onResponse(result, id);
						}
					});
				} catch (final Exception e) {
					fail(callback, call, e, id);
				} finally {
					response.close();
				}
			}
		});
	}

	private static <T> void fail(final Callback<T> callback, final Call call, final Exception e, final int id) {
		if (callback == null) {
			return;
		}
		MAIN.post(new Runnable() {
			public void run() {
				callback.onError(call, e, id);
			}
		});
	}
}
