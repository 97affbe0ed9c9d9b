/*
 * Shows an image URI in an ImageView through the Universal Image Loader singleton, initializing
 * that loader on first use with a default configuration. The configuration and the display options
 * are each built once and kept in static fields. Every display uses the same error drawable for
 * loading, failure and empty URI.
 */
package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import me.nereo.multi_image_selector.R;

public class ImageUtils {
	private static ImageLoader imgloader;
	private static ImageLoaderConfiguration imgConfig;
	private static DisplayImageOptions opts;//图片显示的设置

	public static void display(String uri,ImageView imageView,Context context){
		// The loader is initialized only the first time this class sees it as null. Later calls
		// reuse it and ignore the context passed in.
		if(imgloader == null){
			imgloader = ImageLoader.getInstance();
			imgloader.init(getImageLoaderConfiguration(context));
		}

		imgloader.displayImage(uri,imageView,
				getListDisplayImageOptions(
						R.drawable.default_error,
						R.drawable.default_error,
						R.drawable.default_error));
	}

	/**
	 * The first context passed in builds the configuration; later calls return the cached one,
	 * whatever context they pass.
	 */
	public static ImageLoaderConfiguration getImageLoaderConfiguration(
			Context context) {
		if (imgConfig == null) {
			synchronized (ImageUtils.class) {
				if (imgConfig == null) {
					imgConfig = new ImageLoaderConfiguration.Builder(context)
							.build();
				}
			}
		}

		return imgConfig;
	}

	/**
	 * The options are built only once. Resource ids passed on later calls are ignored, so every
	 * caller gets the ids from the first call.
	 */
	public static DisplayImageOptions getListDisplayImageOptions(
			final int loadingResId, final int failedResId,
			final int emptyuriResId) {

		if (opts == null) {
			synchronized (ImageUtils.class) {
				if (opts == null) {
					opts = new DisplayImageOptions.Builder().cacheOnDisk(true)// 启用硬盘缓存
							.cacheInMemory(true)
							.showImageForEmptyUri(emptyuriResId)
							.showImageOnFail(failedResId)
							.showImageOnLoading(loadingResId)
							.build();
				}
			}
		}

		return opts;
	}

}
