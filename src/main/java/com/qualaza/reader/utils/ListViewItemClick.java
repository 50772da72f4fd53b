/*
 * Callback that receives an article's news id and list position.
 */
package com.qualaza.reader.utils;

/**
 * @ClassName: 描述：模拟listview onItemClick(当listview中的item调用默认样式焦点，无法使用默认onItemClick)
 */

public interface ListViewItemClick {
	public void showArticle(int newsId, int position);

}
