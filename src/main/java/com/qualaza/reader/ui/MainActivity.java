/*
 * Main screen hosting a sliding menu, with MainFragment in the centre and MoreFragment on the
 * right. Both are built from the category list and the first category's news list, which arrive as
 * serializable intent extras. The activity implements MoreToMainInterface, so MoreFragment calls
 * back here to start offline downloads, open favourites or close the menu. On start it fetches
 * opening-ad JSON from the first category's URL, caches it in a local file and downloads the ad
 * image. Offline download runs on DownloadNewsThread, which posts progress to downloadHandler to
 * update one notification. On confirmed exit, stale news is pruned from the database before the
 * activity finishes.
 */
package com.qualaza.reader.ui;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.qualaza.reader.R;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.fragment.MainFragment;
import com.qualaza.reader.fragment.MoreFragment;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.CategoryList;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.object.OpeningAd;
import com.qualaza.reader.thread.DownloadNewsThread;
import com.qualaza.reader.utils.Configuration;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.MoreToMainInterface;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.ReaderHttpClient;
import com.qualaza.reader.utils.WebUtils;
import com.qualaza.reader.widget.SlidingMenu;

import java.util.List;
import java.util.Map;

import org.cylenor.sdk.device.Device;
import org.cylenor.sdk.network.WebUtil;

/**
 * APP主Activity,由两部分构成：
 * 一部分是右边的更多界面(MoreFragment),
 * 一部分是中间的主显示界面(MainFragment)
 * */
public class MainActivity extends FragmentActivity implements MoreToMainInterface {
	public List<Category> categorys;
	private List<News> currentNewsList;
	
	/**
	 * Index into categorys used to pick the comment URLs for the favourites screen; it defaults to
	 * 0, the first category.
	 */
	public static int currentTabID = 0;
	
	MoreFragment moreFragment;
	MainFragment mainFragment;
	
	SlidingMenu mainMenu;
	
	//新闻下载专用
	private Notification notification;
	private NotificationManager notificationManager;
	private RemoteViews remoteViews = null;
	private PendingIntent pendingIntent = null;
	private DBManager dbManager = null;
	//新闻下载过程中的交互,更新通知栏进度
	private Handler downloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The map type cannot be checked at runtime, hence the unchecked cast.
			@SuppressWarnings("unchecked")
			Map<String, String> downloadInfo = (Map<String, String>) msg.obj;
			int progress = msg.arg1;
			int downloadCompleted = msg.arg2;
			setNotification(downloadInfo, progress, downloadCompleted);
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainMenu=(SlidingMenu)findViewById(R.id.slidingMenu);
		
		// Must precede MainFragment.newInstance so categorys and currentNewsList are filled; both
		// extras are dereferenced, so the launching intent has to supply them.
		getIntentData();
		mainMenu.setRightView(getLayoutInflater().inflate(R.layout.more_frame, null));
		mainMenu.setCenterView(getLayoutInflater().inflate(R.layout.main_frame, null));
		
		FragmentTransaction t=this.getSupportFragmentManager().beginTransaction();
		moreFragment=new MoreFragment();
		t.replace(R.id.more_frame, moreFragment);
		// Registers this activity as the MoreFragment callback, so downloadToMain, dayNightToMain
		// and favoriteToMain are invoked from the right-hand menu.
		moreFragment.setRightBackFragmentListener(this);
		
		mainFragment=MainFragment.newInstance(categorys, currentNewsList);	
		t.replace(R.id.main_frame, mainFragment);

		t.commit();
		
		getOpeningAdFromServer();
	}
	
	/**
	 * 取得启动本Activity的外部Activity传来的参数
	 * */
	private void getIntentData(){
		Intent intent = this.getIntent();  
	    CategoryList categoryList = (CategoryList) intent.getSerializableExtra("CATEGORYS"); 
	    categorys = categoryList.getCategorys();
		/*
		 * 取得现在的栏目中的新闻list,也就是取得第一个栏目(即推荐栏目)对应的新闻列表
		 * */
		NewsList catNewsList = (NewsList) intent.getSerializableExtra("NEWSLIST"); 
		this.currentNewsList = catNewsList.getNewsList();	
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//stop ShareSDK
		ShareSDK.stopSDK(this);
		// Closes MainFragment's static database handle only if it is still open.
		if (MainFragment.dbManager!=null && MainFragment.dbManager.isOpen()){
			MainFragment.dbManager.closeDB();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 显示右边设置界面
	 * */
	public void showRight(){
		// The same call is used elsewhere when isShowRightView is true to return to the main view,
		// so it switches the right-hand panel either way.
		mainMenu.showRightView();
		moreFragment.setPosition(-1);
	}
	
	/**
	 * call this method will call webservice to get the opening ad info from server,
	 * then save the info to the local file named by opening_ad_file_name
	 * and download the opening ad image
	 */
	private void getOpeningAdFromServer(){
		// Only runs with a connection; the ad URL comes from the first category.
		if (WebUtil.isConnected(this)) {
			String url = categorys.get(0).getOpening_ad_url();
			ReaderHttpClient.get(url, null, new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(String response) {
					FileIOUtil fileIO = new FileIOUtil(MainActivity.this);
					// A non-empty response is parsed for the device's density string, saved
					// verbatim under the configured file name, and its image is downloaded; an
					// empty response overwrites the cached file with an empty string.
					if(response != null && response.length() > 0) {
						int phoneDpi = Device.getDpi(MainActivity.this);
						String dpiStr = WebUtils.getDpiStr(phoneDpi);
						
						OpeningAd openingAd = JsonHandler.getOpeningAd(response, dpiStr);
						
						//save the opening ad to local file
						fileIO.saveFileToLocal(response, getString(R.string.opening_ad_file_name));
						
						//download opening ad image
						downloadOpeningAdImg(openingAd.getAdUrl());
					} else {
						fileIO.saveFileToLocal("", getString(R.string.opening_ad_file_name));
					}
				}
			});
		}
	}
	
	/**
	 * 下载开机广告,这里下载后要以原始文件名保存
	 * @param imgUrl
	 */
	private void downloadOpeningAdImg(String imgUrl) {
		// Takes the text after the last slash as the file name, for example ".../ads/splash.png"
		// gives "splash.png". The download is skipped if that file is already in AD_PATH.
		final String fileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
		if (FileIOUtil.fileISExists(Configuration.AD_PATH + fileName)){
			return;
		}
		// Only PNG, JPEG and GIF responses are accepted by the binary handler.
		String[] allowedContentTypes = new String[] { "image/png", "image/jpeg", "image/gif" };
		ReaderHttpClient.get(imgUrl, null, new BinaryHttpResponseHandler(allowedContentTypes) {
		    @Override	
		    public void onSuccess(byte[] fileData) {
		    	//保存文件到SD卡上
		    	if(FileIOUtil.createADPath()){
		    		FileIOUtil.saveByteData2jpg(fileData, Configuration.AD_PATH+fileName);
		    	}
		    }
		});
	}
	
	/**
	 * 响应点击back按键
	 * */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back press, not key repeats: it closes the right panel if it is
		// showing, otherwise it asks to exit. It returns false for every key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			if (mainMenu.isShowRightView()) {				
				mainMenu.showRightView();
			} else {
				exit();
			}
		}
		return false;
	}

	/**
	 * 退出应用程序
	 * */
	private void exit() {
		new AlertDialog.Builder(MainActivity.this).setTitle("提示")
				.setMessage("您确定要退出本程序吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Prunes old news while the database is still open, then closes it and
						// finishes.
						deleteOldNews();
						if (dbManager!=null && dbManager.isOpen())
							dbManager.closeDB();
						finish();
					}
					
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
	}
	
	/*
	 * 根据本地保存的各栏目新闻列表,删除数据库中的过期新闻
	 * */
	private void deleteOldNews(){
		

		FileIOUtil fileIO = new FileIOUtil(this);
		if (categorys==null || categorys.size()<=0)
			return;
		
		int size = categorys.size();	
		for (int i=0; i<size; i++){
			// The local file name is the last two URL path segments joined, cut at the first dot;
			// for example ".../news/list.json" gives "newslist.json" and then "newslist".
			String sourceUrl = categorys.get(i).getNewsListUrl();			
			if (sourceUrl!=null && sourceUrl.length()>0){//去掉json扩展名
				String[] arrNewsListURL = sourceUrl.split("\\/");
				String saveFileName = 
						(arrNewsListURL[arrNewsListURL.length-2] + 
						arrNewsListURL[arrNewsListURL.length-1]).
						split("\\.")[0];
					
				String newsListText = fileIO.loadLocalFile(saveFileName);
				if(newsListText!=null && newsListText.length()>0){
					List<News> newsList = JsonHandler.getNewsList(newsListText, "content");
					if(newsList!=null && newsList.size()>0){
						// The database is opened lazily, only when some category's saved list is
						// non-empty; the loop index is passed as that category's position.
						if (dbManager==null){
							dbManager = new DBManager(this);
						}
						
						//删除过期新闻
						dbManager.deleteOldNews(newsList, i);
					}
				}
			}
		}		
	}
		
	/**
	 * 下载新闻内容,供“下载”操作使用
	 */
	private void downloadNews() {
		// Downloads only when the network is available; the thread gets the handler and
		// categories, and the notification starts at 0%.
		if (NetworkControl.getNetworkState(this)) {
			DownloadNewsThread downloadNews = new DownloadNewsThread(this,
					downloadHandler, categorys);
			downloadNews.start();
			showNotification("正在下载离线新闻", "0%");
		} else {
			Toast.makeText(this, "网络不给力...", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setNotification(Map<String, String> downloadInfo,
			int progress, int downloadCompleted) {
		// Updates the RemoteViews created in showNotification, so this must not run before that
		// method; the bar's maximum is 100.
		remoteViews.setProgressBar(R.id.progressBar, 100, progress, false);
		remoteViews.setTextViewText(R.id.progressTextView,
				downloadInfo.get("progress"));
		remoteViews.setTextViewText(R.id.title, downloadInfo.get("title"));
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		// Id 0 is used for every notify call, so each update replaces the same notification.
		notificationManager.notify(0, notification);
		
		// On completion, the notification is rebuilt as a plain title and text message and a toast
		// is shown.
		if (downloadCompleted == 1) {
			notification = Notification.Builder.recoverBuilder(this, notification).setCustomContentView(null).setContentTitle("成功下载所有栏目的离线新闻")
					.setContentText("无网络信号时，您也可以阅读新闻了").setContentIntent(pendingIntent).build();
			notificationManager.notify(0, notification);
			
			showMsg("下载完毕");
		}
	}

	/**
	 * 显示下载状态的Notification和一个进度条
	 */
	@SuppressWarnings("deprecation")
	private void showNotification(String title, String progress) {
		notificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A legacy Notification is set up and then converted through recoverBuilder without a
		// custom view, so the posted notification shows the title and progress text; remoteViews
		// is kept for later updates.
		notification = new Notification(R.drawable.icon_tdownload,
				"离线新闻下载", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;
		notification.defaults = Notification.DEFAULT_LIGHTS;
		notification.ledOnMS = 5000;

		remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_download_info);
		remoteViews.setProgressBar(R.id.progressBar, 100, 0, false);
		remoteViews.setTextViewText(R.id.title, title);
		remoteViews.setTextViewText(R.id.progressTextView, progress);

		Intent notificationIntent = new Intent(this, MainActivity.class);
		// Tapping the notification reopens MainActivity.
		pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
		notification = Notification.Builder.recoverBuilder(this, notification).setCustomContentView(null).setContentTitle(title).setContentText(progress).setContentIntent(pendingIntent).build();
		notificationManager.notify(0, notification);
	}
	
	/**
	 * 启动收藏夹Activity
	 */
	private void startFavoritesActivity() {
		
		// Uses currentTabID to choose whose comment URLs the favourites screen will forward to
		// article views.
		String getCommentUrl = categorys.get(currentTabID).getGetCommentUrl();
		String pubCommentUrl = categorys.get(currentTabID).getPubCommentUrl();
		//跳转
		Intent intent = new Intent(this, Favorites.class);
		intent.putExtra("get_comment_url", getCommentUrl);
		intent.putExtra("pub_comment_url", pubCommentUrl);
		startActivity(intent);
	}
	
	private void showMsg(String msg){
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void downloadToMain() {
		// Switches the right panel and then starts the offline download; dayNightToMain only
		// switches the panel.
		mainMenu.showRightView();
		downloadNews();
	}

	@Override
	public void dayNightToMain() {
		mainMenu.showRightView();
	}

	@Override
	public void favoriteToMain() {
		startFavoritesActivity();
	}
	
	/**
	 * 响应点击事件,如果是在更多界面,需要点击一下主界面的空白区域回到主界面
	 * 如果在主界面点击,不做动作
	 * */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_DOWN acts, closing the right panel if it is open; the event is never
		// reported as consumed.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (mainMenu.isShowRightView()) {// 如果当前处于右边的设置滑动菜单状态
				mainMenu.showRightView();
			}
			break;
		}
		return false;
	}
		
}
