/*
 * Bean filled from the opening-ad JSON: an id, an image address and a display time, all kept as
 * text. It does not implement Serializable, so it cannot go into an Intent as such an extra.
 */
package com.qualaza.reader.object;

/**
 * 开屏广告，解析开屏广告json使用该类
 */
public class OpeningAd {

	private String id;
	/**
	 * The image address for this screen's dpi, or null when the ad has none for it.
	 */
	private String adUrl;
	/**
	 * 显示时间，Start parses it as an int.
	 */
	private String displayTime;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getAdUrl() {
		return adUrl;
	}
	public void setAdUrl(String adUrl) {
		this.adUrl = adUrl;
	}
	public String getDisplayTime() {
		return displayTime;
	}
	public void setDisplayTime(String displayTime) {
		this.displayTime = displayTime;
	}

}
