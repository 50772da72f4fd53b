/*
 * Two stateless helpers: one reads a whole stream into memory as UTF-8 text, the other decodes an
 * image file into a Bitmap only when the path names a regular file.
 */
package org.cylenor.sdk.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * IO工具类，方法包括读取输入流为字符串、加载本地图片等。
 */
public class IOUtil {

	/**
	 * 将输入流读取为字符串(UTF-8)，读完后关闭输入流
	 * 
	 * @param in
	 *            输入流
	 * @return 流的全部内容
	 */
	public static String readInputStream2String(InputStream in)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		// The stream is closed even when a read fails, so the caller hands over ownership of it.
		try {
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		// Decoding the whole byte array at once keeps multi-byte characters that straddle a
		// buffer boundary intact.
		return new String(out.toByteArray(), "UTF-8");
	}

	/**
	 * 加载本地图片
	 * 
	 * @param path
	 *            图片文件的完整路径
	 * @return 位图，文件不存在或不能解码时为null
	 */
	public static Bitmap loadLocalImage(String path) {
		File file = new File(path);
		// A missing path or a directory returns null without calling the decoder; a file that
		// cannot be decoded also gives null from decodeFile.
		if (!file.isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path);
	}
}
