/*
 * A ThreadImageLoader whose stub is the loading image, so a view shows it until its download
 * finishes.
 */
package com.qualaza.reader.utils;

import android.content.Context;

import com.qualaza.reader.R;

/**
 * 组图用的图片加载器：在线程中加载，下载期间显示加载中的占位图
 */
public class ImageLoader2 extends ThreadImageLoader {

	public ImageLoader2(Context context) {
		super(context);
		setStub_id(R.drawable.img_loading);
	}
}
