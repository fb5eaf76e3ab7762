/*
 * One shared options object, built once, is returned by all four getters, so choosing
 * getFetchNumOptions or getDefaultOptions makes no difference.
 */
package com.valvivo.borrowmanagement.utils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Display options for Universal Image Loader: pictures are kept in memory and on disk.
 */
public class ImageOptions {

	/**
	 * Memory and disk caching apply to every image shown with these options; every other setting
	 * keeps the library defaults.
	 */
	private static final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public static DisplayImageOptions getOptions() {
		return options;
	}

	public static DisplayImageOptions getDisplayOptions() {
		return options;
	}

	public static DisplayImageOptions getDefaultOptions() {
		return options;
	}

	public static DisplayImageOptions getFetchNumOptions() {
		return options;
	}
}
