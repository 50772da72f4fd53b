package com.qualaza.reader.object;

/**
 * 收到的经纬度 获取位置
 * 
 */
public class SItude {
	/**
	 * Coordinates stay as the strings received. Nothing here parses or range-checks them.
	 */
	public String latitude;// 纬度
	public String longitude;// 经度
}
