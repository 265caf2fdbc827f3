/*
 * Stand-in for okhttputils' form POST builder: a url-encoded form, or a multipart form once a file
 * is added.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Unlike okhttputils, which guesses each file part's media type from its file name, every file
 * part here is sent as application/octet-stream.
 */
public class PostFormBuilder {
	private String url;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, String> headers = new LinkedHashMap<String, String>();
	private final List<Object[]> files = new ArrayList<Object[]>();

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder addParams(String key, String value) {
		params.put(key, value);
		return this;
	}

	public PostFormBuilder addHeader(String key, String value) {
		headers.put(key, value);
		return this;
	}

	public PostFormBuilder addFile(String name, String filename, File file) {
		files.add(new Object[] { name, filename, file });
		return this;
	}

	public RequestCall build() {
		RequestBody body;
		if (files.isEmpty()) {
			FormBody.Builder form = new FormBody.Builder();
			for (Map.Entry<String, String> param : params.entrySet()) {
				form.add(param.getKey(), param.getValue());
			}
			body = form.build();
		} else {
			MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
			for (Map.Entry<String, String> param : params.entrySet()) {
				multipart.addFormDataPart(param.getKey(), param.getValue());
			}
			for (Object[] file : files) {
				multipart.addFormDataPart((String) file[0], (String) file[1],
						RequestBody.create(MediaType.parse("application/octet-stream"), (File) file[2]));
			}
			body = multipart.build();
		}
		Request.Builder request = new Request.Builder().url(url).post(body);
		for (Map.Entry<String, String> header : headers.entrySet()) {
			request.header(header.getKey(), header.getValue());
		}
		return new RequestCall(request.build());
	}
}
