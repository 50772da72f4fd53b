package com.qualaza.reader.utils;

/**
 * @ClassName: NewsType
 * @Description: 文章类型（新闻内容，语音播报）
 */

public class NewsType {
	/**
	 * getNewsList compares against these with equals. Any other value yields an empty list.
	 */
	public static final String CONTENT = "content";
	public static final String AUDIO = "audio";
}
