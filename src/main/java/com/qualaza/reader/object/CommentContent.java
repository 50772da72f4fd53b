/*
 * Plain bean for one comment, written through setters while parsing and read by the comment
 * screens; no field is checked or converted here.
 */
package com.qualaza.reader.object;

/**
 * 评论对象，解析评论json使用该类
 */
public class CommentContent {

	private String username;
	private String content;
	/**
	 * 评论时间，in seconds since the epoch as text; Content and CommentMore multiply it by 1000.
	 */
	private String addtime;
	/**
	 * 头像地址, empty when the user has none.
	 */
	private String avatar;

	public String getUsername() {
		return username;
	}
	public void setUsername(String username) {
		this.username = username;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	/**
	 * Returned as stored text; for example "1356969600" becomes 1356969600000 milliseconds after
	 * the callers multiply by 1000.
	 */
	public String getAddtime() {
		return addtime;
	}
	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

}
