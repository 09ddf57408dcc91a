/*
 * Shows images through the Universal Image Loader singleton, which must be initialized before
 * these calls. Network and local images share one placeholder for the loading, empty and failed
 * states and are cached in memory and on disk. Avatar options draw the bitmap as a circle.
 */
package com.draretia.haipi.util;

import android.widget.ImageView;

import com.draretia.haipi.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

/**
 * Universal-Image-Loader显示图片
 */
public class ImageLoaderUtils {

	/**
	 * A new options object on each call.
	 */
	private static DisplayImageOptions defaultOptions() {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.index_zhanweitu)
				.showImageForEmptyUri(R.drawable.index_zhanweitu)
				.showImageOnFail(R.drawable.index_zhanweitu)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public static void displayFromHttp(String url, ImageView imageView) {
		ImageLoader.getInstance().displayImage(url, imageView, defaultOptions());
	}

	public static void displayFromSDCard(String path, ImageView imageView) {
		ImageLoader.getInstance().displayImage("file://" + path, imageView, defaultOptions());
	}

	//头像：圆形显示
	public static DisplayImageOptions forLogoImg() {
		// Returns options only, for callers to pass to displayImage; no loading placeholder is set
		// here.
		return new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.index_zhanweitu)
				.showImageForEmptyUri(R.drawable.index_zhanweitu)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new CircleBitmapDisplayer())
				.build();
	}
}
