// Stand-in for the real ShareSDK one-key-share menu (share service, not rebuilt).
// Used by ui.Content.
package cn.sharesdk.onekeyshare;

import android.content.Context;

/**
 * Keeps what it is given; show() posts nothing anywhere, it only records that this share was
 * shown, so that a test can read it through getLastShown().
 */
public class OnekeyShare {
	private static OnekeyShare lastShown;

	private int notificationIcon;
	private String notificationTitle;
	private String title;
	private String text;
	private String imageUrl;
	private String url;
	private boolean silent;
	private ShareContentCustomizeCallback customizeCallback;
	private boolean shown;

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}

	/**
	 * Unlike the library's OnekeyShare, no platform menu opens here, and the customize callback,
	 * silent flag and notification settings are stored but never used.
	 */
	public void show(Context context) {
		shown = true;
		lastShown = this;
	}

	/** The share that show() was last called on, or null. */
	public static OnekeyShare getLastShown() {
		return lastShown;
	}

	public boolean isShown() {
		return shown;
	}

	public int getNotificationIcon() {
		return notificationIcon;
	}

	public String getNotificationTitle() {
		return notificationTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getUrl() {
		return url;
	}

	public boolean isSilent() {
		return silent;
	}

	public ShareContentCustomizeCallback getShareContentCustomizeCallback() {
		return customizeCallback;
	}
}
