/*
 * Static tables for the comment smiley panel: three pages, each with four parallel arrays. Within
 * a page, index i of all four arrays names the same smiley, so they must change together. Index i
 * on page two maps to smilies_names entry 8 + i, and on page three to entry 16 + i.
 */
package com.qualaza.reader.utils;

import com.qualaza.reader.R;

/**
 * 评论表情：20个表情分三页(8、8、4个)，顺序与R.array.smilies_names一一对应，
 * 第一页为smilies_names的第0~7项，第二页为8~15项，第三页为16~19项。
 * expressionImgs: 动画表情(f0xx.gif)，长按时在弹出框中播放；
 * expressionImgsBg: 表情面板中显示的静态图(b0xx.png)；
 * expressionImgCalls: WebView从file:///android_res/drawable/加载的动画表情文件名；
 * expressionImgBg: 静态图的文件名。
 * Callers loop over these arrays' lengths, so the third page's four entries leave the unused
 * name slots alone.
 */
public class Expressions {

	// 第1页
	public static int[] expressionImgs = new int[] { R.drawable.f001, R.drawable.f002, R.drawable.f003, R.drawable.f004, R.drawable.f005, R.drawable.f006, R.drawable.f007, R.drawable.f008 };
	/**
	 * Still-image resource ids, in the same order as the animated ones above.
	 */
	public static int[] expressionImgsBg = new int[] { R.drawable.b001, R.drawable.b002, R.drawable.b003, R.drawable.b004, R.drawable.b005, R.drawable.b006, R.drawable.b007, R.drawable.b008 };
	/**
	 * Bare file names matching expressionImgs one to one, so renaming a drawable means changing
	 * both.
	 */
	public static String[] expressionImgCalls = new String[] { "f001.gif", "f002.gif", "f003.gif", "f004.gif", "f005.gif", "f006.gif", "f007.gif", "f008.gif" };
	/**
	 * Still-image file names, matching expressionImgsBg one to one.
	 */
	public static String[] expressionImgBg = new String[] { "b001.png", "b002.png", "b003.png", "b004.png", "b005.png", "b006.png", "b007.png", "b008.png" };

	// 第2页
	public static int[] expressionImgs1 = new int[] { R.drawable.f009, R.drawable.f010, R.drawable.f011, R.drawable.f012, R.drawable.f013, R.drawable.f014, R.drawable.f015, R.drawable.f016 };
	/**
	 * Same order as expressionImgs1, so entry i is smiley 8 + i.
	 */
	public static int[] expressionImgsBg1 = new int[] { R.drawable.b009, R.drawable.b010, R.drawable.b011, R.drawable.b012, R.drawable.b013, R.drawable.b014, R.drawable.b015, R.drawable.b016 };
	/**
	 * File names for the second page, index for index with expressionImgs1.
	 */
	public static String[] expressionImgCalls1 = new String[] { "f009.gif", "f010.gif", "f011.gif", "f012.gif", "f013.gif", "f014.gif", "f015.gif", "f016.gif" };
	public static String[] expressionImgBg1 = new String[] { "b009.png", "b010.png", "b011.png", "b012.png", "b013.png", "b014.png", "b015.png", "b016.png" };

	// 第3页
	public static int[] expressionImgs2 = new int[] { R.drawable.f017, R.drawable.f018, R.drawable.f019, R.drawable.f020 };
	/**
	 * Only four entries, so loops over this page cover four cells.
	 */
	public static int[] expressionImgsBg2 = new int[] { R.drawable.b017, R.drawable.b018, R.drawable.b019, R.drawable.b020 };
	/**
	 * Four names, matching expressionImgs2 index for index.
	 */
	public static String[] expressionImgCalls2 = new String[] { "f017.gif", "f018.gif", "f019.gif", "f020.gif" };
	/**
	 * Four still names, matching expressionImgsBg2.
	 */
	public static String[] expressionImgBg2 = new String[] { "b017.png", "b018.png", "b019.png", "b020.png" };
}
