package com.qualaza.reader.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

/**
 * @ClassName: PopGridView
 * @Description:拓展view,利用movie画gif旋转图
 */

public class PopGridView extends View {
	/**
	 * Zero means playback has not started. The first onDraw stores the start time.
	 */
	private long movieStart;
	private Movie popMovie;

	public PopGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPopGridViewResource(int resId) {
		InputStream is = getResources().openRawResource(resId);
		popMovie = Movie.decodeStream(is);
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		long curTime = SystemClock.uptimeMillis();
		if (movieStart == 0) { // first time 
			movieStart = curTime;
		}
		if (popMovie != null) {
			int duraction = popMovie.duration();
			// Playback loops on elapsed time modulo duration. For example, 2500 ms elapsed with a
			// 1000 ms gif draws the frame at 500 ms. A still image (duration 0) draws its one frame.
			int relTime = duraction > 0 ? (int) ((curTime - movieStart) % duraction) : 0;
			popMovie.setTime(relTime);
			popMovie.draw(canvas, 0, 0);
			// 持续重绘以播放动画
			invalidate();
		}
		super.onDraw(canvas);
	}

}
