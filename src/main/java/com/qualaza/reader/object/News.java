/*
 * One bean serves articles, list rows, favorites, offline copies and ad rows. Articles come from
 * the no-argument constructor and the setters. Ad rows come from the four-argument constructor,
 * which reuses newsId, photo and weblink for the ad and sets adNew, the flag list code checks to
 * tell the two apart. Fields left unset stay null, zero or false.
 */
package com.qualaza.reader.object;

import java.io.Serializable;
import java.util.List;

/**
 * 新闻对象，列表、文章内容、收藏、离线保存及广告条目都使用该类。
 * Passed between screens as an Intent extra, so every field, including the photo list's
 * elements, must be serializable.
 */
public class News implements Serializable{

	/**
	 * Fixed rather than computed, so a News written into an Intent reads back as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * The article id, or for an ad row the ad's id.
	 */
	private int newsId;
	private int catId;
	/**
	 * The tab the item was saved or read under. DBManager fills it for favorites, offline copies
	 * and read marks.
	 */
	private int tabId;
	private String title;
	private String author;
	private String description;
	/**
	 * The list image. For an ad row made by the ad constructor this is the ad's image URL.
	 */
	private String photo;
	private String pubTime;
	private String copyfrom;
	private String content;
	/**
	 * The article's web address. For an ad row this is the ad's link.
	 */
	private String weblink;
	private String audioUrl;
	private String thumbUrl;
	private String videoUrl;
	private String catName;
	private String newTag;
	private String api;
	private String profile;
	private String source;
	/**
	 * 1 when built by JsonHandler.getNewsList, 2 when built by getTagNewsList.
	 */
	private int isSearch;
	/**
	 * The news ad shown with the article, kept with a favorite: its id, link and image.
	 */
	private String newsAdId;
	private String linkUrl;
	private String imageUrl;
	/**
	 * Read-state flag, written through setIsHasRead.
	 */
	private boolean hasRead;
	/**
	 * True only for rows built by the ad constructor with isAd set; there is no setter, so plain
	 * articles stay false.
	 */
	private boolean adNew;
	/**
	 * The list object is serialized along with the News, so its implementation must be
	 * serializable too, not only its Photo elements.
	 */
	private List<Photo> photoList;

	/**
	 * Used for articles, whose fields are then filled one by one through the setters.
	 */
	public News(){
		super();
	}

	/**
	 * 广告条目：id为广告id，图片地址由getPhoto()取得，链接地址由getWeblink()取得
	 */
	public News(int id, String imageUrl, String linkUrl, boolean isAd){
		super();
		this.newsId = id;
		this.photo = imageUrl;
		this.weblink = linkUrl;
		this.adNew = isAd;
	}

	public int getNewsId() {
		return newsId;
	}
	public void setNewsId(int newsId) {
		this.newsId = newsId;
	}
	public int getCatId() {
		return catId;
	}
	public void setCatId(int catId) {
		this.catId = catId;
	}
	public int getTabId() {
		return tabId;
	}
	public void setTabId(int tabId) {
		this.tabId = tabId;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	/**
	 * There is no matching setter, so within this class only the ad constructor assigns photo.
	 */
	public String getPhoto() {
		return photo;
	}
	public String getPubTime() {
		return pubTime;
	}
	public void setPubTime(String pubTime) {
		this.pubTime = pubTime;
	}
	public String getCopyfrom() {
		return copyfrom;
	}
	public void setCopyfrom(String copyfrom) {
		this.copyfrom = copyfrom;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getWeblink() {
		return weblink;
	}
	public void setWeblink(String weblink) {
		this.weblink = weblink;
	}
	public String getAudioUrl() {
		return audioUrl;
	}
	public void setAudioUrl(String audioUrl) {
		this.audioUrl = audioUrl;
	}
	public String getThumbUrl() {
		return thumbUrl;
	}
	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = thumbUrl;
	}
	public String getVideoUrl() {
		return videoUrl;
	}
	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}
	public String getCatName() {
		return catName;
	}
	public void setCatName(String catName) {
		this.catName = catName;
	}
	public String getNewTag() {
		return newTag;
	}
	public void setNewTag(String newTag) {
		this.newTag = newTag;
	}
	public String getApi() {
		return api;
	}
	public void setApi(String api) {
		this.api = api;
	}
	public String getProfile() {
		return profile;
	}
	public void setProfile(String profile) {
		this.profile = profile;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public int getIsSearch() {
		return isSearch;
	}
	public void setIsSearch(int isSearch) {
		this.isSearch = isSearch;
	}
	public String getNewsAdId() {
		return newsAdId;
	}
	public void setNewsAdId(String newsAdId) {
		this.newsAdId = newsAdId;
	}
	public String getLinkUrl() {
		return linkUrl;
	}
	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	public boolean isHasRead() {
		return hasRead;
	}
	/**
	 * Setter for hasRead under this name; the getter is isHasRead.
	 */
	public void setIsHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
	/**
	 * List code checks this before reading the title, since ad rows carry only an id, an image and
	 * a link.
	 */
	public boolean isAdNew() {
		return adNew;
	}
	/**
	 * 组图：PhotoContent逐张显示
	 */
	public List<Photo> getPhotoList() {
		// Null until setPhotoList is called.
		return photoList;
	}
	public void setPhotoList(List<Photo> photoList) {
		this.photoList = photoList;
	}

}
