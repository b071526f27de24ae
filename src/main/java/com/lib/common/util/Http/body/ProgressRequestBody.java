/*
 * Forwards contentType and contentLength to the wrapped body. writeTo wraps the sink in a counting
 * ForwardingSink and lets the wrapped body write through it.
 */
package com.lib.common.util.Http.body;

import com.lib.common.util.Http.response.IResponseHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Wraps an upload body and reports the bytes sent so far to the handler's onProgress, on the
 * sending thread.
 */
public class ProgressRequestBody extends RequestBody {

	private final RequestBody mRequestBody;
	private final IResponseHandler mResponseHandler;

	public ProgressRequestBody(RequestBody requestBody, IResponseHandler responseHandler) {
		this.mRequestBody = requestBody;
		this.mResponseHandler = responseHandler;
	}

	@Override
	public MediaType contentType() {
		return mRequestBody.contentType();
	}

	@Override
	public long contentLength() throws IOException {
		return mRequestBody.contentLength();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// OkHttp reports -1 when the wrapped body's length is unknown, and onProgress then
		// receives -1 as total.
		final long total = contentLength();
		BufferedSink bufferedSink = Okio.buffer(new ForwardingSink(sink) {
			// Kept per writeTo call, so a body written again counts from zero.
			long bytesWritten = 0L;

			@Override
			public void write(Buffer source, long byteCount) throws IOException {
				super.write(source, byteCount);
				// Counted after super.write, so only bytes already handed to the sink are
				// reported.
				bytesWritten += byteCount;
				if (mResponseHandler != null) {
					mResponseHandler.onProgress(bytesWritten, total);
				}
			}
		});
		mRequestBody.writeTo(bufferedSink);
		// The Okio buffer holds the tail until flushed; without this, the last bytes and their
		// progress report would not reach the sink.
		bufferedSink.flush();
	}
}
