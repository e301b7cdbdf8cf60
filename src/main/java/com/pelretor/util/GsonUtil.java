/*
 * Both methods go through one static Gson built when the class loads, so every conversion uses the
 * same default settings.
 */
package com.pelretor.util;

import com.google.gson.Gson;

/**
 * Gson的简单封装：对象转JSON作为请求体，JSON转对象读取应答。
 */
public class GsonUtil {
	private static final Gson mGson = new Gson();

	public static String toJson(Object object) {
		return mGson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return mGson.fromJson(json, cls);
	}
}
