/*
 * Holds one writable SQLiteDatabase, opened through DBHelper, and carries out the app's reads and
 * writes on its tables. These cover favorites, offline news copies keyed by newsid, catid and tab,
 * per-tab read markers, and ad display counts per ad id and show time. Every method uses the db
 * field, so after closeDB no method works until openDB reopens the same file. Rows are mapped into
 * News or AdShow objects. deleteTableNewsByFavorites chains several other methods to empty the
 * offline and read data while keeping favorited articles.
 */
package com.qualaza.reader.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.qualaza.reader.object.AdShow;
import com.qualaza.reader.object.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库管理
 *
 */
public class DBManager {
	private DBHelper helper;
	private SQLiteDatabase db;
	/**
	 * These must match DBHelper's table names; queryTheCursor puts the given name straight into
	 * its SQL.
	 */
	private static final String TABLE_FAVORITES = "favorites";
	private static final String TABLE_NEWS = "news";
	private static final String TABLE_READ = "readed";
	private static final String TABLE_ADSHOW = "adshow";

	public DBManager(Context context) {
		helper = new DBHelper(context);
		// Opening here runs DBHelper's onCreate or onUpgrade when needed, and every later call
		// shares this one handle.
		db = helper.getWritableDatabase();
	}

	/**
	 * add new to TABLE_FAVORITES
	 *
	 * @param news
	 */
	public void add2Favorites(News news, int tabId) {
		// The leading null lets AUTOINCREMENT assign _id, and the 19 values follow the favorites
		// columns from newsid to tabId. Nothing checks for duplicates, so adding the same article
		// twice stores two rows and getFavoritesCount then returns 2.
		db.execSQL(
				"insert into favorites VALUES (null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				new Object[] { news.getNewsId(), news.getCatId(),
						news.getTitle(), news.getAuthor(), news.getPubTime(),
						news.getCopyfrom(), news.getWeblink(),
						news.getContent(), news.getDescription(),
						news.getAudioUrl(), news.getThumbUrl(),
						news.getVideoUrl(), news.getCatName(),
						news.getSource(), news.getIsSearch(),
						news.getNewsAdId(), news.getLinkUrl(),
						news.getImageUrl(), tabId });
	}

	/**
	 * 离线保存新闻
	 *
	 * @param news
	 * @param tabID
	 */
	public void saveNews(News news, int tabID) {
		// An offline copy is keyed by newsid, catid and tabID; an existing copy is left unchanged
		// here, and updateNews is the way to refresh it.
		int nCount = getNewsCount(news.getNewsId(), news.getCatId(), tabID);
		if (nCount == 0) {

			// The 14 values follow the news columns after _id, with photo between description and
			// pubTime.
			db.execSQL(
					"insert into news VALUES (null,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
					new Object[] { news.getNewsId(),
							news.getCatId(),
							news.getTitle(),
							news.getAuthor(),
							news.getDescription(),
							news.getPhoto(),
							news.getPubTime(),
							news.getCopyfrom(),
							news.getContent(),
							news.getWeblink(),
							news.getAudioUrl(),
							news.getThumbUrl(),
							news.getVideoUrl(),
							tabID
							});

		}

	}
	
	
	/**
	 * 更新已存在的新闻
	 * @param news
	 * @param tabID
	 */
	public void updateNews(News news, int tabID){
		ContentValues cv=new ContentValues();
		cv.put("newsid", news.getNewsId());
        cv.put("catid", news.getCatId());
        cv.put("title", news.getTitle());
        cv.put("author", news.getAuthor());
        cv.put("description", news.getDescription());
        cv.put("photo", news.getPhoto());
        cv.put("pubTime", news.getPubTime());
        cv.put("copyfrom", news.getCopyfrom());
        cv.put("content", news.getContent());
        cv.put("weblink", news.getWeblink());
        cv.put("audiourl", news.getAudioUrl());
        cv.put("thumburl", news.getThumbUrl());
        cv.put("videourl", news.getVideoUrl());
        cv.put("tabID", tabID);
        // Matches on newsid and catid only, so every offline copy of the article in any tab is
        // overwritten and moved to the given tabID.
        db.update(DBHelper.DATABASE_TABLE_NEWS, cv, "newsid=? and catid=?", new String[]{String.valueOf(news.getNewsId()),String.valueOf(news.getCatId())});
	}

	/**
	 * 删除不在给定列表中的离线数据
	 *
	 * @param newsList
	 */
	public void deleteOldNews(List<News> newsList, int tabID) {
		// A null or empty list returns at once, so no "not in ()" clause is ever built.
		if (newsList == null || newsList.size() <= 0) {
			return;
		}

		int size = newsList.size();
		String newsids = "";
		// Joins the ids with commas and no trailing one: ids 12, 7 and 30 give "12,7,30".
		for (int i = 0; i < size; i++) {
			int newsid = newsList.get(i).getNewsId();
			if (i == size - 1) {
				newsids += newsid;
			} else {
				newsids += (newsid + ",");
			}
		}

		if (newsids.length() > 0) {
			// Only this tab's rows are removed, and catid is ignored. Example: tab 2 holds newsids
			// 5 and 12, and the list is 12 and 7, so the row for 5 is deleted and 12 stays.
			String sql = "delete from news where tabID=" + tabID
					+ " and newsid not in (" + newsids + ")";

			db.execSQL(sql);
		}

	}

	/**
	 * 删除一条离线数据
	 *
	 * @param newsid
	 * @param catid
	 * @param tabID
	 */
	public void deleteOneNews(int newsid, int catid, int tabID) {

		// Deletes every row that matches all three keys; with no match nothing changes.
		String sql = "delete from news where newsid=" + newsid
				+ " and catid=" + catid + " and tabID=" + tabID;

		db.execSQL(sql);

	}
	
	/**
	 * Offline copies of favorites are gathered before the deletes because they are read from the
	 * news table itself. A favorite with no copy under its stored tabId is skipped. Both tables
	 * are then emptied, and each kept article is reinserted with a new _id and given a read marker
	 * under that tab.
	 */
	public void deleteTableNewsByFavorites(){
		List<News> list = getFavoritesNewsList();
		List<News> newsList=new ArrayList<News>();
		if(list!=null && list.size()>0){
			for(News news:list){
			News article = getNews(news.getNewsId(),news.getCatId(),news.getTabId());
			if(article!=null){
				newsList.add(article);
			}
			}
		 }  
		String sql="delete from news";
		String sql1="delete from readed";
		db.execSQL(sql);	
		db.execSQL(sql1);
		if(newsList!=null&&newsList.size()>0){
			for(News news:newsList){
				// getNews filled tabId from the news row's tabID column, so each article returns
				// to its original tab.
				saveNews(news,news.getTabId());
				saveIsReaded(news, news.getTabId());
			}
			
		}
	}
	

	/**
	 * 根据新闻ID从收藏中删除
	 *
	 * @param newsid
	 * @param catid
	 */
	public void deleteFromFavorites(int newsid, int catid) {

		// Removes all rows for the pair across every tabId, including duplicates left by repeated
		// add2Favorites calls.
		String sql = "delete from favorites where newsid=" + newsid
				+ " and catid=" + catid;
		db.execSQL(sql);
	}

	/**
	 * 获取文章在收藏中的条数
	 *
	 * @param newsid
	 * @param catid
	 * @return
	 */
	public int getFavoritesCount(int newsid, int catid) {
		String sql = "SELECT count(*) FROM favorites where newsid=" + newsid
				+ " and catid=" + catid;
		Cursor c = db.rawQuery(sql, null);
		// count(*) returns one row even when nothing matches, so the else branch only covers an
		// empty cursor.
		if (c.moveToNext()) {
			int count = c.getInt(0);
			c.close();
			return count;
		} else {
			c.close();
			return 0;
		}
	}

	/**
	 * 离线保存时获取文章是否存在
	 *
	 * @param newsid
	 * @param catid
	 * @return
	 */
	public int getNewsCount(int newsid, int catid, int tabID) {
		// saveNews treats 0 as absent; duplicates are kept out only by going through saveNews.
		String sql = "SELECT count(*) FROM news where newsid=" + newsid
				+ " and catid=" + catid + " and tabID=" + tabID;
		Cursor c = db.rawQuery(sql, null);
		if (c.moveToNext()) {
			int count = c.getInt(0);
			c.close();
			return count;
		} else {
			c.close();
			return 0;
		}
	}

	/**
	 * 获取离线数据列表
	 *
	 * @return
	 */
	public List<News> getOfflineNewsList(int tabID) {
		List<News> newsList = new ArrayList<News>();
		// Newest first by _id. Only newsid and catid are filled; other News fields stay at their
		// defaults.
		String sql = "SELECT * FROM news where tabID=" + tabID
				+ " order by _id desc";

		Cursor c = db.rawQuery(sql, null);
		while (c.moveToNext()) {

			News news = new News();
			news.setNewsId(c.getInt(c.getColumnIndex("newsid")));
			news.setCatId(c.getInt(c.getColumnIndex("catid")));

			newsList.add(news);
		}
		c.close();
		return newsList;
	}

	/**
	 * 获取收藏列表数据
	 *
	 * @return
	 */
	public List<News> getFavoritesNewsList() {
		List<News> newsList = new ArrayList<News>();
		// The cursor from queryTheCursor lists favorites newest first, and this method closes it
		// when done.
		Cursor c = queryTheCursor(TABLE_FAVORITES);
		while (c.moveToNext()) {
			News news = new News();
			news.setNewsId(c.getInt(c.getColumnIndex("newsid")));
			news.setCatId(c.getInt(c.getColumnIndex("catid")));
			news.setTitle(c.getString(c.getColumnIndex("title")));
			news.setPubTime(c.getString(c.getColumnIndex("pubTime")));
			news.setAuthor(c.getString(c.getColumnIndex("author")));
			news.setCopyfrom(c.getString(c.getColumnIndex("copyfrom")));
			news.setContent(c.getString(c.getColumnIndex("content")));
			news.setDescription(c.getString(c.getColumnIndex("description")));
			news.setWeblink(c.getString(c.getColumnIndex("weblink")));
			news.setAudioUrl(c.getString(c.getColumnIndex("audiourl")));
			news.setThumbUrl(c.getString(c.getColumnIndex("thumburl")));
			news.setVideoUrl(c.getString(c.getColumnIndex("videourl")));
			news.setCatName(c.getString(c.getColumnIndex("catName")));
			news.setSource(c.getString(c.getColumnIndex("source")));
			news.setIsSearch(c.getInt(c.getColumnIndex("isSearch")));
			news.setNewsAdId(c.getString(c.getColumnIndex("newsAdId")));
			news.setLinkUrl(c.getString(c.getColumnIndex("linkUrl")));
			news.setImageUrl(c.getString(c.getColumnIndex("imageUrl")));
			news.setTabId(c.getInt(c.getColumnIndex("tabId")));
			newsList.add(news);
		}
		c.close();
		return newsList;
	}

	/**
	 * 根据新闻ID和catID获取一条新闻内容
	 *
	 * @param newsid
	 * @return
	 */
	public News getNews(int newsid, int catid, int tabID) {
		// Returns null when no row matches, and reads only the first row. Columns such as catName
		// and source are not in the news table, so they stay unset.
		String sql = "SELECT * FROM news where newsid=" + newsid + " and catid="
				+ catid + " and tabID=" + tabID;

		Cursor c = db.rawQuery(sql, null);
		News news = null;
		if (c.moveToNext()) {
			news = new News();
			news.setNewsId(c.getInt(c.getColumnIndex("newsid")));
			news.setCatId(c.getInt(c.getColumnIndex("catid")));
			news.setTitle(c.getString(c.getColumnIndex("title")));
			news.setPubTime(c.getString(c.getColumnIndex("pubTime")));
			news.setAuthor(c.getString(c.getColumnIndex("author")));
			news.setCopyfrom(c.getString(c.getColumnIndex("copyfrom")));
			news.setContent(c.getString(c.getColumnIndex("content")));
			news.setDescription(c.getString(c.getColumnIndex("description")));
			news.setWeblink(c.getString(c.getColumnIndex("weblink")));
			news.setAudioUrl(c.getString(c.getColumnIndex("audiourl")));
			news.setThumbUrl(c.getString(c.getColumnIndex("thumburl")));
			news.setVideoUrl(c.getString(c.getColumnIndex("videourl")));
			news.setTabId(c.getInt(c.getColumnIndex("tabID")));
			c.close();
		} else {
			c.close();
		}

		return news;
	}

	/**
	 * 查询数据
	 *
	 * @return
	 */
	public Cursor queryTheCursor(String tableName) {
		// The caller owns the returned cursor and must close it. tableName goes into the SQL text,
		// so it must be an existing table name.
		Cursor c = db.rawQuery("SELECT * FROM " + tableName
				+ " order by _id desc", null);

		return c;
	}

	/**
	 * 存储已读的文章
	 *
	 */
	public void saveIsReaded(News news, int tabID) {
		// NewsExist checks newsid in every tab. If article 12 is marked under tab 1, saveIsReaded
		// for tab 2 inserts nothing, so findIsReaded(2) does not list it.
		if (!NewsExist(news)) {
			// The three values line up with _id, newsid and whichtab.
			db.execSQL("insert into readed values (?,?,?)", new Object[] {
					null, news.getNewsId(), tabID });
		}
	}

	/**
	 * 读取已读的文章
	 *
	 * @return
	 */
	public List<News> findIsReaded(int tabID) {
		List<News> list = new ArrayList<News>();
		Cursor cursor = db.rawQuery("select * from readed where whichtab = ?",
				new String[] { tabID + "" });
		News bean = null;

		if (cursor != null) {
			while (cursor.moveToNext()) {
				bean = new News();
				// Only newsid is filled in; tabId is not set from the row.
				bean.setNewsId(cursor.getInt(cursor.getColumnIndex("newsid")));
				list.add(bean);
			}
		}
		cursor.close();
		return list;
	}

	/**
	 * 读取已读的文章 文章存在返回文章 文章不存在返回null
	 *
	 */
	public News findIsReadedArticle(int newsId, int tabID) {
		News bean = null;
		Cursor cursor = db
				.rawQuery(
						"select * from readed where whichtab = ? and newsid = ?",
						new String[] { tabID + "", newsId + "" });
		// Uses the first matching row; with no match the result stays null.
		if (cursor != null && cursor.moveToFirst()) {
			bean = new News();
			bean.setNewsId(cursor.getInt(cursor.getColumnIndex("newsid")));
			bean.setTabId(cursor.getInt(cursor.getColumnIndex("whichtab")));
		}
		cursor.close();
		return bean;
	}

	public List<News> getIsReaded() {
		List<News> list = new ArrayList<News>();
		// Returns every read marker from all tabs, in no set order.
		Cursor cursor = db.query(DBHelper.DATABASE_TABLE_ISREADED, new String[] {
				"newsid", "whichtab" }, null, null, null, null, null);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				News news = new News();
				news.setNewsId(cursor.getInt(cursor.getColumnIndex("newsid")));
				news.setTabId(cursor.getInt(cursor.getColumnIndex("whichtab")));
				list.add(news);
			}
		}
		cursor.close();
		return list;

	}

	/**
	 * 判断新闻是否在readed表中存在
	 *
	 * @return 返回true表示存在 返回false表示不存在
	 */
	public boolean NewsExist(News bean) {
		// Both branches below overwrite this starting value.
		boolean exists = true;
		Cursor cursor = db.rawQuery("select * from readed where newsid = ?",
				new String[] { bean.getNewsId() + "" });
		if (cursor.moveToFirst()) { // 游标指向数据
			cursor.close();
			exists = true;
		} else {
			cursor.close();
			exists = false;
		}
		return exists;
	}

	/**
	 * 从已读表中删除新闻
	 *
	 * @param newsid
	 */
	public void deleteNews(String newsid) {
		// Removes the marker from every tab. The text argument is compared with an INTEGER column,
		// so SQLite converts numeric text such as "12" before comparing.
		db.execSQL("delete from readed where newsid = ?", new String[] { newsid });
	}
	
	/**
	 * 判断广告在该时间是否有展示记录
	 * @param adId
	 * @param adShowTime
	 * @return
	 */
	public boolean adShowExist(String adId,String adShowTime){
		// Records are keyed by adId and the exact showTime string, so each distinct time string
		// keeps its own count.
		boolean exists = true;
		Cursor cursor = db.rawQuery("select * from adshow where adId = ? and showTime = ?",
				new String[] { adId,adShowTime });
		if (cursor.moveToFirst()) { // 游标指向数据
			cursor.close();
			exists = true;
		} else {
			cursor.close();
			exists = false;
		}
		return exists;
	}
	
	/**
	 * 保存展示广告的id和次数
	 * @param adId
	 */
	public void saveAdShow(String adId,String adShowTime){
		//广告第一次展示
		if(!adShowExist(adId, adShowTime)){
			// A first display is stored with a count of 1.
			db.execSQL("insert into adshow VALUES (null,?,?,?)", new Object[] {adId, adShowTime,1 });
		}else{
			// This branch runs only when the row exists, so findNumByAd returns digits rather than
			// its empty default; a stored 3 becomes 4.
			int numbers = Integer.parseInt(findNumByAd(adId, adShowTime));
			if(adShowExist(adId, adShowTime)){
				db.execSQL("update adshow set showNum = ? where adId = ? and showTime = ?", new Object[] {numbers+1, adId, adShowTime });
			}
		}
	}
	
	/**
	 * 根据广告ID查找当天次数
	 * @param adId
	 */
	public String findNumByAd(String adId,String adShowTime){
		// Stays empty when no record matches.
		String number = "";
		Cursor cursor = db.rawQuery("select showNum from adshow where adId = ? and showTime = ?",
				new String[] { adId ,adShowTime});
		if (cursor.moveToFirst()) { // 游标指向数据
			// Reading the INTEGER column as text gives its digits, such as "3".
			number = cursor.getString(cursor.getColumnIndex("showNum"));
			cursor.close();
		}
		cursor.close();
		return number;
	}
	
	/**
	 * Returns every adshow row in table order; moveToFirst is false on an empty table, so the
	 * result is then an empty list.
	 */
	public List<AdShow> fuzzyQuery() {

		List<AdShow> list = new ArrayList<AdShow>();

		Cursor cursor = db.rawQuery("select * from adshow", null);
		
		if (cursor.moveToFirst()) {
			do {
				AdShow bean = collect(cursor);
				list.add(bean);
			} while (cursor.moveToNext());
		}
		
		cursor.close();
		
		return list;
	}

	/**
	 * Maps only the row the cursor is on and never moves the cursor.
	 */
	private AdShow collect(Cursor cursor) {
		AdShow bean = new AdShow();
		bean.setAdId(cursor.getString(cursor.getColumnIndex("adId")));
		bean.setShowTime(cursor.getString(cursor.getColumnIndex("showTime")));
		bean.setShowNum(cursor.getInt(cursor.getColumnIndex("showNum")));
		return bean;
	}
	
	/**
	 * 根据广告id删除广告展示记录
	 * @param adId
	 */
	public void deleteAdShow(String adId){
		// Removes the records for every show time of the ad.
		db.execSQL("delete from adshow where adId = ?", new String[] { adId });
	}

	public void closeDB() {
		// Only the handle is closed, not the helper; any query method fails until openDB runs.
		db.close();
	}
	
	public void openDB(){
		try {
			// Reopens the old handle's file path directly, skipping DBHelper, so onCreate and
			// onUpgrade do not run. On failure the error is printed and db stays the closed
			// handle.
			db = SQLiteDatabase.openDatabase(db.getPath(), null,
		                SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 判断数据库是否打开
	 * @return
	 */
	public boolean isOpen(){
		// Callers can check this after closeDB before running any query.
		return db.isOpen();
	}

}
