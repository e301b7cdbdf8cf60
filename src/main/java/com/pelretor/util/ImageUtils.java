/*
 * Prepares photo files and banner sizes. ChkPictureDegree and saveShrunkCopy both write through
 * saveFile, which picks PNG or JPEG from the target extension. saveShrunkCopy reads through
 * compressBySize first, and getParamsHeight uses getWindowWidth when a view has no width yet.
 */
package com.pelretor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {
	/** 列表横幅图片的宽高比 */
	private static final int BANNER_WIDTH_BY_HEIGHT = 2;

	/**
	 * 按照片EXIF中记录的方向把图片转正，并写回原文件
	 */
	public static void ChkPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			// Only the three plain rotation tags give an angle; every other orientation yields 0,
			// so the file is neither decoded nor rewritten.
			int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
					: orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
					: orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
			Bitmap bitmap = degree == 0 ? null : BitmapFactory.decodeFile(path);
			if (bitmap == null) {
				return;
			}
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			// The rotated bitmap overwrites the file at the original path.
			saveFile(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true), path);
		} catch (IOException e) {
			Log.e("ImageUtils", "旋转图片失败：" + path, e);
		}
	}

	/**
	 * 按大约w×h的尺寸缩小采样读取图片
	 */
	public static Bitmap compressBySize(String path, int w, int h) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, with no pixel memory, so the sample factor can
		// be chosen before decoding.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// This takes the larger ratio, rounded up: 4000×3000 with w=h=1000 gives max(4, 3) = 4,
		// which decodes to 1000×750.
		int ratio = Math.max((int) Math.ceil(options.outWidth / (float) w), (int) Math.ceil(options.outHeight / (float) h));
		// Keeps the factor at least 1 when the size couldn't be read and the ratio comes out 0 or
		// negative.
		options.inSampleSize = Math.max(1, ratio);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 把图片按大约w×h缩小后存为缓存目录下的同名副本，原图不动
	 * 
	 * @return 副本
	 */
	public static File saveShrunkCopy(Context context, String path, int w, int h) throws IOException {
		// Sources with the same file name share one cache file, so a later copy replaces an
		// earlier one.
		File copy = new File(context.getCacheDir(), new File(path).getName());
		saveFile(compressBySize(path, w, h), copy.getAbsolutePath());
		return copy;
	}

	/**
	 * 把图片写到文件，.png存为PNG，其余存为JPEG
	 */
	public static void saveFile(Bitmap bm, String path) throws IOException {
		FileOutputStream out = new FileOutputStream(path);
		try {
			bm.compress(path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG,
					90, out);
		} finally {
			out.close();
		}
	}

	public static int getWindowWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 列表横幅图片按宽度算出的高度；宽度还没量出来时按屏幕宽度算
	 */
	public static int getParamsHeight(int width, Context context) {
		// Ratio 2: a width of 1080 gives 540, and a width of 0 or below uses the screen width
		// instead.
		return (width > 0 ? width : getWindowWidth(context)) / BANNER_WIDTH_BY_HEIGHT;
	}
}
