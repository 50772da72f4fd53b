/*
 * Fetches the content of one URL on a worker thread, optionally saving a successful result to a
 * local file. It posts the result to the handler as a Message whose what is the caller's code and
 * whose obj is the fetched string, or null when there was no network or the fetch returned
 * nothing. Run it with start() so the fetch happens off the UI thread.
 */
package com.qualaza.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.NetworkControl;

import org.cylenor.sdk.network.WebUtil;

/**
 * 在子线程中获取url的内容，可选保存到本地文件，并通过handler发送结果
 *
 */
public class DoGetThread extends Thread implements Runnable{
	
	private Handler handler;
	private int what;   //消息类型
	private String url; // 请求的url
	private String saveFileName; //存储的文件名
	private Context context;
	/**
	 * Requests with this code, 1, get delayed delivery when the network is down.
	 */
	private final static int DATA=1;
	
	/**
	 * 
	 * @param context
	 * @param handler  更新MainActivity界面,子线程不能更改UI界面
	 * @param url
	 * @param saveFileName
	 * @param what
	 */
	public DoGetThread(Context context,Handler handler, String url,
			String saveFileName,  int what){
		this.handler = handler; 
		this.context=context;
		this.url = url;
		this.saveFileName = saveFileName;
		this.what = what;
	}
	
	@Override
	public void run(){
			
			// The network is checked here and again in run, so the two checks can disagree if
			// connectivity changes in between.
			String getResult = doGet();
			Message msg = new Message();
			msg.what = what;
			msg.obj = getResult;
			if(what == DATA){
                  if(NetworkControl.getNetworkState(context))
		               handler.sendMessage(msg);
                  else//无网络时延迟发送
                	  handler.sendMessageDelayed(msg, 1000);
			}else{
				   handler.sendMessage(msg);
			}
			
	}
	
	
	private String doGet(){
		String returnStr = null;
		FileIOUtil fileIO = new FileIOUtil(context);
		// Without a network neither branch runs and null is returned. The else belongs to the
		// inner if.
		if(NetworkControl.getNetworkState(context))
		 if (saveFileName != null) {
			returnStr = WebUtil.getContentFromUrl(context,url, null, "GET", null, 20000, 20000);
			// A file is written only for a non-null result, so a failed fetch never calls
			// saveFileToLocal.
			if(returnStr != null) fileIO.saveFileToLocal(returnStr, saveFileName);
				 
		 } else {
			returnStr = WebUtil.getContentFromUrl(context,url, null, "GET", null, 20000, 20000);
		}
		return returnStr;
		
	}

}
