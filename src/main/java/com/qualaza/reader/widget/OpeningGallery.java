/*
 * A Gallery that only passes its context and XML attributes to the framework Gallery, so it
 * inflates from layouts and behaves exactly like it.
 */
package com.qualaza.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 组图大图浏览用的Gallery
 */
@SuppressWarnings("deprecation")
public class OpeningGallery extends Gallery {

	public OpeningGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
