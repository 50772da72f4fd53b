/*
 * DisplayImage records which url each view wants and serves the shared memory cache at once; on a
 * miss it shows the stub and queues a PhotoLoader on the shared pool. The loader downloads on a
 * pool thread, caches the bitmap and posts it to the main thread. It checks the recorded url
 * before downloading and again before setting, so a recycled view never gets an older picture.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.cylenor.sdk.network.WebUtil;

/**
 * 在线程中加载网络图片到ImageView。
 * 图片先从内存缓存中取，没有时先显示占位图，再由线程池下载，下载完成后在UI线程中显示并放入缓存。
 */
public class ThreadImageLoader {
	/** 所有加载器共用的内存缓存，最多占用可用内存的1/8 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Counts bytes, so the limit above is in bytes; for example, a 480 by 800 ARGB_8888
			// bitmap has 1920-byte rows and weighs 1,536,000.
			return bitmap.getRowBytes() * bitmap.getHeight();
		}
	};
	/** 所有加载器共用的下载线程池 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(5,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "ThreadImageLoader");
					// Daemon threads do not keep the process from exiting.
					thread.setDaemon(true);
					return thread;
				}
			});

	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());
	/** 记录每个ImageView最后要显示的url，下载完成时该ImageView已改显示别的图片则不再设置 */
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	/** 是否从网络加载图片，为false时只显示占位图 */
	private boolean picflag = true;
	/** 加载过程中显示的占位图，0为不显示 */
	private int stub_id = 0;

	public ThreadImageLoader(Context context) {
		// The application context keeps the long-lived loader from holding an activity alive.
		this.context = context.getApplicationContext();
	}

	public void setPicflag(boolean picflag) {
		this.picflag = picflag;
	}

	public void setStub_id(int stub_id) {
		this.stub_id = stub_id;
	}

	/**
	 * 显示url对应的图片
	 */
	public void DisplayImage(String url, ImageView imageView) {
		// Recorded first, so a download still running for this view's old url sees that the url
		// changed.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(stub_id);
		if (picflag) {
			executorService.submit(new PhotoLoader(url, imageView));
		}
	}

	/**
	 * 该ImageView是否已经改为显示其他url的图片
	 */
	private boolean imageViewReused(String url, ImageView imageView) {
		String tag = imageViews.get(imageView);
		return tag == null || !tag.equals(url);
	}

	/**
	 * 下载图片的任务
	 */
	private class PhotoLoader implements Runnable {
		private String url;
		private ImageView imageView;

		PhotoLoader(String url, ImageView imageView) {
			this.url = url;
			this.imageView = imageView;
		}

		@Override
		public void run() {
			if (imageViewReused(url, imageView)) {
				return;
			}
			final Bitmap bitmap = WebUtil.getImageBitmapFromUrl(context, url);
			if (bitmap == null) {
				return;
			}
			// Cached even when the view has moved on, so a later request for this url hits the
			// cache.
			memoryCache.put(url, bitmap);
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the UI thread, because the view can be rebound while the
					// download runs.
					if (!imageViewReused(url, imageView)) {
						imageView.setImageBitmap(bitmap);
					}
				}
			});
		}
	}
}
