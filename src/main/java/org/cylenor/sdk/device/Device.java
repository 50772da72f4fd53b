/*
 * Returns the screen density in dots per inch from the context's display metrics; the class keeps
 * no state.
 */
package org.cylenor.sdk.device;

import android.content.Context;

/**
 * 设备信息工具类
 */
public class Device {

	/**
	 * 获得屏幕密度DPI
	 * 
	 * @param context
	 * @return dpi, for example 160 on an mdpi screen or 240 on an hdpi screen
	 */
	public static int getDpi(Context context) {
		return context.getResources().getDisplayMetrics().densityDpi;
	}
}
