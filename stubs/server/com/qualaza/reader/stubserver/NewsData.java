/*
 * Stand-in: the data set of the stand-in news server (NewsServer). It is made up here, generated in
 * code, and is not the real server's data. It is not compiled into the app.
 */
package com.qualaza.reader.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Five categories, each with one or more child categories; every child has its own list of
 * articles. All articles share one article base URL, so a tag list that mixes children still
 * resolves. The fourth category's items are web links (the app opens them in ArticleLink).
 */
final class NewsData {

	static final String APP = "http://app.reader.example";
	static final String CDN = "http://cdn.example";
	static final String WEB = "http://www.news.example";

	static final String ARTICLE_BASE_URL = APP + "/article";

	/** Items per list page, as the app expects (a full page has 20). */
	static final int PAGE_SIZE = 20;

	/** The time the newest item was published: 2013-06-18 20:00 +08:00, in seconds. */
	static final long BASE_TIME = 1371556800L;

	static final String OPENING_AD_ID = "9001";
	static final String OPENING_AD_DISPLAY_TIME = "2";
	static final int[] OPENING_AD_DPIS = { 120, 160, 240, 320, 480, 640 };
	static final String[] OPENING_AD_DPI_NAMES = { "ldpi", "mdpi", "hdpi", "xhdpi", "xxhdpi", "xxxhdpi" };

	static final class Cat {
		String name;
		List<Child> children = new ArrayList<Child>();
	}

	static final class Child {
		int id;
		String name;
		boolean hasColumnAd;
		boolean hasNewsAd;
		List<Article> articles = new ArrayList<Article>();
	}

	static final class Article {
		int id;
		int catid;
		String title;
		String description;
		String tag;
		String author;
		long time;
		String api;
		String profile;
		String source;
		String thumb;
		String url;
		String[] paragraphs;
	}

	final List<Cat> cats = new ArrayList<Cat>();
	final Map<Integer, Child> children = new LinkedHashMap<Integer, Child>();
	final Map<Integer, Article> articles = new LinkedHashMap<Integer, Article>();

	private static final String[] AUTHORS = { "本报记者 王磊", "本报记者 李娜", "张涛", "陈静", "刘洋", "Staff Reporter Chen" };

	NewsData() {
		Cat c = cat("要闻");
		child(c, 101, "头条", true, true,
				new String[] { "央行", "统计局", "证监会", "发改委", "商务部" },
				new String[] { "发布季度报告", "召开新闻发布会", "回应市场关切", "公布最新数据", "推出新举措" },
				new String[] { "宏观经济，货币政策", "宏观经济", "资本市场", "宏观经济", null }, 5);
		child(c, 102, "理财", true, true,
				new String[] { "银行理财", "基金定投" },
				new String[] { "收益走低", "新手指南" },
				new String[] { null, "资本市场" }, 0);
		child(c, 103, "商评", true, true,
				new String[] { "消费升级", "制造业转型" },
				new String[] { "的三个信号", "背后的逻辑" },
				null, 0);
		child(c, 104, "快公司", true, true,
				new String[] { "一家咖啡连锁", "一家物流创业公司" },
				new String[] { "的扩张之路", "完成新一轮融资" },
				null, 0);

		c = cat("财经");
		child(c, 201, "宏观", false, true,
				new String[] { "一季度GDP", "CPI" },
				new String[] { "同比增长", "走势分析" },
				new String[] { "宏观经济", "宏观经济" }, 0);
		child(c, 202, "金融", false, true,
				new String[] { "银行间利率", "人民币汇率" },
				new String[] { "小幅波动", "创年内新高" },
				new String[] { "资本市场", "宏观经济，汇率" }, 0);
		child(c, 203, "产业", false, true,
				new String[] { "新能源汽车", "光伏产业" },
				new String[] { "产能扩张", "出口提速" },
				new String[] { "新能源", "新能源" }, 0);

		c = cat("科技");
		child(c, 301, "互联网", false, true,
				new String[] { "电商平台", "移动支付" },
				new String[] { "用户破亿", "迎来监管新规" },
				new String[] { "互联网", "互联网，支付" }, 0);
		child(c, 302, "通信", false, true,
				new String[] { "4G网络", "Android手机" },
				new String[] { "加速普及", "出货量上升" },
				null, 0);

		c = cat("快讯");
		child(c, 401, "快讯", false, false,
				new String[] { "早间快讯：A股高开", "午间快讯：港股震荡", "晚间快讯：美股期货走低",
						"Morning Brief: Asian markets open higher", "Evening Brief: Oil prices steady" },
				new String[] { "" }, null, 1);

		c = cat("专题");
		child(c, 501, "专题", false, false,
				new String[] { "专题：城镇化之路", "专题：利率市场化", "专题：Mobile Internet in China", "专题：自贸区观察" },
				new String[] { "" }, null, 0);
	}

	private Cat cat(String name) {
		Cat c = new Cat();
		c.name = name;
		cats.add(c);
		return c;
	}

	/**
	 * Titles are subject x action, subject varying fastest, so a child has
	 * subjects.length * actions.length items; subjectTags gives each subject's tag (or none);
	 * every profileEvery-th item has a list picture and an article picture (0: none).
	 */
	private void child(Cat c, int id, String name, boolean columnAd, boolean newsAd,
			String[] subjects, String[] actions, String[] subjectTags, int profileEvery) {
		Child ch = new Child();
		ch.id = id;
		ch.name = name;
		ch.hasColumnAd = columnAd;
		ch.hasNewsAd = newsAd;
		boolean isLink = "快讯".equals(c.name);
		int count = subjects.length * actions.length;
		for (int i = 0; i < count; i++) {
			String subject = subjects[i % subjects.length];
			Article a = new Article();
			a.id = id * 100 + i + 1;
			a.catid = id;
			a.title = subject + actions[i / subjects.length];
			a.tag = subjectTags == null ? null : subjectTags[i % subjects.length];
			a.author = AUTHORS[a.id % AUTHORS.length];
			a.time = BASE_TIME - (children.size() * 7 + i * 53) * 60L;
			a.source = isLink ? "快讯中心" : "本报";
			a.description = "【" + name + "】" + a.title + "。本文梳理了事件的来龙去脉与各方观点。";
			a.url = WEB + "/a/" + a.id + ".html";
			if (isLink) {
				a.api = WEB + "/web/" + a.id + ".html";
			} else {
				a.api = a.id + ".json";
			}
			if (profileEvery > 0 && i % profileEvery == 0) {
				a.profile = CDN + "/img/p" + a.id + ".png";
				a.thumb = CDN + "/img/t" + a.id + ".png";
			}
			a.paragraphs = new String[] {
					a.description,
					"记者从相关方面了解到，这一消息引起了市场广泛关注。多位业内人士表示，后续走势仍有待观察。",
					"Analysts said the news was in line with expectations.",
					"（本文为示例新闻服务生成的演示内容。）" };
			ch.articles.add(a);
			articles.put(a.id, a);
		}
		c.children.add(ch);
		children.put(id, ch);
	}

	/** "yyyy-MM-dd HH:mm" at +08:00, the form the list shows. */
	static String formatTime(long seconds) {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		f.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return f.format(new Date(seconds * 1000));
	}

	/** Whether one of the item's tags (separated by a full-width comma) is the given one. */
	static boolean hasTag(Article a, String tag) {
		if (a.tag == null || tag == null) {
			return false;
		}
		for (String t : a.tag.split("，")) {
			if (t.trim().equals(tag.trim())) {
				return true;
			}
		}
		return false;
	}

	/** Every item carrying the tag, newest first. */
	List<Article> tagged(String tag) {
		List<Article> result = new ArrayList<Article>();
		for (Article a : articles.values()) {
			if (hasTag(a, tag)) {
				result.add(a);
			}
		}
		Collections.sort(result, new Comparator<Article>() {
			public int compare(Article x, Article y) {
				if (x.time != y.time) {
					return x.time > y.time ? -1 : 1;
				}
				return x.id - y.id;
			}
		});
		return result;
	}

	/** Page n (from 1) of the list; an empty list past the end. */
	static <T> List<T> page(List<T> all, int n) {
		int from = (n - 1) * PAGE_SIZE;
		if (n < 1 || from >= all.size()) {
			return new ArrayList<T>();
		}
		return all.subList(from, Math.min(from + PAGE_SIZE, all.size()));
	}

	Map<String, Object> config() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("get_comment_url", APP + "/comment/get");
		m.put("pub_comment_url", APP + "/comment/pub");
		m.put("opening_ad_url", APP + "/ad/opening");
		m.put("tag_url", APP + "/news/tag");
		List<Object> cs = new ArrayList<Object>();
		for (Cat c : cats) {
			Map<String, Object> cm = new LinkedHashMap<String, Object>();
			cm.put("catname", c.name);
			if (c.children.size() == 1) {
				// A one-child category also gives its list as its own, which the older Main reads.
				cm.put("newsListUrl", APP + "/list/" + c.children.get(0).id + ".json");
			}
			List<Object> kids = new ArrayList<Object>();
			for (Child ch : c.children) {
				Map<String, Object> k = new LinkedHashMap<String, Object>();
				k.put("catname", ch.name);
				k.put("newsListUrl", APP + "/list/" + ch.id + ".json");
				k.put("adurl", APP + "/ad/news?catid=" + ch.id);
				k.put("columnAdUrl", APP + "/ad/column?catid=" + ch.id);
				k.put("article_base_url", ARTICLE_BASE_URL);
				kids.add(k);
			}
			cm.put("children", kids);
			cs.add(cm);
		}
		m.put("categorys", cs);
		return m;
	}

	/** A list item, in the form the list and tag parsers read. */
	static Map<String, Object> item(Article a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", a.id);
		m.put("catid", a.catid);
		m.put("title", a.title);
		m.put("description", a.description);
		if (a.tag != null) {
			m.put("tag", a.tag);
		}
		m.put("author", a.author);
		m.put("inputtime", formatTime(a.time));
		m.put("api", a.api);
		if (a.profile != null) {
			m.put("profile", a.profile);
		}
		m.put("source", a.source);
		return m;
	}

	static Map<String, Object> article(Article a) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("title", a.title);
		m.put("author", a.author);
		m.put("copyfrom", a.source);
		if (a.thumb != null) {
			m.put("thumb", a.thumb);
		}
		StringBuilder content = new StringBuilder();
		for (int i = 0; i < a.paragraphs.length; i++) {
			if (i > 0) {
				content.append('\n');
			}
			content.append(a.paragraphs[i]);
		}
		m.put("content", content.toString());
		m.put("url", a.url);
		return m;
	}

	static Map<String, Object> openingAd() {
		Map<String, Object> urls = new LinkedHashMap<String, Object>();
		for (int i = 0; i < OPENING_AD_DPIS.length; i++) {
			String url = CDN + "/ad/opening_" + OPENING_AD_ID + "_" + OPENING_AD_DPIS[i] + ".png";
			urls.put(String.valueOf(OPENING_AD_DPIS[i]), url);
			urls.put(OPENING_AD_DPI_NAMES[i], url);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", OPENING_AD_ID);
		// The app reads imgUrl as text and parses that text again as an object.
		m.put("imgUrl", Json.write(urls));
		m.put("displayTime", OPENING_AD_DISPLAY_TIME);
		return m;
	}

	/** Column ad (row 0 of a list) "7" + child id, news ad "8" + child id; null when the child has none. */
	static Map<String, Object> ad(Child ch, boolean column) {
		if (ch == null || !(column ? ch.hasColumnAd : ch.hasNewsAd)) {
			return null;
		}
		String id = (column ? "7" : "8") + ch.id;
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", id);
		m.put("linkUrl", WEB + "/promo?id=" + id);
		m.put("imageUrl", CDN + "/ad/" + (column ? "column_" : "news_") + id + ".png");
		return m;
	}

	/** Seeded comments: 23 on the first headline (two pages), 2 on the second. Newest first. */
	static List<Map<String, Object>> seedComments(int newsId) {
		String[] users = { "北京网友", "上海网友", "广州网友", "深圳网友", "杭州网友" };
		String[] texts = { "分析得很到位。", "希望后续继续跟进报道。", "数据来源能否再详细一些？",
				"Good read, thanks.", "这个政策对普通人影响大吗？", "支持！" };
		int n = newsId == 10101 ? 23 : newsId == 10102 ? 2 : 0;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < n; i++) {
			list.add(comment(users[i % users.length], "第" + (n - i) + "楼：" + texts[i % texts.length],
					BASE_TIME + 3600 - i * 600L));
		}
		return list;
	}

	static Map<String, Object> comment(String username, String content, long seconds) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("username", username);
		m.put("content", content);
		m.put("addtime", String.valueOf(seconds));
		m.put("avatar", "");
		return m;
	}
}
