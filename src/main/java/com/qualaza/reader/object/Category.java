/*
 * Holds one news column as a Serializable bean: its name, the addresses for its news list, ads,
 * articles, comments and tags, its sub-columns, the loaded news and paging state. Fields are
 * filled through plain setters and read back through getters, with no checks or copying in
 * between. newsType is always NewsType.CONTENT, because it has no setter. moreNewsUrl, catIconOn,
 * catIconOff and needDownLoadurl have getters only, so an object built through these methods alone
 * returns null for them.
 */
package com.qualaza.reader.object;

import java.io.Serializable;
import java.util.List;

import com.qualaza.reader.utils.NewsType;

public class Category implements Serializable{

	/**
	 * The fixed ID lets stored instances still deserialize after compatible field changes.
	 * Changing the value makes old serialized objects fail to load.
	 */
	private static final long serialVersionUID = 8502706820090766516L;
	private String catName;
	private String newsListURL;
	private String adUrl;
	/**
	 * The setter keeps the list reference it is given, so later changes to that list show through
	 * getNewsList.
	 */
	private List<News> newsList;
	private String opening_ad_url; //启动画面广告地址
	private String columnAdUrl; //栏目广告地址
	
	/**
	 * DownloadNewsThread calls size() on this list for every category, so it has to be set, even
	 * to an empty list, before an offline download starts.
	 */
	private List<ChildrenCategory> childCateList;
	private String article_base_url;
	private String get_comment_url;
	private String pub_comment_url;
	private String tag_url;
	public String getTag_url() {
		return tag_url;
	}
	public void setTag_url(String tag_url) {
		this.tag_url = tag_url;
	}
	
	/**
	 * This is 0 until it is set, which reads as never updated.
	 */
	private long newsListLastUpdateTime;
	
	public void setNewsListLastUpdateTime(long time){
		newsListLastUpdateTime = time;
	}
	
	public long getNewsListLastUpdateTime(){
		return newsListLastUpdateTime;
	}
	
	public void setGetCommentUrl(String url){
		get_comment_url = url;
	}
	
	public String getGetCommentUrl(){
		return get_comment_url;
	}
	
	public void setPubCommentUrl(String url){
		pub_comment_url = url;
	}
	
	public String getPubCommentUrl(){
		return pub_comment_url;
	}
	
	public void setArticleBaseUrl(String article_base_url){
		this.article_base_url = article_base_url;
	}
	
	public String getArticleBaseUrl(){
		return article_base_url;
	}
	
	public void setCatName(String catName){
		this.catName = catName;
	}
	
	public String getCatName(){
		return catName;
	}
	
	public void setNewsListUrl(String newsListUrl){
		newsListURL = newsListUrl;
	}
	
	public String getNewsListUrl(){
		return newsListURL;
	}
	
	public void setAdUrl(String adUrl){
		this.adUrl = adUrl;
	}
	
	public String getAdUrl(){
		return adUrl;
	}
	
	public void setNewsList(List<News> newsList){
		this.newsList = newsList;
	}
	
	public List<News> getNewsList(){
		return newsList;
	}
	public String getOpening_ad_url() {
		return opening_ad_url;
	}
	public void setOpening_ad_url(String opening_ad_url) {
		this.opening_ad_url = opening_ad_url;
	}
	public String getColumnAdUrl() {
		return columnAdUrl;
	}
	public void setColumnAdUrl(String columnAdUrl) {
		this.columnAdUrl = columnAdUrl;
	}
	public List<ChildrenCategory> getChildCateList() {
		return childCateList;
	}
	public void setChildCateList(List<ChildrenCategory> childCateList) {
		this.childCateList = childCateList;
	}
	
	/**
	 * The configuration carries no news type, and every list of this version is parsed as
	 * "content", so that is the type of every column.
	 */
	private String newsType = NewsType.CONTENT;
	/** 已加载的更多新闻页数，0为第一页 */
	private int page;
	private String moreNewsUrl; //更多新闻地址
	private String catIconOn; //选中状态的图标名
	private String catIconOff; //未选中状态的图标名
	private String needDownLoadurl; //图标下载地址
	
	public String getNewsType() {
		return newsType;
	}
	public int getPage() {
		return page;
	}
	/**
	 * No bounds are checked; the stored value is used as given.
	 */
	public void setPage(int page) {
		this.page = page;
	}
	public String getMoreNewsUrl() {
		return moreNewsUrl;
	}
	public String getCatIconOn() {
		return catIconOn;
	}
	public String getCatIconOff() {
		return catIconOff;
	}
	public String getNeedDownLoadurl() {
		return needDownLoadurl;
	}
	
}
