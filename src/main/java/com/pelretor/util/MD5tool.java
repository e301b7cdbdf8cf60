/*
 * Hashes the string's UTF-8 bytes with MD5 and renders the 16 digest bytes as 32 uppercase hex
 * digits. A missing MD5 provider becomes an unchecked IllegalStateException.
 */
package com.pelretor.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 签名用MD5：UTF-8字节的摘要，32位大写十六进制。
 */
public class MD5tool {
	public static String MD5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(Charset.forName("UTF-8")));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
