/*
 * Gzips a request string once, at construction, into an in-memory buffer. Each call to writeTo
 * sends those compressed bytes, so the same body can be written more than once.
 */
package com.lib.common.util.Http.body;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

public class GZipBody extends RequestBody {


	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	private  String mRequestBody;

	public GZipBody(String requestBody) {
		this.mRequestBody = requestBody;
		// 转换成压缩流
		if (TextUtils.isEmpty(mRequestBody)) {
			return;
		}
		try {
			ByteArrayOutputStream srcBaos = new ByteArrayOutputStream();
			srcBaos.write(mRequestBody.getBytes());

			GZIPOutputStream gos = new GZIPOutputStream(baos);

			srcBaos.writeTo(gos);

			// finish writes the gzip trailer into the buffer. Without it, the body would be
			// incomplete.
			gos.finish(); //必须调用

		} catch (IOException e) {
			// On failure the exception is only printed, and the body keeps whatever partial bytes
			// were written.
			e.printStackTrace();
		}

	}

	@Override
	public MediaType contentType() {
		return MediaType.parse("application/json; charset=utf-8");
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		if (baos.toByteArray() != null) {
			sink.write(baos.toByteArray());
			sink.flush();
		}
	}
}
