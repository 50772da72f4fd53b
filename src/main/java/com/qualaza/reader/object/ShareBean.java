/*
 * Plain holder pairing a share target's display name with an int picture value, filled either
 * through the two-argument constructor or through the setters.
 */
package com.qualaza.reader.object;

/** 
 * 用户分享界面图
 */
public class ShareBean {
	private String shareName;
	private int sharePic;

	public ShareBean() {
		super();
	}

	public ShareBean(String shareName, int sharePic) {
		super();
		this.shareName = shareName;
		this.sharePic = sharePic;
	}

	public String getShareName() {
		return shareName;
	}
	public void setShareName(String shareName) {
		this.shareName = shareName;
	}
	public int getSharePic() {
		return sharePic;
	}
	public void setSharePic(int sharePic) {
		this.sharePic = sharePic;
	}

}
