/*
 * getDefault creates a new instance on every call, bound to the context's cache directory.
 * compressToFile has ImageUtils decode the image scaled to the size limit and writes it to the
 * compressed folder under the same base name with .jpg. If either step fails the original file is
 * returned, so callers always get a file to upload.
 */
package com.pelretor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.IOException;

/**
 * 拍照或相册选出的图片在上传前先压缩：缩小到不超过612×816，存为缓存目录下的JPEG副本。
 */
public class Compressor {
	private static final int MAX_WIDTH = 612;
	private static final int MAX_HEIGHT = 816;

	private final File m_dir;

	private Compressor(Context context) {
		m_dir = new File(context.getCacheDir(), "compressed");
	}

	public static Compressor getDefault(Context context) {
		return new Compressor(context);
	}

	/**
	 * @return 压缩后的副本；图片读不出或写不了时返回原文件
	 */
	public File compressToFile(File file) {
		Bitmap bitmap = ImageUtils.compressBySize(file.getAbsolutePath(), MAX_WIDTH, MAX_HEIGHT);
		if (bitmap == null) {
			return file;
		}
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		// Only the last extension is replaced, so photo.1.png becomes photo.1.jpg, and a name
		// starting with a dot keeps its whole name plus .jpg. Files with the same base name from
		// different folders write to the same target.
		File target = new File(m_dir, (dot > 0 ? name.substring(0, dot) : name) + ".jpg");
		try {
			// The folder is created on first use, not in the constructor.
			m_dir.mkdirs();
			ImageUtils.saveFile(bitmap, target.getAbsolutePath());
			return target;
		} catch (IOException e) {
			Log.e("Compressor", "压缩图片失败：" + file, e);
			return file;
		}
	}
}
