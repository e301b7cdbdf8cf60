/*
 * Runs HTTP calls asynchronously and delivers the outcome on the main thread. postAsyn and getAsyn
 * build a Request and pass it to deliver, which enqueues it. On OkHttp's thread the body is read,
 * converted to the type captured in the ResultCallback and posted to onResponse. Network failures,
 * non-2xx replies and unparseable JSON all reach onError through sendError. A null callback still
 * sends the request.
 */
package com.pelretor.util;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * 异步网络请求：请求在OkHttp的线程上发出，结果在主线程上交给回调。
 * 应答体按回调的类型参数用Gson解析（String类型直接得到原文）。
 */
public class OkHttpClientManager {
	private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
	private static final OkHttpClient mClient = new OkHttpClient();
	private static final Gson mGson = new Gson();

	public static void postAsyn(String url, String jsonBody, ResultCallback<?> callback) {
		Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, jsonBody)).build();
		deliver(request, callback);
	}

	public static void getAsyn(String url, ResultCallback<?> callback) {
		deliver(new Request.Builder().url(url).build(), callback);
	}

	private static <T> void deliver(final Request request, final ResultCallback<T> callback) {
		mClient.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(Request req, IOException e) {
				sendError(req, e, callback);
			}

			@Override
			public void onResponse(Response response) {
				try {
					if (!response.isSuccessful()) {
						// Closing the body releases the connection; the IOException is caught just
						// below and reported, for example as "HTTP 404".
						response.body().close();
						throw new IOException("HTTP " + response.code());
					}
					String body = response.body().string();
					// This is checked after reading, so the body is consumed even when there is no
					// callback.
					if (callback == null) {
						return;
					}
					// String回调得到原文，其它类型为空或"null"时得到null
					final Object result = callback.mType == String.class ? body : mGson.fromJson(body, callback.mType);
					runOnMain(new Runnable() {
						@SuppressWarnings("unchecked")
						@Override
						public void run() {
							callback.onResponse((T) result);
						}
					});
				} catch (IOException | JsonParseException e) {
					sendError(response.request(), e, callback);
				}
			}
		});
	}

	private static void sendError(final Request request, final Exception e, final ResultCallback<?> callback) {
		if (callback == null) {
			return;
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				callback.onError(request, e);
			}
		});
	}

	private static void runOnMain(Runnable r) {
		// Every post goes to the main looper, so both callbacks always run on the UI thread.
		new Handler(Looper.getMainLooper()).post(r);
	}

	public static abstract class ResultCallback<T> {
		final Type mType;

		public ResultCallback() {
			// Captures T from the subclass's declared supertype: new ResultCallback<User>() {}
			// yields User, while a subclass declared without a type argument falls back to
			// Object.class.
			Type superclass = getClass().getGenericSuperclass();
			mType = superclass instanceof ParameterizedType
					? ((ParameterizedType) superclass).getActualTypeArguments()[0] : Object.class;
		}

		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
