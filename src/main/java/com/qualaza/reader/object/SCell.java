package com.qualaza.reader.object;

/**
 * 手机当前接入的基站信息 成分位置信息
 * 
 */
public class SCell {
	/**
	 * 移动信号国家码
	 */
	public int MCC;
	/**
	 * 移动信号网络码
	 */
	public int MNC;
	/**
	 * 位置区域码
	 */
	public int LAC;
	/**
	 * 基站编号
	 */
	public int CID;

}
