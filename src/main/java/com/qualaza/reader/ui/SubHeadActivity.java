/*
 * Shows one tag's news list, opened from another screen with the category data, the tag text and
 * the article and comment URLs passed in the Intent. On create and on pull-to-refresh it shows any
 * cached copy stored under the tag text, then fetches page one on a DoGetThread. Scrolling to the
 * footer asks for the next page. Results come back through the shared handler, which sends them to
 * analyzeNewsListInfo either to replace the list (RELEASE) or to append to it (LOAD_MORE).
 * pageNumber, isSubFootView and the adapter are shared by these paths.
 */
package com.qualaza.reader.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.adapter.SubHeadListAdapter;
import com.qualaza.reader.fragment.MainFragment;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.thread.DoGetThread;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.JsonHandler;
import com.qualaza.reader.utils.NetworkControl;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.widget.RefreshListView1;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class SubHeadActivity extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener {
	/**
	 * Mode codes: RELEASE and LOAD_MORE tell analyzeNewsListInfo how to merge results; LOAD_MORE
	 * and CLICK_TAB are also the codes passed to DoGetThread and switched on in the handler.
	 */
	private static final int RELEASE = 0;
	private static final int LOAD_MORE = 1;
	private static final int CLICK_TAB = 2;

	private RefreshListView1 sublistView;
	private NewsList subNewsList;
	private List<News> newsList;
	private String articleBaseUrl;
	private String getCommentUrl;
	private String pubCommentUrl;
	private NewsAd arrNewsAd;
	private ArrayList<Category> categorys;
	private int currentTabId;
	/**
	 * Last page merged into the list; a refresh resets it to 1 and each successful append raises
	 * it by one.
	 */
	private int pageNumber = 1;
	private SubHeadListAdapter adapter;
	private GestureDetector detector;
	private ImageView subHead_back;
	private LinearLayout backgroud_image;
	private TextView subHead_title;

	private String saveFileName;
	private FileIOUtil fileIO = null;
	private String subHead;
	private PreferenceUtil preUtil;
	/**
	 * Whether the list footer may still ask for more; cleared when a page is short or empty so
	 * that more() just removes the footer.
	 */
	private boolean isSubFootView = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.subhead_view);
		initData();
		detector = new GestureDetector(this);
		// Must run after initData, because the fetch reads categorys, subHead and sublistView,
		// which initData sets.
		refreshNewsList(true);
		// 日间夜间切换
		preUtil = new PreferenceUtil(this);
		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		// An empty or "dayTheme" value hides the background overlay; any other stored theme shows
		// it.
		if ("".equals(theme) || theme.equals("dayTheme")) {
			backgroud_image.setVisibility(View.INVISIBLE);
		} else {
			backgroud_image.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		subHead_back = (ImageView) findViewById(R.id.subHead_back);
		backgroud_image = (LinearLayout) findViewById(R.id.backgroud_image);
		subHead_title = (TextView) findViewById(R.id.subHead_title);
		subHead_back.setOnClickListener(this);
		sublistView = (RefreshListView1) findViewById(R.id.subListView);
		fileIO = new FileIOUtil(this);
		Intent intent = getIntent();
		// The passed NewsList is the adapter's backing data: later results are cleared into or
		// appended to this same list.
		subNewsList = (NewsList) intent.getSerializableExtra("newsSubList");
		categorys = (ArrayList<Category>) intent
				.getSerializableExtra("CAT");
		articleBaseUrl = intent.getStringExtra("articleBaseUrl");
		getCommentUrl = intent.getStringExtra("get_comment_url");
		pubCommentUrl = intent.getStringExtra("pub_comment_url");
		arrNewsAd = (NewsAd) intent.getSerializableExtra("newsAd");
		// Index into categorys; every URL lookup below uses this position, so it must be within
		// the passed list.
		currentTabId = intent.getIntExtra("tabID", 0);
		subHead = intent.getStringExtra("Head");
		if (subHead != null) {
			subHead_title.setText(subHead);
		}
		/** 设置监听器 */
		sublistView.setonRefreshListener(new RefreshListView1.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-to-refresh starts over at page one before fetching.
				pageNumber = 1;
				refreshNewsList(true);
			}

			@Override
			public void more() {
				if (isSubFootView) {
					getMoreNews();
				} else {
					sublistView.removeFootView();
				}
			}

			@Override
			public void startOtherApp() {

			}

			@Override
			public void DownLoadApp() {
			}
		});
		sublistView.setOnItemClickListener(new ListViewItemClickListener());
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch goes to the gesture detector first and then through normal dispatch, so list
		// scrolling and clicks still work.
		detector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return detector.onTouchEvent(event);
	}

	private void getMoreNews() {
		// Does nothing when the current category has no tag URL.
		if (categorys.get(currentTabId).getTag_url() != null) {
			String sourceUrl = null;
			try {
				// Example: tag URL ".../tags.php" and tag "abc" give ".../tags.php?tag=abc"; with
				// pageNumber 1 the code below adds "&page=2".
				sourceUrl = categorys.get(currentTabId).getTag_url() + "?tag="
						+ URLEncoder.encode(subHead, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (sourceUrl != null && sourceUrl.length() > 0) {
				// pageNumber is not raised here; it only goes up once the page is merged in
				// LOAD_MORE mode.
				int newPage = pageNumber + 1;
				if (currentTabId == 1) {
					sourceUrl += "&page" + "=" + newPage;
				} else {
					if (sourceUrl.contains("?")) {
						sourceUrl = sourceUrl + "&page" + "=" + newPage;
					} else {
						sourceUrl = sourceUrl + "?page" + "=" + newPage;
					}
				}
				// This request is tagged CLICK_TAB, which the handler turns into an append.
				DoGetThread doGet = new DoGetThread(this, handler, sourceUrl,
						null, CLICK_TAB);
				doGet.start();
			} else {
				showMsg("加载失败，请稍后再试...");
			}
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String returnJson = (String) msg.obj;
			switch (msg.what) {
			// Page-one results replace the list; a null result only closes the pull-down header
			// and shows a network toast.
			case LOAD_MORE:
				if (returnJson != null) {
					analyzeNewsListInfo(returnJson, RELEASE);

				} else {
					sublistView.onRefreshComplete();
					showMsg("网络不给力");
				}
				break;
			case CLICK_TAB:
				// Next-page results are appended; a null result is handled as a failure inside
				// analyzeNewsListInfo.
				analyzeNewsListInfo(returnJson, LOAD_MORE);
				break;

			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.back_previous_in,
				R.anim.back_previous_out);
	}

	@Override
	public void onClick(View v) {
		// Returns the starting Intent as RESULT_OK, plays the back animation and sets
		// MainFragment.isflash before finishing.
		if (subHead_back == v) {
			this.setResult(Activity.RESULT_OK, getIntent());
			onBackPressed();
			MainFragment.isflash = true;
			this.finish();
		}
	}

	class ListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long itemrowid) {
			// Opens the article in Content and passes on the tab and URLs this screen was given;
			// the ad extra is added only if one was passed in.
			News news = (News) adapterView.getItemAtPosition(position);
			Intent intent = new Intent(SubHeadActivity.this, Content.class);
			intent.putExtra("NEWS", news);
			intent.putExtra("tabID", currentTabId);
			intent.putExtra("articleBaseUrl", articleBaseUrl);
			intent.putExtra("get_comment_url", getCommentUrl);
			intent.putExtra("pub_comment_url", pubCommentUrl);
			if (arrNewsAd != null)
				intent.putExtra("newsAd", arrNewsAd);
			startActivity(intent);
			// Logs a view event named after the item's category.
			StatService.onEvent(SubHeadActivity.this,
					"view_" + news.getCatName(), "浏览" + news.getCatName());
			overridePendingTransition(R.anim.activity_next_in,
					R.anim.activity_last_out);
		}
	}

	private void showMsg(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	private void analyzeNewsListInfo(String jsonStr, int type) {
		boolean hasNews = true;
		// Empty or null text, or text that yields no items, skips the switch and falls to the
		// failure handling below.
		if ((jsonStr != null && jsonStr.length() > 0)) {
			if (categorys.get(currentTabId).getNewsListUrl() != null) {
				categorys.get(currentTabId).getCatName();
			} else {
				categorys.get(currentTabId)
						.getChildCateList().get(0).getCateName();
			}
			newsList = JsonHandler.getTagNewsList(jsonStr);
			if ((newsList != null) && (newsList.size() > 0)) {
				int size = newsList.size();
				switch (type) {
				case RELEASE:
					if (categorys.get(currentTabId).getNewsListUrl() != null) {
						// The timestamp goes on the category itself when it has a list URL,
						// otherwise on its first child category.
						categorys.get(currentTabId).setNewsListLastUpdateTime(
								System.currentTimeMillis());
					} else {
						categorys.get(currentTabId)
								.getChildCateList().get(0)
								.setNewsListLastUpdateTime(
										System.currentTimeMillis());
					}

					// Clears and refills the shared list and builds a new adapter, so a refresh
					// replaces the items shown.
					subNewsList.getNewsList().clear();
					for (int i = 0; i < size; i++) {
						subNewsList.getNewsList().add(newsList.get(i));
					}
					adapter = new SubHeadListAdapter(SubHeadActivity.this,
							subNewsList.getNewsList());
					sublistView.setAdapter(adapter);
					sublistView.onRefreshComplete();// 下拉刷新的头生效
					// A footer for loading more appears only when at least 20 items were loaded; a
					// shorter first page means there is nothing more to page.
					if (subNewsList.getNewsList().size() >= 20) {
						sublistView.addFootView();// 上拉加载更多生效
						isSubFootView = true;
					} else {
						sublistView.removeFootView();
						isSubFootView = false;
					}
					break;
				case LOAD_MORE:
					for (int i = 0; i < size; i++) {
						subNewsList.getNewsList().add(newsList.get(i));
					}
					// Appends to the list already bound to the adapter, then moves the page
					// counter forward.
					adapter.notifyDataSetChanged();
					pageNumber++;
					if (size > 0) {
						isSubFootView = true;
						sublistView.finishFootView();// 上拉加载更多生效
					} else {
						isSubFootView = false;
						sublistView.removeFootView();
					}
					break;
				}// switch
			} else {
				hasNews = false;
			}
		} else {
			hasNews = false;
		}
		if (!hasNews) {
			// Failed replace loads just close the pull-down header with a network toast.
			if (type == RELEASE || CLICK_TAB == type) {
				showMsg("网络不给力");
				sublistView.onRefreshComplete();

			} else {
				// For a failed append, being online means the server had no more items, so the
				// footer is removed; offline, the footer is reset so the user can try again.
				if (NetworkControl.getNetworkState(this)) {
					showMsg("暂无更多内容");
					isSubFootView = false;
					sublistView.removeFootView();
				} else {
					showMsg("网络不给力");
					sublistView.finishFootView();// 上拉加载更多失败
				}
			}
		}
	}

	private void refreshNewsList(boolean isRefresh) {
		if (isRefresh) {
			// The footer is allowed again on each refresh, so paging can resume after an earlier
			// short page.
			getNewsListFromServer(true);
			isSubFootView = true;
		}
	}

	private void getNewsListFromServer(boolean isRefresh) {
		// Offline, it closes the header and shows cached data instead.
		if (NetworkControl.getNetworkState(this)) {
			if (categorys.get(currentTabId).getTag_url() != null) {
				String sourceUrl = null;
				try {
					sourceUrl = categorys.get(currentTabId).getTag_url() + "?tag="
							+ URLEncoder.encode(subHead, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (sourceUrl != null && sourceUrl.length() > 0) {
					String[] arrNewsListURL = sourceUrl.split("\\/");
					// Joins the last two path segments and drops everything from the first dot,
					// e.g. "news" and "list.php?tag=x" give "newslist".
					saveFileName = arrNewsListURL[(arrNewsListURL.length - 2)]
							+ arrNewsListURL[(arrNewsListURL.length - 1)];
					saveFileName = saveFileName.split("\\.")[0];
					// The cache is keyed by the tag text, not by saveFileName.
					String lastData = fileIO.loadLocalFile(subHead);
					if (lastData != null && !"".equals(lastData)) {// 数据不为空
						// Any cached copy is shown right away, then the header is shown while page
						// one is fetched to replace it.
						analyzeNewsListInfo(lastData, RELEASE);
						sublistView.setHeaderView();
						DoGetThread doGet = new DoGetThread(this, handler,
								sourceUrl, subHead, LOAD_MORE);
						doGet.start();
					} else {
						DoGetThread doGet = new DoGetThread(this, handler,
								sourceUrl, subHead, LOAD_MORE);
						doGet.start();
					}
				} else {
					if (isRefresh) {
						sublistView.onRefreshComplete();
					}
					showMsg("网络不给力");
				}
			}

		} else {
			if (isRefresh) {
				sublistView.onRefreshComplete();
			}
			getNewsListFromLocal();
		}
	}

	/**
	 * 从本地获取新闻列表
	 */
	private void getNewsListFromLocal() {
		// Uses a new FileIOUtil here rather than the field; both read the same tag key.
		FileIOUtil fileIO = new FileIOUtil(this);
		String newsListText;
		if (categorys.get(currentTabId).getTag_url() != null) {
			String sourceUrl = null;
			try {
				sourceUrl = categorys.get(currentTabId).getTag_url() + "?tag="
						+ URLEncoder.encode(subHead, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (sourceUrl != null && sourceUrl.length() > 0) {
				String[] arrNewsListURL = sourceUrl.split("\\/");
				saveFileName = arrNewsListURL[(arrNewsListURL.length - 2)]
						+ arrNewsListURL[(arrNewsListURL.length - 1)];
				saveFileName = saveFileName.split("\\.")[0];
				newsListText = fileIO.loadLocalFile(subHead);
				// The cached text may be null or empty; analyzeNewsListInfo then shows the network
				// toast.
				analyzeNewsListInfo(newsListText, RELEASE);
			} else {
				showMsg("网络不给力");
			}
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
