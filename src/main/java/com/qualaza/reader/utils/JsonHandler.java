/*
 * Turns JSON text from the server into the app's model objects: one article, the category tree,
 * news lists, tag news lists, ads, update info, comments and the reply after posting a comment.
 * Most parsers first pass the raw text through string2Json, then read it with org.json. Most
 * parsers return null for null or empty input, and they catch parse errors and print the stack
 * trace. Depending on where parsing stops, the caller gets null, a partly filled object, or a list
 * holding only the entries read before the bad one. Many text fields have "&quot;" turned back
 * into a double quote. Every method is static and none share state.
 */
package com.qualaza.reader.utils;

import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.ChildrenCategory;
import com.qualaza.reader.object.CommentContent;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.object.OpeningAd;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述：json数据解析类
 */
public class JsonHandler {

	/**
	 * 描述：预处理json数据中的特殊字符
	 * @param jsonStr
	 * @return
	 */
	public static String string2Json(String jsonStr) {
		// Newlines and carriage returns become "<br />" so the text keeps its line breaks as HTML,
		// and backspaces, form feeds and tabs are dropped. For example, "a\r\nb" becomes
		// "a<br /><br />b". The input must have no line breaks between JSON tokens, because the
		// inserted "<br />" would stop it from parsing.
		return jsonStr.replaceAll("\b", "")
				.replaceAll("\\f", "").replaceAll("\\n", "<br />")
				.replaceAll("\\r", "<br />").replaceAll("\\t", "");
	}

	/**
	 * 描述：获取文章内容页信息。
	 * 
	 * @param newsContent 新闻内容的json字符串
	 * @return 解析新闻内容Json后的新闻对象。
	 */
	public static News getNews(String newsContent) {
		// Returns null for null, empty or literal "null" input, and also on any JSON error. Unlike
		// the other parsers this one skips string2Json, so real newlines in the content reach the
		// paragraph split below.
		News news = null;
		if (newsContent != null && newsContent.length() > 0 && !"null".equals(newsContent)) {
			try {
				news = new News();
				JSONObject jsonNewsContent = new JSONObject(newsContent);
				// "title", "author", "content" and "url" are required, and a missing one makes the
				// whole result null. "audio", "thumb", "video" and "copyfrom" are optional and
				// stay unset when absent.
				news.setTitle(jsonNewsContent.getString("title").replaceAll(
						"&quot;", "\""));
				news.setAuthor(jsonNewsContent.getString("author").replaceAll(
						"&quot;", "\""));
				if (jsonNewsContent.has("audio")) {
					news.setAudioUrl(jsonNewsContent.getString("audio"));
				}
				if (jsonNewsContent.has("thumb")) {
					news.setThumbUrl(jsonNewsContent.getString("thumb"));
				}
				if (jsonNewsContent.has("video")) {
					news.setVideoUrl(jsonNewsContent.getString("video"));
				}
				if (jsonNewsContent.has("copyfrom")) {
					news.setCopyfrom(jsonNewsContent.getString("copyfrom")
							.replaceAll("&quot;", "\""));
				}
				// Each newline closes one paragraph and opens the next. For example, "a\nb"
				// becomes "<p>a</p><p>b</p>".
				String contentStr = jsonNewsContent.getString("content")
						.replaceAll("\\n", "</p><p>");
				contentStr = "<p>" + contentStr + "</p>";
				news.setContent(contentStr);
				news.setWeblink(jsonNewsContent.getString("url"));

			} catch (JSONException e) {
				// Drops the partly filled object so that callers never get an article with only
				// some fields set.
				news = null;
				e.printStackTrace();
			}
		}
		return news;
	}
	
	
	/**
	 * 描述：获取所有栏目及其子栏目
	 * @param jsonMenu 栏目json字符串
	 * @return 返回栏目集合，每一栏目包含栏目名、各类地址及子栏目
	 */
	 public static List<Category> getCategoryLists(String jsonMenu) {
	 	// The three comment and ad URLs are read once from the top level and copied into every
	 	// category. "tag_url" is optional and gives "" when absent.
	 	String getCommentUrl = null; 
	 	String pubCommentUrl = null;
	 	String openingAdUrl = null;
	 	String tag_url = null;
	 	List<Category> categoryList = null;
	 	if (jsonMenu != null && jsonMenu.length() > 0) {
	 		JSONArray childrenArray = null;
	 		jsonMenu = string2Json(jsonMenu);
	 		try {
	 			JSONObject json = new JSONObject(jsonMenu);
	 			getCommentUrl = json.getString("get_comment_url");
	 			pubCommentUrl = json.getString("pub_comment_url");
	 			openingAdUrl = json.getString("opening_ad_url");
	 			tag_url = json.optString("tag_url");
	 			JSONArray output = json.getJSONArray("categorys");
	 			// An empty "categorys" array leaves the result null rather than an empty list.
	 			if (output.length() > 0) {
	 				categoryList = new ArrayList<Category>();
	 				for (int i = 0; i < output.length(); i++) {
	 					Category mainCategory = new Category();
	 					// Each element must be a JSON object, or the cast fails with a
	 					// ClassCastException, which this catch does not handle.
	 					JSONObject output_temp_json = (JSONObject) output.opt(i);
	 					String categoryName = output_temp_json.getString("catname").replaceAll("&quot;", "\"");
	 					List<ChildrenCategory> childCategoryList = null;
	 					// The child list stays null when "children" is missing or empty. Each
	 					// child needs all five fields, or parsing stops.
	 					if (output_temp_json.has("children")) {
	 						childrenArray = output_temp_json.getJSONArray("children");
	 						if (childrenArray.length() > 0){
	 							childCategoryList = new ArrayList<ChildrenCategory>();
	 							for (int j = 0; j < childrenArray.length(); j++) {
	 								ChildrenCategory childCategory = new ChildrenCategory();
	 								JSONObject childrenTemp = (JSONObject) childrenArray.opt(j);
	 								childCategory.setCateName(childrenTemp.getString("catname"));
	 								childCategory.setNewsListUrl(childrenTemp.getString("newsListUrl"));
	 								childCategory.setAdurl(childrenTemp.getString("adurl"));
	 								childCategory.setColumnAdUrl(childrenTemp.getString("columnAdUrl"));
	 								childCategory.setArticleBaseUrl(childrenTemp.getString("article_base_url"));
	 								childCategoryList.add(childCategory);
	 							}
	 						}
	 					}
	 					// Category-level URLs are optional and stay unset when missing.
	 					if(output_temp_json.has("newsListUrl")){
	 						mainCategory.setNewsListUrl(output_temp_json.getString("newsListUrl"));
	 					}
	 					if(output_temp_json.has("adurl")){
	 						mainCategory.setAdUrl(output_temp_json.getString("adurl"));
	 					}
	 					if(output_temp_json.has("columnAdUrl")){
	 						mainCategory.setColumnAdUrl(output_temp_json.getString("columnAdUrl"));
	 					}
	 					mainCategory.setGetCommentUrl(getCommentUrl);
	 					mainCategory.setPubCommentUrl(pubCommentUrl);
	 					mainCategory.setTag_url(tag_url);
	 					mainCategory.setCatName(categoryName);
	 					mainCategory.setOpening_ad_url(openingAdUrl);
	 					mainCategory.setChildCateList(childCategoryList);
	 					categoryList.add(mainCategory);
	 				}
	 			}
	 		} catch (JSONException e) {
	 			// The list built so far is returned. It holds only the categories added before the
	 			// error, or it is null if the error came before the "categorys" array was read.
	 			e.printStackTrace();
	 		}
	 	}
	 	return categoryList;
	 }
	 
	 
	/**
	 * 逐条解析json数据
	 *
	 * @param jsonStrC
	 * @param newsType
	 * @return 
	 */
	public static List<News> getNewsList(String jsonStrC, String newsType) {
		// newsType must not be null. AUDIO reads "audioList" and CONTENT reads "list". Any other
		// type, or a missing array key, gives an empty list.
		List<News> newsList = null;
		int newsId;
		int catId;
		JSONObject jsonObject;
		JSONArray jsonArray;

		if (jsonStrC != null && jsonStrC.length() > 0) {
			jsonStrC = JsonHandler.string2Json(jsonStrC);
			try {
				// The list is created before parsing, so a JSON error returns the entries parsed
				// so far, or an empty list if the top level is bad.
				newsList = new ArrayList<News>();
				jsonObject = new JSONObject(jsonStrC);
				if (newsType.equals(NewsType.AUDIO)) {
					if (jsonObject.has("audioList")) {
						jsonArray = jsonObject.getJSONArray("audioList");

						for (int i = 0; i < jsonArray.length(); i++) {
							News news = new News();
							JSONObject audioJsonObject = (JSONObject) jsonArray
									.opt(i);
							// Every audio field is required, and the two IDs must be integers.
							newsId = audioJsonObject.getInt("audioID");
							catId = audioJsonObject.getInt("catID");
							news.setNewsId(newsId);
							news.setCatId(catId);
							news.setTitle(audioJsonObject.getString("title"));
							news.setCatName(audioJsonObject.getString("catName"));
							news.setDescription(audioJsonObject
									.getString("description").replaceAll(
											"&quot;", "\""));
							news.setPubTime(audioJsonObject.getString("pubDate"));
							news.setAudioUrl(audioJsonObject
									.getString("audioURL"));
							news.setWeblink(audioJsonObject.getString("webURL"));
							newsList.add(news);
						}
					}
				} else if (newsType.equals(NewsType.CONTENT)) {
					// The category name comes from the top level and is applied to every item. It
					// is "" when absent.
					String catName = jsonObject.optString("catname");
					if (jsonObject.has("list")) {
						jsonArray = jsonObject.getJSONArray("list");

						for (int i = 0; i < jsonArray.length(); i++) {
							News news = new News();
							JSONObject newsJson = (JSONObject) jsonArray
									.opt(i);
							newsId = newsJson.getInt("id");
							catId = newsJson.getInt("catid");
							news.setNewsId(newsId);
							news.setCatId(catId);
							news.setTitle(newsJson.getString("title")
									.replaceAll("&quot;", "\""));
							news.setDescription(newsJson
									.optString("description").replaceAll(
											"&quot;", "\""));
							// Keeps the tag text before the first full-width comma "，". For
							// example, "a，b" gives "a", and a tag with no comma is kept whole.
							int index = newsJson.optString("tag").replaceAll("&quot;", "\"").indexOf("，");
							String currentRegex = newsJson.optString("tag").replaceAll("&quot;", "\"");
							if (index == -1) {
								index = newsJson.optString("tag").replaceAll("&quot;", "\"").length();
							}
							news.setNewTag(currentRegex.substring(0, index));
							news.setAuthor(newsJson.getString("author")
									.replaceAll("&quot;", "\""));
							news.setPubTime(newsJson.getString("inputtime"));
							news.setCatName(catName);
							news.setApi(newsJson.getString("api"));
							news.setProfile(newsJson.optString("profile"));
							news.setSource(newsJson.optString("source"));
							// A value of 1 marks items from this list, while getTagNewsList uses
							// 2.
							news.setIsSearch(1);
							newsList.add(news);
						}
					}
					
				}
			} catch (JSONException jex) {
				jex.printStackTrace();
			}
		}
		return newsList;
	}
	 
	 /**
	  * 获取标签相关新闻列表
	  * @param jsonStrC
	  * @return
	  */
	 public static List<News> getTagNewsList(String jsonStrC){
		 // Works like the CONTENT branch of getNewsList, but keeps the whole tag, sets no category
		 // name and makes sure the api path has ".json". A JSON error returns the entries parsed
		 // so far.
		 List<News> newsList = null;
		 JSONObject jsonObject;
		 JSONArray jsonArray;
		 if(jsonStrC != null && jsonStrC.length()>0){
			 jsonStrC = JsonHandler.string2Json(jsonStrC);
			 try {
				newsList = new ArrayList<News>();
				jsonObject = new JSONObject(jsonStrC);
				if(jsonObject.has("list")){
					jsonArray = jsonObject.getJSONArray("list");
					for (int i = 0; i < jsonArray.length(); i++) {
						News news = new News();
						JSONObject newsJson = (JSONObject) jsonArray
								.opt(i);
						news.setNewsId(newsJson.getInt("id"));
						news.setCatId(newsJson.getInt("catid"));
						news.setTitle(newsJson
								.getString("title").replaceAll(
										"&quot;", "\""));
						news.setDescription(newsJson
								.optString("description").replaceAll(
										"&quot;", "\""));
						news.setNewTag(newsJson
								.optString("tag").replaceAll(
										"&quot;", "\""));
						news.setAuthor(newsJson.getString("author")
								.replaceAll("&quot;", "\""));
						news.setPubTime(newsJson.getString("inputtime"));
						// The ".json" check looks anywhere in the string. For example, "news/12"
						// becomes "news/12.json", while a path that already contains ".json" is
						// kept as it is.
						if (!newsJson.getString("api").contains(".json")) {
							news.setApi(newsJson.getString("api") + ".json");
						} else {
							news.setApi(newsJson.getString("api"));
						}
						news.setProfile(newsJson.optString("profile"));
						news.setSource(newsJson.optString("source"));
						news.setIsSearch(2);
						newsList.add(news);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			 
		 }
		 return newsList;
	 }
	 
	 
	 /**
	  * 
	  * 描述：解析开屏广告json，按屏幕dpi取对应图片地址
	  * @param jsonStrC
	  * @param dpiStr
	  * @return
	  */
	 public static OpeningAd getOpeningAd(String jsonStrC, String dpiStr){
		 // The result object is created before parsing, so on a parse error the caller gets a
		 // non-null ad whose fields are unset.
		 OpeningAd openingAd = null;
		 String id = null;
		 String adUrl = null;
		 String displayTime = null;
		 String imgUrl = null;
		 if(jsonStrC != null && jsonStrC.length()>0){
			 openingAd = new OpeningAd();
			 jsonStrC = JsonHandler.string2Json(jsonStrC);
			JSONObject json;
			try {
				json = new JSONObject(jsonStrC);
				id = json.getString("id");
				imgUrl = json.getString("imgUrl");
				displayTime = json.getString("displayTime");
				
				// The "imgUrl" text is parsed again as an object keyed by dpi string. For example,
				// dpiStr "240" picks the value under "240", and if no key matches, adUrl stays
				// null while id and displayTime are still set.
				imgUrl = string2Json(imgUrl);
				JSONObject output = new JSONObject(imgUrl);
				if(output.has(dpiStr)){
					adUrl = output.getString(dpiStr);
				}
				openingAd.setId(id);
				openingAd.setAdUrl(adUrl);
				openingAd.setDisplayTime(displayTime);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return openingAd;
	 }
	 
	 /**
	  * 
	  * 描述：解析栏目首页新闻广告json集
	  * @param jsonStrC
	  * @return
	  */
	 public static NewsAd getNewsAd(String jsonStrC){
		 // Uses the same pattern as getOpeningAd: all three fields are required, and a parse error
		 // returns a non-null ad with its fields unset.
		 NewsAd newsAd = null;
		 String id = null;
		 String linkUrl = null;
		 String imageUrl = null;
		 if(jsonStrC != null && jsonStrC.length()>0){
			 newsAd = new NewsAd();
			 jsonStrC = JsonHandler.string2Json(jsonStrC);
			 JSONObject json;
			try {
				json = new JSONObject(jsonStrC);
				 id = json.getString("id");
				 linkUrl = json.getString("linkUrl");
				 imageUrl = json.getString("imageUrl");
				 
				 newsAd.setId(id);
				 newsAd.setLinkUrl(linkUrl);
				 newsAd.setImageUrl(imageUrl);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		 return newsAd;
	 }
	 
	 /**
	  * 获取更新信息
	  * @param jsonStrC
	  * @return
	  */
	 
	 public static Map<String,String> getVersionInfo(String jsonStrC){
		 // The map is created before the puts, so a missing later key returns a partial map. For
		 // example, with no "description" the map holds only versionCode and downloadUrl.
		 Map<String,String> versionMap = null;
		 if(jsonStrC != null && jsonStrC.length()>0){
			 jsonStrC = string2Json(jsonStrC);
			 try {
				 JSONObject json = new JSONObject(jsonStrC);
				 versionMap = new HashMap<String, String>();
				 versionMap.put("versionCode", json.getString("versionCode"));
				 versionMap.put("downloadUrl", json.getString("downloadUrl"));
				 versionMap.put("description", json.getString("description"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		 }
		 return versionMap;
	 }
	 
	 /**
	  * json获取评论
	  * @param jsonStrC
	  * @return
	  */
	 public static List<CommentContent> getCommentList(String jsonStrC){
		 // Expects the top level to be a JSON array. An empty array returns null rather than an
		 // empty list.
		 List<CommentContent> commentList = null;
		 JSONArray jsonArray = null;
		 JSONObject json = null;
		 
		 if(jsonStrC != null && jsonStrC.length() > 0){
			 jsonStrC = string2Json(jsonStrC);
			 try {
				 jsonArray = new JSONArray(jsonStrC);
				 if (jsonArray == null) return null;
				 if (jsonArray.length() <= 0) return null;
				 commentList = new ArrayList<CommentContent>();
				// Any exception is caught, so an element that is not an object or lacks a field
				// ends the loop and returns the comments read before it.
				for (int i = 0; i < jsonArray.length(); i++) {
					json = (JSONObject) jsonArray.get(i);
					CommentContent commentContent = new CommentContent();
					commentContent.setUsername(json.getString("username"));
					commentContent.setContent(json.getString("content"));
					commentContent.setAddtime(json.getString("addtime"));
					commentContent.setAvatar(json.getString("avatar"));
					commentList.add(commentContent);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			 
		 }
		 
		 
		 return commentList;
	 }
	 
	 /**
	  * Returns the server's "msg" field. Empty input, a missing "msg" or any parse error gives the
	  * fixed failure text instead.
	  */
	 public static String getCommentServerStr(String jsonStr){
		 String serverStr = null;
		 JSONObject jsonObject = null;
		 if (jsonStr != null && jsonStr.length() > 0) {
			jsonStr = string2Json(jsonStr);
			try {
				jsonObject = new JSONObject(jsonStr);
				if (jsonObject != null) {
					serverStr = jsonObject.getString("msg");
				}
			} catch (Exception e) {
				e.printStackTrace();
				serverStr = "发表失败";
			}
		} else {
			serverStr = "发表失败";
		}
		 return serverStr;
	 }
	 
	 

}
