/*
 * Three no-argument callbacks, one for each action sent to the main screen.
 */
package com.qualaza.reader.utils;

/**
 * @ClassName: MoreToMainInterface
 * @Description: 更多碎片activity，与主activity产生交互的接口
 */

public interface MoreToMainInterface {
	public void downloadToMain();

	public void favoriteToMain();

	public void dayNightToMain();
}
