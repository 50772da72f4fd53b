package com.qualaza.reader.object;

import java.io.Serializable;

/**
 * 栏目内的子栏目对象，解析栏目内的子栏目的json使用该类
 *
 */

public class ChildrenCategory implements Serializable{

	/**
	 * Changing this id makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = 1L;
	private String cateName;
	/**
	 * DownloadNewsThread splits this on "/" and joins the last two segments into a file name. For
	 * example, 100/contentimport/2012110921544958580.json becomes
	 * contentimport2012110921544958580. The URL needs at least two segments.
	 */
	private String newsListUrl;
	private String adurl;
	private String columnAdUrl;
	/**
	 * Articles are fetched from this value + "/" + api, so a trailing slash here gives a doubled
	 * slash.
	 */
	private String articleBaseUrl;
	/**
	 * Kept per child column, separate from Category's own update time.
	 */
	private long newsListLastUpdateTime;
	
	/**
	 * @return the articleBaseUrl
	 */
	public String getArticleBaseUrl() {
		return articleBaseUrl;
	}
	/**
	 * @param articleBaseUrl the articleBaseUrl to set
	 */
	public void setArticleBaseUrl(String articleBaseUrl) {
		this.articleBaseUrl = articleBaseUrl;
	}
	
	/**
	 * @return the cateName
	 */
	public String getCateName() {
		return cateName;
	}
	/**
	 * @param cateName the cateName to set
	 */
	public void setCateName(String cateName) {
		this.cateName = cateName;
	}
	/**
	 * @return the newsListUrl
	 */
	public String getNewsListUrl() {
		return newsListUrl;
	}
	/**
	 * @param newsListUrl the newsListUrl to set
	 */
	public void setNewsListUrl(String newsListUrl) {
		this.newsListUrl = newsListUrl;
	}
	/**
	 * @return the adurl
	 */
	public String getAdurl() {
		return adurl;
	}
	/**
	 * @param adurl the adurl to set
	 */
	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}
	/**
	 * @return the columnAdUrl
	 */
	public String getColumnAdUrl() {
		return columnAdUrl;
	}
	/**
	 * @param columnAdUrl the columnAdUrl to set
	 */
	public void setColumnAdUrl(String columnAdUrl) {
		this.columnAdUrl = columnAdUrl;
	}
	/**
	 * @return the newsListLastUpdateTime
	 */
	public long getNewsListLastUpdateTime() {
		return newsListLastUpdateTime;
	}
	/**
	 * @param newsListLastUpdateTime the newsListLastUpdateTime to set
	 */
	public void setNewsListLastUpdateTime(long newsListLastUpdateTime) {
		this.newsListLastUpdateTime = newsListLastUpdateTime;
	}
	
}
