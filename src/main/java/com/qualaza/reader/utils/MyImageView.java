/*
 * Sets FIT_CENTER in its only constructor, which takes no attributes, so it can be built in code
 * but not inflated from XML.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.widget.ImageView;

/**
 * 组图中显示一张图片的ImageView，图片按比例缩放后居中显示
 */
public class MyImageView extends ImageView {

	public MyImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.FIT_CENTER);
	}
}
