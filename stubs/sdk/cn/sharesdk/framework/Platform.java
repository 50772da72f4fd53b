// Stand-in for the real ShareSDK platform (sign-in and share service, not rebuilt).
// Used by ui.Content and ui.ShareManage.
package cn.sharesdk.framework;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * A share platform with no service behind it: an account counts as authorized only after a
 * test's own call to setAuthorizedForTest, and authorize() always ends in onCancel.
 */
public class Platform {
	public static final int ACTION_AUTHORIZING = 1;

	/** Names of the platforms whose account a test has authorized. */
	private static final Set<String> authorized = new HashSet<String>();

	private String name;
	private PlatformActionListener listener;

	public Platform(Context context, String name) {
		this.name = name;
	}

	/** Test hook: marks the account of the named platform as authorized, or not. */
	public static void setAuthorizedForTest(String name, boolean valid) {
		if (valid) {
			authorized.add(name);
		} else {
			authorized.remove(name);
		}
	}

	public String getName() {
		return name;
	}

	public boolean isValid() {
		return authorized.contains(name);
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** No sign-in page exists here: the authorization is cancelled, on the caller's thread. */
	public void authorize() {
		if (listener != null) {
			listener.onCancel(this, ACTION_AUTHORIZING);
		}
	}

	public void removeAccount() {
		authorized.remove(name);
	}

	/** What is shared to a platform; a ShareContentCustomizeCallback may change it. */
	public static class ShareParams {
		/**
		 * Only text is kept; the library's ShareParams also carries fields such as title, image
		 * and URL.
		 */
		public String text;
	}
}
