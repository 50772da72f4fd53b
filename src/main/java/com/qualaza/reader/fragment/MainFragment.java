/*
 * Runs the main news screen: a bar of top-level categories, a scrolling strip of sub-category
 * buttons, and a ViewPager with one pull-to-refresh list for each sub-category. A list URL comes
 * from the Category or from the selected ChildrenCategory. getNewsListFromServer starts a
 * DoGetThread that posts the JSON to handler, and analyzeNewsListInfo parses it, marks read items
 * and binds a new NewsListAdapter. currentTabId and four per-tab child indexes are shared by every
 * path; most methods first copy the current tab's index into childShowNumber. Ad show counts are
 * recorded in DBManager and sent in batches through SaveAdvertiesThread, whose reply clears the
 * send buffers.
 */
package com.qualaza.reader.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qualaza.reader.R;
import com.qualaza.reader.adapter.MyPagerAdapter;
import com.qualaza.reader.adapter.NewsListAdapter;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.AdShow;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.ChildrenCategory;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.thread.SaveAdvertiesThread;
import com.qualaza.reader.ui.ArticleLink;
import com.qualaza.reader.ui.Content;
import com.qualaza.reader.ui.MainActivity;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.PhoneInfo;
import com.qualaza.reader.utils.ReaderHttpClient;
import com.qualaza.reader.utils.Util;
import com.qualaza.reader.widget.RefreshListView1;
import com.qualaza.reader.widget.TabBarWidget;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.cylenor.sdk.network.WebUtil;

public class MainFragment extends Fragment implements View.OnClickListener{

	/** item更新间隔 10分钟*/
	private static final int UPDATE_INTERVAL = 10 * 60 * 1000;

	/** 列表的下拉更新 */
	private static final int RELEASE = 0;
	/** 列表的上拉加载更多 */
	private static final int LOAD_MORE = 1;
	/** 点击tab切换  */
	private static final int CLICK_TAB = 2;

	/** 广告显示次数列表 */
	private List<AdShow> adList;
	/**
	 * Set in onAttach and used wherever getActivity() returns null; being static, it is shared by
	 * every instance of this fragment.
	 */
	private static FragmentActivity mainActivity;

	/**
	 * Comes from the "data" argument and is indexed by currentTabId; each Category keeps its
	 * cached news list, its last update time and its child categories.
	 */
	private ArrayList<Category> categorys;

	/** 顶部条 */
	private RelativeLayout topBarLayout;
	private LinearLayout parentContainer;
	private ImageView logoImg,infoImg;

	/** 加载提示 */
	private LinearLayout loadingContainer;
	
	/**tabBar**/
	private TabBarWidget tabBar;

	/**
	 * Every refresh path resets this flag to false.
	 */
	public static boolean isflash = false;
	private NewsListAdapter newsListAdapter = null;
	
	/**自定义广告位**/
	private  NewsAd[] arrNewsAd;
	private  NewsAd[] arrColumnAd;
	private  News adNew=null;
	/** 获取新闻的数据 */
	private  List<News> newsList;
	/**
	 * This is the list the adapter shows. CLICK_TAB replaces the reference, RELEASE refills it in
	 * place and LOAD_MORE appends to it.
	 */
	private  List<News> currentNewsList;
	private  List<News> hasReadNewsList;
	/**
	 * Tab ids 0 to 3 index these three arrays, so each of them needs one entry per tab.
	 */
	private int[] topIcons = {R.drawable.icon_qxb, R.drawable.icon_jjbd, R.drawable.icon_jx, R.drawable.icon_wcj};
	private int[] topBars = {R.drawable.article_topbar1, R.drawable.article_topbar2, R.drawable.article_topbar3, R.drawable.article_topbar4};
	private int[] topSwich={R.color.qxb_switch_color,R.color.jjbd_switch_color,R.color.jx_switch_color,R.color.wcj_switch_color};
	private RefreshListView1 listView;
	private FileIOUtil fileIO = null;
	private String saveFileName;
	/**
	 * The last page loaded. getMoreNews requests pageNumber + 1; the value is reset to 1 on
	 * pull-to-refresh and on a tab load, and it rises only after a non-empty load-more reply.
	 */
	private int pageNumber = 1;
	private SimpleDateFormat dateFormat = null;
	/**
	 * While true, column-ad views on tabs other than 0 are not written to the database.
	 */
	public static boolean isDelAdImage = false;
	private String nowDate = "";
	private int currentTabId = 0;

	/**
	 * A non-empty adsid means a batch has been sent and its reply has not come back yet.
	 */
	private String adShowTime = "";
	private String adsid = "";
	private String adCount = "";

	/**
	 * 数据库管理类
	 */
	public static DBManager dbManager = null;
	private PhoneInfo phoneInfo;
	/**
	 * The sub-category index of the current tab, recomputed from oneChildCount to fourChildCount
	 * before nearly every use.
	 */
	private int childShowNumber = 0;
	

	
	private HorizontalScrollView subHeadView;	/** 顶部水平滚动栏 */
	private RadioGroup subHeadContent;			/** 顶部滚动内容 */
	private ImageView subHeadIndicator;			/** 顶部滚动时指示图标 */
	
	private String[] subHeadTitle;
	
	// ViewPager
	private ViewPager viewPager;				/** 声明ViewPager */
	public static LinearLayout backgroud_image = null;
	
	// ViewPager滚动时动画
	private ImageView cursor;
	private int offset = 0;						/** 下划线偏移量 */
	private int bmpW;							/** 下划线宽度 */
	private int currIndex = 0;					/** 当前页卡编号 */
	/**
	 * The x position where each tab's indicator was last left; the next animation starts there,
	 * and a tab click jumps straight to it.
	 */
	private int oneCurrentIndicatorLeft;		/** 第一栏的指示图标距离左边的位置 */
	private int twoCurrentIndicatorLeft;		/** 第二栏的指示图标距离左边的位置 */
	private int threeCurrentIndicatorLeft;		/** 第三栏的指示图标距离左边的位置 */
	private int fourCurrentIndicatorLeft;		/** 第四栏的指示图标距离左边的位置 */
	private int indicatorWidth;					/** 指示图标的宽度 */
	private DisplayMetrics displayMe;			// 屏幕分辨率对象
	
	/**
	 * Kept per tab, so switching back to a tab reopens the sub-category page that was last
	 * selected there.
	 */
	private int oneChildCount = 0;  /**记录第一栏当前子栏目的位置**/
	private int twoChildCount = 0;	/**记录第二栏当前子栏目的位置***/
	private int threeChildCount = 0; /**记录第三栏当前子栏目的位置***/
	private int fourChildCount = 0;	/**记录第四栏当前子栏目的位置***/
	/**
	 * One inflated page per sub-category of the current tab, rebuilt by InitViewPager;
	 * onPageSelected takes the list widget from view[position].
	 */
	private View[] view;
	/**
	 * The tab click handler sets this to false while the pager is rebuilt, so a page selection
	 * fired during the rebuild does not overwrite the stored child index or move the indicator.
	 */
	private boolean isViewPager = true;
	
	private LayoutInflater mInflater;
	/**
	 * Whether scrolling to the footer fetches another page; it becomes false after a short page or
	 * an empty load-more reply.
	 */
	private boolean isFootView = true;

	/**
	 * Both lists are cast to Serializable, so callers must pass serializable lists; onCreate casts
	 * "data" back to ArrayList, so it has to be one.
	 */
	public static MainFragment newInstance(List<Category> categoryList, List<News> newsList)
	{
		MainFragment f = new MainFragment();
		Bundle args = new Bundle();
		args.putSerializable("data", (Serializable)categoryList);
		args.putSerializable("currentNews", (Serializable)newsList);
		f.setArguments(args);
		
		return f;
	}

    @Override  
    public void onActivityCreated(Bundle savedInstanceState) {  
        super.onActivityCreated(savedInstanceState);  
    }
	/**
	 * Stamps the passed list as fresh. The stamp goes on the category when it has its own list
	 * URL, otherwise on the selected child or on child 0. Because currentTabId and the counters
	 * start at 0, this always stamps tab 0.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		if(getArguments() != null)
		{
			categorys = (ArrayList<Category>)getArguments().getSerializable("data");
			currentNewsList = (List<News>)getArguments().getSerializable("currentNews");
			categorys.get(currentTabId).setNewsList(currentNewsList);
			
			long nowTime = System.currentTimeMillis();
			if (categorys.get(currentTabId).getNewsListUrl() != null) {
				categorys.get(currentTabId).setNewsListLastUpdateTime(nowTime);
			} else if(categorys.get(currentTabId).getChildCateList().size() > 1) {
				if(currentTabId == 0) {
					categorys.get(currentTabId).getChildCateList().get(oneChildCount).setNewsListLastUpdateTime(nowTime);
				} else if(currentTabId == 1) {
					categorys.get(currentTabId).getChildCateList().get(twoChildCount).setNewsListLastUpdateTime(nowTime);
				} else if(currentTabId == 2) {
					categorys.get(currentTabId).getChildCateList().get(threeChildCount).setNewsListLastUpdateTime(nowTime);
				} else if(currentTabId == 3) {
					categorys.get(currentTabId).getChildCateList().get(fourChildCount).setNewsListLastUpdateTime(nowTime);
				}
			} else {
				categorys.get(currentTabId).getChildCateList().get(0).setNewsListLastUpdateTime(nowTime);
			}
			
			// The ad arrays get one slot per category, so an ad slot exists for every tab index
			// that categorys holds.
			arrNewsAd = new NewsAd[categorys.size()];
			arrColumnAd = new NewsAd[categorys.size()];
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// init must run first, because refreshNewsList uses listView and newsListAdapter, which
		// InitViewPager sets through showListViewData; passing true forces a server fetch whatever
		// the cache age.
		View mView = inflater.inflate(R.layout.main, null);
		init(mView);
		refreshNewsList(true);
		return mView;
	}
	
	private void init(View view) {
		subHeadView = (HorizontalScrollView) view.findViewById(R.id.subHeadView); // 获取主界面子tab
		subHeadContent = (RadioGroup) view.findViewById(R.id.subHead_content); // 获取主界面子tab
		subHeadIndicator = (ImageView) view.findViewById(R.id.subHead_indicator); // 获取滚动时指示图标

		// Each helper that needs a Context takes getActivity(), falling back to the activity kept
		// by onAttach.
		fileIO = new FileIOUtil(this.getActivity() == null ? mainActivity : this.getActivity());
		phoneInfo = new PhoneInfo(this.getActivity() == null ? mainActivity : this.getActivity());
		dbManager = new DBManager(this.getActivity() == null ? mainActivity : this.getActivity());
		dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		mInflater = LayoutInflater.from(this.getActivity() == null ? mainActivity : this.getActivity());
		displayMe = new DisplayMetrics();
		(this.getActivity() == null ? mainActivity : this.getActivity()).getWindowManager().getDefaultDisplay().getMetrics(displayMe);
		
		topBarLayout = (RelativeLayout) view.findViewById(R.id.topBar);
		backgroud_image = (LinearLayout) view.findViewById(R.id.backgroud_image);
		parentContainer = (LinearLayout) view.findViewById(R.id.parentContainer);
		
		logoImg = (ImageView) view.findViewById(R.id.logoImg);
		infoImg = (ImageView) view.findViewById(R.id.infoImg);
		infoImg.setOnClickListener(this);
		
		tabBar = (TabBarWidget) view.findViewById(R.id.tabBar);
		// The steps run in this order: set the tab, rebuild the sub-head strip, put the indicator
		// back at this tab's saved x, scroll the strip, rebuild the pager, load the list, and only
		// then turn isViewPager back on.
		tabBar.setTabBarOnClickListener(new TabBarWidget.TabBarClickListener() {
			
			@Override
			public void tabOnClick(int prevTabID, int currentTabID) {
				isViewPager = false;
				
				currentTabId = currentTabID;
				
				initSubHeadData();
				
				if(currentTabId == 0) {
					
					childShowNumber = oneChildCount;
					
					// 顶部滚动时指示图标
					TranslateAnimation animation2 = new TranslateAnimation(oneCurrentIndicatorLeft,oneCurrentIndicatorLeft, 0, 0);  
					animation2.setInterpolator(new LinearInterpolator());// 不停顿  
					animation2.setDuration(100);  
					animation2.setFillAfter(true);
					subHeadIndicator.startAnimation(animation2);  
				} else if(currentTabId == 1) {
					
					childShowNumber = twoChildCount;
					
					// 顶部滚动时指示图标
					TranslateAnimation animation2 = new TranslateAnimation(twoCurrentIndicatorLeft,twoCurrentIndicatorLeft, 0, 0);  
					animation2.setInterpolator(new LinearInterpolator());// 不停顿  
					animation2.setDuration(100);  
					animation2.setFillAfter(true);
					subHeadIndicator.startAnimation(animation2);  
				} else if(currentTabId == 2) {
					
					childShowNumber = threeChildCount;
					
					// 顶部滚动时指示图标
					TranslateAnimation animation2 = new TranslateAnimation(threeCurrentIndicatorLeft,threeCurrentIndicatorLeft, 0, 0);  
					animation2.setInterpolator(new LinearInterpolator());// 不停顿  
					animation2.setDuration(100);  
					animation2.setFillAfter(true);
					subHeadIndicator.startAnimation(animation2);  
				} else if(currentTabId == 3) {
					
					childShowNumber = fourChildCount;
					
					// 顶部滚动时指示图标
					TranslateAnimation animation2 = new TranslateAnimation(fourCurrentIndicatorLeft,fourCurrentIndicatorLeft, 0, 0);  
					animation2.setInterpolator(new LinearInterpolator());// 不停顿  
					animation2.setDuration(100);  
					animation2.setFillAfter(true);
					subHeadIndicator.startAnimation(animation2);  
				}
				
				// 子栏目较多时，滚动顶部栏到当前子栏目
				if(subHeadTitle != null && subHeadTitle.length > 4) {
					final Handler handler = new Handler(); 
					handler.post(new Runnable() {  
					    public void run() {  
					    	// The target is the selected button's left edge minus button 2's left
					    	// edge, which keeps the selection two slots from the left. With 270 px
					    	// buttons and child 5 it is 1350 - 540 = 810; children 0 and 1 use 0
					    	// in place of their own edge.
					    	subHeadView.smoothScrollTo((childShowNumber>1?((RadioButton) subHeadContent.getChildAt(childShowNumber)).getLeft():0)-((RadioButton) subHeadContent.getChildAt(2)).getLeft(), 0);
					    }  
					}); 
				}
				
				InitViewPager();
				// refreshNewsList(false) reads the cache when it is fresh and goes to the server
				// otherwise.
				refreshNewsList(false);
				isViewPager = true;
				
				String catName = categorys.get(currentTabID).getCatName();
				//切换TopBar
				topBarLayout.setBackgroundResource(topBars[currentTabID]);
				logoImg.setBackgroundResource(topIcons[currentTabID]);
				//统计点击事件
				StatService.onEvent(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity(), "click_"+catName, "点击"+catName);
			}
		});
		
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		
		initSubHeadData(); //初始化子栏目数据
		initRadioGroupListener(); // 初始化RadioGroup监听器
		InitViewPager();
	}
	
	/** 初始化ViewPager */
	private void InitViewPager() {
		// Removes the previous tab's pages before one page per child category of the current tab
		// is inflated.
		if (viewPager != null && viewPager.getChildCount() > 0) {
			viewPager.removeAllViews();
		}
		
		List<View> listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater(getArguments());
		
		List<ChildrenCategory> childCateList = categorys.get(currentTabId).getChildCateList();
		view = new View[childCateList.size()];
		for(int i=0; i<childCateList.size();i++){
			view[i] = mInflater.inflate(R.layout.viewpager_listview, null);/*对每个页卡分别设置内部空间，包括一个列表*/
			
			 listViews.add(view[i]);
			 // listView is set to the page at the current tab's stored child index; the other
			 // pages keep their lists unbound until they are selected.
			 if(currentTabId == 0){
				 if(oneChildCount==i){
				 listView = (RefreshListView1)view[i].findViewById(R.id.ListView);/*每次都要找到对应的控件*/
				 }
			 }else if(currentTabId == 1){
				 if(twoChildCount==i){
				 listView = (RefreshListView1)view[i].findViewById(R.id.ListView);
				 }
			 }else if(currentTabId == 2){
				 if(threeChildCount==i){
				 listView = (RefreshListView1)view[i].findViewById(R.id.ListView);
				 }
			 }else if(currentTabId == 3){
				 if(fourChildCount==i){
					 listView = (RefreshListView1)view[i].findViewById(R.id.ListView);
				 }
			 }
		 }
		
		/** 填充数据 */
		viewPager.setAdapter(new MyPagerAdapter(listViews)); 
	
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());/*页面跳转事件监听*/
		// The stored child index is selected before showListViewData binds the adapter to the
		// listView chosen above.
		viewPager.setCurrentItem(childShowNumber);
		showListViewData();
	}
	
	/** 初始化子标题头内容 */
	private void initSubHeadData() {
		List<ChildrenCategory> childCateList = categorys.get(currentTabId).getChildCateList();
		if (childCateList != null && childCateList.size() > 1) {
			subHeadTitle = new String[childCateList.size()];
			
			String chilName = "";
			for (int j=0; j<childCateList.size(); j++) {
				chilName = childCateList.get(j).getCateName();
				subHeadTitle[j] = chilName;
			}
			
			subHeadView.setVisibility(View.VISIBLE);
			
			//初始化指示图标的宽度
			indicatorWidth = subHeadTitle.length>=4?displayMe.widthPixels/4:displayMe.widthPixels/subHeadTitle.length;  
			ViewGroup.LayoutParams cursor_Params = subHeadIndicator.getLayoutParams();
			cursor_Params.width = indicatorWidth;// 初始化滑动下标的宽    
			subHeadIndicator.setLayoutParams(cursor_Params);
			subHeadIndicator.setBackgroundResource(topSwich[currentTabId]);
			
			subHeadContent.removeAllViews();
			for(int i=0;i<subHeadTitle.length;i++){
				RadioButton rb=(RadioButton) mInflater.inflate(R.layout.radiogroup_item, null);
				// Ids run from 0 to n-1, so the checked id in initRadioGroupListener is also the
				// child index and the page index.
				rb.setId(i);
				rb.setText(subHeadTitle[i]);
				rb.setSingleLine(true);
				rb.setLayoutParams(new android.widget.LinearLayout.LayoutParams(indicatorWidth, android.widget.LinearLayout.LayoutParams.MATCH_PARENT));
				subHeadContent.addView(rb);
			}
		} else {
			subHeadView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Sends any pending ad counts, then requests the column ad of category 0 and the news-list ad
	 * of the current tab. Both arrive later, so the adapter built here uses whatever arrNewsAd
	 * holds now.
	 */
	private void showListViewData() {
		sendAdToServer(); //发送保存的广告显示时间到服务器
		loadColumnAd(0); //头条自定义广告
		loadNewsListAd();  //导读自定义广告
		
		if (currentTabId == 0) {
			childShowNumber = oneChildCount;
		} else if(currentTabId == 1) {
			childShowNumber = twoChildCount;
		} else if(currentTabId == 2) {
			childShowNumber = threeChildCount;
		} else if(currentTabId == 3) {
			childShowNumber = fourChildCount;
		}
		newsListAdapter = new NewsListAdapter(this.getActivity() == null ? mainActivity : this.getActivity(), currentNewsList, currentTabId, parentContainer, categorys, arrNewsAd, currentTabId, childShowNumber);
		listView.setAdapter(newsListAdapter);
		// Pull-to-refresh resets the page to 1 and always asks the server; more() fetches the next
		// page only while isFootView is true.
		listView.setonRefreshListener(new RefreshListView1.OnRefreshListener() {

			public void DownLoadApp() {
			}

			@Override
			public void onRefresh() {
				pageNumber = 1;
				refreshNewsList(true);
			}

			@Override
			public void more() {
				if (isFootView) {
					getMoreNews();
				}else {
					listView.removeFootView();
				}
			}
			
			@Override
			public void startOtherApp() {
				
			}
		});
		
		listView.setOnItemClickListener(new ListViewItemClickListener());
		
		listView.setHeaderView();
	}
	
	/**
	 * true always goes to the server. false first resets the list's header and footer, then goes
	 * to the server when the category has no cached list or its stamp is older than
	 * UPDATE_INTERVAL, and to the local file otherwise.
	 */
	private void refreshNewsList(boolean isRefresh) {
		if (currentTabId == 0) {
			childShowNumber = oneChildCount;
		} else if(currentTabId == 1) {
			childShowNumber = twoChildCount;
		} else if(currentTabId == 2) {
			childShowNumber = threeChildCount;
		} else if(currentTabId == 3) {
			childShowNumber = fourChildCount;
		}
		
		if (isRefresh) {
			//下拉刷新
			isFootView = true;
			isflash = false;
			getNewsListFromServer(true);
		} else {
			isFootView = true;
			isflash = false;
			listView.onRefreshComplete();
			listView.finishFootView();
			// 点击加载
			boolean getDataFlag = false;
			pageNumber = 1;
			
			
			if (categorys.get(currentTabId).getNewsList() == null) {
				getDataFlag = true;
			} else {
				long nowTime = System.currentTimeMillis();
				long lastUpdateTime = 0;
				if (categorys.get(currentTabId).getNewsListUrl() != null) {
					lastUpdateTime = categorys.get(currentTabId).getNewsListLastUpdateTime();
				} else if(categorys.get(currentTabId).getChildCateList().size() > 1) {
					// With several children, the stamp of the selected child decides freshness; a
					// category with its own URL uses its own stamp.
					lastUpdateTime = categorys.get(currentTabId).getChildCateList().get(childShowNumber).getNewsListLastUpdateTime();
				} else {
					lastUpdateTime = categorys.get(currentTabId).getChildCateList().get(0).getNewsListLastUpdateTime();
				}
				
				if (nowTime - lastUpdateTime > UPDATE_INTERVAL) { //数据过旧
					getDataFlag = true;
				}
			}
			
			if (getDataFlag) {
				getNewsListFromServer(false);
			} else {
				//获取本地缓存数据
				getNewsListFromLocal();
			}
		}
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity != null) {
			mainActivity = (FragmentActivity) activity;
		}
	}
	
	/**
	 * The what codes are 1 for pull-to-refresh, 2 for load-more, 3 for tab switch and 5 to 8 for
	 * the news-list ad of tabs 0 to 3, as passed to DoGetThread.
	 */
	private Handler handler = new Handler() {
		// msg.obj holds the response text or null. A null load-more reply is passed on, and
		// analyzeNewsListInfo reports it either as no more content or as a network problem.
		public void handleMessage(Message msg) {
			String returnJson = (String) msg.obj;
			switch (msg.what) {
			case 1: //下拉刷新
				if (returnJson != null) {
					analyzeNewsListInfo(returnJson, RELEASE);
				} else {
					listView.onRefreshComplete();
					showMsg("网络不给力");
				}
				break;
			case 2: //加载更多
				analyzeNewsListInfo(returnJson, LOAD_MORE);
				break;
			case 3: //切换栏目时获取的数据
				
				if (returnJson != null) {
					analyzeNewsListInfo(returnJson, CLICK_TAB);
				} else {
					listView.onRefreshComplete();
					showMsg("网络不给力");
				}
				
				break;
			case 5:
			case 6:
			case 7:
			case 8:
				// Subtracting 5 turns the code back into the tab index; what 7 is stored in
				// arrNewsAd[2].
				getNewsAdvertise(returnJson, msg.what - 5);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * 获取新闻列表
	 * @param isRefresh
	 */
	private void getNewsListFromServer(boolean isRefresh) {
		if (NetworkControl.getNetworkState(this.getActivity() == null ? mainActivity : this.getActivity())) { //判断网络是否正常

			currentNewsList.clear();
			newsListAdapter.notifyDataSetChanged();
			listView.removeFootView();
			if (currentTabId == 0) {
				childShowNumber = oneChildCount;
			} else if(currentTabId == 1) {
				childShowNumber = twoChildCount;
			} else if(currentTabId == 2) {
				childShowNumber = threeChildCount;
			} else if(currentTabId == 3) {
				childShowNumber = fourChildCount;
			}
			
			String sourceUrl = categorys.get(currentTabId).getNewsListUrl();
			if (sourceUrl == null || "".equals(sourceUrl)) { // 拿不到数据
				sourceUrl = categorys.get(currentTabId).getChildCateList().get(childShowNumber).getNewsListUrl();
			}
			
			if (sourceUrl != null && sourceUrl.length() > 0) {
				
				int what = 1;
				if (!isRefresh) { //非下拉刷新
					what = 3;
				}
				// The cache name is the last two path segments joined and cut at the first dot, so
				// a URL ending in /news/index.json gives "newsindex".
				String[] arrNewsListURL = sourceUrl.split("\\/");
				saveFileName = arrNewsListURL[arrNewsListURL.length - 2] + arrNewsListURL[arrNewsListURL.length - 1];
				saveFileName = saveFileName.split("\\.")[0];
				
				// 先从本地读取数据
				String lastData = fileIO.loadLocalFile(saveFileName);
				// A tab load with a non-empty cache shows the cached list at once and still
				// fetches; pull-to-refresh skips the cache and only fetches.
				if (lastData != null && !"".equals(lastData) && what == 3) {
					analyzeNewsListInfo(lastData, CLICK_TAB);
					listView.setHeaderView();
					//创建线程来加载分类列表数据
					DoGetThread doGet = new DoGetThread(this.getActivity() == null ? mainActivity : this.getActivity(), handler, sourceUrl, saveFileName, what);
					doGet.start();
				} else {
					// 从服务器上获取导读数据
					DoGetThread doGet = new DoGetThread(this.getActivity() == null ? mainActivity : this.getActivity(), handler, sourceUrl, saveFileName, what);
					doGet.start();
				}
				
				//获取自定义广告
				loadNewsListAd();
			} else {
				if (isRefresh) {
					listView.onRefreshComplete();
				}
				showMsg("网络不给力");
			}
		} else {
			if (isRefresh) {
				listView.onRefreshComplete();
			}
			getNewsListFromLocal();
		}
	}
	
	/**
	 * 从本地获取
	 */
	private void getNewsListFromLocal() {
		FileIOUtil fileIO = new FileIOUtil(this.getActivity() == null ? mainActivity : this.getActivity());
		String sourceUrl = categorys.get(currentTabId).getNewsListUrl();
		if (currentTabId == 0) {
			childShowNumber = oneChildCount;
		} else if(currentTabId == 1) {
			childShowNumber = twoChildCount;
		} else if(currentTabId == 2) {
			childShowNumber = threeChildCount;
		} else if(currentTabId == 3) {
			childShowNumber = fourChildCount;
		}
		if (sourceUrl == null || "".equals(sourceUrl)) { // 拿不到数据
			sourceUrl = categorys.get(currentTabId).getChildCateList().get(childShowNumber).getNewsListUrl();
		}
		if (sourceUrl != null && sourceUrl.length() > 0) {
			String[] arrNewsListURL = sourceUrl.split("\\/");
			saveFileName = arrNewsListURL[arrNewsListURL.length - 2] + arrNewsListURL[arrNewsListURL.length - 1];
			saveFileName = saveFileName.split("\\.")[0];
			String newsListText = fileIO.loadLocalFile(saveFileName);
			analyzeNewsListInfo(newsListText, CLICK_TAB);
		}else{
			showMsg("网络不给力");
		}
	}
	
	/**
	 * Parses the "content" array and then acts on type: CLICK_TAB replaces the list, RELEASE
	 * refills it and LOAD_MORE appends to it. An empty or unparsable reply goes to the no-news
	 * branch at the end.
	 */
	private void analyzeNewsListInfo(String jsonStr, int type) {
		boolean hasNews = true;
		if (jsonStr != null && jsonStr.length() > 0) {
			if (currentTabId == 0) {
				childShowNumber = oneChildCount;
			} else if(currentTabId == 1) {
				childShowNumber = twoChildCount;
			} else if(currentTabId == 2) {
				childShowNumber = threeChildCount;
			} else if(currentTabId == 3) {
				childShowNumber = fourChildCount;
			}
			
			String catName = "";
			if (categorys.get(currentTabId).getNewsListUrl() != null) {
				catName = categorys.get(currentTabId).getCatName();
			} else if(categorys.get(currentTabId).getChildCateList().size() > 1) {
				catName = categorys.get(currentTabId).getChildCateList().get(childShowNumber).getCateName();
			} else {
				catName = categorys.get(currentTabId).getChildCateList().get(0).getCateName();
			}
			newsList = JsonHandler.getNewsList(jsonStr, "content");

			if (newsList != null&&newsList.size()>0) {
				int size = newsList.size();

				if (currentTabId == 0) {
					childShowNumber = oneChildCount;
				} else if(currentTabId == 1) {
					childShowNumber = twoChildCount;
				} else if(currentTabId == 2) {
					childShowNumber = threeChildCount;
				} else if(currentTabId == 3) {
					childShowNumber = fourChildCount;
				}
				
				switch (type) {
					case CLICK_TAB:
						// The reply is used only when the current name contains the first
						// character of the first item's category; a current "Sports" accepts items
						// of "Sports news". Any other reply is dropped silently, with no message
						// and no refresh-complete call.
						if (catName.contains(newsList.get(0).getCatName().substring(0, 1))) { //判断当前的新闻列表和获得的新闻列表类别是否对应
							
							if (categorys.get(currentTabId).getNewsListUrl() != null) {
								categorys.get(currentTabId).setNewsListLastUpdateTime(System.currentTimeMillis());
							} else {
								categorys.get(currentTabId).getChildCateList().get(childShowNumber).setNewsListLastUpdateTime(System.currentTimeMillis());
							}
							
							// newsList becomes the shown list itself, so the ad row added next is
							// part of currentNewsList.
							currentNewsList = newsList;
							
							if (arrColumnAd[currentTabId] != null) {
								newsList.add(0,addAdvertiesNew());
							}
							// 设置阅读过的新闻列表
							setHasReadNews();
							
							/** 新建适配器并显示数据 */
							newsListAdapter = new NewsListAdapter(this.getActivity() == null ? mainActivity : this.getActivity(), currentNewsList, currentTabId, parentContainer, categorys, arrNewsAd, currentTabId, childShowNumber);
							listView.setAdapter(newsListAdapter);
							
							// The count includes the ad row, so 19 news items plus an ad reach 20
							// and show the load-more footer.
							if (currentNewsList.size() >= 20) {
								listView.addFootView();
								listView.finishFootView();
								isFootView = true;
							} else {
								listView.removeFootView();
								isFootView = false;
							}
							
							listView.onRefreshComplete();
							
							// Caching the list on the category is what makes refreshNewsList treat
							// this tab as loaded.
							categorys.get(currentTabId).setNewsList(currentNewsList);
							/** 当需要显示广告的时候 */
							if (arrColumnAd[currentTabId] != null) {
								// A view of the column ad is recorded with today's yyyy-MM-dd date
								// each time the list is built; tab 0 always records it, other tabs
								// do not while isDelAdImage is true.
								nowDate = dateFormat.format(new Date());
								if (currentTabId == 0) {
									dbManager.saveAdShow(arrColumnAd[currentTabId].getId(), nowDate);
								} else {
									if (!isDelAdImage) {
										dbManager.saveAdShow(arrColumnAd[currentTabId].getId(), nowDate);
									}
								}
							}
						}
						break;
					case RELEASE:
						
						if (catName.contains(newsList.get(0).getCatName().substring(0, 1))) {
							if (categorys.get(currentTabId).getNewsListUrl() != null) {
								categorys.get(currentTabId).setNewsListLastUpdateTime(System.currentTimeMillis());
							} else {
								categorys.get(currentTabId).getChildCateList().get(childShowNumber).setNewsListLastUpdateTime(System.currentTimeMillis());
							}
							currentNewsList.clear();
							for (int i = 0; i < size; i++) {
								currentNewsList.add(newsList.get(i));
							}

							if (arrColumnAd[currentTabId] != null) {
								currentNewsList.add(0,addAdvertiesNew());
								
							}
							// 设置阅读过的新闻列表
							setHasReadNews();
							
							newsListAdapter = new NewsListAdapter(this.getActivity() == null ? mainActivity : this.getActivity(), currentNewsList, currentTabId, parentContainer, categorys, arrNewsAd, currentTabId, childShowNumber);
							listView.setAdapter(newsListAdapter);
							
							if (currentNewsList.size() >= 20) {
								listView.addFootView();
								listView.finishFootView();
								isFootView = true;
							} else {
								listView.removeFootView();
								isFootView = false;
							}
							
							listView.onRefreshComplete();

							if (arrColumnAd[currentTabId] != null) {
								nowDate = dateFormat.format(new Date());
								if (currentTabId == 0) {
									dbManager.saveAdShow(arrColumnAd[currentTabId].getId(), nowDate);
								} else {
									if (!isDelAdImage) {
										dbManager.saveAdShow(arrColumnAd[currentTabId].getId(), nowDate);
									}
								}
							}
						}
						
						break;
					case LOAD_MORE:
						for (int i = 0; i < size; i++) {
							currentNewsList.add(newsList.get(i));
						}
						// 设置阅读过的新闻列表
						setHasReadNews();
						newsListAdapter.notifyDataSetChanged();
						// pageNumber rises only after a page arrives, so a failed load-more asks
						// for the same page again.
						pageNumber++;
						if (size > 0) {
							isFootView = true;
							listView.finishFootView();
						} else {
							listView.removeFootView();
							isFootView = false;
						}
						break;
				}
			} else {
				hasNews = false;
			}
		} else {
			hasNews = false;
		}

		// For refresh and tab loads, the list is cleared and a network message is shown. For
		// load-more, an online device means no more pages, so the footer is removed; offline, the
		// footer is reset so the user can retry.
		if (hasNews == false) {
			if (type == RELEASE || CLICK_TAB == type) {
				showMsg("网络不给力");
				listView.onRefreshComplete();
				currentNewsList.clear();
				newsListAdapter.notifyDataSetChanged();
				listView.removeFootView();
			} else {
				if (NetworkControl.getNetworkState(this.getActivity() == null ? mainActivity : this.getActivity())) {
					showMsg("暂无更多内容");
					isFootView = false;
					listView.removeFootView();
				} else {
					showMsg("网络不给力");
					listView.finishFootView();
				}
			}
		}
	}
	
	/**
	 * Builds a News row flagged as an ad from the current tab's column ad. The id must be a
	 * decimal integer string, otherwise Integer.parseInt throws NumberFormatException.
	 */
	private News addAdvertiesNew() {
		String adId = arrColumnAd[currentTabId].getId();
		String adImageUrl = arrColumnAd[currentTabId].getImageUrl();
		String adLinkUrl = arrColumnAd[currentTabId].getLinkUrl();
		
		adNew = new News(Integer.parseInt(adId),adImageUrl, adLinkUrl, true);
		return adNew;
	}
	
	/**
	 * 获取导读自定义广告信息
	 */
	private void loadNewsListAd() {
		if (currentTabId == 0) {
			childShowNumber = oneChildCount;
		} else if(currentTabId == 1) {
			childShowNumber = twoChildCount;
		} else if(currentTabId == 2) {
			childShowNumber = threeChildCount;
		} else if(currentTabId == 3) {
			childShowNumber = fourChildCount;
		}
		
		String newAdUrl = "";
		if (categorys.get(currentTabId).getAdUrl() != null) {
			newAdUrl = categorys.get(currentTabId).getAdUrl();
		} else if (categorys.get(currentTabId).getChildCateList().size() > 1) {
			newAdUrl = categorys.get(currentTabId).getChildCateList().get(childShowNumber).getAdurl();
		} else {
			newAdUrl = categorys.get(currentTabId).getChildCateList().get(0).getAdurl();
		}
		
		String version_name = MainFragment.this.getString(R.string.app_versionName);
		if (!"".equals(newAdUrl) && newAdUrl != null) {
			newAdUrl += "&n=" + phoneInfo.getIMEI() + "&productCode=" + phoneInfo.getProductCode() + "&version=" + version_name;
			// The what code carries the tab at request time, so tab 2 sends 7 and its reply goes
			// to arrNewsAd[2] even if the user has moved on.
			DoGetThread doGet = new DoGetThread(this.getActivity() == null ? mainActivity : this.getActivity(), handler, newAdUrl, null, 5 + currentTabId);
			doGet.start();
		}
	}
	
	private void getNewsAdvertise(String jsonStr, int whichTab) {
		if (jsonStr != null && jsonStr.length() > 0) {
			NewsAd newsAd = JsonHandler.getNewsAd(jsonStr);
			// The reply is stored under the tab it was requested for.
			arrNewsAd[whichTab] = newsAd;
		} else {
			// An empty reply clears the slot, so Content receives a null newsAd for that tab.
			arrNewsAd[whichTab] = null;
		}
	}
	
	/**
	 * 获取自定义广告信息
	 * @param whichColumn
	 */
	private void loadColumnAd(final int whichColumn) {
		
		if (currentTabId == 0) {
			childShowNumber = oneChildCount;
		} else if(currentTabId == 1) {
			childShowNumber = twoChildCount;
		} else if(currentTabId == 2) {
			childShowNumber = threeChildCount;
		} else if(currentTabId == 3) {
			childShowNumber = fourChildCount;
		}
		
		String version_name = MainFragment.this.getString(R.string.app_versionName);
		String columnAdUrl = "";
		if (categorys.get(whichColumn).getColumnAdUrl() != null) {
			columnAdUrl = categorys.get(whichColumn).getColumnAdUrl();
		} else if (categorys.get(whichColumn).getChildCateList().size() > 1) {
			columnAdUrl = categorys.get(whichColumn).getChildCateList().get(whichColumn == 0 ? oneChildCount : childShowNumber).getColumnAdUrl();
		} else {
			columnAdUrl = categorys.get(whichColumn).getChildCateList().get(0).getColumnAdUrl();
		}
		
		if (!WebUtil.isConnected(this.getActivity() == null ? mainActivity : this.getActivity()) || "".equals(columnAdUrl) || columnAdUrl == null) {
			return;
		}
		columnAdUrl += "&n=" + phoneInfo.getIMEI() + "&productCode=" + phoneInfo.getProductCode() + "&version=" + version_name;
		ReaderHttpClient.get(columnAdUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				getColumnAdverties(response, whichColumn);
			}
		});
	}

	/**
	 * 获取自定义广告信息
	 * @param whichColumn
	 */
	private void loadColumnAd2(final int whichColumn) {
		
		if (currentTabId == 0) {
			childShowNumber = oneChildCount;
		} else if(currentTabId == 1) {
			childShowNumber = twoChildCount;
		} else if(currentTabId == 2) {
			childShowNumber = threeChildCount;
		} else if(currentTabId == 3) {
			childShowNumber = fourChildCount;
		}
		
		String version_name = MainFragment.this.getString(R.string.app_versionName);
		String columnAdUrl = "";
		if (categorys.get(whichColumn).getColumnAdUrl() != null) {
			columnAdUrl = categorys.get(whichColumn).getColumnAdUrl();
		} else if (categorys.get(whichColumn).getChildCateList().size() > 1) {
			columnAdUrl = categorys.get(whichColumn).getChildCateList().get(whichColumn == 0 ? oneChildCount : childShowNumber).getColumnAdUrl();
		} else {
			columnAdUrl = categorys.get(whichColumn).getChildCateList().get(0).getColumnAdUrl();
		}
		if (!WebUtil.isConnected(this.getActivity() == null ? mainActivity : this.getActivity()) || "".equals(columnAdUrl)) {
			return;
		}
		
		columnAdUrl += "&n=" + phoneInfo.getIMEI() + "&productCode=" + phoneInfo.getProductCode() + "&version=" + version_name;
		ReaderHttpClient.get(columnAdUrl, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String response) {
				getColumnAdverties(response, whichColumn);
			}
		});
	}
	
	/**
	 * The stored ad is used the next time a list is built, when addAdvertiesNew inserts it as the
	 * first row.
	 */
	private void getColumnAdverties(String jsonStr, int whichTab) {
		if (jsonStr != null && jsonStr.length() > 0) {
			NewsAd columnAd = JsonHandler.getNewsAd(jsonStr);
			arrColumnAd[whichTab] = columnAd;
		} else {
			arrColumnAd[whichTab] = null;
		}
	}
	
	/**
	 * 设置已经阅读过的新闻列表
	 */
	private void setHasReadNews() {
		
		if (dbManager == null) {
			dbManager = new DBManager(this.getActivity() == null ? mainActivity : this.getActivity());
		}
		
		hasReadNewsList = dbManager.findIsReaded(currentTabId);
		if (hasReadNewsList != null && currentNewsList != null) {
			int size = hasReadNewsList.size();
			int size1 = currentNewsList.size();
			boolean inList = false;
			for (int i = 0; i < size1; i++) {
				int newsid = currentNewsList.get(i).getNewsId();
				for (int j = 0; j < size; j++) {
					if (newsid == hasReadNewsList.get(j).getNewsId()) {
						inList = true;
						break;
					} else {
						inList = false;
					}
				}

				if (inList) {
					currentNewsList.get(i).setIsHasRead(true);
				} else {
					currentNewsList.get(i).setIsHasRead(false);
				}
			}
		}
	}
	
	/**
	 * Adds the page parameter with "&" when the URL already has a query and with "?" otherwise;
	 * with pageNumber 1 this gives "page=2". The reply comes back as what 2 and is not given a
	 * cache file name.
	 */
	private void getMoreNews() {
		if (currentTabId == 0) {
			childShowNumber = oneChildCount;
		} else if(currentTabId == 1) {
			childShowNumber = twoChildCount;
		} else if(currentTabId == 2) {
			childShowNumber = threeChildCount;
		} else if(currentTabId == 3) {
			childShowNumber = fourChildCount;
		}
		
		String sourceUrl = "";
		if (categorys.get(currentTabId).getNewsListUrl() != null) {
			sourceUrl = categorys.get(currentTabId).getNewsListUrl();
		} else {
			sourceUrl = categorys.get(currentTabId).getChildCateList().get(childShowNumber).getNewsListUrl();
		}
		
		if (sourceUrl != null && sourceUrl.length() > 0) {
			int newPage = pageNumber + 1;
			if (sourceUrl.contains("?")) {
				sourceUrl = sourceUrl + "&page=" + newPage;
			} else {
				sourceUrl = sourceUrl + "?page=" + newPage;
			}
			DoGetThread doGet = new DoGetThread(this.getActivity() == null ? mainActivity : this.getActivity(), handler, sourceUrl, null, 2);
			doGet.start();
		} else {
			showMsg("加载失败，请稍后再试...");
		}
	}
	
	/**
	 * 初始化RadioGroup监听器
	 */
	private void initRadioGroupListener() {
		subHeadContent.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				if (subHeadContent.getChildAt(checkedId)!=null) {
					
					viewPager.setCurrentItem(checkedId);// ViewPager 跟随 TabWidget 变化
					
					String catName = categorys.get(MainFragment.this.currentTabId).getChildCateList().get(checkedId).getCateName(); 
					//统计点击事件
					StatService.onEvent(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity(), "click_"+catName, "点击"+catName);
				}
			}
		});
	}
	/**
	 * Needs listView and newsListAdapter from onCreateView. Reapplies read flags from the
	 * database, redraws the list and records another column-ad view for today.
	 */
	public void onResume() {
		super.onResume();
		listView.requestFocus();
		setHasReadNews();
		newsListAdapter.notifyDataSetChanged();

		if (arrColumnAd[currentTabId] != null) {
			nowDate = dateFormat.format(new Date());
			if (currentTabId == 0) {
				dbManager.saveAdShow(arrColumnAd[currentTabId].getId(), nowDate);
			} else {
				if (!isDelAdImage) {
					dbManager.saveAdShow(arrColumnAd[currentTabId].getId(), nowDate);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
			case R.id.infoImg: /** 用户中心 */
				((MainActivity) (this.getActivity() == null? mainActivity : this.getActivity())).showRight();
				break;
			default:
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * 获取广告的id和显示时间，放到数组里
	 * 并调用发送给服务器的方法
	 */
	private boolean sendAdToServer() {

		// Builds three parallel comma-separated lists in the same record order. Ids 7 and 9 shown
		// 3 and 1 times give "7,9" and "3,1". The fields are reset only in advertiesHandler, so
		// calls before the send thread replies build and send nothing.
		if (!adsid.equals("")) {
			return false;
		}
		// The fetched records stay in adList, so that advertiesHandler can delete the same ad ids
		// after the send succeeds.
		adList = dbManager.fuzzyQuery();
		if (adList.size() > 0 && adList != null) {

			for (int j = 0; j < adList.size(); j++) {
				if (adsid.equals("")) {
					adsid = adList.get(j).getAdId();
				} else {
					adsid = adsid + "," + adList.get(j).getAdId();
				}
				if (adShowTime.equals("")) {
					adShowTime = adList.get(j).getShowTime();
				} else {
					adShowTime = adShowTime + "," + adList.get(j).getShowTime();
				}
				if (adCount.equals("")) {
					adCount = adList.get(j).getShowNum() + "";
				} else {
					adCount = adCount + "," + adList.get(j).getShowNum();
				}
			}

			if (!adsid.equals("") && !adShowTime.equals("") && !adCount.equals("")) {
				saveAdvertiesNumber();
			}

			return true;
		}

		return false;
	}
	
	/**
	 * A reply other than "0" deletes the stored records of every sent ad id; a "0" reply keeps
	 * them for the next batch. The buffers are cleared in both cases, which lets sendAdToServer
	 * build a new batch.
	 */
	private Handler advertiesHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!"0".equals(msg.obj)) {
				if (adList != null) {
					for (int i = 0; i < adList.size(); i++) {
						if (dbManager != null) {
							dbManager.deleteAdShow(adList.get(i).getAdId());
						}
					}
				}
			}
			adShowTime = "";
			adsid = "";
			adCount = "";
		}
	};
	
	/**
	 * 提交广告显示次数到服务器
	 * 
	 */
	private void saveAdvertiesNumber() {

		String appVersionName = MainFragment.this
				.getString(R.string.app_versionName);
		String IMEI = phoneInfo.getIMEI();
		SaveAdvertiesThread saveAdInfo = new SaveAdvertiesThread(this.getActivity() == null ? mainActivity : this.getActivity(),
				advertiesHandler, phoneInfo.getProductCode(), appVersionName, IMEI,
				adsid, adShowTime, adCount);

		saveAdInfo.start();
	}
	
	/**
	 * Tab 3 opens ArticleLink with the item's api link. Other tabs open Content with the item, the
	 * tab, the article base URL, the comment URLs and the tab's news-list ad. After starting the
	 * activity it logs the view and sets the transition animation.
	 */
	class ListViewItemClickListener implements AdapterView.OnItemClickListener{
		
		public void onItemClick(AdapterView<?> parent, View view, int position,long id){
			String catName = categorys.get(currentTabId).getCatName();
			
			News news = (News)parent.getItemAtPosition(position);
			
			if (currentTabId == 0) {
				childShowNumber = oneChildCount;
			} else if(currentTabId == 1) {
				childShowNumber = twoChildCount;
			} else if(currentTabId == 2) {
				childShowNumber = threeChildCount;
			} else if(currentTabId == 3) {
				childShowNumber = fourChildCount;
			}
			
			String articleBaseUrl = "";
			// If the stored index is past the end of the child list, child 0 is used: with one
			// child and index 2, 0 >= 2 is false, so child 0 supplies the URL.
			if (categorys.get(currentTabId).getChildCateList().size() - 1 >= childShowNumber) {//当对应的position,没有值的时候，拿0的articleBaseUrl;
				articleBaseUrl = categorys.get(currentTabId).getChildCateList().get(childShowNumber).getArticleBaseUrl();
			} else {
				articleBaseUrl = categorys.get(currentTabId).getChildCateList().get(0).getArticleBaseUrl();
			}
			String getCommentUrl = categorys.get(currentTabId).getGetCommentUrl();
			String pubCommentUrl = categorys.get(currentTabId).getPubCommentUrl();
			Intent intent;
			
			if(currentTabId == 3) { /** 第四栏打开文章链接 */
				intent = new Intent(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity(), ArticleLink.class);
				intent.putExtra("link", news.getApi());
			} else {
				intent = new Intent(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity(), Content.class);//去内容
				intent.putExtra("NEWS", news);
				intent.putExtra("tabID", currentTabId);
				intent.putExtra("articleBaseUrl", articleBaseUrl);
				intent.putExtra("get_comment_url", getCommentUrl);
				intent.putExtra("pub_comment_url", pubCommentUrl);
				intent.putExtra("newsAd", arrNewsAd[currentTabId]);
			}
			
			
			
			(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity()).startActivity(intent);
			
			//统计浏览事件
			StatService.onEvent(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity(), "view_"+catName, "浏览"+catName);
			//建立百度统计
			Util.saveBaiDuTotal(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity(), "readArticle", news.getPubTime(), news.getCatName(), news.getTitle());
			(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity()).overridePendingTransition(R.anim.activity_next_in, R.anim.activity_last_out);
		}
	}
	
	private void showMsg(String str)
	{

		Toast.makeText(this.getActivity() == null ? mainActivity : this.getActivity(), str, Toast.LENGTH_SHORT).show();
	}
	
	/** 页卡切换监听(改变顶部RadioButton位置监听) */
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		public void onPageScrollStateChanged(int arg0)
		{
		}

		public void onPageScrolled(int arg0, float arg1, int arg2)
		{
		}

		@SuppressWarnings("deprecation")
		public void onPageSelected(int position) {
			currIndex = position;
			
			// A newly selected page may load more again until one of its own replies turns this
			// off.
			isFootView = true;
	        
			if (currentTabId == 0) {
				if(isViewPager) oneChildCount = position; //要记录对应的下标是多少。
				
				if(isViewPager) {
					TranslateAnimation animation = new TranslateAnimation(oneCurrentIndicatorLeft, ((RadioButton) subHeadContent.getChildAt(position)).getLeft(), 0, 0);  
					animation.setInterpolator(new LinearInterpolator());// 不停顿  
					animation.setDuration(100);  
					animation.setFillAfter(true);
					
					subHeadIndicator.startAnimation(animation);
					
					oneCurrentIndicatorLeft = ((RadioButton) subHeadContent.getChildAt(position)).getLeft();
				} 
				
				if(subHeadTitle != null && subHeadTitle.length > 4) {
					subHeadView.smoothScrollTo((position>1?((RadioButton) subHeadContent.getChildAt(position)).getLeft():0)-((RadioButton) subHeadContent.getChildAt(2)).getLeft(), 0);
				}
			} else if(currentTabId == 1) {
				if(isViewPager) twoChildCount = position;
				
				if(isViewPager) {
					TranslateAnimation animation = new TranslateAnimation(twoCurrentIndicatorLeft, ((RadioButton) subHeadContent.getChildAt(position)).getLeft(), 0, 0);  
					animation.setInterpolator(new LinearInterpolator());// 不停顿  
					animation.setDuration(100);  
					animation.setFillAfter(true);
					
					subHeadIndicator.startAnimation(animation);
					
					twoCurrentIndicatorLeft = ((RadioButton) subHeadContent.getChildAt(position)).getLeft();
				}
				if(subHeadTitle != null && subHeadTitle.length > 4) {
					subHeadView.smoothScrollTo((position>1?((RadioButton) subHeadContent.getChildAt(position)).getLeft():0)-((RadioButton) subHeadContent.getChildAt(2)).getLeft(), 0);
				}
			} else if(currentTabId == 2) {
				if(isViewPager) threeChildCount = position;
				
				if(isViewPager) {
					TranslateAnimation animation = new TranslateAnimation(threeCurrentIndicatorLeft, ((RadioButton) subHeadContent.getChildAt(position)).getLeft(), 0, 0);  
					animation.setInterpolator(new LinearInterpolator());// 不停顿  
					animation.setDuration(100);  
					animation.setFillAfter(true);
					
					subHeadIndicator.startAnimation(animation);
					
					threeCurrentIndicatorLeft = ((RadioButton) subHeadContent.getChildAt(position)).getLeft();
				}
				if(subHeadTitle != null && subHeadTitle.length > 4) {
					subHeadView.smoothScrollTo((position>1?((RadioButton) subHeadContent.getChildAt(position)).getLeft():0)-((RadioButton) subHeadContent.getChildAt(2)).getLeft(), 0);
				}
			} else if(currentTabId == 3) {
				if(isViewPager) fourChildCount = position;
				
				if(isViewPager) {
					TranslateAnimation animation = new TranslateAnimation(fourCurrentIndicatorLeft, ((RadioButton) subHeadContent.getChildAt(position)).getLeft(), 0, 0);  
					animation.setInterpolator(new LinearInterpolator());// 不停顿  
					animation.setDuration(100);  
					animation.setFillAfter(true);
					
					subHeadIndicator.startAnimation(animation);
					
					fourCurrentIndicatorLeft = ((RadioButton) subHeadContent.getChildAt(position)).getLeft();
				}
				
				if(subHeadTitle != null && subHeadTitle.length > 4) {
					subHeadView.smoothScrollTo((position>1?((RadioButton) subHeadContent.getChildAt(position)).getLeft():0)-((RadioButton) subHeadContent.getChildAt(2)).getLeft(), 0);
				}
			}
			
			// view must have been built for the current tab, because position indexes it directly.
			listView = (RefreshListView1)view[position].findViewById(R.id.ListView);
			showListViewData();
			
			refreshNewsList(false);
			
			String catName = categorys.get(MainFragment.this.currentTabId).getChildCateList().get(position).getCateName(); 
			//统计点击事件
			StatService.onEvent(MainFragment.this.getActivity() == null ? mainActivity : MainFragment.this.getActivity(), "click_"+catName, "点击"+catName);
		}
	}
	
}
