package com.qualaza.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qualaza.reader.utils.WebUtils;

/**
 * 
 * 向服务器发送广告展示统计(GET方式发送)
 * 参数：
 * productCode 产品代码
 * version 软件版本号
 * n 包名
 * adsid 广告id
 * viewDate 日期
 * viewCount 次数
 *
 */

public class SaveAdvertiesThread extends Thread implements Runnable{
	private Context context;
	private Handler adHandler = null;
	private String productCode;
	private String version;
	private String n;
	private String adsid;
	private String viewDate;
	private String viewCount;
	
	/**
	 * 使用GET方式上传广告统计
	 * @param context
	 * @param adHandler
	 * @param productCode
	 * @param version
	 * @param n
	 * @param adsid
	 * @param viewDate
	 * @param viewCount
	 */
	public SaveAdvertiesThread(Context context, Handler adHandler,String productCode, String version,
			String n, String adsid, String viewDate, String viewCount){
		this.context=context;
		this.productCode = productCode;
		this.version = version;
		this.n = n;
		this.adsid = adsid;
		this.viewDate = viewDate;
		this.viewCount = viewCount;
		this.adHandler = adHandler;
	}
	
	@Override
	public void run(){
		
		// Parameter values are appended as given, in this order.
		String urlStr = "http://app.newsreader.example/ad/adViewStat"+
				"?productCode="+productCode+
				"&version="+version+
				"&n="+n+
				"&adsid="+adsid+
				"&viewDate="+viewDate+
				"&viewCount="+viewCount;
		
		WebUtils webUtils = new WebUtils(context);
		// 是否成功发送
		String returnStr = webUtils.doGet(urlStr);
		// A null reply means nothing came back. A non-numeric reply counts as 0, not sent.
		if(returnStr != null){
			int result = 0;
			try {
				result = Integer.parseInt(returnStr);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The handler is notified only for a positive count, with what left at 0. adHandler
			// must be non-null then.
			if(result > 0){
				Message msg = new Message();
				msg.obj = returnStr;
				adHandler.sendMessage(msg);
			}
		}
	}

}
