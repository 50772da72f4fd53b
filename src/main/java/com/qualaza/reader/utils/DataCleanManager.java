/*
 * Empties the app's internal cache directory, subdirectories first, and keeps the cache directory
 * itself.
 */
package com.qualaza.reader.utils;

import android.content.Context;

import java.io.File;

/**
 * 应用数据清除管理
 */
public class DataCleanManager {

	/**
	 * 清除本应用内部缓存(/data/data/包名/cache)中的所有文件及目录，缓存目录本身保留
	 * @param context
	 */
	public static void cleanInternalCache(Context context) {
		deleteFilesInDirectory(context.getCacheDir());
	}

	/**
	 * Deletes everything inside the directory, depth first, and keeps the directory. A missing
	 * or non-directory path does nothing.
	 */
	private static void deleteFilesInDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			File[] files = directory.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isDirectory()) {
						// Children go first because File.delete removes a directory only when it
						// is empty.
						deleteFilesInDirectory(file);
					}
					// A failed delete is ignored and the walk goes on.
					file.delete();
				}
			}
		}
	}

}
