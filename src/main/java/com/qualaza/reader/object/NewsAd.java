/*
 * Carries three strings: the ad's id, link and image address. The no-argument constructor serves
 * JSON parsing through the setters, and the three-argument one builds an ad in one step.
 */
package com.qualaza.reader.object;

import java.io.Serializable;

/**
 * 栏目首页新闻广告及栏目广告，解析广告json使用该类。
 * Serializable because it is handed to Content and SubHeadActivity as the "newsAd" extra.
 */
public class NewsAd implements Serializable{

	/**
	 * Fixed so the extra reads back without a compiler-computed value.
	 */
	private static final long serialVersionUID = 1L;
	private String id;
	private String linkUrl;
	private String imageUrl;

	public NewsAd() {
		super();
	}

	public NewsAd(String id, String linkUrl, String imageUrl) {
		super();
		this.id = id;
		this.linkUrl = linkUrl;
		this.imageUrl = imageUrl;
	}

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

}
