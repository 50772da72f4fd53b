/*
 * Backs a ViewPager with a list of ready-made page views. instantiateItem adds the view at a
 * position and returns that same view as the page key, so isViewFromObject matches by identity and
 * destroyItem removes it again.
 */
package com.qualaza.reader.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

/**
 * ViewPager的适配器，每页是列表中的一个View
 */
public class MyPagerAdapter extends PagerAdapter {
	private List<View> mListViews;

	public MyPagerAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView(mListViews.get(position));
	}

	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView(mListViews.get(position), 0);
		return mListViews.get(position);
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}
}
