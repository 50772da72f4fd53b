/*
 * Lists two sharing platforms from ShareSDK and lets the user authorize or revoke each one. The
 * list row at a given position matches the same index in PLATFORM, RESOURCEID and platformArr. A
 * tap either authorizes through the platform's listener or confirms a revoke. Both paths refresh
 * the adapter so each row's label follows isValid().
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.qualaza.reader.R;

import java.util.HashMap;

public class ShareManage extends Activity implements AdapterView.OnItemClickListener {
	/** 平台名称列表 */
	private static final String[] PLATFORM = {"新浪微博", "腾讯微博"};
	private static final int[] RESOURCEID = {R.drawable.logo_sinaweibo, R.drawable.logo_tencentweibo};
	private ImageView backBt;
	private ListView mListView;
	private MyAdapter myAdapter;
	private Platform sinaWeibo;
	private Platform tencentWeibo;
	/**
	 * Filled in onCreate after ShareSDK.initSDK. Its order must match PLATFORM and RESOURCEID,
	 * because rows and clicks index all three by position.
	 */
	private Platform[] platformArr = new Platform[2];
	private Context mContext = this;
	/**
	 * Receives the message posted after a successful authorization. It redraws the rows and shows
	 * the success toast on the thread that created this handler.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			myAdapter.notifyDataSetChanged();
			showMsg("授权成功");
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		setupFullscreen();
		setContentView(R.layout.share_manage);
		mListView = (ListView)findViewById(R.id.listview);
		ShareSDK.initSDK(this);
		sinaWeibo = ShareSDK.getPlatform(this, "SinaWeibo");
		tencentWeibo = ShareSDK.getPlatform(this, "TencentWeibo");
		platformArr[0] = sinaWeibo;
		platformArr[1] = tencentWeibo;
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		mListView.setOnItemClickListener(this);
		
		backBt = (ImageView) findViewById(R.id.backBt);
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 在结束aty之前调setResult函数向上一级Activity传值
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
	}
	
	class MyAdapter extends BaseAdapter {
		public MyAdapter () {}
		
		public int getCount() { return PLATFORM.length; }

		public Object getItem(int position) { return PLATFORM[position]; }

		public long getItemId(int position) { return position; }
		
		public View getView(final int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater=LayoutInflater.from(mContext);
			
			// A fresh row is inflated on every call, so the label always reflects the platform's
			// current isValid() state.
			convertView = inflater.inflate(R.layout.share_manage_list_item, null);
			
			ImageView icon=(ImageView) convertView.findViewById(R.id.iconImageView);
			TextView name = (TextView) convertView.findViewById(R.id.platformName);
			TextView status = (TextView) convertView.findViewById(R.id.status);
			icon.setImageResource(RESOURCEID[position]);
			// An authorized platform shows the revoke label, and an unauthorized one shows the
			// authorize label.
			status.setText(platformArr[position].isValid() ? "取消授权" : "授权");
			name.setText(PLATFORM[position]);
			
			return convertView;
		}

	}

	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// The same isValid() check that picks the row label decides the action, so the label
		// always matches what a tap does.
		if (platformArr[position].isValid()) {
			showCancelDialog(position);
		} else {
			platformArr[position].setPlatformActionListener(new PlatformActionListener() {
				public void onError(Platform weibo, int action, Throwable t) {
					t.printStackTrace();
					if (action == Platform.ACTION_AUTHORIZING) {
						showMsg("授权时发生异常");
					}
				}
				public void onComplete(Platform weibo, int action, HashMap<String, Object> res) {
					if (action == Platform.ACTION_AUTHORIZING) {
						// Only the authorizing action counts. Posting with no delay moves the list
						// refresh and toast to mHandler's thread instead of doing them inside the
						// callback.
						mHandler.sendEmptyMessageDelayed(0,0);
					}
				}
				public void onCancel(Platform weibo, int action) {
					if (action == Platform.ACTION_AUTHORIZING) {
						showMsg("取消了授权");
					}
				}
			});
			platformArr[position].authorize();
		}
	}
	
	private void showCancelDialog(final int position) {
		new AlertDialog.Builder(this)
			.setTitle("取消授权")
			.setMessage("您确定要取消授权吗？")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// After removing the account, isValid() no longer reports it as authorized, so
					// the refresh switches the row back to the authorize label.
					platformArr[position].removeAccount();
					myAdapter.notifyDataSetChanged();
					showMsg("授权已取消");
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
	}
	
	private void showMsg(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	private void setupFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS); 
	}
}
