/*
 * Loads Drawables by URL away from the caller's thread and caches them by URL under soft
 * references. loadDrawable returns a cached drawable at once if the GC has not cleared it.
 * Otherwise it submits a task to a 20-thread pool and returns null. That task calls
 * loadImageFromUrl, stores the result and posts the callback through a Handler. loadImageFromUrl
 * first tries a local file named by the last path segment of the URL, and it reads from the
 * network only when that lookup gives null.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 用于异步图片加载的工具类
 */
public class AsyncImageLoader {
    /**
     * Receives the result on the Handler's thread after a background load; receives null when the
     * URL was null or empty.
     */
    public interface ImageCallback
    {
        void imageLoaded(Drawable imageDrawable);
    }
    private WebUtils webUtils;
    private FileIOUtil fileIO;
    /**
     * Written from the pool threads and read on the caller's thread, so the map is synchronized.
     */
    public  Map<String, SoftReference<Drawable>> imageCache = Collections.synchronizedMap(new HashMap());
    /**
     * At most 20 loads run at once; further submissions wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(20);
    private Context context;

    /**
     * Bound to the looper of the thread that constructs the loader, so callbacks run on that
     * thread and construction needs a thread with a looper.
     */
    private final Handler handler = new Handler();
    public AsyncImageLoader(Context context) {
    	this.context = context;
    	fileIO = new FileIOUtil(context);
    	webUtils = new WebUtils(context);
    }
    public Drawable loadDrawable(final String imageUrl, final ImageCallback callback)
    {
        if (imageCache.containsKey(imageUrl))
        {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            // A key can still be present after the GC has cleared its drawable; the code then
            // falls through, loads again and overwrites the entry.
            if (softReference.get() != null) {
                return softReference.get();
            }
        }
        executorService.submit(new Runnable()
        {
            public void run()
            {
                try {
                    final Drawable drawable = loadImageFromUrl(imageUrl);
                    // A null result is stored too, as a reference whose get() is null, so the next
                    // call for that URL loads again.
                    imageCache.put(imageUrl, new SoftReference(drawable));
                    handler.post(new Runnable()
                    {
                        public void run()
                        {
                            callback.imageLoaded(drawable);
                        }
                    });
                        return;
                }
                catch (Exception e) {
                    // The task ends here and no callback is posted for this URL.
                    throw new RuntimeException(e);
                }
            }
        });
        // Null tells the caller that the image will arrive through the callback.
        return null;
    }
    protected Drawable loadImageFromUrl(String imageUrl){
        Drawable drawable;
        if (imageUrl != null && imageUrl.length() > 0)
        {
        	String[] images = imageUrl.split("\\/");
        	String imageName = images[images.length - 1];
        	if(fileIO == null) {
        		fileIO = new FileIOUtil(context);
        	}
        	drawable = fileIO.getImageDrawableFromLocal(imageName);
        	if(drawable == null){
        		try {
        			if(webUtils == null) {
        				webUtils = new WebUtils(context);
        			}
        			// The second argument is only the source name given to
        			// Drawable.createFromStream.
        			drawable = Drawable.createFromStream(webUtils.getInputStreamFromUrl(imageUrl), "image.png");
        		} catch (Exception e) {
        			throw new RuntimeException(e);
        		}
        	}
        }else{
        	drawable = null;
        }
        return drawable;
    }

}
