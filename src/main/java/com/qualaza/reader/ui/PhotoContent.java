/*
 * Full-screen viewer for the photos attached to a News item passed in the launching Intent.
 * onCreate requests window features, sets the layout, then getDate reads the news; only when it is
 * present does init bind the views and showData attach the gallery adapter and listeners, so the
 * views exist before the listeners touch them. A stored "ALL_LOOK" preference acts as the
 * show/hide flag for the title and caption bars: it is reset to "yes" on each launch, and each tap
 * on a photo flips it. Screen size is published in static fields.
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.adapter.OpeningGalleryAdapter;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.Photo;
import com.qualaza.reader.utils.PhoneInfo;
import com.qualaza.reader.utils.PreferenceUtil;
import com.qualaza.reader.widget.OpeningGallery;

import java.util.List;

/**
 * 组图大图类
 * 
 *
 */
public class PhotoContent extends Activity implements View.OnClickListener{
	private int index=-1;
	private ImageView photo_back=null;
	private RelativeLayout top_image=null;
	private LinearLayout photo_buttom=null;
	private TextView photo_title=null;
	private TextView photo_num=null;
	private TextView photo_description=null;
	private OpeningGallery gallery;

	private News news;
	private List<Photo> photoLists=null;
	/**
	 * Static, so these hold the size measured by the most recent PhotoContent to run
	 * setButtonText.
	 */
	public static int screenWidth;
	public static int screenHeight;
	private PreferenceUtil preutil=null;
	private  String all=null;
	private OpeningGalleryAdapter openingGallery=null;
	public static LinearLayout myProgress;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which is why this call comes
		// first.
		setupFullscreen();
		setContentView(R.layout.photo_content);
		System.out.println("你妈妈们");
		getDate();
	}
	
	private void getDate(){
		Intent intent=this.getIntent();
		// Expects a Serializable extra named "news"; getExtras() returns null when the Intent
		// carries no extras at all.
		news = (News) intent.getExtras().getSerializable("news");
		preutil=new PreferenceUtil(PhotoContent.this);
		// Starting at "yes" means the bars are treated as visible, so the first tap on a photo
		// hides them.
		preutil.savePreferenceStr("ALL_LOOK", "yes");
		if (news != null) {
			photoLists = news.getPhotoList();
			init();
			showData();
		}

	}
	
	private void showData(){
		openingGallery = new OpeningGalleryAdapter(this, photoLists);
		gallery.setAdapter(openingGallery);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				index=position;
				// The counter shows a one-based position, e.g. position 2 in a list of 10 gives
				// "3/10".
				if(index==(gallery.getCount()-1)){
					index++;
				}else{
					index--;
				}
				
				photo_title.setText(news.getTitle());
				photo_description.setText(photoLists.get(position).getPhotoAlt());
				photo_num.setText((position+1)+"/"+photoLists.size());
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		gallery.setOnItemClickListener( new galleryOnClickListener());
	}

	private void init(){
		photo_back = (ImageView) findViewById(R.id.photo_back);
		photo_title = (TextView) findViewById(R.id.photo_title);
		photo_num = (TextView) findViewById(R.id.photo_num);
		photo_description = (TextView) findViewById(R.id.photo_description);
		photo_buttom= (LinearLayout) findViewById(R.id.photo_buttom);
		top_image = (RelativeLayout) findViewById(R.id.top_image);
		
		myProgress=(LinearLayout)findViewById(R.id.myProgress);
		gallery = (OpeningGallery) findViewById(R.id.photo);
		photo_back.setOnClickListener(this);
		gallery.setVerticalFadingEdgeEnabled(false);
		gallery.setHorizontalFadingEdgeEnabled(false);
		setButtonText();
	}
	
	/**
	 * 根据屏幕密度设置底部说明栏的高度
	 */
	private void setButtonText() {

		
		screenWidth = this.getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = this.getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		// The bottom bar's height comes from the screen density bucket: 120 dpi gives 50, 160 or
		// 213 gives 100, and 240 or more gives 200.
		int phoneDpi = new PhoneInfo(this).getPhoneDpi();
		int height = getDpiStr(phoneDpi);
		ViewGroup.LayoutParams params = photo_buttom.getLayoutParams();
		params.height = height;
		photo_buttom.setLayoutParams(params);
		
	}
 
	/**
	 * 根据屏幕密度获取底部说明栏的高度
	 * 
	 * @return 高度
	 */
	private int getDpiStr(int dpi) {
 
		// Default for 240 dpi and above; the two branches below only lower it.
		int goHeight = 200;
 
		if (dpi < 160) {
			goHeight = 50;
 
		} else if (dpi >= 160 && dpi < 240) {
			goHeight = 100;
		}
 
		return goHeight;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (myProgress != null)	// stays null when started without a news
			myProgress.setVisibility(View.GONE);
	}
	
	private void setupFullscreen() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 去除title内容的显示
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.photo_back:{
				// -1 is Activity.RESULT_OK, so the caller sees a successful return along with the
				// original Intent.
				this.setResult(-1, this.getIntent());
				this.finish();
			}break;
			
			default:break;
		}
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
    	StatService.onPause(this);
	}
	
	//点击图片切换标题栏和说明栏的显示与隐藏
	private class galleryOnClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Any stored value other than "yes" or "no" matches neither branch, so the tap changes
			// nothing.
			all = preutil.getPreferenceStr("ALL_LOOK");
			if("yes".equals(all)){
				top_image.setVisibility(View.INVISIBLE);
				photo_buttom.setVisibility(View.INVISIBLE);
				preutil.savePreferenceStr("ALL_LOOK", "no");
			}else if("no".equals(all)){
				top_image.setVisibility(View.VISIBLE);
				photo_buttom.setVisibility(View.VISIBLE);
				preutil.savePreferenceStr("ALL_LOOK", "yes");
			}
		}
	}
	
	

	/**
	 * Passes every message straight to the base Handler, which does nothing with it.
	 */
	Handler hand = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
}
