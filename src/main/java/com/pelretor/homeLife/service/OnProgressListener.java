/*
 * Defines the callbacks through which the update download reports percentage progress, then the
 * finished file or a failure state, to a bound client.
 */
package com.pelretor.homeLife.service;

import java.io.File;

public interface OnProgressListener {

	/**
	 * 下载的进度，百分比整数。
	 * 
	 * @param progress
	 */
	public void onProgress(int progress);

	/**
	 * 下载结束回调。
	 * 
	 * @param file
	 *            为null时表示下载失败，为其他时为下载成功的文件。
	 * @param state
	 *            下载失败时为-1，成功时为0。
	 */
	public void onProgressFinished(File file, int state);
}
