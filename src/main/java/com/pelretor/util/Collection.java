/*
 * Sends usage statistics to a remote service as asynchronous posts with an empty JSON body: access
 * counts for any object, and user actions, which are sent only for a user with a stored token. One
 * lazily created instance serves all callers.
 */
package com.pelretor.util;

import android.text.TextUtils;
import android.util.Log;

import com.pelretor.homeLife.app.AppApplication;
import com.pelretor.homeLife.data.ActionCategory;
import com.pelretor.homeLife.data.StaticActionType;
import com.pelretor.homeLife.data.StaticInfoCategory;

public class Collection {
	private static Collection instance;

	public static Collection getInstance() {
		if (instance == null) {
			// Checking again inside the lock keeps two threads from both creating an instance.
			synchronized (Collection.class) {
				if (instance == null)
					instance = new Collection();
			}
		}
		return instance;
	}

	private Collection() {

	}

	/**
	 * 对象访问频次的统计
	 * 
	 * @param objectId
	 *            对象主键
	 * @param actionType
	 *            行为分类
	 * @param category
	 *            对象分类
	 */
	public void collectStaticInfo(String objectId, StaticActionType actionType,
			StaticInfoCategory category) {
		// Category, id and action type are put into the query string through their string forms,
		// with no encoding step in this method.
		String url = "http://service.example/efamilySvc/gwn/static/update"
				+ String.format("?category=%s&objectId=%s&actionType=%s",
						category, objectId, actionType);

		OkHttpClientManager.postAsyn(url, "{}", null);
	}

	/**
	 * 不指定备注的统计
	 * 
	 * @param objectId
	 *            对象主键
	 * @param category
	 *            操作分类
	 */
	public void collectActionByToken(String objectId, ActionCategory category) {
		// The empty note is still sent, as a note parameter with no value.
		collectActionByToken(objectId, category, "");
	}

	/**
	 * 对象操作的统计
	 * 
	 * @param objectId
	 *            对象主键
	 * @param category
	 *            操作分类
	 * @param note
	 *            备注
	 */
	public void collectActionByToken(String objectId, ActionCategory category,
			String note) {
		String token = AppApplication.getInstance().getCenters()
				.getPreferenceCenter().getUserTokenFromSharePre();
		// Without a stored token nothing is sent, so actions of a signed-out user are dropped.
		if (!TextUtils.isEmpty(token)) {
			String url = "http://service.example/efamilySvc/gwn/s/useraction/add"
					+ String.format(
							"?token=%s&objectId=%s&category=%s&note=%s", token,
							objectId, category.toString(), note);

			OkHttpClientManager.postAsyn(url, "{}", null);
			// 日志中隐藏token
			Log.e("111", "统计url"+url.replace(token, "***"));
		}
	}
}
