/*
 * Provides a four-tab bar whose Button background slides under the tapped ImageButton. init
 * inflates the layout, wires every child to one shared click listener and sizes the background to
 * the first tab once it has been measured. A tap is routed through updateTabBg, which animates the
 * background, updates currentTabID and prevTabID, and then reports both indexes to the registered
 * TabBarClickListener. setTabFocus lets callers change the selected and image state of tabs
 * separately from that click path.
 */
package com.qualaza.reader.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.qualaza.reader.R;

/**
 * 自定义的选项卡
 * 
 */
public class TabBarWidget extends LinearLayout {
	// 记录开始点的X坐标
	private int startPoint;
	// 记录结束点的X坐标
	private int endPoint;
	private ImageButton tab1;
	private ImageButton tab2;
	private ImageButton tab3;
	private ImageButton tab4;
	private Button tab_bg;
	private TabBarClickListener tabBarclickListener;
	/**
	 * Array position is the tab index used by currentTabID, prevTabID and the listener, so index 0
	 * is tab1 and index 3 is tab4.
	 */
	private int[] tabArr = { R.id.tab1, R.id.tab2, R.id.tab3, R.id.tab4 };
	// 当前选项卡下标
	public int currentTabID = 0;
	// 上一选项卡下标
	private int prevTabID = 0;
	// 获取tab的宽高，只对第一次受用
	private boolean hasTabWidth = false;
	/**
	 * Background drawable for each tab index, kept parallel to tabArr.
	 */
	private int[] buttomSwich = { R.drawable.button_nav_switch1,
			R.drawable.button_nav_switch2, R.drawable.button_nav_switch3,
			R.drawable.button_nav_switch4 };

	/**
	 * Unlike the AttributeSet constructor, this one does not call init, so the tab fields stay
	 * null until init is called.
	 */
	public TabBarWidget(Context context) {
		super(context);
	}

	public TabBarWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.tabbar, this, true);
		tab1 = (ImageButton) this.findViewById(R.id.tab1);
		tab2 = (ImageButton) this.findViewById(R.id.tab2);
		tab3 = (ImageButton) this.findViewById(R.id.tab3);
		tab4 = (ImageButton) this.findViewById(R.id.tab4);
		tab_bg = (Button) this.findViewById(R.id.tab_bg);

		tab1.setOnClickListener(onClickListener);
		tab2.setOnClickListener(onClickListener);
		tab3.setOnClickListener(onClickListener);
		tab4.setOnClickListener(onClickListener);
		// A tap on the background itself is redirected to tab1 by onClickListener.
		tab_bg.setOnClickListener(onClickListener);

		tab1.setFocusable(true);
		tab1.setPressed(true);
		tab1.setSelected(true);
		// onPreDraw在视图即将绘制时执行，此时已完成测量，可以获取宽高
		ViewTreeObserver vto = tab1.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				// Measured sizes are only known once layout has run, so sizing is done in the
				// first pre-draw pass; the flag keeps later passes from resizing again.
				if (!hasTabWidth) {
					int width = tab1.getMeasuredWidth();
					int height = tab1.getMeasuredHeight();
					hasTabWidth = true;
					tab_bg.setWidth(width);
					tab_bg.setHeight(height);
				}
				// Returning true lets the current frame draw.
				return true;
			}
		});

	}

	/* 移动背景按钮 更新选中现象 */
	private void updateTabBg(View v) {
		// Tapping the tab that is already current does nothing, so the listener is not called for
		// repeat taps.
		if (tabArr[currentTabID] != v.getId()) {
			ImageButton currentTab = (ImageButton) this
					.findViewById(tabArr[currentTabID]);
			startPoint = currentTab.getLeft();
			endPoint = v.getLeft();
			TranslateAnimation animation = new TranslateAnimation(startPoint,
					endPoint, 0, 0);
			animation.setDuration(250);
			// Fill-after keeps the background at the end position once the 250 ms slide finishes.
			animation.setFillAfter(true);
			tab_bg.startAnimation(animation);
			// 将当前Tab设为前一Tab
			prevTabID = currentTabID;
			// 将当前点击的Tab设为当前Tab
			for (int i = 0; i < tabArr.length; i++) {
				// Maps the clicked view id back to its index; for example, tapping tab3 while tab1
				// is current gives prevTabID 0 and currentTabID 2.
				if (tabArr[i] == v.getId()) {
					currentTabID = i;
				}
			}
			// 传递变量控制
			if (tabBarclickListener != null) {
				tabBarclickListener.tabOnClick(prevTabID, currentTabID);
				// The background drawable only changes when a listener is registered.
				tab_bg.setBackgroundResource(buttomSwich[currentTabID]);
			}
		}
	}

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v == tab_bg) {
				v = tab1;
			}
			updateTabBg(v);
		}
	};

	/**
	 * 设置tab点击事件处理监听器
	 * 
	 * @param clickListener
	 */
	public void setTabBarOnClickListener(TabBarClickListener clickListener) {
		this.tabBarclickListener = clickListener;
	}

	// 设置各选项卡的图标
	public void setTab1ImageBitmap(Bitmap bitmap) {
		tab1.setImageBitmap(bitmap);
	}

	public void setTab2ImageBitmap(Bitmap bitmap) {
		tab2.setImageBitmap(bitmap);
	}

	public void setTab3ImageBitmap(Bitmap bitmap) {
		tab3.setImageBitmap(bitmap);
	}

	public void setTab4ImageBitmap(Bitmap bitmap) {
		tab4.setImageBitmap(bitmap);
	}

	/**
	 * Moves the selection from prevTabID to currentTabID. A null bitmap leaves that tab's image
	 * as it is.
	 */
	public void setTabFocus(int prevTabID, Bitmap prevTabBitmap, int currentTabID, Bitmap tabBitmap) {
		// Both indexes must be 0 to 3 or tabArr throws. The parameters shadow the fields, so this
		// does not update currentTabID or prevTabID, or move the background.
		ImageButton prevTab = (ImageButton) this.findViewById(tabArr[prevTabID]);
		ImageButton currentTab = (ImageButton) this.findViewById(tabArr[currentTabID]);
		prevTab.setSelected(false);
		currentTab.setSelected(true);
		if (prevTabBitmap != null) {
			prevTab.setImageBitmap(prevTabBitmap);
		}
		if (tabBitmap != null) {
			currentTab.setImageBitmap(tabBitmap);
		}
	}

	@Override
	public int getOrientation() {
		return super.getOrientation();
	}

	public static interface TabBarClickListener {
		/**
		 * Receives the previously current index and the newly tapped index.
		 */
		public void tabOnClick(int activeIndex, int clickIndex);
	}
}
