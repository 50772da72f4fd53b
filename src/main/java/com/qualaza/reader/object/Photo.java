/*
 * One picture of a photo set. Both values are fixed by the constructor and there are no setters,
 * so a Photo never changes after it is built.
 */
package com.qualaza.reader.object;

import java.io.Serializable;

/**
 * 组图中的一张图片：图片地址及说明文字。
 * Serializable because it travels inside News.
 */
public class Photo implements Serializable{

	private static final long serialVersionUID = 1L;
	private String photoUrl;
	private String photoAlt;

	public Photo(String photoUrl, String photoAlt) {
		super();
		this.photoUrl = photoUrl;
		this.photoAlt = photoAlt;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}
	public String getPhotoAlt() {
		return photoAlt;
	}

}
