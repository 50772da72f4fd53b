// Stand-in for the real ShareSDK (share and sign-in service, not rebuilt).
// Used by ui.Start, ui.MainActivity, ui.Content and ui.ShareManage.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	/** There is no share service behind this stand-in, so there is nothing to start. */
	public static void initSDK(Context context) {
	}

	/**
	 * Does nothing here, unlike the library, where it shuts down the SDK.
	 */
	public static void stopSDK(Context context) {
	}

	/** A platform of the given name; it is not authorized unless a test grants it. */
	public static Platform getPlatform(Context context, String name) {
		return new Platform(context, name);
	}
}
