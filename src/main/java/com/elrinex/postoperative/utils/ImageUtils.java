/*
 * Builds the image loader's default display options around a single placeholder.
 */
package com.elrinex.postoperative.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageUtils {

	/** 加载中、空地址、失败都显示 placeholder; 内存和磁盘都缓存 */
	public static DisplayImageOptions createDefaultOptions(int placeholder) {
		// A new options object is built on each call, so the placeholder can differ per caller.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
	}
}
