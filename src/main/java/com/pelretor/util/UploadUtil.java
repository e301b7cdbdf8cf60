/*
 * Writes a multipart/form-data body by hand on an HttpURLConnection: the text parts, then the file
 * parts streamed through copy, then the closing boundary. After that it checks the status code and
 * reads the reply into memory with the same copy helper. A null map is skipped.
 */
package com.pelretor.util;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.UUID;

/**
 * 以multipart/form-data方式上传文字和文件，在后台线程中同步调用。
 */
public class UploadUtil {
	private static final String LINE_END = "\r\n";

	/**
	 * @param textMap 文字部分，键为表单名
	 * @param fileMap 文件部分，键为表单名，值为含"filepath"和"filename"的Map
	 * @return 服务器应答的正文
	 */
	@SuppressWarnings("unchecked")
	public static String formUpload(String url, Map<String, String> textMap, Map<String, Object> fileMap)
			throws IOException {
		// A random UUID makes it unlikely that the boundary appears inside any text value or file
		// bytes.
		String boundary = "----" + UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A timeout surfaces as an IOException from this method.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(30000);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			if (textMap != null) {
				for (Map.Entry<String, String> entry : textMap.entrySet()) {
					// Each part is the boundary line, its headers, a blank line, the value, and a
					// CRLF before the next boundary.
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END
							+ "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END
							+ entry.getValue() + LINE_END).getBytes("UTF-8"));
				}
			}
			if (fileMap != null) {
				for (Map.Entry<String, Object> entry : fileMap.entrySet()) {
					// Each value must be a Map with String entries "filepath" and "filename", or
					// the casts throw.
					Map<String, Object> file = (Map<String, Object>) entry.getValue();
					String path = (String) file.get("filepath");
					String name = (String) file.get("filename");
					String type = URLConnection.guessContentTypeFromName(name);
					out.write(("--" + boundary + LINE_END
							+ "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\"" + name + "\""
							+ LINE_END + "Content-Type: " + (type == null ? "application/octet-stream" : type) + LINE_END + LINE_END).getBytes("UTF-8"));
					InputStream in = new FileInputStream(new File(path));
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
			}
			// The trailing "--" marks the final boundary.
			out.write(("--" + boundary + "--" + LINE_END).getBytes("UTF-8"));
			out.flush();
			out.close();

			int code = conn.getResponseCode();
			// Integer division accepts any 2xx code: 201 gives 2, while 302 gives 3 and is thrown
			// as "HTTP 302".
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code);
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			InputStream in = conn.getInputStream();
			try {
				copy(in, reply);
			} finally {
				in.close();
			}
			return reply.toString("UTF-8");
		} finally {
			// Runs on every path, failures included, and releases the connection.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		// Copies 8 KB at a time until read returns -1; it neither flushes nor closes either
		// stream.
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
