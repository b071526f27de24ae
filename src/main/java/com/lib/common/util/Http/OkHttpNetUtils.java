/*
 * Wraps one shared OkHttp client to send JSON, gzip, GET, multipart upload and download requests,
 * and routes replies back to caller-supplied handlers on the main thread. The POST builders and
 * downloadFile choose headers from global Setting flags: CARDIOT mode sends appid, token,
 * language, nonce and signature headers; other modes send a Cookie and Accept-Language.
 * Asynchronous calls finish in MyCallback, which hands the response to responseToUi; that picks a
 * CARDIOT or a platform parser, decodes the body by the handler's type and posts success or
 * failure through a main-looper Handler. Downloads finish in MyDownloadCallback, which writes the
 * body to disk with saveFile. A 405 code or a session-expired reason calls loginTimeout, which
 * reaches the login manager by reflection.
 */
package com.lib.common.util.Http;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.Http.util.RetCode;
import com.google.gson.Gson;
import com.lib.common.BaseApplication;
import com.lib.common.R;
import com.lib.common.manager.ActivityManager;
import com.lib.common.util.GsonUtils;
import com.lib.common.util.Http.body.GZipBody;
import com.lib.common.util.Http.body.ProgressRequestBody;
import com.lib.common.util.Http.body.ResponseProgressBody;
import com.lib.common.util.Http.response.DownloadResponseHandler;
import com.lib.common.util.Http.response.GsonResponseHandler;
import com.lib.common.util.Http.response.IResponseHandler;
import com.lib.common.util.Http.response.JsonResponseHandler;
import com.lib.common.util.Http.response.RawResponseHandler;
import com.lib.common.util.Http.util.GzipRequestInterceptor;
import com.lib.common.util.Http.util.ResponseCardIotDataBean;
import com.lib.common.util.Http.util.ResponseDataBean;
import com.lib.common.util.Setting;
import com.lib.common.util.log.KLog;
import com.lib.common.utils.DialogSystemUtil;
import com.lib.common.utils.LanguageSettingUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class OkHttpNetUtils {

	/**
	 * Builds an SSL context from the default trust managers and a fresh SecureRandom, with null
	 * key managers so no client certificate is offered; any setup failure is rethrown unchecked,
	 * which aborts the singleton's constructor.
	 */
	public static SSLSocketFactory getSSLSocketFactory() {
		try {
			SSLContext sslContext = SSLContext.getInstance("SSL");
			sslContext.init(null, getTrustManager(), new SecureRandom());
			return sslContext.getSocketFactory();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// trust managers backed by the platform's default trust store
	private static TrustManager[] getTrustManager() throws GeneralSecurityException {
		TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// A null KeyStore makes the factory fall back to the system's default CA store.
		factory.init((KeyStore) null);
		return factory.getTrustManagers();
	}

	/**
	 * Each verify call looks up HttpsURLConnection's default verifier at that moment and delegates
	 * to it, so hostname checks match the platform's standard ones.
	 */
	public static HostnameVerifier getHostnameVerifier() {
		return new HostnameVerifier() {
			@Override
			public boolean verify(String s, SSLSession sslSession) {
				return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
			}
		};
	}

	/**
	 * Media type for every JSON body built in this class.
	 */
	public static final MediaType JSON
			= MediaType.parse("application/json; charset=utf-8");

	/**
	 * Lazily created singleton returned by get(); volatile so a published instance is visible
	 * across threads.
	 */
	private static volatile OkHttpNetUtils instance;

	/**
	 * Keeps the last dialog opened by showLoginTimeoutDialog; static so it is not tied to one
	 * instance.
	 */
	private static AlertDialog mAlertDialog;

	/**
	 * Main-looper Handler that both callback classes use to deliver results on the UI thread.
	 */
	private Handler handler;
	private OkHttpClient client;

	/**
	 * Both timeouts are 30 seconds. Application interceptors run in insertion order, so in
	 * non-debug builds the GzipRequestInterceptor runs first and the logging interceptor sees the
	 * request it produces.
	 */
	private OkHttpNetUtils() {
		this.handler = new Handler(Looper.getMainLooper());
		OkHttpClient.Builder builder = new OkHttpClient.Builder().connectTimeout(
				30000L, TimeUnit.MILLISECONDS).readTimeout(30000L, TimeUnit.MILLISECONDS)
				.sslSocketFactory(getSSLSocketFactory())
				.hostnameVerifier(getHostnameVerifier());
		// Reads BaseApplication.getInstance(), so the singleton can only be built once the
		// application object exists.
		if(!BaseApplication.isDebugApp(BaseApplication.getInstance())){
			builder.addInterceptor(new GzipRequestInterceptor());
		}
		builder.addInterceptor(getLoggingInterceptor());

		client = builder.build();
	}

	/**
	 * Debug builds log full request and response bodies; other builds keep the interceptor
	 * installed but at level NONE, so nothing is logged.
	 */
	private HttpLoggingInterceptor getLoggingInterceptor() {
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
		if (BaseApplication.isDebugApp(BaseApplication.getInstance())) {
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
		} else {
			loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
		}
		return loggingInterceptor;
	}

	/**
	 * The first call builds the client and handler; every later call returns that same instance.
	 */
	public static OkHttpNetUtils get() {
		if (instance == null) {
			instance = new OkHttpNetUtils();
		}
		return instance;
	}
	
	/**
	 * Lets other code create calls that share these timeouts, SSL settings and interceptors.
	 */
	public OkHttpClient getClient(){
		return this.client;
	}

	/**
	 * No context means the request gets no tag, so cancel(Context) cannot match it.
	 */
	public void postJson(String url,
			HashMap<String, String> params,
			IResponseHandler handler) {
		postJson(null,url,params,handler);
	}

	/**
	 * Serialises the map with the shared Gson instance, e.g. {id=7} becomes {"id":"7"}, then
	 * delegates to the String overload.
	 */
	public void postJson(Context context,
			String url,
			HashMap<String, String> params,
			IResponseHandler handler) {
		String json = GsonUtils.getInstance().toJson(params);

		postJson(context,url, json, handler);
	}

	/**
	 * Asynchronous JSON POST. The language is lower-case "zh-cn" or "en-us", chosen by
	 * isChineseMode, unlike the "zh-CN"/"en-US" used elsewhere. An empty json leaves the builder
	 * without a body, so the request goes out as a GET. A non-null context becomes the tag that
	 * cancel matches on, and the result reaches the handler through MyCallback.
	 */
	public void postJson(Context context, String url, String json, IResponseHandler handler) {
		KLog.d("postJson", url);
		String language;
		if (LanguageSettingUtil.isChineseMode(LanguageSettingUtil.getInstance(context).getLanguage())){
			language = "zh-cn";
		}else{
			language = "en-us";
		}
		Request.Builder builder = new Request.Builder()
				.url(url);
		if (!TextUtils.isEmpty(json)) {
			builder.post(RequestBody.create(JSON, json));
		}

		if (context != null) {
			builder.tag(context);
		}
		// Three header schemes: CARDIOT normal builds sign with the stored app token, CARDIOT
		// official-upgrade builds always sign with an empty token, and all other modes send a
		// Cookie derived from the body plus Accept-Language.
		if (Setting.CARDIOT && !Setting.IS_OFFICIAL_UPGRADE) {
			// A fresh random nonce per request goes to getSign along with token, language and
			// body, and is also sent in the nonce header.
			String nonce = UUID.randomUUID().toString();
			String token;
			// Requests to the login endpoint are signed and sent with an empty token instead of
			// APP_TOKEN.
			if (url.endsWith("smart_device/login")) {
				token = "";
			} else {
				token = Setting.APP_TOKEN;
			}
			// The signature is computed from the same token, language and nonce values placed in
			// the headers plus the raw JSON body, so those headers must stay consistent with what
			// was signed.
			String sign = Setting.getSign(token, language, nonce, json);
			builder.addHeader("appid", Setting.getAppKey())
					.addHeader("token", token)
					.addHeader("user-language", language)
					.addHeader("nonce", nonce)
					.addHeader("signature-app", sign)
					.addHeader("Content-Encoding", "gzip, deflate");
		} else if (Setting.CARDIOT && Setting.IS_OFFICIAL_UPGRADE) {
			String nonce = UUID.randomUUID().toString();
			String token = "";
			String sign = Setting.getSign(token, language, nonce, json);
			builder.addHeader("appid", Setting.getAppKey())
					.addHeader("token", "")
					.addHeader("user-language", language)
					.addHeader("nonce", nonce)
					.addHeader("signature-app", sign)
					.addHeader("Content-Encoding", "gzip, deflate");
		} else {
			String cookie = Setting.getCookie(json);
			builder.addHeader("Cookie", cookie)
					.addHeader("Accept-Language", language);
		}
		Request request = builder.build();
		// Only bodies shorter than 1000 characters are logged, keeping large payloads out of the
		// log.
		if (json.length() < 1000) {
			KLog.d("acmeco", json, url);
		}
		Call call = client.newCall(request);
		// enqueue returns at once; MyCallback later runs on an OkHttp worker thread and forwards
		// to responseToUi with the main Handler.
		call.enqueue(new MyCallback(this.handler, handler));
	}

	/**
	 * A null result from toJson becomes an empty string before delegating to postJson(Context,
	 * String, String, IResponseHandler), which enqueues the call.
	 */
	public void postJsonSync(Context context, String url, Map<String, String> params, IResponseHandler handler) {
		String json = GsonUtils.getInstance().toJson(params);
		if (json == null) {
			json = "";
		}
		postJson(context, url, json, handler);
	}

	/**
	 * Blocking POST executed on the calling thread, so it cannot run on the Android main thread.
	 * responseToUi receives a null Handler, so success and parse-failure callbacks run on the
	 * calling thread before this method returns; only an IOException is posted to the main thread.
	 */
	public void postJsonSync(final Context context,
			final String url,
			String json,
			final IResponseHandler responseHandler) {
		String language;
		// Only an exact "zh" language code selects Chinese here, whereas postJson uses
		// isChineseMode.
		if (LanguageSettingUtil.getInstance(context).getLanguage().equals("zh")){
			language = "zh-CN";
		}else{
			language = "en-US";
		}

		// The body is created unconditionally, so an empty string still posts a zero-length JSON
		// body rather than turning into a GET.
		RequestBody body = RequestBody.create(JSON, json);
		Request request;
		// In CARDIOT mode the tag is the url string, not the context, so cancel(Context) never
		// matches these calls.
		if (Setting.CARDIOT) {
			String nonce = UUID.randomUUID().toString();
			String token = Setting.APP_TOKEN;
			String sign = Setting.getSign(token, language, nonce, json);
			request = new Request.Builder()
					.url(url)
					.post(body)
					.addHeader("appid", Setting.getAppKey())
					.addHeader("token", token)
					.addHeader("user-language", language)
					.addHeader("nonce", nonce)
					.addHeader("signature-app", sign)
					.addHeader("Content-Encoding", "gzip, deflate")
					.tag(url)
					.build();
		} else {
			String cookie = Setting.getCookie(json);
			if (context == null) {
				request = new Request.Builder()
						.url(url)
						.post(body)
						.addHeader("Cookie", cookie)
						.addHeader("Accept-Language", language)
						.build();
			} else {
				request = new Request.Builder()
						.url(url)
						.post(body)
						.addHeader("Cookie", cookie)
						.addHeader("Accept-Language", language)
						.tag(context)
						.build();
			}
		}
		KLog.d("alexsmith", url);
		try {
			Response response = client.newCall(request).execute();
			responseToUi(request, response, responseHandler, null);
		} catch (IOException e) {
			e.printStackTrace();
			// Network errors are reported with code 0 and the network-bad message, posted to the
			// main thread unlike the synchronous result path.
			handler.post(new Runnable() {
				@Override
				public void run() {
					String errMsg = BaseApplication.getInstance().getString(R.string.app_tip_network_bad);
					responseHandler.onFailure(0, errMsg);
				}
			});
		}
	}
	/**
	 * Asynchronous POST whose body is a GZipBody built from json, with Content-Encoding: gzip
	 * declared explicitly. The signature and the cookie are still computed from the uncompressed
	 * json. In CARDIOT mode the context is passed to tag even when it is null.
	 */
	public void postGzip(Context context, String url, String json, IResponseHandler handler){
		String language;
		if (LanguageSettingUtil.getInstance(context).getLanguage().equals("zh")){
			language = "zh-CN";
		}else{
			language = "en-US";
		}
		GZipBody body = new GZipBody(json);

		Request request;
		if (Setting.CARDIOT) {
			String nonce = UUID.randomUUID().toString();
			String token = Setting.APP_TOKEN;
			String sign = Setting.getSign(token, language, nonce, json);
			request = new Request.Builder()
					.url(url)
					.post(body)
					.addHeader("Content-Encoding","gzip")
					.addHeader("appid", Setting.getAppKey())
					.addHeader("token", token)
					.addHeader("user-language", language)
					.addHeader("nonce", nonce)
					.addHeader("signature-app", sign)
					.tag(context)
					.build();
		} else {
			String cookie = Setting.getCookie(json);
			if (context == null) {
				request = new Request.Builder()
						.url(url)
						.post(body)
						.addHeader("Content-Encoding","gzip")
						.addHeader("Cookie", cookie)
						.addHeader("Accept-Language", language)
						.build();
			} else {
				request = new Request.Builder()
						.url(url)
						.post(body)
						.addHeader("Content-Encoding","gzip")
						.addHeader("Cookie", cookie)
						.addHeader("Accept-Language", language)
						.tag(context)
						.build();
			}
		}
		KLog.d(url);KLog.d(json);
		Call call = client.newCall(request);
		call.enqueue(new MyCallback(this.handler, handler));
	}

	/**
	 * GET without a context, so the call is untagged.
	 */
	public void get(String url,
			Map<String, String> params,
			IResponseHandler handler) {
		get(null,url,params,handler);
	}

	/**
	 * Appends params as a query string, the first entry after "?" and the rest after "&": {a=1,
	 * b=2} on "/x" gives "/x?a=1&b=2", in the map's iteration order. No signature, token or cookie
	 * headers are added in any mode.
	 */
	public void get(Context context,
			String url,
			Map<String, String> params,
			IResponseHandler handler) {
		if (params != null && params.size() > 0) {
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (i == 0) {
					url += "?" + entry.getKey() + "=" + entry.getValue();
				} else {
					url += "&" + entry.getKey() + "=" + entry.getValue();
				}
				i++;
			}
		}
		Request request;
		if (context == null) {
			request =  new Request.Builder()
					.url(url)
					.build();
		} else {
			request =  new Request.Builder()
					.url(url)
					.tag(context)
					.build();
		}
		Call call = client.newCall(request);
		call.enqueue(new MyCallback(this.handler, handler));
	}

	/**
	 * Files only, no form fields and no tag; delegates to the multi-file upload.
	 */
	public void upload(String url,
			Map<String, File> files,
			IResponseHandler handler) {
		upload(null,url, null, files, handler);
	}

	/**
	 * Delegates to the multi-file upload with a null context, so the call is untagged.
	 */
	public void upload(String url,
			Map<String, String> params,
			Map<String, File> files,
			IResponseHandler handler) {
		upload(null,url, params, files, handler);
	}
	/**
	 * Files only, tagged with the context so cancel(Context) can stop it.
	 */
	public void upload(Context context,
			String url,
			Map<String, File> files,
			IResponseHandler handler) {
		upload(context,url, null, files, handler);
	}

	/**
	 * Single-file overload with a null context.
	 */
	public void upload(String url,
			Map<String, String> params,
			File file,
			IResponseHandler handler) {
		upload(null,url, params, file, handler);
	}

	/**
	 * Uploads one file as a multipart part named "file" with an octet-stream type. A null file
	 * returns without sending a request or calling the handler. Params go into the URL query
	 * string, and their keys and values concatenated in order, e.g. {id=5, t=2} gives "id5t2",
	 * form the signing input. In CARDIOT mode the bare file body is posted directly, without the
	 * multipart wrapper or progress reporting; otherwise the multipart body is wrapped in
	 * ProgressRequestBody.
	 */
	public void upload(Context context,
			String url,
			Map<String, String> params,
			File file,
			IResponseHandler handler){
		String language;
		if (LanguageSettingUtil.getInstance(context).getLanguage().equals("zh")){
			language = "zh-CN";
		}else{
			language = "en-US";
		}
		MultipartBody.Builder multipartBodybuilder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream; charset=utf-8");
		// The null check must come before RequestBody.create, which reads from the file.
		if (file == null) {
			return;
		}
		RequestBody rqb = RequestBody.create(MEDIA_TYPE, file);
		Headers headers = Headers.of(
				"Content-Disposition", "form-data; name=\"file\"; filename=\"" + file.getName() + "\"");
		multipartBodybuilder.addPart(headers, rqb);
		StringBuilder urlBuilder = new StringBuilder(url);
		// sb collects key+value pairs without separators; it is used only as the signing input and
		// in the log line.
		StringBuilder sb = new StringBuilder();
		if(params != null && params.size() > 0) {
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey());
				sb.append(entry.getValue());
				if (i == 0) {
					urlBuilder.append("?");
					urlBuilder.append(entry.getKey());
					urlBuilder.append("=");
					urlBuilder.append(entry.getValue());
				} else {
					urlBuilder.append("&");
					urlBuilder.append(entry.getKey());
					urlBuilder.append("=");
					urlBuilder.append(entry.getValue());
				}
				i++;
			}
		}
		KLog.d("jordan-lee :",file.exists(), file.getName(),sb);
		Request request;
		if (Setting.CARDIOT) {
			String nonce = UUID.randomUUID().toString();
			String token = Setting.APP_TOKEN;
			// The signature covers the concatenated params, not the file bytes.
			String sign = Setting.getSign(token, language, nonce, sb.toString());
			request = new Request.Builder()
					.url(urlBuilder.toString())
					.post(rqb)
					.addHeader("appid", Setting.getAppKey())
					.addHeader("token", token)
					.addHeader("user-language", language)
					.addHeader("nonce", nonce)
					.addHeader("signature-app", sign)
					.addHeader("Content-Encoding", "gzip, deflate")
					.tag(context)
					.build();
		}else {
			if (context == null) {
				// This branch posts the multipart body to the url with the same query string.
				request = new Request.Builder().url(urlBuilder.toString()).post(new ProgressRequestBody(multipartBodybuilder.build(),handler)).build();
			} else {
				request = new Request.Builder().url(urlBuilder.toString()).post(new ProgressRequestBody(multipartBodybuilder.build(),handler)).tag(context).build();
			}
		}
		Call call = client.newCall(request);
		call.enqueue(new MyCallback(this.handler, handler));
	}
	/**
	 * Multi-file form upload: each param becomes a text part named by its key, and each file a
	 * part named by its map key with a MIME type guessed from its file name. The whole body is
	 * wrapped in ProgressRequestBody so the handler can receive upload progress. No signature,
	 * token or cookie headers are added in any mode.
	 */
	public void upload(Context context,
			String url,
			Map<String, String> params,
			Map<String, File> files,
			IResponseHandler handler) {
		Request request;
		MultipartBody.Builder multipartBodybuilder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM);
		if (params != null && !params.isEmpty()) {
			for (String key : params.keySet()) {
				Headers headers = Headers.of(
						"Content-Disposition", "form-data; name=\"" + key + "\"");
				// A null MediaType leaves the part without a Content-Type header; OkHttp then
				// encodes the string as UTF-8.
				RequestBody requestBody = RequestBody.create(null, params.get(key));
				multipartBodybuilder.addPart(headers, requestBody);
			}
		}
		if (files != null && !files.isEmpty()) {
			// fileBody is reassigned for each file, and every part keeps the body it was added
			// with.
			RequestBody fileBody = null;
			for (String key : files.keySet()) {
				File file = files.get(key);
				String fileName = file.getName();
				fileBody = RequestBody.create(MediaType.parse(guessMimeType(fileName)), file);
				Headers headers = Headers.of(
						"Content-Disposition", "form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"");
				multipartBodybuilder.addPart(headers, fileBody);
			}
		}
		if (context == null) {
			 request = new Request.Builder().url(url).post(new ProgressRequestBody(multipartBodybuilder.build(),handler)).build();
		} else {
			request = new Request.Builder().url(url).post(new ProgressRequestBody(multipartBodybuilder.build(),handler)).tag(context).build();
		}

		Call call = client.newCall(request);
		call.enqueue(new MyCallback(this.handler, handler));
	}

	/**
	 * Untagged download; delegates with a null tag.
	 */
	public void download( String url,
						final String fileDir, final String fileName,
						final DownloadResponseHandler handler){
		download( null,url, fileDir, fileName, handler);
	}

	/**
	 * Downloads url into fileDir/fileName. Any object may serve as the tag, but cancel only
	 * matches by reference against the Context it is given.
	 */
	public void download(Object tag, final String url,
			final String fileDir, final String fileName,
									 final DownloadResponseHandler handler) {
		Request.Builder requestBuilder = new Request.Builder();
		requestBuilder.url(url);
		if (tag != null ) {
			requestBuilder.tag(tag);
		}
		Request request = requestBuilder.build();
		
		// newBuilder shares the connection pool and dispatcher with the main client but adds a
		// progress interceptor to this call only, so other requests never report download
		// progress.
		OkHttpClient newClient = client.newBuilder().addNetworkInterceptor(getResponseProgressInterceptor(handler)).build();
		Call call = newClient.newCall(request);
		
		call.enqueue(new MyDownloadCallback(this.handler, handler,fileDir,fileName));
	}


	/**
	 * Ranged download that only sends a request in CARDIOT mode; in any other mode it returns
	 * without a request or a callback. Params are appended to the query string and signed as
	 * concatenated key+value pairs, as in the single-file upload. The Range header is sent as
	 * "offset-end", e.g. 0 and 1023 give "0-1023".
	 */
	public void downloadFile( final Context context, final String url,
			Map<String, String> params, final String fileDir, final String fileName,long offset,long end,
							  final DownloadResponseHandler handler ){
		String language;
		if (LanguageSettingUtil.getInstance(context).getLanguage().equals("zh")){
			language = "zh-CN";
		}else{
			language = "en-US";
		}
		StringBuilder urlBuilder = new StringBuilder(url);
		StringBuilder sb = new StringBuilder();
		if(params != null && params.size() > 0) {
			int i = 0;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				sb.append(entry.getKey());
				sb.append(entry.getValue());
				if (i == 0) {
					urlBuilder.append("?");
					urlBuilder.append(entry.getKey());
					urlBuilder.append("=");
					urlBuilder.append(entry.getValue());
				} else {
					urlBuilder.append("&");
					urlBuilder.append(entry.getKey());
					urlBuilder.append("=");
					urlBuilder.append(entry.getValue());
				}
				i++;
			}
		}
		if (Setting.CARDIOT) {
			String nonce = UUID.randomUUID().toString();
			String token = Setting.APP_TOKEN;
			String sign = Setting.getSign(token, language, nonce, sb.toString());
			Request request = new Request.Builder()
					.url(urlBuilder.toString())
					.addHeader("appid", Setting.getAppKey())
					.addHeader("token", token)
					.addHeader("user-language", language)
					.addHeader("nonce", nonce)
					.addHeader("signature-app", sign)
					.addHeader("Content-Encoding", "gzip, deflate")
					.addHeader("Range",offset+"-"+end)
					.tag(context)
					.build();

			// Uses the shared client, so no progress interceptor is installed and the handler gets
			// only the finish or failure callback.
			client.newCall(request).enqueue(new MyDownloadCallback(this.handler, handler,fileName,fileDir));
		}
	}

	/**
	 * Network interceptor that swaps the body for a ResponseProgressBody around the original, so
	 * reading the body in saveFile drives progress callbacks on the handler; the handler must be
	 * non-null.
	 */
	private Interceptor getResponseProgressInterceptor(final @NonNull DownloadResponseHandler handler) {
		return chain -> {
			Response originalResponse = chain.proceed(chain.request());
			return originalResponse.newBuilder()
					.body(new ResponseProgressBody(originalResponse.body(), handler))
					.build();
		};
	}
	/**
	 * Iterates over both the queued and the running calls of the shared dispatcher. Only calls
	 * tagged with the given context are cancelled.
	 */
	public void cancel(final Context context) {
		// Comparison is by reference, so the exact Context instance used when building the request
		// is needed. A cancelled enqueued call ends in MyCallback.onFailure, so its handler still
		// receives a failure with code 0.
		if (client != null) {
			for (Call call : client.dispatcher().queuedCalls()) {
				if (call.request().tag() instanceof Context) {
					Context tag = (Context) call.request().tag();
					if (tag == context) {
						tag = null;
					}
				}
				if (call.request().tag() == context) {
					call.cancel();
				}
			}
			for (Call call : client.dispatcher().runningCalls()) {
				if (call.request().tag() instanceof Context) {
					Context tag = (Context) call.request().tag();
					if (tag == context) {
						tag = null;
					}
				}
				if (call.request().tag() == context) {
					call.cancel();
				}
			}
		}
	}
	//上传已取消
	public void cancelUpPatientCase(final Context context) {
		// Applies the same reference match as cancel(Context) to both the queued and the running
		// calls.
		if (client != null) {
			for (Call call : client.dispatcher().queuedCalls()) {
				if (call.request().tag() instanceof Context) {
					Context tag = (Context) call.request().tag();
					if (tag == context) {
						tag = null;
					}
				}
				// Only calls tagged with the given context are cancelled.
				if (call.request().tag() == context) {
					call.cancel();
				}
			}
			for (Call call : client.dispatcher().runningCalls()) {
				if (call.request().tag() instanceof Context) {
					Context tag = (Context) call.request().tag();
					if (tag == context) {
						tag = null;
					}
				}
				if (call.request().tag() == context) {
					call.cancel();
				}
			}
		}
	}

	/**
	 * response to ui thread.
	 *
	 * @param request
	 * @param response
	 * @param responseHandler
	 * @param handler
	 */
	private static void responseToUi(Request request,Response response,final IResponseHandler responseHandler,final Handler handler) throws IOException {
		// The parser is chosen by the CARDIOT flag as it stands when the response arrives, not
		// when the request was built.
		if(Setting.CARDIOT){
			responseToUi_cardIOT(request,response,responseHandler,handler);
		}else {
			responseToUi_platform(request,response,responseHandler,handler);
		}
	}

	/**
	 * Platform parser. Reads the whole body into a string first, because the body can be consumed
	 * only once. On HTTP success it stores the session token from Set-Cookie and parses the body
	 * as ResponseDataBean for the common status fields; if that succeeds it decodes again for the
	 * handler type: JSONObject, a Gson object of the handler's type, or the raw string. Handlers
	 * of any other type get no callback on success. A null Handler makes every callback run on the
	 * current thread.
	 */
	private static void responseToUi_platform(Request request,Response response,final IResponseHandler mResponseHandler,final Handler handler) throws IOException {
		final String response_body = response.body().string();
		KLog.d(response_body);
		if (response.isSuccessful()) {
			// 保存token
			String cookie = response.header("Set-Cookie");

			if (!TextUtils.isEmpty(cookie)) {
				// Takes the value of the first cookie attribute, e.g. "SESSION=abc; Path=/" stores
				// "abc" in APP_TOKEN.
				Setting.APP_TOKEN = cookie.split(";")[0].split("=")[1];
			}
			ResponseDataBean dataBean = null;
			try {
				// Parse errors are swallowed, leaving dataBean null, which the block below reports
				// as a server failure.
				dataBean = new Gson().fromJson(response_body, ResponseDataBean.class);
			} catch (Exception e) {

			}

			// A body that is not valid JSON, or an empty one, is reported as a server failure;
			// with a null handler the callback is invoked on this thread.
			if (dataBean == null) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							String errMsg = BaseApplication.getInstance().getString(R.string.server_failure);
							mResponseHandler.onFailure(response.code(), errMsg);
						}
					});
				} else {
					mResponseHandler.onFailure(response.code(), BaseApplication.getInstance().getString(R.string.server_failure));
				}
				return;
			}
			// NoNeedUpdate counts as success even though isSucceed is false, so it flows on to the
			// typed success callbacks.
			if (!dataBean.isSucceed() && dataBean.getRetCode() != RetCode.NoNeedUpdate) {
				final int errCode = dataBean.getRetCode();
				// With an empty default, getReason yields "" for codes it does not map; 404 is
				// given its own message, and an empty reason falls back to the generic
				// server-failure text below.
				String reason = OkHttpNetUtils.getReason(dataBean.getRetCode(), "");
				if (errCode == 404) {
					reason = BaseApplication.getInstance().getString(R.string.app_server_404);
				}
				final String errMsg =  reason;

				// Session expiry is detected by comparing the mapped text with the session-expired
				// string, which getReason returns for RetCode.SessionExpired; loginTimeout runs on
				// this thread before the failure is delivered.
				if (BaseApplication.getInstance().getString(R.string.server_session_expired).equals(errMsg)) {
					loginTimeout(request);
				}

				if(TextUtils.isEmpty(errMsg)) {
					final String msg_text = BaseApplication.getInstance().getString(R.string.server_failure);
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mResponseHandler.onFailure(errCode, msg_text);
							}
						});
					} else {
						mResponseHandler.onFailure(errCode, msg_text);
					}
				}else {
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mResponseHandler.onFailure(errCode, errMsg);
							}
						});
					} else {
						mResponseHandler.onFailure(errCode, errMsg);
					}
				}
			} else if (mResponseHandler instanceof JsonResponseHandler) {
				JSONObject jsonBody;
				try {
					// The JSON is parsed here on the worker thread and only the finished object is
					// posted; a JSONException becomes a failure whose message contains the whole
					// body.
					jsonBody = new JSONObject(response_body);
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
							}
						});
					} else {
						((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
					}
				} catch (final JSONException e) {
					KLog.e(Log.getStackTraceString(e));
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + response_body);
							}
						});
					} else {
						mResponseHandler.onFailure(response.code(), "fail parse jsonobject, body=" + response_body);
					}
				}
			} else if (mResponseHandler instanceof GsonResponseHandler) {
				// json parse
				if (handler != null) {
					// With a Handler, Gson decoding runs inside the posted Runnable, on the main
					// thread, and its parse errors are caught and reported there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							try {
								Gson gson = new Gson();
								((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(response_body, ((GsonResponseHandler) mResponseHandler).getType()));
							} catch (final Exception e) {
								KLog.e(Log.getStackTraceString(e));
								mResponseHandler.onFailure(response.code(), "fail parse gson, body=" + response_body);
							}
						}
					});
				} else {
					try {
						Gson gson = new Gson();
						((GsonResponseHandler) mResponseHandler).onSuccess(response.code(), gson.fromJson(response_body, ((GsonResponseHandler) mResponseHandler).getType()));
					} catch (final Exception e) {
						KLog.e(Log.getStackTraceString(e));
						mResponseHandler.onFailure(response.code(), "fail parse gson, body=" + response_body);
					}
				}

			} else if (mResponseHandler instanceof RawResponseHandler) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							((RawResponseHandler) mResponseHandler).onSuccess(response.code(), response_body);
						}
					});
				} else {
					((RawResponseHandler) mResponseHandler).onSuccess(response.code(), response_body);
				}
			}
		} else {
			// On a non-2xx status the HTTP reason phrase becomes the message, or the generic
			// server-failure text when it is blank; e.g. a 500 with "Internal Server Error"
			// delivers that phrase with code 500.
			String errMsg;
			if (TextUtils.isEmpty(response.message().trim())) {
				errMsg = BaseApplication.getInstance().getString(R.string.server_failure);
			} else {
				errMsg = response.message();
			}
			if (handler != null) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						mResponseHandler.onFailure(response.code(), errMsg);
					}
				});
			} else {
				mResponseHandler.onFailure(response.code(), errMsg);
			}
		}
	}

	/**
	 * CARDIOT parser. A missing body leaves response_body null. On HTTP success the body is
	 * decoded by handler type, and a code of 405 inside the body calls loginTimeout before the
	 * success callback, which still runs. Decode failures are reported with the network-bad
	 * message. On HTTP error the body is read as ResponseCardIotDataBean for its code: 405 maps to
	 * the session-expired text plus loginTimeout, 404 to the not-found text, and any other code to
	 * the generic failure text.
	 */
	private static void responseToUi_cardIOT(Request request,Response response,final IResponseHandler mResponseHandler,final Handler handler) throws IOException{
		final String response_body = response.body() == null ? null : response.body().string();
		if (response.isSuccessful()) {
			if (mResponseHandler instanceof JsonResponseHandler) {
				try {
					final JSONObject jsonBody = new JSONObject(response_body);
					// getInt throws JSONException when "code" is missing, so such a body takes the
					// failure path instead of onSuccess.
					int code = jsonBody.getInt("code");
					if(code==405){
						loginTimeout(request);
					}
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
							}
						});
					} else {
						((JsonResponseHandler) mResponseHandler).onSuccess(response.code(), jsonBody);
					}
				} catch (final JSONException e) {
					KLog.e(Log.getStackTraceString(e));
					if (handler != null) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								mResponseHandler.onFailure(response.code(), BaseApplication.getInstance().getString(R.string.app_tip_network_bad));
							}
						});
					} else {
						mResponseHandler.onFailure(response.code(), BaseApplication.getInstance().getString(R.string.app_tip_network_bad));
					}
				}

			} else if (mResponseHandler instanceof GsonResponseHandler) {
				final GsonResponseHandler gsonHandler = (GsonResponseHandler) mResponseHandler;
				try {
					Object result = GsonUtils.getInstance().getGson().fromJson(response_body, gsonHandler.getType());
					// The decoded class must declare its own "code" field readable as an int,
					// since getDeclaredField ignores inherited fields; otherwise, or when an empty
					// body decodes to null, the catch below reports a failure although the HTTP
					// call succeeded.
					Field field = result.getClass().getDeclaredField("code");
					field.setAccessible(true);
					if(field.getInt(result)==405){
						loginTimeout(request);
					}
					if (handler != null) {
						// Success is delivered through onSuccessObj, not the onSuccess used by the
						// platform parser.
						handler.post(() -> gsonHandler.onSuccessObj(response.code(), result));
					} else {
						gsonHandler.onSuccessObj(response.code(), result);
					}
				} catch (final Exception e) {
					KLog.e(Log.getStackTraceString(e));
					if (handler != null) {
						handler.post(() -> gsonHandler.onFailure(response.code(), BaseApplication.getInstance().getString(R.string.app_tip_network_bad)));
					} else {
						gsonHandler.onFailure(response.code(), BaseApplication.getInstance().getString(R.string.app_tip_network_bad));
					}
				}
			} else if (mResponseHandler instanceof RawResponseHandler) {
				if (handler != null) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// This 405 check reads the HTTP status code rather than a field in the
							// body.
							if(response.code()==405){
								OkHttpNetUtils.loginTimeout(request);
							}
							((RawResponseHandler) mResponseHandler).onSuccess(response.code(), response_body);
						}
					});
				} else {
					((RawResponseHandler) mResponseHandler).onSuccess(response.code(), response_body);
				}
			}
		}else {
			int code = 0;
			String msg = BaseApplication.getInstance().getString(R.string.server_failure);
			try {
				// Gson returns null for null or empty input, which makes getCode throw; the catch
				// then leaves code at 0.
				ResponseCardIotDataBean dataBean = new Gson().fromJson(response_body, ResponseCardIotDataBean.class);
				code = dataBean.getCode();
			} catch (Exception e) {
				KLog.e(Log.getStackTraceString(e));
			}
			if(code==405){
				msg = BaseApplication.getInstance().getString(R.string.server_session_expired);
				loginTimeout(request);
			}else if (code == 404){
				msg = BaseApplication.getInstance().getString(R.string.app_server_404);
			}
			if (handler != null) {
				final int finalCode = code;
				final String finalMsg = msg;
				handler.post(new Runnable() {
					@Override
					public void run() {
						mResponseHandler.onFailure(finalCode, finalMsg);
					}
				});
			} else {
				mResponseHandler.onFailure(code, msg);
			}
		}
	}



	/**
	 * save the file to local.
	 *
	 * @param response
	 * @param destFileDir
	 * @throws IOException
	 */
	private File saveFile(Response response, String destFileDir, String destFileName) throws IOException {
		// Streams the body into destFileDir/destFileName in 2048-byte chunks, creating missing
		// directories first and overwriting any existing file. Reading through byteStream is what
		// drives ResponseProgressBody when the progress interceptor is installed. Both streams are
		// closed in finally with close errors ignored, while read or write errors propagate to
		// MyDownloadCallback.
		InputStream is = null;
		byte[] buf = new byte[2048];
		int len = 0;
		FileOutputStream fos = null;
		try {
			is = response.body().byteStream();
			File dir = new File(destFileDir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, destFileName);
			fos = new FileOutputStream(file);
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
			fos.flush();
			return file;
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
				}
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * Looks up the MIME type for the name's extension in URLConnection's file-name map, falling
	 * back to application/octet-stream when the map has no entry.
	 */
	private String guessMimeType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		if (contentTypeFor == null) {
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	/**
	 * Static callback that bridges OkHttp's worker-thread callback to responseToUi; being static,
	 * it holds no reference to the outer instance.
	 */
	private static class MyCallback implements Callback {
		private Handler mHandler;
		private IResponseHandler mResponseHandler;

		public MyCallback(Handler handler, IResponseHandler responseHandler) {
			this.mHandler = handler;
			this.mResponseHandler = responseHandler;
		}

		@Override
		public void onFailure(Call call, final IOException e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String errMsg = BaseApplication.getInstance().getString(R.string.app_tip_network_bad);
					mResponseHandler.onFailure(0, errMsg);
				}
			});
		}

		@Override
		public void onResponse(Call call, final Response response) throws IOException {
			responseToUi(call.request(), response, mResponseHandler, mHandler);
		}

	}

	/**
	 * Maps a RetCode to a localized message; Success and unlisted codes return defaultReason
	 * unchanged, e.g. RetCode.PwdIncorrect gives the password-incorrect string while an unknown
	 * code with "" gives "".
	 */
	public static String getReason(int code, String defaultReason) {
		String reason = defaultReason;
		Context ctx = BaseApplication.getInstance().getApplicationContext();
		switch (code) {
		case RetCode.Success:
			break;
		case RetCode.Failured:
			reason = ctx.getString(R.string.server_failure);
			break;
		case RetCode.UserDisabled:
			reason = ctx.getString(R.string.server_user_disabled);
			break;
		case RetCode.UserLocked:
			reason = ctx.getString(R.string.server_user_locked);
			break;
		case RetCode.UserNotExist:
			reason = ctx.getString(R.string.server_user_not_exist);
			break;
		case RetCode.PwdIncorrect:
			reason = ctx.getString(R.string.server_pwd_incorrect);
			break;
		case RetCode.SessionExpired:
			reason = ctx.getString(R.string.server_session_expired);
			break;
		case RetCode.NoPermission:
			reason = ctx.getString(R.string.server_no_permission);
			break;
		case RetCode.NoNeedUpdate:
			reason = ctx.getString(R.string.server_no_need_update);
			break;
		default:
			break;
		}
		return reason;
	}

	/**
	 * Returns early when APP_TOKEN is empty or the URL contains either download path below.
	 * Otherwise it posts to BaseApplication.commonHandler a task that loads the login manager
	 * class by name and invokes its public no-argument loginTimeout on a new instance, so this
	 * class has no compile-time reference to it. A missing class or method is only printed.
	 */
	public static void loginTimeout(Request request) {
		if(TextUtils.isEmpty(Setting.APP_TOKEN)){
			return;
		}
		if(request!=null){
			if(request.url().toString().contains("download/ecgstatus_with_executeId")
				|| request.url().toString().contains("download/QueryStatus")){
				return;
			}
		}
		BaseApplication.commonHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					KLog.d("Robin","登陆超时处理");
					Class<?> clazz = Class.forName("com.login.manager.LoginManager");
					Method method;
					try {
						method = clazz.getMethod("loginTimeout");
						method.invoke(clazz.newInstance());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Shows a session-expired dialog on the current activity and keeps it in mAlertDialog. Cancel
	 * does nothing; OK calls loginOut(Activity, boolean) with true on a new login manager
	 * instance, reached by reflection.
	 */
	public static void showLoginTimeoutDialog() {
		Activity currentActivity = ActivityManager.getInstance().currentActivity();
		final Activity finalCurrentActivity =currentActivity;
		mAlertDialog = DialogSystemUtil.alertTip(currentActivity, R.string.app_tip,
				BaseApplication.getInstance().getString(R.string.server_session_expired), R.string.app_cancel, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				}, R.string.app_ok, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							Class<?> clazz = Class.forName("com.login.manager.LoginManager");
							Method method;
							try {
								method = clazz.getMethod("loginOut", Activity.class, boolean.class);
								method.invoke(clazz.newInstance(),finalCurrentActivity,true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Inner (non-static) class because it calls the instance method saveFile. It reports failures
	 * as message strings with no code and hands the saved File to onFinish on the main thread.
	 */
	private class MyDownloadCallback implements Callback {

		private Handler mHandler;
		private DownloadResponseHandler mDownloadResponseHandler;
		private String mFileDir;
		private String mFilename;

		public MyDownloadCallback(Handler handler,
				DownloadResponseHandler downloadResponseHandler,String fileDir,String filename) {
			mHandler = handler;
			mDownloadResponseHandler = downloadResponseHandler;
			this.mFileDir = fileDir;
			this.mFilename = filename;
		}

		@Override
		public void onFailure(Call call, final IOException e) {
			// Network errors arrive here and are reported with the network-bad message only.
			KLog.e(Log.getStackTraceString(e));
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					String errMsg = BaseApplication.getInstance().getString(R.string.app_tip_network_bad);
					mDownloadResponseHandler.onFailure(errMsg);
				}
			});
		}

		@Override
		public void onResponse(Call call, final Response response) throws IOException {
			if (response.isSuccessful()) {
				final File file;
				try {
					// saveFile runs on the OkHttp worker thread, keeping file I/O off the main
					// thread; only the outcome is posted.
					file = saveFile(response, mFileDir, mFilename);
				} catch (final IOException e) {
					KLog.e(Log.getStackTraceString(e));
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							mDownloadResponseHandler.onFailure("onResponse saveFile fail." + e.toString());
						}
					});
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadResponseHandler.onFinish(file);
					}
				});
			} else {
				// A non-2xx response is not saved, and the message carries the status, e.g. "fail
				// status=404".
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						mDownloadResponseHandler.onFailure("fail status=" + response.code());
					}
				});
			}
		}
	}
}
