/*
 * Each setImageUrl call makes its own ThreadImageLoader, so only the shared cache and thread pool
 * carry over between calls.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 显示广告图片的ImageView，图片由url在线程中加载
 */
public class AdvertiseImageView extends ImageView {

	public AdvertiseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 从url加载广告图片并显示
	 */
	public void setImageUrl(String url) {
		new ThreadImageLoader(getContext()).DisplayImage(url, this);
	}
}
