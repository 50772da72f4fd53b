/*
 * Holds the app's fixed settings as static constants: folder paths on external storage, remote
 * endpoint addresses, the preferences file name, logo image addresses, a feedback address and two
 * HTML page templates. The storage state and the paths are read once, when the class is first
 * loaded, so they do not follow later mount changes. FileIOUtil builds its folders from
 * SDCARD_IS_EXIST, APP_PATH, NOMEDIA and AD_PATH. ARTICLE_TEXT is a full article page with #name#
 * markers, such as #title#, #fontSize#, #AD#, #content# and #PLAY#, for the caller to replace. It
 * also holds script functions for font size, comments and audio, and its "see all comments" link
 * calls window.article.commentMore().
 */
package com.qualaza.reader.utils;

import android.os.Environment;

import java.io.File;

/**
 * Every member is a public static final constant, so nothing here needs an instance or changes
 * while the app runs.
 */
public class Configuration {

	/**
	 * This is true only when the state string equals MEDIA_MOUNTED. A read-only mount or a missing
	 * card gives false, and then createAppPath and createADPath return false without touching the
	 * disk.
	 */
	public static final boolean SDCARD_IS_EXIST = Environment
			.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

	// app存放数据的目录
	public static final String APP_PATH = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ "21CBH"
			+ File.separator;

	// 不让图片出现在相册中的方法
	public static final String NOMEDIA = APP_PATH + ".nomedia"
			+ File.separator;

	/**
	 * This folder sits directly under APP_PATH. FileIOUtil.createADPath makes it with a single
	 * mkdir, so APP_PATH has to exist first, which is why that method calls createAppPath before
	 * anything else.
	 */
	public static final String AD_PATH = APP_PATH + "adimage" + File.separator;

	// 根据版本号获取对应的配置文件
	public static final String APP_CONFIG_URL = "http://app.reader.example/21reader/config/android_5.5.3.json";

	// 检查版本更新
	public static final String CHECKUPDATE_URL = "http://app.reader.example/21reader/versionInfo.json";

	// 存放一些配置信息
	public static final String APP_PREF = "21readerPreference";

	// 更多应用
	public static final String MORE_APPLICATION = "http://app.reader.example/download/html/moreapp_21reader_android.html";

	// 版权
	public static final String COPYRIGHT = "http://app.reader.example/download/html/copyright_21epaper.html";

	// 保存用户信息的地址
	public static final String SAVE_USER_INFO_URL = "http://www.news.example/android/saveinfo.php";

	// 广告统计接口
	public static final String SAVE_ADVERTIES = "http://app.reader.example/ad/adViewStat";
	
	/************************ logo start **************************************/
	public static final String jjbdLog = "http://app.reader.example/download/21reader/21sjjjbd-200.jpg";
	/**
	 * Each logo constant is a complete remote image address. None is joined to APP_PATH, so these
	 * name network resources and not local files.
	 */
	public static final String lczbLog = "http://app.reader.example/download/21reader/lczb-200.jpg";
	public static final String qxbLog = "http://app.reader.example/download/21reader/qxb-200.jpg";
	public static final String syplLog = "http://app.reader.example/download/21reader/21sjsypl-200.jpg";
	public static final String kgsLog = "http://app.reader.example/download/21reader/kgs-200.jpg";
	/************************* end *********************************************/
	
	// 上报应用基本信息的接口
	public static final String SAVEAPP_BASEINFO = "http://app.reader.example/stat/saveAppBaseInfo";

	/**************************
	 * 内容模板
	 *******************************/

	public static final String ARTICLE_TEXT = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0, maximum-scale=1.0'/><title>#title#</title><style type=\"text/css\">body{font-size:16px; margin:0px; padding:0; color:#333333}p,form,img,ul,li{border:0;margin:0;padding:0; line-height:22px; list-style-type:none}a { text-decoration:none;color:#0158A7}.news_title {font-size:22px; line-height:28px; padding:10px 0 0 0; margin:0 15px}.news_tit_oth { font-size:12px; line-height:24px; margin:0 15px 15px 15px; padding:0 0 10px 0; color:#999999; border-bottom:solid 1px #CCCCCC; }.news_con {  font-size:#fontSize#px; padding:0 15px; margin:0 0 20px 0;}.news_con p {text-indent:2em; margin:0 0 0.5em 0; line-height:1.5em;}.rep { height:25px; margin:0 0 10px 0;}.rep h5 { height:28px; line-height:28px;color:#c80000; font-size:16px; margin:0 15px; border-bottom:solid 1px #CCCCCC }.rep_cont { margin:0 15px}.lecvmessage { margin:0 15px;}.dv { line-height:24px; font-size:12px; margin:0 0 5px 0; padding:0 0 5px 0; }.im { float:left;margin:6px 0 0 0;}.dd {margin:0 0 0 30px}.sp1 { padding:0 0 0 10px;color:#B90601;font-size:12px}.sp2 { color:#999999; padding:0 0 0 10px;font-size:12px}.p1 { padding:0 0 0 40px;font-size:14px; color:#000;margin:5px 0 0 0}.line {border-bottom:dotted 1px #CCCCCC;margin:0 0 10px 0}.feedback { margin:0 15px 15px 15px;}.feedback textarea { width:99%; height:4em; margin:0 0 10px 0;}.feedback input { width:50%; height:2.5em; line-height:2.5em;}.adshow { margin:10px 15px 0 15px}.article_video img { width:100%; margin:0 0 10px 0}.audioplay audio { width:100%; margin:0 0 10px 0}.article_image img { width:100%; border:1px #CCCCCC; margin:0 0 10px 0}.comment_more {width:100%; height:100%;display:none;float:left;padding:0 0 10px 0}.comment_more span { font-size:18px; font-weight:bold}</style><script type='text/javascript'>function setContentFontSize(fontSize) {document.getElementById('contentContainer').style.fontSize = fontSize+'px';}function showComment(commentStr) {document.getElementById('commentContainer').innerHTML = commentStr;}function getComment(commentStr) {document.getElementById('addCommentUl').innerHTML = commentStr;}function clearComment() {document.getElementById('content').value='';}function addComment(commentStr) {document.getElementById('content').value = document.getElementById('content').value + commentStr;}function stopPlay(){var Play = document.getElementById('audio');if(null!=Play){Play.pause();}}function isShowing(){document.getElementById('commentMoreShow').style.display = 'block';}</script></head><body>#AD#<h1 class=\"news_title\">#title#</h1><div class=\"news_tit_oth\">#copyfrom# #author# #inputtime#</div><div class=\"news_con\" id='contentContainer'>#articleImage##articleVideo##PLAY##content#</div><div id='commentContainer'><div class='rep'><h5>读者评论</h5></div><ul class='lecvmessage' id='addCommentUl'></ul></div><div id ='commentMoreShow' class=\"comment_more\" ><p align='center'><span onClick=\"window.article.commentMore();\">查看全部评论</span></p></div><div class=\"feedback\"></div></body></html>";

	/**
	 * This is a smaller page with only the comment list. Unlike ARTICLE_TEXT, it has no #name#
	 * markers to replace. Its getComment adds the given HTML after the list's current contents
	 * instead of replacing them, and clearComment empties the list. A caller can therefore load
	 * comments page by page by calling getComment several times and reset the list with
	 * clearComment.
	 */
	public static final String COMMENT_TEXT = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /><meta name='viewport' content='width=device-width, user-scalable=yes, initial-scale=1.0, maximum-scale=1.0'/><style type=\"text/css\">body{font-size:16px; margin:0px; padding:0; color:#333333}p,form,img,ul,li{border:0;margin:0;padding:0; line-height:22px; list-style-type:none}.rep { height:25px; margin:0 0 10px 0;}.rep h5 { height:28px; line-height:28px;color:#c80000; font-size:16px; margin:0 15px; border-bottom:solid 1px #CCCCCC }.rep_cont { margin:0 15px}.lecvmessage { margin:0 15px}.dv { line-height:24px; font-size:12px; margin:0 0 5px 0; padding:0 0 5px 0; }.im { float:left;margin:6px 0 0 0;}.dd {margin:0 0 0 30px}.sp1 { padding:0 0 0 10px;color:#B90601;font-size:12px}.sp2 { color:#999999; padding:0 0 0 10px;font-size:12px}.p1 { padding:0 0 0 40px;font-size:14px; color:#000;margin:5px 0 0 0}.line {border-bottom:dotted 1px #CCCCCC;margin:0 0 10px 0}</style><script type='text/javascript'>function showComment(commentStr) {document.getElementById('commentContainer').innerHTML = commentStr;}function getComment(commentStr) {document.getElementById('addCommentUl').innerHTML = document.getElementById('addCommentUl').innerHTML + commentStr;}function clearComment() {document.getElementById('addCommentUl').innerHTML = '';}</script></head><div id='commentContainer'><div class='rep'><h5>读者评论</h5></div><ul class='lecvmessage' id='addCommentUl'></ul></div></body></html>";

	// 收集用户反馈意见的邮件
	public static final String FEEDBACK_EMAIL = "feedback@news.example";

}
