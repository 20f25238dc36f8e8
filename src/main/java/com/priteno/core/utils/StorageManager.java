/*
 * Deletes the plain files directly inside the image directory; subdirectories and their contents
 * are left in place.
 */
package com.priteno.core.utils;

import com.priteno.core.configs.Constants;

import java.io.File;

/**
 * <p>Description: [本地文件管理] </p>
 */
public class StorageManager {

	/**
	 * 删除图片目录下的全部图片
	 */
	public static void deleteAllImages() {
		File[] files = new File(Constants.DEFAULTS.PATH_IMAGE).listFiles();
		// listFiles gives null when the directory is missing or unreadable, and nothing is deleted
		// then.
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					file.delete();
				}
			}
		}
	}
}
