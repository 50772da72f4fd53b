/*
 * Adapts a list of Photo objects for a gallery widget. Each getView call builds a new MyImageView
 * that fills its cell, then hands the photo's URL and that view to the single ImageLoader2 created
 * in the constructor. The list is held by reference, so getCount reflects its current size. Both
 * getItem and getItemId report the position itself.
 */
package com.qualaza.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;

import com.qualaza.reader.object.Photo;
import com.qualaza.reader.utils.ImageLoader2;
import com.qualaza.reader.utils.MyImageView;

import java.util.List;

/**
 * 组图陈列ADAPTER
 */
public class OpeningGalleryAdapter extends BaseAdapter {

	private Context mContext;
	private ImageLoader2 imageLoader;
	private List<Photo> urlLists;

	public OpeningGalleryAdapter(Context c,List<Photo> list) {
		mContext = c;
		urlLists = list;
		imageLoader=new ImageLoader2(c);
	}

	@Override
	public int getCount() {
		// Sizes the gallery straight from the caller's list; a null list passed to the constructor
		// fails here.
		return urlLists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyImageView imageView = new MyImageView(mContext);
		imageView.setLayoutParams(new Gallery.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// The loader receives the view together with the URL, so the image is filled in by
		// ImageLoader2 rather than being returned here.
		imageLoader.DisplayImage(urlLists.get(position).getPhotoUrl(), imageView);
		return imageView;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
