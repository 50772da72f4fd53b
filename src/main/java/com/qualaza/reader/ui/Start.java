/*
 * Runs the launch screen: it may show a cached opening ad, then either checks for a new version or
 * loads the category configuration, and finally gets the first category's news list before handing
 * both lists to MainActivity. Network fetches run on DoGetThread workers that report back through
 * the shared handler, keyed by code 1 (version info), 2 (config) or 4 (news list). Timestamps and
 * flags kept in preferences decide whether the config is downloaded again or read from the local
 * file. Every failure path shows a toast, closes the database and finishes. The success path waits
 * until the ad counter runTime passes displayTime.
 */
package com.qualaza.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.CategoryList;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.object.OpeningAd;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.utils.Configuration;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.PhoneInfo;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.utils.Util;
import com.qualaza.reader.utils.WebUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.cylenor.sdk.io.IOUtil;

/**
 * 程序启动时显示的Activity 
 *
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class Start extends Activity{
    
    /** 偏好设置存取工具 */
    private PreferenceUtil util = null;
    
    /** SQLite 数据库管理工具 */
    private DBManager dbManager;
    
    /** 服务器返回的配置信息  */
    private List<Category> categorys;
    
    /** 默认获取的第一个类目的新闻列表数据(如果本地没有数据则下载*/
    private List<News> newsList;
    
    /** 文件IO操作工具 */
    private FileIOUtil fileIO;
    
    /** 开屏广告 */
    private OpeningAd openingAd = null;
    
    /** 开屏广告显示的秒数 */
    private String displayTime;
    
    /** 用来判断广告秒数显示的定时器 */
    private Timer timer = null;
    
    /** 计算秒数 */
    private volatile int runTime = -1;
    
    /** 用来记录手机dpi值,以及对应的String字符串 */
    private int phoneDpi;
	// Derived from phoneDpi through WebUtils.getDpiStr and passed to JsonHandler.getOpeningAd to
	// pick the ad variant for this screen density.
	private String dpiStr;
	
	/** 时间管理工具 */
	private SimpleDateFormat dateFormat;
	// Today's date as yyyy-MM-dd, saved with the ad id each time the opening ad is shown.
	private String nowDate;
	
	/** 是否显示开屏广告  */
	private boolean isShowOpeningAd = false;
	
	/** 开屏广告的显示控件 */
	private ImageView ad_start;
	
	/** 保存当前版本的versionCode*/
	private int versionCode;
	
	/** 默认获取的第一个类目的新闻列表data类型*/
	private String theFirstCatNewsType;
  
    // Receives DoGetThread results on the main thread; msg.obj holds the downloaded JSON string,
    // which may be null or empty, and msg.what is the code given to the thread's constructor.
    private Handler handler = new Handler(){
        
  		@Override
  		public void handleMessage(Message msg) {
  			
  			String returnJson = (String) msg.obj;
  			
  			switch (msg.what) {
  			case 1:
  				/* 版本升级信息 */
  				Map<String,String> versionInfo = JsonHandler.getVersionInfo(returnJson);
  				showVersionInfo(versionInfo);
  				break;
  			case 2:
  				/* 配置信息 */
  				if(returnJson != null && returnJson.length() > 0){
  					// Only a non-empty download stamps the config update time and the current
  					// versionCode, so a failed download keeps the old values and getConfigInfo
  					// retries on the next launch.
  					long nowTime = System.currentTimeMillis();
  					util.savePreferenceLong(getString(R.string.update_config_key), nowTime);
  					util.savePreferenceInt(getString(R.string.new_version), versionCode);
  				}
  				
  				// Runs even for empty JSON, so the failure toast and finish are handled there.
  				analyzeConfigInfo(returnJson);
  				break;
  			case 4:
  				/* 默认获取的第一个类目的新闻列表 */
  				analyzeNewsListInfo(returnJson);
  				break;
  			} 
  		}
  	}; 
  	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.start);
	    ShareSDK.initSDK(this);
	    // init must come before showOpeningAd, because it creates fileIO, dbManager, ad_start and
	    // nowDate, which the ad path uses.
	    init();
	    
	    util = new PreferenceUtil(this);
	    showOpeningAd();//显示开屏广告
	    // When the ad is shown, showOpeningAd posts setConfigData itself 500 ms later instead, so
	    // the ad image appears first.
	    if(!isShowOpeningAd)	{
	    	setConfigData();
	    }
	}
	
	// Chooses a version check or a config load from the stored check_update_key time. A stored 0
	// means first launch: load config only and stamp the time now. A gap over 172,800,000 ms (two
	// days) goes to checkUpdate, whose handler path stamps the time and then loads config.
	private void setConfigData(){
		//读取上次版本检查的时间
	    long lastShowUpdateDialogTime = util.getPreferenceLong(getString(R.string.check_update_key));//只显示一次版本检查对话框时间判断
	    long nowTime = System.currentTimeMillis();
	       
	    //软件安装后第一次启动，只更新配置信息
	    if(lastShowUpdateDialogTime == 0){
	    	getConfigInfo();
	        //保存此刻时间，以备下次判断使用 
	        util.savePreferenceLong(getString(R.string.check_update_key), nowTime);
	    
	    }else if(nowTime - lastShowUpdateDialogTime > 2*24*60*60*1000){
	    	//版本检查（每隔2天检查一次更新）
	    	checkUpdate();
	    	   
	    }else{
	    	getConfigInfo();
	    }
	}
	
	/** 初始化数据 */
	private void init(){
		dbManager = new DBManager(this);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		nowDate = dateFormat.format(new Date());
		ad_start = (ImageView)findViewById(R.id.ad_start) ;
		fileIO = new FileIOUtil(this);
		versionCode = Util.getVersion(this);
	}
    
    /** 获取配置信息 */
    private void getConfigInfo(){
    	
    	//上一次更新配置信息的时间
    	long localLastUpdateTime = util.getPreferenceLong(getString(R.string.update_config_key));
    	long nowTime = System.currentTimeMillis();
    	
    	// The same URL serves both the download and the last-modified comparison below.
    	String urlStr = "http://app.newsreader.example/reader/config/android_5.5.3.json";
		//保存配置信息是否成功 1:成功  0：失败
		int firstLoadConfig = util.getPreferenceInt(getString(R.string.changeSaveConfig));
    	
    	//比较服务器上最后修改时间和本地的最后修改时间
		if(localLastUpdateTime ==0 || firstLoadConfig == 0){
			// Taken when no config update time is stored, or when the last save was never
			// confirmed by analyzeConfigInfo (flag still 0).
			System.out.println("---"+"重新下载配置文件");
    		//标记配置未保存，记录当前版本号，再次下载配置文件
    		util.savePreferenceInt(getString(R.string.changeSaveConfig), 0);
    		util.savePreferenceInt(getString(R.string.new_version), versionCode);
    		// The result comes back to the handler as code 2.
    		DoGetThread doGet= new DoGetThread(this, handler, urlStr, getString(R.string.app_config_file_name), 2);
    		doGet.start();
    		
    	}else{
    		//获取服务器上配置文件的最后修改时间
    		WebUtils webUtils = new WebUtils(this);
    		//上次记录的版本号
    		int new_version = util.getPreferenceInt(getString(R.string.new_version));
    		// A server modification time newer than the local update time forces a download. So
    		// does an upgraded app, for example stored versionCode 10 against current 11.
    		long serverLastUpdateTime = webUtils
                    .getUrlFileLastModifiedTime(urlStr);
			//服务器修改时间或客户端版本号任一比上次的大的时候，更新配置文件，否则加载本地的json配置文件
			if(localLastUpdateTime < serverLastUpdateTime  || versionCode > new_version){
				// The flag is reset to 0 first, so a failed download or parse makes the next
				// launch download again without comparing times.
				util.savePreferenceInt(getString(R.string.changeSaveConfig), 0);
	    		DoGetThread doGet= new DoGetThread(this, handler, urlStr, getString(R.string.app_config_file_name), 2);
	    		doGet.start();
	    		
			}else{
				//获取本地json文件
				String configJsonStr = fileIO.loadLocalFile(getString(R.string.app_config_file_name));
				// The local file is parsed at once on this thread, so startup goes on without
				// waiting for the network.
				analyzeConfigInfo(configJsonStr);
			}
    	}
    	
    }
     
    /** 解析下载到的新闻数据并显示 */
    private void analyzeNewsListInfo(String jsonStr){
        
        // Both empty input and an empty parsed list end the activity with a toast, after closing
        // the database.
        if(jsonStr != null && jsonStr.length() > 0){
            newsList = JsonHandler.getNewsList(jsonStr, theFirstCatNewsType);
            
            //加载数据为空时提示
            if(newsList != null && newsList.size() >0){
            	//解析新闻列表以后，跳转到首页
            	startMainActivity();
            }else{
    		   showMsg("网络不给力，请稍后重试");
    		   dbManager.closeDB();
  		       finish();
    		}
  			
    	}else{
    		showMsg("网络不给力，请稍后重试");
    		dbManager.closeDB();
    		finish();
    	}
    }
    
    /** 解析配置信息 */
  	private void analyzeConfigInfo(String configJson){
    	// The save flag becomes 1 as soon as the JSON is non-empty, before the categories are
    	// parsed.
    	if(configJson != null && configJson.length() > 0){
    		//保存配置信息成功，修改值为1
    		util.savePreferenceInt(getString(R.string.changeSaveConfig), 1);
    		
    		//configJSon不为null的时候，再给类目赋值
    		categorys = JsonHandler.getCategoryLists(configJson);
    		if(categorys != null && categorys.size() > 0){
    	  		//解析和存储配置信息以后，获取默认第一个类目的新闻列表
    			getTheFirstCatDataFromServer(); 
    			
    		}else{
    		   showMsg("连接到服务器失败，请稍后重试");
    		   dbManager.closeDB();
  		       finish();
    		}
  			
    	}else{
    		showMsg("连接到服务器失败，请稍后重试");
    		dbManager.closeDB();
    		finish();
    	}
    	
    }
  
  	/** 获取默认第一个类目的新闻列表数据 */
  	private void getTheFirstCatDataFromServer(){
  		
  		//默认显示数组中的第一个类目,第一个子类目的内容
		String sourceUrl = categorys.get(0).getChildCateList().get(0).getNewsListUrl();
		
		// Must be set before analyzeNewsListInfo runs, whether it is called directly below or
		// later through handler code 4, because JsonHandler.getNewsList parses with it.
		theFirstCatNewsType = "content"; 
		
  		if(sourceUrl != null && sourceUrl.length() > 0){
  			
  	        // Example: a URL ending in "/news/data.do" joins its last two segments into
  	        // "newsdata.do", and splitting on the dot gives "newsdata" as the local cache file
  	        // name.
  	        String[] arrNewsListURL = sourceUrl.split("\\/"); // localhost/news/data.do
  	        String[] arrSaveFileName = (arrNewsListURL[arrNewsListURL.length - 2] + arrNewsListURL[arrNewsListURL.length - 1]).split("\\.");
  					
            String saveFileName = arrSaveFileName[0];
  			//检查一下本地有没有本类目的（第一个类目）新闻数据
  			String localData = fileIO.loadLocalFile(saveFileName);
  			// Cached news is parsed at once; otherwise it is downloaded and saved under the same
  			// name, coming back as code 4.
  			if(localData != null && !"".equals(localData)){
  				analyzeNewsListInfo(localData);
  			}else{
  				//下载第一个类目的新闻数据
  				DoGetThread doGet= new DoGetThread(this, handler, sourceUrl, saveFileName, 4);
  				doGet.start();
  			}
  			
  			
  		}else{
  		    // Unlike the other failure paths, this one only shows a toast and leaves the activity
  		    // open.
  		    showMsg("网络不给力，请稍后重试");
  		}
  	}
  	
  	/** 
  	 * 显示开屏广告
  	 **/
  	private void showOpeningAd(){

		// The ad is shown only when the cached ad JSON exists and its image file is already under
		// Configuration.AD_PATH.
		String adJsonStr = fileIO.loadLocalFile(getString(R.string.opening_ad_file_name));
		if(!"".equals(adJsonStr) && adJsonStr != null){
			//获取手机的dpi
			PhoneInfo phoneInfo = new PhoneInfo(this);
			phoneDpi = phoneInfo.getPhoneDpi();
			dpiStr = WebUtils.getDpiStr(phoneDpi);
			 
			//获取服务器传来的广告
			openingAd = JsonHandler.getOpeningAd(adJsonStr, dpiStr);
			
			displayTime = openingAd.getDisplayTime();
			if(openingAd.getAdUrl() != null && openingAd.getAdUrl().length() > 0){
				// The local image name is the last path segment of the ad URL, for example
				// "a1.png" from a URL ending in "/img/a1.png".
				String adFileName = openingAd.getAdUrl().substring(
						openingAd.getAdUrl().lastIndexOf("/")+1);
	    		Bitmap bitmap = IOUtil.loadLocalImage(Configuration.AD_PATH + adFileName);
	    		
				if (openingAd != null) {
					if (bitmap != null) {
						isShowOpeningAd = true;
						// 0 marks that an ad is showing; the initial -1 tells startMainActivity to
						// skip waiting.
						runTime = 0;
						ad_start.setImageBitmap(bitmap);
						ad_start.setVisibility(View.VISIBLE);
						dbManager.saveAdShow(openingAd.getId(),nowDate);
						
						new Handler().postDelayed(new Runnable() {
							
							@Override
							public void run() {
								setConfigData();
							}
						}, 500);
						
						// Ticks every second starting at once, adding one to runTime. With
						// displayTime "3", runTime reaches 4 at the three-second tick and both the
						// task and the timer are cancelled.
						timer = new Timer();
						timer.schedule(new TimerTask() {
							
							@Override
							public void run() {
								runTime++;
								if(runTime > Integer.parseInt(displayTime)){
									cancel();
									timer.cancel();
								}
							}
						}, 0,1000);
					} 
				}
			}
		}
	}
  	
  	/** 版本检查 */
  	private void checkUpdate(){
  		
  		String urlStr = "http://app.newsreader.example/reader/versionInfo.json";
  		// No save file name is given; the reply comes back as code 1.
  		DoGetThread doGet = new DoGetThread(this, handler, urlStr,null,1);
		doGet.start();
  		
  	}
  	
  	/** 显示新版本信息 */
  	private void showVersionInfo(Map<String,String> versionInfo){
  		    // 记住此次访问版本更新的时间
  		    long nowTime = System.currentTimeMillis();
	        // The check time is stamped whatever the outcome, so the next check waits another two
	        // days.
	        new PreferenceUtil(this).savePreferenceLong(getString(R.string.check_update_key), nowTime);
	        
	        if(versionInfo != null){
	            try {
	                //获取客户端版本号
	                int oldVersionCode = getPackageManager().getPackageInfo(getPackageName(),0).versionCode;
	                // Compares the server versionCode with the installed one. A version that is
	                // not newer, or a failed package lookup, falls through to the config load so
	                // startup continues.
	                int newVersionCode = Integer.parseInt(versionInfo.get("versionCode"));
	                if(newVersionCode > oldVersionCode){
	                    //有新版本
	                    String description = versionInfo.get("description").replace("|", "\n");
	                    String downloadUrl = versionInfo.get("downloadUrl");
	                    showNewVersionInfo(description, downloadUrl);
	                    
	                }else{
	                    //客户端版本已是最新版
                        getConfigInfo();
	                } 
	            } catch (PackageManager.NameNotFoundException e) {
	                e.printStackTrace();
	                getConfigInfo();
	            }
	            
	        }else{
	        	getConfigInfo();
	        }
  	}
  	
  	/** 显示对话框，提示有新版本 */
    private void showNewVersionInfo(String versionDescription, final String downloadUrl){
        // Download leaves startup through downloadAPK; Cancel resumes it with getConfigInfo.
        new AlertDialog.Builder(this)
            .setTitle("发现新版本")
            .setMessage(versionDescription)
            .setPositiveButton("下载",  new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadAPK(downloadUrl);
                }
            })
            .setNegativeButton("取消",  new DialogInterface.OnClickListener() {
                
                @Override
                public void onClick(DialogInterface dialog, int which) { 
                	getConfigInfo();
                } 
            }) 
            .show();
    }
    
    /** 下载APK安装包 */
    private void downloadAPK(String url){
        //调用系统服务，下载APK
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Hands the URL to whichever app handles ACTION_VIEW, then closes the database and
        // finishes, so the config and news steps never run.
        startActivity(intent);
        dbManager.closeDB();
        finish();
    }
  	
  
  	private void showMsg(String str){
  		Toast.makeText(this, str , Toast.LENGTH_SHORT).show();
  	}
  	
  	/** 跳转到主页面 */
  	private void startMainActivity(){
  		
		// Wraps both lists so they can travel as intent extras under the keys MainActivity reads.
		CategoryList categoryList = new CategoryList(categorys);
		NewsList firstCatNewsList = new NewsList(newsList);
  		
  		Intent intent = new Intent(Intent.ACTION_VIEW);
  		intent.setClass(Start.this, MainActivity.class);
  		intent.putExtra("CATEGORYS", categoryList);
  		intent.putExtra("NEWSLIST", firstCatNewsList);
  		// While the ad is still counting, for example runTime 2 with displayTime "3", this method
  		// re-posts itself every 100 ms. The return skips closing the database and finishing until
  		// the final call actually starts MainActivity.
  		if(runTime != -1 && runTime <= Integer.parseInt(displayTime)){
  			//等待开屏广告显示完毕（稍后再试，不占住UI线程）
  			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startMainActivity();
				}
			}, 100);
			return;
  		}else{
	        startActivity(intent);
  		}
        dbManager.closeDB();
        finish();
  	}
     
    @Override
    protected void onResume() { 
            super.onResume();
            // Reports the lifecycle to the statistics service and is paired with the call in
            // onPause.
            StatService.onResume(this);
    }  
    
    @Override
    protected void onPause() {
            super.onPause();
            StatService.onPause(this);
    }

}
