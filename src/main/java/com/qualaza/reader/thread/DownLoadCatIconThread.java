/*
 * Background thread that fetches the off-state and on-state icon for each category and stores each
 * one through FileIOUtil. Icons already present on disk are skipped. Whether or not anything was
 * downloaded, it finishes by posting a message with the caller's what code to the caller's
 * Handler, so that handler can rely on hearing back.
 */
package com.qualaza.reader.thread;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.qualaza.reader.object.Category;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.WebUtils;

import java.util.List;

/**
 * 下载栏目按钮多媒体图片的线程
 */
public class DownLoadCatIconThread extends Thread implements Runnable{
	private Context context;
	private List<Category> categorys;
	private Handler handler;
	/**
	 * Message code echoed back to the handler, letting one handler tell this thread's completion
	 * apart from other messages.
	 */
	private int what;
	
	public DownLoadCatIconThread(Context context,Handler handler,List<Category> categorys,int what ){
		this.context = context;
		this.categorys = categorys;
		this.handler = handler;
		this.what = what;
	}
	
	@Override
	public void run(){
		downLoadCatIcon();
	}
	
	public void downLoadCatIcon(){
		
		// With no network or no category list the loop is skipped entirely, but the completion
		// message below is still sent.
		if(NetworkControl.getNetworkState(context)&&categorys!=null){
			int catSize=categorys.size();
			
			FileIOUtil fio = new FileIOUtil(context);
			WebUtils webUtils = new WebUtils(context);
			for(int i=0; i<catSize; i++){
				//下载不选中状态的图标
				String need_icon_base_url = categorys.get(i).getNeedDownLoadurl();
				String icon_off = categorys.get(i).getCatIconOff(); //图标名字
				if(!fio.catIconIsExists(icon_off)){
					// The icon URL is the category's base URL with the icon file name appended,
					// e.g. a base ending in "/" plus "a.png".
					String catIconOffUrl = need_icon_base_url + icon_off;
					// Downloading only happens when both the base URL and the icon name are
					// non-empty; otherwise the icon is silently left missing.
					if(need_icon_base_url!=null && need_icon_base_url.length()>0 && icon_off!=null && icon_off.length()>0){
						Bitmap bm = webUtils.getBitmap(catIconOffUrl);
						fio.saveCatIcon(bm,icon_off);
					}
				}
				
				//下载选中状态的图标
				String icon_on = categorys.get(i).getCatIconOn();
				// Same existence check, URL building and save as for the off-state icon, using the
				// on-state file name.
				if(!fio.catIconIsExists(icon_on)){
					String catIconOnUrl = need_icon_base_url + icon_on;
					if(need_icon_base_url!=null && need_icon_base_url.length()>0 && icon_on!=null && icon_on.length()>0){
						Bitmap bm = webUtils.getBitmap(catIconOnUrl);
						fio.saveCatIcon(bm,icon_on);
					}
				}
			}
			
			
		}
		
		// Sent from this worker thread; the Handler delivers it on whatever thread it was created
		// on.
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
		
	}

}
