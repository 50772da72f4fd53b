/*
 * Lets a whole news list go into an Intent as one Serializable extra.
 */
package com.qualaza.reader.object;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻列表的可序列化包装，用于在Intent中传递新闻列表
 */
public class NewsList implements Serializable{

	/**
	 * Fixed so a NewsList written into an Intent reads back without a computed value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The list is held as given, not copied, so changes through getNewsList reach the caller's
	 * list within the same process.
	 */
	private List<News> newsList;

	public NewsList(List<News> newsList) {
		super();
		this.newsList = newsList;
	}

	public List<News> getNewsList() {
		return newsList;
	}

}
