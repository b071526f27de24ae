package com.lib.common.util.Http.body;

import com.lib.common.util.Http.response.DownloadResponseHandler;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Wraps a download body and reports the bytes read so far to the handler's onProgress, on the
 * reading thread.
 */
public class ResponseProgressBody extends ResponseBody {

	private final ResponseBody mResponseBody;
	private final DownloadResponseHandler mDownloadResponseHandler;
	/**
	 * Built on the first source() call and reused, so every reader goes through one counting
	 * wrapper and the total is never restarted.
	 */
	private BufferedSource bufferedSource;

	public ResponseProgressBody(ResponseBody responseBody, DownloadResponseHandler downloadResponseHandler) {
		this.mResponseBody = responseBody;
		this.mDownloadResponseHandler = downloadResponseHandler;
	}

	@Override
	public MediaType contentType() {
		return mResponseBody.contentType();
	}

	@Override
	public long contentLength() {
		return mResponseBody.contentLength();
	}

	@Override
	public BufferedSource source() {
		if (bufferedSource == null) {
			bufferedSource = Okio.buffer(new ForwardingSource(mResponseBody.source()) {
				long totalBytesRead = 0L;

				@Override
				public long read(Buffer sink, long byteCount) throws IOException {
					long bytesRead = super.read(sink, byteCount);
					// -1 marks end of stream and adds nothing, so the last call reports the same
					// total once more.
					totalBytesRead += bytesRead != -1 ? bytesRead : 0;
					if (mDownloadResponseHandler != null) {
						// May be -1 when the server sends no length; the handler gets it
						// unchanged.
						mDownloadResponseHandler.onProgress(totalBytesRead, contentLength());
					}
					return bytesRead;
				}
			});
		}
		return bufferedSource;
	}
}
