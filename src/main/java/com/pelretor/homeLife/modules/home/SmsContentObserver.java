/*
 * Each change notification reads the body of the newest inbox message and forwards only the first
 * qualifying code.
 */
package com.pelretor.homeLife.modules.home;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 监听短信库：收到新短信时读出最新一条收件箱短信里的验证码（4到6位数字），
 * 以 what=1、obj=验证码 的消息交给界面的Handler填入输入框。
 */
public class SmsContentObserver extends ContentObserver {
	/**
	 * The lookarounds reject digits that sit inside a longer number. In "code 4821." the match is
	 * 4821, while "12345678" gives no match because it has 8 digits in a row.
	 */
	private static final Pattern CODE = Pattern.compile("(?<!\\d)\\d{4,6}(?!\\d)");

	private final Context m_context;
	private final Handler m_handler;

	public SmsContentObserver(Context context, Handler handler) {
		super(handler);
		m_context = context;
		m_handler = handler;
	}

	@Override
	public void onChange(boolean selfChange) {
		// Sorting by date descending puts the newest message first, and only the body column is
		// fetched since nothing else is read.
		Cursor cursor = m_context.getContentResolver().query(Uri.parse("content://sms/inbox"),
				new String[] { "body" }, null, null, "date desc");
		// The resolver can return null, for example when the provider is unavailable, and then
		// nothing is sent.
		if (cursor == null) {
			return;
		}
		try {
			if (cursor.moveToFirst()) {
				Matcher matcher = CODE.matcher(cursor.getString(0));
				if (matcher.find()) {
					m_handler.obtainMessage(1, matcher.group()).sendToTarget();
				}
			}
		} finally {
			// The cursor is closed in finally so it is released even if reading or matching
			// throws.
			cursor.close();
		}
	}
}
