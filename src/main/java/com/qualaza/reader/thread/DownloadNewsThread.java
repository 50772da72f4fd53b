/*
 * Downloads news for offline reading. For each category and each of its sub-columns, it fetches
 * and saves the news-list JSON, parses it, drops entries already stored offline for that category,
 * then downloads each remaining article and stores it in SQLite through DBManager. Progress goes
 * to the handler as messages whose obj is a map with "title" and "progress", arg1 the percent and
 * arg2 0. A last message with arg2 1 is always sent after the loops, and then the database is
 * closed. The DBManager is opened in the constructor and closed only at the end of run.
 */
package com.qualaza.reader.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.ChildrenCategory;
import com.qualaza.reader.object.News;
import com.qualaza.reader.utils.FileIOUtil;
import com.qualaza.reader.utils.JsonHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 对于离线阅读下载。需要两个for，第一个for（代表每个栏目），第二个for（代表第一个for循环参数内的新闻个数）
 * 在最后发消息后，数据库就可以关闭了
 *
 */
public class DownloadNewsThread extends Thread implements Runnable{

	private Handler handler;
	private Context context;
	private List<Category> categorys;
	private DBManager dbManager;

	public DownloadNewsThread(Context context, Handler handler, List<Category> categorys){
		this.handler = handler;
		this.context = context;
		this.categorys = categorys;
		// One DBManager per thread. It is opened here and closed at the end of downloadNews, even
		// when nothing was downloaded.
		this.dbManager = new DBManager(context);
	}

	@Override
	public void run() {
		downloadNews();
	}

	private void downloadNews(){
		FileIOUtil fileIO = new FileIOUtil(context);

		int size = categorys.size();
		// Every category is downloaded. An empty list runs no iterations.
		for(int i=0;i<size;i++){
			// <1>栏目级循环
			String catName = categorys.get(i).getCatName();
			String title = "正在下载" + "“" + catName + "”" + "栏目新闻";
			
			List<ChildrenCategory> childNodeArr = categorys.get(i).getChildCateList();
			// Each category's child list must be non-null here; an empty list just skips the
			// category.
			for (int k = 0; k <childNodeArr.size(); k++) {
				//得到新闻列表url
				String newsListURL = childNodeArr.get(k).getNewsListUrl();
				String articleBaseUrl = childNodeArr.get(k).getArticleBaseUrl();
				// Sub-columns with a null or empty list address are skipped without any progress
				// message.
				if(newsListURL != null && newsListURL.length() > 0){
					//savePath用来存储新闻列表
					//文件名由url最后两段拼接并去掉扩展名，例如
					//100/contentimport/2012110921544958580.json
					//它的文件名为contentimport2012110921544958580
					String arrNewsListURL[] = newsListURL.split("\\/");
					// The address needs at least two '/'-separated parts, since the last two are
					// indexed directly.
					String savePath = arrNewsListURL[arrNewsListURL.length-2]
							+ arrNewsListURL[arrNewsListURL.length-1];
					// Only the text before the first '.' is kept, so a name such as "x.v2.json"
					// becomes "x".
					savePath = savePath.split("\\.")[0];

					//下载新闻列表
					String newsListDate = fileIO.downloadAndSaveFile(newsListURL, savePath);
                if (newsListDate != null && newsListDate.length() > 0) {
					List<News> newsListts = JsonHandler.getNewsList(
							newsListDate, "content");
						if (newsListts != null && newsListts.size() > 0) {
							//++ <2>下载新闻列表下的所有的新闻
							//先从SQLite查询出该栏目的新闻列表，再与刚下载的新闻列表比较,去除相同的新闻条目
							List<News> newsListFSQ = dbManager.getOfflineNewsList(i); // 从SQLite提取新闻列表
							List<News> newsList = new ArrayList<News>();
							int newsListTSSize = newsListts.size();
							for (int j = 0; j < newsListTSSize; j++) {
								int newsID = newsListts.get(j).getNewsId();
								int catID = newsListts.get(j).getCatId();
								// An article counts as already stored only when both its news ID
								// and its category ID match.
								if (!isInSQLite(newsID, catID, newsListFSQ)) {
									newsList.add(newsListts.get(j));
								}
							}
							int newsListSize = newsList.size();
							for (int j = 0; j < newsListSize; j++) {
								String infoProgress = title + "(" + (j + 1)
										+ "/" + newsListSize + ")";
								int newsID = newsList.get(j).getNewsId();
								int catID = newsList.get(j).getCatId();
								String pubTime = newsList.get(j).getPubTime();
								// The article address is the sub-column's articleBaseUrl, a '/',
								// then the list entry's api value.
								String newsURL = articleBaseUrl + "/"
										+ newsList.get(j).getApi();
								// 下载每个新闻
								String newsJson = fileIO.downloadFile(newsURL);
								News news = JsonHandler.getNews(newsJson);
								if (news != null) {
									// The list's IDs and publish time replace whatever the article
									// JSON held.
									news.setCatId(catID);
									news.setNewsId(newsID);
									news.setPubTime(pubTime); //沿用新闻列表中的发布时间
									// 保存新闻到数据库(SQLite)
									saveNews2SQLite(news, i);
								}
								// Integer division rounds down: with 3 articles the steps are 33,
								// 66 and 100. The count restarts for each sub-column, so the
								// percent drops back after every one.
								int percent = (100 * (j + 1) / newsListSize);
								String strPercent = percent + "%";
								Map<String, String> map = new HashMap<String, String>();
								map.put("title", infoProgress);
								map.put("progress", strPercent);
								sendMsg(map, percent, 0);
							}
						}
					}
				}
			}
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", "下载完成");
		map.put("progress", "100%");
		// This message is sent even when no category produced anything, and arg2 1 is what marks
		// completion to the handler.
		sendMsg(map, 100, 1);
		//表明下载的数据已存到SQLite数据库中，数据库毕竟消耗资源
		dbManager.closeDB();
	}

	/**
	 * 发送消息
	 *
	 * @param map
	 * @param percent
	 * @param completed
	 */
	private void sendMsg(Map<String, String> map, int percent, int completed) {
		Message msg = new Message();
		msg.obj = map;
		msg.arg1 = percent;
		msg.arg2 = completed;
		handler.sendMessage(msg);
	}

	/**
	 * 保存新闻到SQLite数据库
	 *
	 * @param news
	 * @param tabID
	 */
	private void saveNews2SQLite(News news, int tabID) {
		dbManager.saveNews(news, tabID);
	}

	/**
	 * 函数功能：某一新闻是否创建了离线数据
	 *
	 * @param newsID
	 * @param catID
	 * @param searchNewsList
	 * @return
	 */
	private boolean isInSQLite(int newsID, int catID,
							   List<News> searchNewsList) {
		// This is a linear scan over the stored list, repeated for every downloaded entry.
		boolean isIn = false;
		int size = searchNewsList.size();
		for (int i = 0; i < size; i++) {
			if (newsID == searchNewsList.get(i).getNewsId()
					&& catID == searchNewsList.get(i).getCatId()) {
				isIn = true;
				break;
			}
		}
		return isIn;
	}

}
