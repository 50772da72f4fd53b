/*
 * Runs the main news-list screen. It takes the categories, the first tab's news and an optional
 * column ad from the starting intent, then shows them in a pull-to-refresh list under a tab bar.
 * Background threads report back to one Handler by message code: 1 and 3 carry a refreshed or
 * tab-switch list, 2 a further page, 5 and 7 the list ad and column ad for the current tab, and 6
 * a text to toast. Each shown column ad is logged in the database, and sendAdToServer later joins
 * the stored records into comma-separated strings for upload; the shared adsid string blocks a
 * second upload until advertiesHandler clears it. A popup menu starts the offline download with a
 * progress notification, switches theme and opens other screens, and confirming exit prunes old
 * cached and read news.
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.adapter.NewsListAdapter;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.AdShow;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.CategoryList;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.thread.DownloadNewsThread;
import com.qualaza.reader.thread.SaveAdvertiesThread;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.PhoneInfo;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.widget.RefreshListView1;
import com.qualaza.reader.widget.TabBarWidget;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.cylenor.sdk.stat.StatProxy;

public class Main extends Activity {
	/**
	 * Type codes for analyzeNewsListInfo. They differ from the Handler message codes 1, 2 and 3
	 * that select them.
	 */
	private static final int RELEASE = 0;
	private static final int LOAD_MORE = 1;
	private static final int CLICK_TAB = 2;
	/**
	 * Age in milliseconds (600000 = 10 minutes) after which a tab switch fetches from the server
	 * instead of using the list already held.
	 */
	private static final int UPDATE_INTERVAL = 600000;
	/**
	 * Index of the open tab into categorys. The same index picks the slot in arrNewsAd and
	 * arrColumnAd.
	 */
	private int currentTabID = 0;
	/**
	 * Holds the cache file name last derived from a list URL. Each loader overwrites it before
	 * use.
	 */
	private String saveFileName;
	private Context mContext = this;
	private Notification notification;
	private NotificationManager notificationManager;
	
	/**
	 * Built by showNotification and reused by setNotification, so showNotification must run before
	 * any progress message is handled.
	 */
	private RemoteViews remoteViews = null;
	private PendingIntent pendingIntent = null;
	/** 广告 */
	private News adNew;
	private PreferenceUtil preUtil = null;
	private FileIOUtil fileIO;
	
	private String newsType = null;
	
	private List<News> newsList;	
	/**
	 * Backs the adapter. A tab switch replaces it; a refresh or load-more changes it in place.
	 */
	private List<News> currentNewsList;
	/**
	 * Read-news records from the database. setHasReadNews reloads them, and the exit dialog uses
	 * them to drop records older than two days.
	 */
	private List<News> hasReadNewsList;
	public List<Category> categorys;
	
	private PopupWindow mPopupWindow;

	/** 主题  */
	private String theme;
	
	/** 背景  */
	private LinearLayout backgroud_image = null;
	/** 菜单背景 */
	private LinearLayout menu_back_image =null;
	
	private ImageView offlineBt;
	private ImageView nightThemeBt;
	private ImageView dayThemeBt;
	private ImageView favoritesBt;
	private ImageView settingBt;
	private ImageView moreAppBt;
	public static boolean isFirstAd = false;	//是否计算结束第一次广告
	/**
	 * While set, column-ad displays on tabs other than 0 are not logged. Tab 0 logs regardless.
	 */
	public static boolean isDelAdImage = false;	//删除广告的标记
	private ImageView aboutBt;
	
	/** 数据库 **/
	private DBManager dbManager;
	private SimpleDateFormat dateFormat;
	
	private LinearLayout parentContainer;
	private ImageView infoImg;
	private LinearLayout loadingContainer;
	private RefreshListView1 listView;
	private TabBarWidget tabBar;
	private NewsListAdapter newsListAdapter;
	
	/**
	 * One slot per category, sized in getIntentData. arrNewsAd holds the ad handed to the adapter
	 * and the article screen; arrColumnAd holds the ad inserted as a list row.
	 */
	private NewsAd[] arrNewsAd;
	private NewsAd[] arrColumnAd;
	
	/**
	 * Entry k of adsid, adShowTime and adCount describes the same stored display record.
	 */
	private String nowDate = "";	//记录当前日期 yyyy-MM-dd格式 
	private String adShowTime = "";	//广告显示时间集
	private String adsid = "";		//广告ID集
	private String adCount = "";	//广告显示次数集
	private List<AdShow> adList;	//本地广告列表
	private NewsAd columnAd;		//栏目广告
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call comes first.
		setupFullscreen();
		setContentView(R.layout.main);
		
		// Must run before init, which reads categorys to set the tab icons.
		getIntentData();
		
		init();
		
		// Marks items from the intent that are already read, before the adapter first shows them.
		setHasReadNews();
		
		showListViewData();	
		
		StatProxy.startStartThread(this);
	}
	
	private void setNotification(Map<String, String> downloadInfo, int progress,
			int downloadCompleted) {
		// Progress is on a 0 to 100 scale. The update is re-posted under id 0, so it replaces the
		// existing notification instead of adding one.
		remoteViews.setProgressBar(R.id.progressBar, 100,
				progress, false);
		remoteViews.setTextViewText(R.id.progressTextView, downloadInfo.get("progress"));
		remoteViews.setTextViewText(R.id.title, downloadInfo.get("title"));
		notification.contentView = remoteViews;
		notification.contentIntent = pendingIntent;
		notificationManager.notify(0, notification);
		
		// A value of 1 in arg2 means the whole download finished. The notification is then rebuilt
		// without the custom view as a completion message, and a toast is shown.
		if (downloadCompleted == 1) {
			notification = Notification.Builder.recoverBuilder(mContext, notification).setCustomContentView(null).setContentTitle("成功下载所有栏目的离线新闻")
					.setContentText("无网络信号时，您也可以阅读新闻了").setContentIntent(pendingIntent).build();
			notificationManager.notify(0, notification);
			showMsg("下载完毕");
		}
	}
	
	private void showNotification(String title, String progress) {
		// Creates the notification, the progress layout and a PendingIntent back to this activity.
		// setNotification later reuses all three fields.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification(R.drawable.icon_tdownload, "离线新闻下载", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;// 点击后自动清除
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;// 显示指示灯
		notification.defaults = Notification.DEFAULT_LIGHTS;// 默认灯光
		notification.ledOnMS = 5000; // 闪光时间，毫秒

		remoteViews = new RemoteViews(getPackageName(), R.layout.notification_download_info);
		remoteViews.setProgressBar(R.id.progressBar, 100, 0, false);
		remoteViews.setTextViewText(R.id.title, title);
		remoteViews.setTextViewText(R.id.progressTextView, progress);
		Intent notificationIntent = new Intent(mContext, Main.class);
		pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

		// The builder pass drops the custom view, so the first post shows title and progress as
		// plain text. setNotification reattaches remoteViews on later updates.
		notification = Notification.Builder.recoverBuilder(mContext, notification).setCustomContentView(null).setContentTitle(title).setContentText(progress).setContentIntent(pendingIntent).build();
		notificationManager.notify(0, notification);// id:区分不同的
	}
	
	private void showListViewData(){
	    // Uploads any stored ad-display records before the first list is shown.
	    sendAdToServer();	//发送本地广告到服务端
	    loadNewsListAd();
		// This column ad comes from the intent. getIntentData put it in slot 0 and currentTabID is
		// still 0, so addAdvertiesNew reads that same ad.
		if(columnAd != null){
			adNew = addAdvertiesNew();
			currentNewsList.add(0, adNew);	
		}
		newsListAdapter = new NewsListAdapter(this, currentNewsList, currentTabID, parentContainer, (ArrayList<Category>) categorys, arrNewsAd, currentTabID, 0);
		listView.setAdapter(newsListAdapter);
		listView.setonRefreshListener(new RefreshListView1.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting the page makes the next load-more ask for page 1 again.
				categorys.get(currentTabID).setPage(0);
				refreshNewsList(true);
			}
			@Override
			public void more() {
				getMoreNews();
			}
			public void startOtherApp() {}
			public void DownLoadApp() {}
		});
		listView.setOnItemClickListener(new ListViewItemClickListener());	
		listView.setHeaderView();
		// The intent's list is shown at once, and this server refresh then replaces it when the
		// message-1 reply arrives.
		refreshNewsList(true);
	}
	
	private void getIntentData(){
		// Both the CATEGORYS and NEWSLIST extras must be present; COLUMNAD may be absent.
		Intent intent = getIntent();
		CategoryList categoryList = (CategoryList) intent.getSerializableExtra("CATEGORYS");
		categorys = categoryList.getCategorys();
		newsType = categorys.get(currentTabID).getNewsType();
		
		NewsList catNewsList = (NewsList) intent.getSerializableExtra("NEWSLIST");
		currentNewsList = catNewsList.getNewsList();
		categorys.get(currentTabID).setNewsList(currentNewsList);
		long nowTime = System.currentTimeMillis();
		// Stamping tab 0 with the current time means switching back to it within UPDATE_INTERVAL
		// reuses this list instead of fetching.
		categorys.get(currentTabID).setNewsListLastUpdateTime(nowTime);
		arrNewsAd = new NewsAd[categorys.size()];
		arrColumnAd = new NewsAd[categorys.size()];
		
		columnAd = (NewsAd) intent.getSerializableExtra("COLUMNAD");
		if(columnAd != null){
			arrColumnAd[0] = columnAd;
		}
	}
	
	private void deleteOldNews(){
		String[] arrNewsListURL;
		String sourceUrl;
		String newsType;
		// For each category with a list URL, the cached file is parsed and the items are passed
		// with the category index to DBManager.deleteOldNews. Categories without cached text are
		// skipped.
		FileIOUtil fileIO = new FileIOUtil(this);
		int size = categorys.size();
		for(int i = 0; i < size; i++){
			newsType = categorys.get(i).getNewsType();
			sourceUrl = categorys.get(i).getNewsListUrl();
			if(sourceUrl != null && sourceUrl.length() > 0){
				// The file name is the last URL path segment cut at its first dot; for example
				// a/b/news.json gives news.
				arrNewsListURL = sourceUrl.split("\\/");
				saveFileName = arrNewsListURL[arrNewsListURL.length - 1];
				saveFileName = saveFileName.split("\\.")[0];
				
				String newsListText = fileIO.loadLocalFile(saveFileName);			
				if(newsListText != null && newsListText.length() > 0){
					List<News> newsList = JsonHandler.getNewsList(newsListText, newsType);
					if(newsList != null && newsList.size() > 0){
						if(dbManager == null){
							dbManager = new DBManager(this);
						}
						dbManager.deleteOldNews(newsList, i);
					}
				}
			}
		}
	}
	
	private void getMoreNews() {			
		// The reply comes back as message 2 and is parsed as LOAD_MORE.
		String sourceUrl = categorys.get(currentTabID).getMoreNewsUrl();
		
		if(sourceUrl != null && sourceUrl.length() > 0){
			int oldPage = categorys.get(currentTabID).getPage();
			// Requests the page after the stored one; for example stored page 0 gives ?page=1. The
			// stored page advances only after a non-empty reply, so a failed load asks for the
			// same page again.
			int newPage = oldPage + 1;
			sourceUrl += "?page=" + newPage + "&contentType=json";
			
			DoGetThread doGet = new DoGetThread(this, handler, sourceUrl, null, 2);
			doGet.start();
		}else{
			showMsg("加载失败，请稍后再试...");
		}
	}
	
	private void refreshNewsList(boolean isRefresh) {
		 // The column ad is requested first on every path. Its reply, message 7, may arrive before
		 // or after the list.
		 loadColumnAd();
		if (isRefresh) {
			getNewsListFromServer(true);
		} else { 
			// A tab switch closes any open header or footer and resets paging before choosing a
			// source.
			listView.onRefreshComplete();
			listView.finishFootView();
			boolean getDataFlag = false;
			categorys.get(currentTabID).setPage(0);		//页数改为0
			if (categorys.get(currentTabID).getNewsList() == null) {
				getDataFlag = true;
			} else {
				long nowTime = System.currentTimeMillis();
				long lastUpdateTime = categorys.get(currentTabID).getNewsListLastUpdateTime();
				// The list is fetched again when it is older than ten minutes. For example, a list
				// stamped 11 minutes ago is fetched from the server, while one stamped 5 minutes
				// ago is read from the cached file.
				if (nowTime - lastUpdateTime > UPDATE_INTERVAL) {	//判断有没有更新
					getDataFlag = true;
				}
			}
			
			if (getDataFlag) {
				getNewsListFromServer(false);
			} else {
				getNewsListFromLocal();
			}
		}
	}
	
	private void getNewsListFromLocal(){
		String[] arrNewsListURL;
		FileIOUtil fileIO = new FileIOUtil(this);
		
		String sourceUrl = categorys.get(currentTabID).getNewsListUrl();
		
		if(sourceUrl != null && sourceUrl.length() > 0){
			arrNewsListURL = sourceUrl.split("\\/");
			saveFileName = arrNewsListURL[arrNewsListURL.length - 1];
			saveFileName = saveFileName.split("\\.")[0];
			String newsListText = fileIO.loadLocalFile(saveFileName);
			// Empty or absent file text ends in the failure branch of analyzeNewsListInfo, which
			// shows the list again and a toast.
			analyzeNewsListInfo(newsListText, CLICK_TAB);
		}else{
			listView.setVisibility(View.VISIBLE);
			loadingContainer.setVisibility(View.GONE);
			showMsg("网络不给力");
		}
	}
	private void getNewsListFromServer(boolean isRefresh) {
		// Message 1 marks a pull-down refresh and 3 a tab switch. The handler maps them to RELEASE
		// and CLICK_TAB.
		int what = 3;
		String[] arrNewsListURL;
		// Offline, the cached file is used instead and any pull-down header is closed first.
		if(NetworkControl.getNetworkState(this)){
			String sourceUrl = categorys.get(currentTabID).getNewsListUrl();
			if(sourceUrl != null && sourceUrl.length() > 0){
				if (isRefresh) {
					what = 1;
				} else {
					what = 3;
				}
				
				arrNewsListURL = sourceUrl.split("\\/");
				saveFileName = arrNewsListURL[arrNewsListURL.length - 1];
				saveFileName = saveFileName.split("\\.")[0];
				
				String lastData = fileIO.loadLocalFile(saveFileName);
				// Cached text is shown at once only on a tab switch, and the download result
				// replaces it when it arrives. A refresh waits for the reply.
				if(lastData != null && !"".equals(lastData) && what == 3){
					analyzeNewsListInfo(lastData, CLICK_TAB);
					listView.setHeaderView();
					// saveFileName is passed to the thread, unlike the ad and load-more requests,
					// which pass null.
					DoGetThread doGet = new DoGetThread(this, handler, sourceUrl, saveFileName, what);
					doGet.start();
				}else{
					DoGetThread doGet = new DoGetThread(this, handler, sourceUrl, saveFileName, what);
					doGet.start();
				}
				// The list ad is requested again for this tab with each server load.
				loadNewsListAd();
			}else{
				if(isRefresh){
					listView.onRefreshComplete();
				}
				listView.setVisibility(View.VISIBLE);
				loadingContainer.setVisibility(View.GONE);
				showMsg("网络不给力");
			}
			
		}else{			
			if(isRefresh){
				listView.onRefreshComplete();
			}
				
			getNewsListFromLocal();
		}
	}
	
	private void loadNewsListAd(){
		String newAdUrl = categorys.get(currentTabID).getAdUrl();
		String version_name = getString(R.string.app_versionName);
		// An empty ad URL skips the request. Otherwise device id, product code and version are
		// appended with &, so the URL must already carry a query part; the reply arrives as
		// message 5.
		if(!"".equals(newAdUrl)){
			newAdUrl = newAdUrl + "&n=" + new PhoneInfo(this).getIMEI() + "&productCode=" + getProductCode() + "&version=" + version_name;
			DoGetThread doGet = new DoGetThread(this, handler, newAdUrl, null, 5);
			doGet.start();
		}
	}
	
	private void loadColumnAd(){
		String columnAdUrl = categorys.get(currentTabID).getColumnAdUrl();
		String version_name = getString(R.string.app_versionName);
		// Same parameters as loadNewsListAd; the reply arrives as message 7 and fills arrColumnAd.
		if(!"".equals(columnAdUrl)){
			columnAdUrl = columnAdUrl + "&n=" + new PhoneInfo(this).getIMEI() + "&productCode=" + getProductCode() + "&version=" + version_name;
			DoGetThread doGet = new DoGetThread(this, handler, columnAdUrl, null, 7);
			doGet.start();
		}
	}
	
	private void getNewsAdvertise(String jsonStr) {
		if(jsonStr != null && jsonStr.length() > 0){
			NewsAd newsAd = JsonHandler.getNewsAd(jsonStr);				
			// The slot is picked by the tab open when the reply is handled, not when it was
			// requested. An empty reply clears that slot.
			arrNewsAd[currentTabID] = newsAd;	
		}else{
			arrNewsAd[currentTabID] = null;
		}
	}
	
	private void getColumnAdverties(String jsonStr) {
		if(jsonStr != null && jsonStr.length() > 0){
			NewsAd columnAd = JsonHandler.getNewsAd(jsonStr);				
			// An empty reply clears the slot, which stops the ad row from being inserted and
			// logged on the next list build.
			arrColumnAd[currentTabID] = columnAd;	
		}else{
			arrColumnAd[currentTabID] = null;
		}
	}
	
	private News addAdvertiesNew(){
			// The caller must check that the slot is not null. The ad id must parse as a decimal
			// int, and the built item also overwrites the adNew field.
			String adId = arrColumnAd[currentTabID].getId();
			String adImageUrl = arrColumnAd[currentTabID].getImageUrl();
			String adLinkUrl = arrColumnAd[currentTabID].getLinkUrl();
			adNew = new News(Integer.parseInt(adId), adImageUrl, adLinkUrl, true);
		return adNew;
	}
	
	/**
	 * 解析新闻列表数据
	 * type: 0 下拉刷新, 1 加载更多, 2 切换栏目/本地数据
	 */
	private void analyzeNewsListInfo(String jsonStr, int type) {
		boolean hasNews = true;
		// Parsing uses the open tab's news type. Null or empty text, or a parse with no items,
		// falls through to the failure handling at the end.
		if(jsonStr != null && jsonStr.length() > 0){
			newsType = categorys.get(currentTabID).getNewsType();
			if(type == LOAD_MORE){
				newsList = JsonHandler.getNewsList(jsonStr, newsType);
			}else{
				newsList = JsonHandler.getNewsList(jsonStr, newsType);
			}
			String catName = categorys.get(currentTabID).getCatName();
			if(newsList != null && newsList.size() > 0){
				int size = newsList.size();
				switch (type) {
				case RELEASE:
					// The update time is stamped before the category check, so it changes even
					// when the reply belongs to another tab.
					categorys.get(currentTabID).setNewsListLastUpdateTime(System.currentTimeMillis());
					// 返回的数据属于当前栏目时才刷新
					if(catName.equals(newsList.get(0).getCatName())){
						// currentNewsList is the object held by the category, set either by
						// getIntentData or by the tab-switch branch. Clearing and refilling it in
						// place therefore also updates that category's cached list.
						currentNewsList.clear();
						for(int i = 0; i < size; i++){
							currentNewsList.add(newsList.get(i));
						}
						// Column ads go at index 4 on tab 1 (at the end of a shorter list) and at
						// index 0 on tab 0; other tabs get none.
						if(currentTabID == 1 && arrColumnAd[currentTabID] != null){
							currentNewsList.add(Math.min(4, currentNewsList.size()), addAdvertiesNew());
						}
						if(currentTabID == 0 && arrColumnAd[currentTabID] != null){
							currentNewsList.add(0, addAdvertiesNew());
						}
						setHasReadNews();
						// A new adapter is set instead of notifying the old one, and the footer is
						// re-added once the header is closed.
						newsListAdapter = new NewsListAdapter(this, currentNewsList, currentTabID, parentContainer, (ArrayList<Category>) categorys, arrNewsAd, currentTabID, 0);
						listView.setAdapter(newsListAdapter);
						listView.onRefreshComplete();
						listView.addFootView();
						// Each time the list is rebuilt with a column ad, one display is logged
						// under today's yyyy-MM-dd date.
						if(arrColumnAd[currentTabID] != null){
							nowDate = dateFormat.format(new Date());
							if(currentTabID != 0){
								if(!isDelAdImage){
									dbManager.saveAdShow(arrColumnAd[currentTabID].getId(), nowDate);
								}
							}else{
								dbManager.saveAdShow(arrColumnAd[currentTabID].getId(), nowDate);
							}
						}
					}
					break;
				case LOAD_MORE:
					// Pages are appended without a category check. The page counter advances only
					// here, for example from 0 to 1.
					listView.finishFootView();
					for(int i = 0; i < size; i++){
						currentNewsList.add(newsList.get(i));
					}
					setHasReadNews();
					newsListAdapter.notifyDataSetChanged();
					int oldPage = categorys.get(currentTabID).getPage();
					int newPage = oldPage + 1;
					categorys.get(currentTabID).setPage(newPage);
					break;
				case CLICK_TAB:
					categorys.get(currentTabID).setNewsListLastUpdateTime(System.currentTimeMillis());
					// The first item's category is compared with the open tab. A list for another
					// tab is parsed but neither shown nor kept.
					if(catName.equals(newsList.get(0).getCatName())){
						// Here the parsed list itself becomes currentNewsList, so the ad row is
						// inserted into newsList, which is now that same object.
						currentNewsList = newsList;
						if(currentTabID == 1 && arrColumnAd[currentTabID] != null){
							newsList.add(Math.min(4, newsList.size()), addAdvertiesNew());
						}
						if(currentTabID == 0 && arrColumnAd[currentTabID] != null){
							newsList.add(0, addAdvertiesNew());
						}
						setHasReadNews();
						newsListAdapter = new NewsListAdapter(this, currentNewsList, currentTabID, parentContainer, (ArrayList<Category>) categorys, arrNewsAd, currentTabID, 0);
						listView.setAdapter(newsListAdapter);
						listView.addFootView();
						listView.onRefreshComplete();
						// Storing the list in the category lets a later switch back within
						// UPDATE_INTERVAL skip the server.
						categorys.get(currentTabID).setNewsList(currentNewsList);
						listView.setVisibility(View.VISIBLE);
						loadingContainer.setVisibility(View.GONE);
						if(arrColumnAd[currentTabID] != null){
							nowDate = dateFormat.format(new Date());
							if(currentTabID != 0){
								if(!isDelAdImage){
									dbManager.saveAdShow(arrColumnAd[currentTabID].getId(), nowDate);
								}
							}else{
								dbManager.saveAdShow(arrColumnAd[currentTabID].getId(), nowDate);
							}
						}
					}
					break;
				default:
					break;
				}
			}else{
				hasNews = false;
			}
		}else{
			hasNews = false;
		}
		
		if(!hasNews){
			// A failed load-more only closes the footer. A failed refresh or tab switch closes the
			// header and swaps the loading view for the list, so the screen is not left on the
			// spinner.
			if(type != RELEASE && CLICK_TAB != type){
				showMsg("网络不给力");
				listView.finishFootView();
			}else{
				showMsg("网络不给力");
				listView.onRefreshComplete();
				listView.setVisibility(View.VISIBLE);
				loadingContainer.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Handles worker-thread results on the main thread. For every code except 4, msg.obj is the
	 * reply text; for code 4 it is a map with progress and title text, arg1 is the percent and
	 * arg2 the completed flag.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			String returnJson = (String) msg.obj;
			switch (msg.what) {
			case 1:
				// A null refresh reply only closes the header, and the list already shown stays.
				if(returnJson != null){
					analyzeNewsListInfo(returnJson, RELEASE);
				}else{
					listView.onRefreshComplete();
					showMsg("网络不给力");
				}
				break;
			case 2:
				// A null reply is passed on; analyzeNewsListInfo treats it as no news and closes
				// the footer.
				analyzeNewsListInfo(returnJson, LOAD_MORE);
				break;
			case 3:
				if(returnJson != null){
					analyzeNewsListInfo(returnJson, CLICK_TAB);
				}else{
					listView.onRefreshComplete();
					listView.setVisibility(View.VISIBLE);
					loadingContainer.setVisibility(View.GONE);
					showMsg("网络不给力");
				}			
				break;
			case 4:
				@SuppressWarnings("unchecked")
				Map<String, String> downloadInfo = (Map<String, String>) msg.obj;
				int progress = msg.arg1;
				int downloadCompleted = msg.arg2;
				setNotification(downloadInfo, progress, downloadCompleted);
				break;			
			case 5:
				getNewsAdvertise(returnJson);
				break;
			case 6:
				showMsg(returnJson);
				break;
			case 7:
				getColumnAdverties(returnJson);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Receives only the progress messages from DownloadNewsThread and hands them to
	 * setNotification.
	 */
	private Handler downloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, String> downloadInfo = (Map<String, String>) msg.obj;
			int progress = msg.arg1;
			int downloadCompleted = msg.arg2;
			setNotification(downloadInfo, progress, downloadCompleted);
			super.handleMessage(msg);
		}
	};
	
	/**
	 * One listener serves the menu icon and every popup button. Buttons are matched by identity
	 * against the fields set when the popup is first built, and every branch but infoImg closes
	 * the menu first.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v == infoImg) {
				showMenu();
			} else if (v == offlineBt) {
				dismissMenu();
				downloadNews();
			} else if (v == nightThemeBt) {
				dismissMenu();
				// setTheme applies the theme now, and saveTheme keeps it for the next start.
				setTheme("nightTheme");
				saveTheme("nightTheme");
			} else if (v == dayThemeBt) {
				dismissMenu();
				setTheme("dayTheme");
				saveTheme("dayTheme");
			} else if (v == favoritesBt) {
				dismissMenu();
				startFavoritesActivity();
			} else if (v == settingBt) {
				dismissMenu();
				startSettingActivity();
			} else if (v == aboutBt) {
				dismissMenu();
				startAboutActivity();
			} else if (v== moreAppBt) {
				dismissMenu();
				Intent intent=new Intent(Main.this,MoreApplication.class);
				Main.this.startActivity(intent);
			}
		}
	};
	
	
	private void init() {
		//注册广播
		IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		// Lets a Home press trigger an ad upload. onDestroy unregisters it.
		registerReceiver(homePressReceiver, homeFilter);
		
		preUtil = new PreferenceUtil(this);
		fileIO = new FileIOUtil(this);
		dbManager = new DBManager(this);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
		backgroud_image = (LinearLayout)findViewById(R.id.backgroud_image);
		
		parentContainer = (LinearLayout) findViewById(R.id.parentContainer);
		
		// 读取保存的日夜间模式
		theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		// 如果没有设置日夜间模式，设置默认值dayTheme
		if("".equals(theme)){
			theme = "dayTheme";
			saveTheme(theme);
		}
		
		// Menu views do not exist yet, so this call only sets the background. showMenu applies the
		// theme again once its buttons are built.
		setTheme(theme);
		
		// TabBar
		tabBar = (TabBarWidget) findViewById(R.id.tabBar);
		tabBar.setTabBarOnClickListener(new TabBarWidget.TabBarClickListener() {
			@Override
			public void tabOnClick(int prevTabID, int currentTabID) {
				// currentTabID is updated before anything loads, so every lookup that follows uses
				// the new tab.
				Main.this.currentTabID = currentTabID;
				setTabFocus(prevTabID, currentTabID);
				// The list stays hidden behind the loading view until a type 2 result is shown or
				// the switch fails.
				listView.setVisibility(View.GONE);
				loadingContainer.setVisibility(View.VISIBLE);
				newsType = categorys.get(currentTabID).getNewsType();
				String catName = categorys.get(currentTabID).getCatName();
				// Photo tabs get their own selector and no divider; every other type gets the
				// standard selector and divider.
				if(!"photo".equals(newsType)){
					listView.setSelector(R.drawable.listview_item_selector);
					listView.setDivider(getResources().getDrawable(R.drawable.line3));
				}else{
					listView.setSelector(R.drawable.photo_selector);
					listView.setDivider(null);
				}
				// false selects the tab-switch path: the held list, or the server when it is
				// absent or stale.
				refreshNewsList(false);
				StatService.onEvent(Main.this, "click_" + catName, "点击" + catName);
			}
		});
		infoImg = (ImageView) findViewById(R.id.infoImg);
		infoImg.setOnClickListener(onClickListener);
		
		listView = (RefreshListView1) findViewById(R.id.ListView);
		loadingContainer = (LinearLayout) findViewById(R.id.loadingContainer);

		// Four tabs are assumed, so categorys needs at least four entries. Tab 0 starts selected
		// and uses its "on" icon. A stored icon is used only when NeedDownLoadurl is not empty.
		Bitmap tab1Bitmap = fileIO.getCatIconBitmap(categorys.get(0).getCatIconOn());
		if ( tab1Bitmap != null && !"".equals(categorys.get(0).getNeedDownLoadurl()) ){
			tabBar.setTab1ImageBitmap(tab1Bitmap);
		}
		Bitmap tab2Bitmap = fileIO.getCatIconBitmap(categorys.get(1).getCatIconOff());
		if ( tab2Bitmap != null && !"".equals(categorys.get(1).getNeedDownLoadurl()) ) {
			tabBar.setTab2ImageBitmap(tab2Bitmap);
		}
		Bitmap tab3Bitmap = fileIO.getCatIconBitmap(categorys.get(2).getCatIconOff());
		if ( tab3Bitmap != null && !"".equals(categorys.get(2).getNeedDownLoadurl()) ) {
			tabBar.setTab3ImageBitmap(tab3Bitmap);
		}
		Bitmap tab4Bitmap = fileIO.getCatIconBitmap(categorys.get(3).getCatIconOff());
		if ( tab4Bitmap != null && !"".equals(categorys.get(3).getNeedDownLoadurl()) ) {
			tabBar.setTab4ImageBitmap(tab4Bitmap);
		}
	}
	
	private void setTabFocus(int prevTabID, int currentTabID) {
		// The new tab gets its on icon and the previous tab its off icon, both read through
		// fileIO.
		Bitmap tabBitmap = fileIO.getCatIconBitmap(categorys.get(currentTabID).getCatIconOn());
		Bitmap prevTabBitmap = fileIO.getCatIconBitmap(categorys.get(prevTabID).getCatIconOff());
		
		tabBar.setTabFocus(prevTabID, prevTabBitmap, currentTabID, tabBitmap);
	}
	
	private void showMenu() {
		// The popup is built once, storing button fields and listeners, and only reshown
		// afterwards.
		if(mPopupWindow == null){
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View contentView = inflater.inflate(R.layout.menu, null);
			// -2 is the wrap-content size for both width and height; true makes the popup
			// focusable.
			mPopupWindow = new PopupWindow(contentView, -2, -2, true);
			
			mPopupWindow.setTouchable(true);
			mPopupWindow.setFocusable(true);
			// A background drawable lets touches outside the popup, and Back, dismiss it.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			//菜单背景
			menu_back_image = (LinearLayout)contentView.findViewById(R.id.menu_back_image);
			mPopupWindow.setAnimationStyle(R.anim.push_up_in);
			mPopupWindow.showAsDropDown(infoImg, 0, -10);
			
			offlineBt = (ImageView) contentView.findViewById(R.id.offlineBt);
			nightThemeBt = (ImageView) contentView.findViewById(R.id.nightThemeBt);
			dayThemeBt = (ImageView) contentView.findViewById(R.id.dayThemeBt);
			favoritesBt = (ImageView) contentView.findViewById(R.id.favoritesBt);
			settingBt = (ImageView) contentView.findViewById(R.id.settingBt);
			aboutBt = (ImageView) contentView.findViewById(R.id.aboutBt);
			moreAppBt=(ImageView)contentView.findViewById(R.id.moreAppBt);
			
			offlineBt.setOnClickListener(onClickListener);
			nightThemeBt.setOnClickListener(onClickListener);
			dayThemeBt.setOnClickListener(onClickListener);
			favoritesBt.setOnClickListener(onClickListener);
			settingBt.setOnClickListener(onClickListener);
			aboutBt.setOnClickListener(onClickListener);
			moreAppBt.setOnClickListener(onClickListener);
			
			// Applied again because the theme buttons and menu background now exist.
			setTheme(theme);
			
			contentView.setFocusableInTouchMode(true);
			// The Menu key closes the open popup and is consumed only in that case.
			contentView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if ((keyCode == KeyEvent.KEYCODE_MENU)
							&& mPopupWindow.isShowing()) {
						mPopupWindow.dismiss();
						return true;
					}
					return false;
				}
			});
		}else{
			mPopupWindow.showAsDropDown(infoImg, 0, -10);
		}
	}
	
	private void downloadNews() {
		// Downloads for all categories, with progress sent to downloadHandler. The notification
		// posted next fills the fields that setNotification reuses.
		DownloadNewsThread downloadNews = new DownloadNewsThread(this, downloadHandler, categorys);
		downloadNews.start();
		showNotification("正在下载离线新闻", "0%");
	}
	
	private void setupFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}
	
	private void startFavoritesActivity() {
		// Passes the open tab's comment URLs to the favorites screen.
		String getCommentUrl = categorys.get(currentTabID).getGetCommentUrl();
		String pubCommentUrl = categorys.get(currentTabID).getPubCommentUrl();

		Intent intent = new Intent(mContext, Favorites.class);
		intent.putExtra("get_comment_url", getCommentUrl);
		intent.putExtra("pub_comment_url", pubCommentUrl);
		mContext.startActivity(intent);
	}
	
	private void startAboutActivity() {		
		Intent intent = new Intent(mContext, About.class);
		mContext.startActivity(intent);
	}
	
	private void dismissMenu() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
	
	private void saveTheme(String theme){
		preUtil.savePreferenceStr(getString(R.string.theme_key), theme);		
	}
	
	//设置主题
	private void setTheme(String theme){
		// Night shows the background overlay. The menu shows only the button for the theme not in
		// use. Menu views stay null until showMenu runs, so they are skipped until then.
		if("nightTheme".equals(theme)){
			if(nightThemeBt != null && dayThemeBt !=null && menu_back_image != null){				
				nightThemeBt.setVisibility(View.INVISIBLE);
				dayThemeBt.setVisibility(View.VISIBLE);
				menu_back_image.setVisibility(View.VISIBLE);
			}
			backgroud_image.setVisibility(View.VISIBLE);
		}else{
			if(nightThemeBt != null && dayThemeBt !=null && menu_back_image != null){
				nightThemeBt.setVisibility(View.VISIBLE);
				dayThemeBt.setVisibility(View.INVISIBLE);
				menu_back_image.setVisibility(View.INVISIBLE);
			}
			backgroud_image.setVisibility(View.INVISIBLE);
		}
	}

	// 进入设置页面
	private void startSettingActivity() {
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
	}
	
	private void showMsg(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	protected void onDestroy() {
		// Unregistering throws when the receiver is not registered. The exception is printed and
		// the activity still closes.
		super.onDestroy();	
		//销毁广播对象
		if(homePressReceiver != null){
			try {
				unregisterReceiver(homePressReceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back without repeat opens the exit dialog. Every key returns false without calling the
		// superclass method.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {//返回键弹出退出确认
			exit();
		}
		return false;
	}
	
	private void exit(){
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("您确定要退出本程序吗？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//删除本地过期新闻
				deleteOldNews();
				
				//删除两天前的已读新闻
				long nowTime = System.currentTimeMillis(); 
				// Records without pubTime are skipped. Others must hold a millisecond count; for
				// example, one 50 hours old gives 180000000 > 172800000 and is deleted by news id.
				for(int i = 0; i < hasReadNewsList.size(); i++){
					if(hasReadNewsList.get(i).getPubTime() == null) continue;	// getIsReaded carries no time
					long time = Long.parseLong(hasReadNewsList.get(i).getPubTime());
					if(nowTime - time > 172800000){		//大于两天的时间间隔
						dbManager.deleteNews(hasReadNewsList.get(i).getNewsId() + "");
					}
				}				
				// Flushes pending ad-display records before finishing. The upload thread's reply
				// may arrive after finish.
				sendAdToServer();		//将广告数量传到服务器
 				finish();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.show();
	}
	
	/**
	 * Opens a content item in the article screen with the tab's URLs and list ad, or a link item
	 * in the link screen. Other news types only play the transition.
	 */
	class ListViewItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View parentView,
				int position, long itemrowid) {
			newsType = categorys.get(currentTabID).getNewsType();
			String catName = categorys.get(currentTabID).getCatName();
			if ("content".equals(newsType)) {
				// The click position is one ahead of the data index, which matches one header row
				// above the items.
				News news = currentNewsList.get(position - 1);
				String articleBaseUrl = categorys.get(currentTabID).getChildCateList().get(0).getArticleBaseUrl();	// the config sets it per child
				String getCommentUrl = categorys.get(currentTabID).getGetCommentUrl();
				String pubCommentUrl = categorys.get(currentTabID).getPubCommentUrl();
				
				Intent intent = new Intent(mContext, Content.class);
				intent.putExtra("NEWS", news);
				intent.putExtra("tabID", currentTabID);
				intent.putExtra("articleBaseUrl", articleBaseUrl);
				intent.putExtra("get_comment_url", getCommentUrl);
				intent.putExtra("pub_comment_url", pubCommentUrl);
				intent.putExtra("newsAd", arrNewsAd[currentTabID]);
				mContext.startActivity(intent);
				StatService.onEvent(Main.this, "view_" + catName, "浏览" + catName);
			} else if ("link".equals(newsType)) {
				News news = currentNewsList.get(position - 1);
				Intent intent = new Intent(mContext, ArticleLink.class);
				intent.putExtra("link", news.getWeblink());
				mContext.startActivity(intent);
				StatService.onEvent(Main.this, "view_" + catName, "浏览" + catName);
			}
			
			// Runs after every click, including types that start nothing.
			overridePendingTransition(R.anim.activity_next_in,
					R.anim.activity_last_out);
		}
		
	}
	
	private boolean sendAdToServer(){
		// This runs at start-up, on Home and on exit confirm. It returns true when stored records
		// were found. While an upload awaits its reply, nothing is built or sent again.
		if(!adsid.equals("")){
			return false;
		}
		// Each stored record becomes one entry in the three strings; for example, records (7, t1,
		// 3) and (9, t2, 1) give adsid 7,9, adShowTime t1,t2 and adCount 3,1.
		adList = dbManager.fuzzyQuery();	//本地广告列表
		if(adList.size() > 0 && adList != null){
			for(int j = 0; j < adList.size(); j++){
				if(adsid.equals("")){
					adsid = adList.get(j).getAdId();
				}else{
					adsid += "," + adList.get(j).getAdId();
				}
				
				if(adShowTime.equals("")){
					adShowTime = adList.get(j).getShowTime();
				}else{
					adShowTime += "," + adList.get(j).getShowTime();
				}
				
				if(adCount.equals("")){
					adCount = adList.get(j).getShowNum() + "";
				}else{
					adCount += "," + adList.get(j).getShowNum();
				}
			}
			if(!adsid.equals("") && !adShowTime.equals("") && !adCount.equals("")){	//广告不为空，既广告ID，显示时间，显示次数不为空
				saveAdvertiesNumber();
			}
			
			return true;
		}
		return false;
	}
	
	/**
	 * 向服务器发送广告显示的次数请求
	 */
	private Handler advertiesHandler = new Handler() {
		public void handleMessage(Message msg) {			
			super.handleMessage(msg);
			// Any reply other than "0" counts as accepted and deletes the uploaded records by ad
			// id. On "0" the records stay for the next upload.
			if(!"0".equals(msg.obj)){
				if(adList != null){
					for(int i = 0; i < adList.size(); i++){
						// 已上报的广告从本地显示记录中删除
						dbManager.deleteAdShow(adList.get(i).getAdId());
					}
				}
			}
			// The three lists are emptied only here, after the upload thread replies. Until then,
			// sendAdToServer sends nothing more.
			adShowTime = "";
			adsid = "";
			adCount = "";
		}
	};

	
	/**
	 * 保存广告显示的次数
	 */
	private void saveAdvertiesNumber(){
		// Sends the joined strings with product code, version and device id to the upload thread,
		// which replies on advertiesHandler.
		PhoneInfo phoneInfo = new PhoneInfo(this);
		String appVersionName = getString(R.string.app_versionName);
		String IMEI = phoneInfo.getIMEI();
		SaveAdvertiesThread saveAdInfo = new SaveAdvertiesThread(this, advertiesHandler, getProductCode(), appVersionName, IMEI, adsid, adShowTime, adCount);
		saveAdInfo.start();
	}
	
	/**
	 * 实例化一个BroadcastReceiver
	 */
	private final BroadcastReceiver homePressReceiver = new BroadcastReceiver() {
		// Close-system-dialogs broadcasts carry a reason extra. Only the Home value starts an
		// upload; a null or other reason is ignored.
		final String SYSTEM_DIALOG_REASON_KEY = "reason";
		final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				if (reason != null) {
					if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
						//按下Home键时将广告数量传到服务器
						sendAdToServer();
					}
				}
			}
		}
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		setHasReadNews();					//是否阅读新闻，如果阅读后修改新闻的阅读状态／别的地方修改后，主界面数据源并未刷新，故设置为已读.
		// The adapter exists here because onCreate builds it before the first onResume.
		newsListAdapter.notifyDataSetChanged();
		// Each resume counts as one more display of the open tab's column ad, with the same
		// isDelAdImage rule as a list build.
		if(arrColumnAd[currentTabID] != null){
			nowDate = dateFormat.format(new Date());
			if(currentTabID != 0){
				if(isDelAdImage == false){
					dbManager.saveAdShow(arrColumnAd[currentTabID].getId(), nowDate);		//保存在显示日志
				}
			}else{
				dbManager.saveAdShow(arrColumnAd[currentTabID].getId(), nowDate);		//保存在显示日志
			}
		}
		// Paired with the statistics onPause call.
		StatService.onResume(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// A placeholder item lets the system menu key reach onMenuOpened, which shows the custom
		// popup.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	//用自定义菜单代替系统菜单
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showMenu();
		// Returning false stops the system menu from opening.
		return false;
	}
	
	@Override
	protected void onPause() {
		super.onPause();		
		StatService.onPause(this);
	}
	
	//是否阅读新闻
	private void setHasReadNews(){
		// Marks each current item as read when its id matches a read record. Items already marked
		// are skipped and none are unmarked, so the check is items × records.
		hasReadNewsList = dbManager.getIsReaded();			//查找所有已读的新闻
		if(hasReadNewsList != null && currentNewsList != null){
			int size = hasReadNewsList.size();
			int size1 = currentNewsList.size();
			for(int i = 0; i < size1; i++){
				int newsid = currentNewsList.get(i).getNewsId();
				boolean isHasRead = currentNewsList.get(i).isHasRead();
				boolean inList = false;
				if(!isHasRead){
					for(int j = 0; j < size; j++){
						if(newsid == hasReadNewsList.get(j).getNewsId()){
							inList = true;
							break;	
						}
					}
				}
				if(inList){
					currentNewsList.get(i).setIsHasRead(true);
				}
			}
		}else{
			return;
		}
	}
	
	
	private String getProductCode() {
		
		String productCode = null;
		try {
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// NameNotFoundException, or a NullPointerException from an absent meta-data bundle,
			// yields an empty string. A bundle without the key yields null.
			productCode = appInfo.metaData.getString("21sq_app_code");
		} catch (PackageManager.NameNotFoundException e) {
			productCode = "";
		} catch(NullPointerException e){
			productCode = "";
		}

		return productCode;
	}
}
