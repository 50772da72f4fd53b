/*
 * Plain bean with getters and setters only; nothing here checks or increments showNum, so callers
 * keep the daily count.
 */
package com.qualaza.reader.object;

/**
 * 广告展示记录：广告id、展示日期及当天展示次数，对应adshow表的一行
 */
public class AdShow {

	private String adId;
	private String showTime;
	private int showNum;

	public String getAdId() {
		return adId;
	}
	public void setAdId(String adId) {
		this.adId = adId;
	}
	public String getShowTime() {
		return showTime;
	}
	public void setShowTime(String showTime) {
		this.showTime = showTime;
	}
	public int getShowNum() {
		return showNum;
	}
	public void setShowNum(int showNum) {
		this.showNum = showNum;
	}

}
