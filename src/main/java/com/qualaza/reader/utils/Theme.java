package com.qualaza.reader.utils;

/**
 * @ClassName: Theme
 * @Description: 设置主题白天与黑夜模式类
 */

public class Theme {
	/**
	 * Fixed string values identifying the two theme modes.
	 */
	public static final String DAY = "dayTheme";
	public static final String NIGHT = "nightTheme";
}
