/*
 * Builds the rows of a news list and caches each row View by position in viewMap instead of
 * reusing convertView, so a row is built once and later calls only refresh its title color. A row
 * is plain news, a top banner ad on tab 0, or a closable inline ad on other tabs; tab 3 adds a
 * thumbnail and the source line. Clicking a row's tag button opens SubHeadActivity with the list
 * minus its first item, plus the category, URLs and ad for currentTabId. The context must be an
 * Activity, since it is cast for the display and for transitions.
 */
package com.qualaza.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.fragment.MainFragment;
import com.qualaza.reader.object.Category;
import com.qualaza.reader.object.ChildrenCategory;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.object.NewsList;
import com.qualaza.reader.ui.ArticleLink;
import com.qualaza.reader.ui.SubHeadActivity;
import com.qualaza.reader.utils.AdvertiseImageView;
import com.qualaza.reader.utils.ThreadImageLoader;
import com.qualaza.reader.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 新闻列表Adapter
 */
public class NewsListAdapter extends BaseAdapter {

	private List<News> newsList;
	private Context context;
	private LayoutInflater mInflater;

	// 线程加载图片
	private ThreadImageLoader threadImageLoader;

	/**
	 * Selects row variants: 0 enables the top banner ad, and 3 shows a thumbnail and the source
	 * and leaves the description unlimited.
	 */
	private int tabId;
	/**
	 * Built rows keyed by position. Nothing here removes entries, so a cached row keeps the
	 * content it was built with and only its title color is rebound.
	 */
	private Map<Integer, View> viewMap = new HashMap<Integer, View>();
	public LinearLayout parentContainer;
	private ArrayList<Category> categorys;
	private NewsAd[] arrNewsAd;
	private int currentTabId;
	/**
	 * Index of the child category whose article URL is passed on. When it is nonzero, ad images
	 * are not shown.
	 */
	private int childShowNumber=0;

	/**
	 * One image loader is set up per adapter, with img_loading as its stub image, and every row
	 * uses it.
	 */
	public NewsListAdapter(Context context, List<News> newsList, int whichTab,
			LinearLayout parentContainer,ArrayList<Category> categorys,
			NewsAd[] arrNewsAd, int currentTabId,int childShowNumber) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.newsList = newsList;
		this.tabId = whichTab;
		this.parentContainer = parentContainer;
		this.categorys=categorys;
		this.arrNewsAd = arrNewsAd;
		this.currentTabId = currentTabId;
		this.childShowNumber=childShowNumber;
		// 初始化线程加载图片
		threadImageLoader = new ThreadImageLoader(context);
		threadImageLoader.setPicflag(true);
        threadImageLoader.setStub_id(R.drawable.img_loading);
	}

	@Override
	public int getCount() {
		return this.newsList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Cached row for this position, if one was built earlier. convertView is never used.
		View rowView = this.viewMap.get(position);
		final News news = this.newsList.get(position);
		if (rowView == null) {
			final LinearLayout ad_layout;
			final AdvertiseImageView ad_image;
			final ImageView del_Image;

			if (tabId == 0 && news.isAdNew()) {
			    // 第一列的顶部广告
				rowView = mInflater.inflate(R.layout.list_item_top, null);
			} else {
			    // 正常的列表
				rowView = mInflater.inflate(R.layout.list_item, null);
			}

			Button subTitleBt = (Button) rowView.findViewById(R.id.subTitleBt);
			TextView newsTitle = (TextView) rowView.findViewById(R.id.newsTitle);
			TextView newsTime = (TextView) rowView.findViewById(R.id.newsTime);
			TextView newsDescription = (TextView) rowView.findViewById(R.id.newsDescription);
			TextView author = (TextView) rowView.findViewById(R.id.author);
			ImageView newsImg = (ImageView) rowView.findViewById(R.id.titleImg);
			LinearLayout is_news =(LinearLayout) rowView.findViewById(R.id.is_news);
			LinearLayout first_news = (LinearLayout) rowView.findViewById(R.id.first_news);
			if(tabId == 3){
				newsImg.setVisibility(View.VISIBLE);
				newsImg.setMaxWidth(120);
				newsImg.setMaxHeight(120);
			}
			if (tabId == 0 && news.isAdNew()) {
			    // 第一列顶部广告条
				LinearLayout first_ad = (LinearLayout) rowView.findViewById(R.id.first_ad);
				AdvertiseImageView first_image = (AdvertiseImageView) rowView.findViewById(R.id.first_image);
				DisplayMetrics dm = new DisplayMetrics();
			    Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
			    display.getMetrics(dm);
			    // The banner height follows the screen width at 330:600. On a display 1080 pixels
			    // wide the image is 1080*330/600 = 594 pixels high.
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						display.getWidth()*330/600);// 屏幕宽度,广告的长宽比例为330:600
			    params.setMargins(15, 5, 15, 10);
			    first_image.setLayoutParams(params);
			    first_ad.setVisibility(View.VISIBLE);
			    first_news.setVisibility(View.GONE);
			    // With a child category selected the banner image is hidden, while first_ad stays
			    // visible and first_news stays gone.
			    if(childShowNumber == 0){
			    	first_image.setImageUrl(news.getPhoto());
			    }else{
			    	first_image.setVisibility(View.GONE);
			    }
				
                 first_image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                    	// Opens the link only if at least one character follows its last '='. With
                    	// no '=', lastIndexOf gives -1, so any non-empty link passes; a link
                    	// ending in '=' such as "a?id=" (length 5, last '=' at 4) is ignored.
                    	if(news.getWeblink()!=null&&news.getWeblink().length()>(news.getWeblink().lastIndexOf("=")+1)){
	                        Intent intent = new Intent(context, ArticleLink.class);
	                        intent.putExtra("link", news.getWeblink());
                            context.startActivity(intent);
                            ((Activity) context).overridePendingTransition(
                                    R.anim.activity_next_in, R.anim.activity_last_out);
                    	}
                    }
                });
			}
			// 其他广告
			if ((tabId != 0 && news.isAdNew())) {
			    
			    // Only when childShowNumber is 0 is the ad block shown and filled; otherwise only
			    // the news block is hidden.
			    if(childShowNumber ==0){
			        MainFragment.isDelAdImage = false;
			        ad_layout = (LinearLayout)rowView.findViewById(R.id.ad_layout);
			        ad_image = (AdvertiseImageView)rowView.findViewById(R.id.ad_image);
			        del_Image = (ImageView) rowView.findViewById(R.id.del_Image);
			        is_news.setVisibility(View.GONE);
			        ad_layout.setVisibility(View.VISIBLE);
			        ad_image.setImageUrl(news.getPhoto());
			        
			        del_Image.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            // Hides this row's ad block and raises the shared
                            // MainFragment.isDelAdImage flag before refreshing. Because the row
                            // stays in viewMap, the ad remains hidden on later binds.
                            ad_layout.setVisibility(View.GONE);
                            MainFragment.isDelAdImage = true;
                            notifyDataSetChanged();                            
                        }
                    });
			        
			        // Unlike the top banner, this ad opens its link through an ACTION_VIEW intent,
			        // so the system picks the handler for the URL. The same check for characters
			        // after the last '=' applies.
			        ad_image.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if(news.getWeblink()!=null&&news.getWeblink().length()>(news.getWeblink().lastIndexOf("=")+1)){
                                String url = news.getWeblink();
                                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));  
                                context.startActivity(intent);
                            }
                        }
                    });
			    }else{
			        is_news.setVisibility(View.GONE);
			    }
			    
			}
			if (news.getAuthor() != null && news.getAuthor().length() > 0) {
				author.setText(news.getAuthor());

			} else {
				author.setVisibility(View.GONE);
			}
			// On tab 3 a non-null source replaces the author text and shows the view again, even
			// if the author was empty.
			if(tabId == 3&&news.getSource()!=null){
				author.setVisibility(View.VISIBLE);
				author.setText(news.getSource());
			}
			if (news.getNewTag() != null && news.getNewTag().length() > 0) {
				subTitleBt.setVisibility(View.VISIBLE);
				subTitleBt.setText(news.getNewTag());
			} else {
				subTitleBt.setVisibility(View.GONE);
			}

			if (news.getPubTime() != null) {
				newsTime.setText(news.getPubTime());
			}
			// When a tag is shown, the title is prefixed with ideographic spaces so its text
			// starts past the tag. The count is the wider of the tag text and the label_icon
			// bitmap, divided by one space width, plus one.
			if (subTitleBt.getVisibility() == View.VISIBLE) {
				// 有头条
				Bitmap bitmp = BitmapFactory.decodeResource(context.getResources(),
						R.drawable.label_icon);
				String str = "";
				Paint paint = new Paint();

				int icoSize = 14; // 头条字体大小
				paint.setTextSize(getRawSize(TypedValue.COMPLEX_UNIT_SP, icoSize));
				float tagViewWidth = paint.measureText(news.getNewTag());
				float widthUnit = paint.measureText("\u3000"); // 一个中文空格的宽度
				// For example, a tag 42 px wide with a 30 px icon and a 14 px space gives 42/14 =
				// 3, plus one, so four spaces.
				int addSpace = tagViewWidth > bitmp.getWidth() ? (int) (tagViewWidth
						/ widthUnit) + 1
						: (int) (bitmp.getWidth() / widthUnit) + 1;
				for (int i = 0; i < addSpace; i++)
					str += "\u3000";
				newsTitle.setText(str + news.getTitle());
			} else {
				newsTitle.setText(news.getTitle());
			}

			if (news.isHasRead()) {
				newsTitle.setTextColor(context.getResources().getColor(
						R.drawable.descriptionColor));
			} else {
				newsTitle.setTextColor(context.getResources().getColor(
						R.drawable.descriptionColor_Click));
			}


			if (news.getDescription() != null
					&& news.getDescription().length() > 0) {
				// tabId为3时不限制描述的行数
				if(tabId !=3){
					newsDescription.setMaxLines(2);
				}
				newsDescription.setText(news.getDescription());

			} else {
				newsDescription.setVisibility(View.GONE);
			}
			if (news.getProfile() != null && news.getProfile().length() > 0) {		
				threadImageLoader.DisplayImage(news.getProfile(),newsImg);
			}

			addListener(rowView, position, news);
			this.viewMap.put(position, rowView);
		}

		// Runs for cached rows too, so an item marked as read shows the read color after the next
		// refresh without the row being rebuilt.
		if (this.newsList.get(position).isHasRead()) {
			((TextView) rowView.findViewById(R.id.newsTitle)).setTextColor(context.getResources().getColor(
					R.drawable.descriptionColor));
		} else {
			((TextView) rowView.findViewById(R.id.newsTitle)).setTextColor(context
					.getResources().getColor(R.drawable.descriptionColor_Click));
		}
		return rowView;
	}

	/**
	 * The click reads newsList and categorys when it fires, while the tag text and the stats
	 * fields come from the captured news.
	 */
	private void addListener(View convertView, final int position,final News news) {
		Button subTitleBt = (Button) convertView.findViewById(R.id.subTitleBt);
		subTitleBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out
						.println("====="
								+ newsList.get(position).getTitle());
				Intent intent = new Intent(context,
						SubHeadActivity.class);
				// 栏目名称
				String catName = categorys.get(currentTabId)
						.getCatName();

				// Copies the list before removing its first item, so the adapter's own list is
				// untouched and the sub list holds every item after index 0.
				List<News> lns = new ArrayList<News>();
				lns.addAll(newsList);
				NewsList newsSubList = new NewsList(lns);
				newsSubList.getNewsList().remove(0);
				// 文章正文地址
				String articleBaseUrl = categorys
						.get(currentTabId).getChildCateList()
						.get(childShowNumber).getArticleBaseUrl();
				// 获取子头条的评论接口
				String getCommentUrl = categorys.get(currentTabId).getGetCommentUrl();
				// 提交子头条的评论接口
				String pubCommentUrl = categorys.get(currentTabId).getPubCommentUrl();
				
				// currentTabId must be a valid index into categorys and arrNewsAd, and
				// childShowNumber a valid index into that category's children; otherwise these
				// lookups throw.
				intent.putExtra("newsSubList", newsSubList);
				intent.putExtra("CAT", categorys);
				intent.putExtra("tabID", currentTabId);
				intent.putExtra("Head", news.getNewTag());
				intent.putExtra("articleBaseUrl", articleBaseUrl);
				intent.putExtra("get_comment_url", getCommentUrl);
				intent.putExtra("pub_comment_url", pubCommentUrl);
				intent.putExtra("newsAd", arrNewsAd[currentTabId]);

				context.startActivity(intent);

				// 百度统计
				StatService.onEvent(context,
						"view_" + catName,
						"\u6d4f\u89c8" + catName);

				((Activity) context).overridePendingTransition(
						R.anim.activity_next_in, R.anim.activity_last_out);
				
				// Records the view under the key viewTag with the item's publish time, category
				// and title.
				Util.saveBaiDuTotal(context, "viewTag", news.getPubTime(), news.getCatName(),news.getTitle());
			}
		});
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
    /**
     * Converts a size in the given TypedValue unit to pixels and falls back to system resources
     * when there is no context. For example, 14sp at a scaled density of 2 gives 28 pixels.
     */
    public float getRawSize(int unit, float size) {
        Resources r;

        if (context == null) {
            r = Resources.getSystem();
        } else {
            r = context.getResources();
        }

        return TypedValue.applyDimension(unit, size,r.getDisplayMetrics());
    }

}
