package com.qualaza.reader.ui;

import android.widget.TextView;

/**
 * 微博分享界面的账号名、分享按钮和分享类型，绑定成功后由ShareToSinaUtil、ShareToQQUtil更新
 */
public class WeiboShare {
	/** 已绑定的账号名 */
	public static TextView weiboName;
	/** 分享按钮 */
	public static TextView sendWeibo;
	/** 分享类型：1为新浪微博，5为QQ */
	public static String shareType;
}
