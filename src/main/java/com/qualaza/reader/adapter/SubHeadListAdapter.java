/*
 * Binds headline sub-list rows with a view holder: a row is inflated once, its four TextViews are
 * cached in a ViewHolder tag, and each call rewrites every field from the News at that position.
 * Because rows are recycled, each branch sets visibility or text in both cases, so an empty author
 * or description hides its view and a missing time clears the old one. Read items get the read
 * title color and the others get the unread color.
 */
package com.qualaza.reader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualaza.reader.R;
import com.qualaza.reader.object.News;

import java.util.List;

/**
 * 头条新闻列表Adapter
 */
public class SubHeadListAdapter extends BaseAdapter  {
	private List<News> newsList;
	public Context context;
	public SubHeadListAdapter(Context context, List<News> newsList) {
		this.context = context;
		this.newsList = newsList;
	}

	public int getCount() {
		return newsList.size();
	}

	public Object getItem(int position) {
		return newsList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.list_item_for_subhead, null);
			holder.newsTitle = (TextView) convertView
					.findViewById(R.id.newsTitle);
			holder.newsTime = (TextView) convertView
					.findViewById(R.id.newsTime);
			holder.author = (TextView) convertView.findViewById(R.id.author);
			holder.newsDescription = (TextView) convertView
					.findViewById(R.id.newsDescription);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
	
		if (newsList.get(position).getAuthor() != null
				&& newsList.get(position).getAuthor().length()>0) {
			// 复用的行可能之前被隐藏
			holder.author.setVisibility(View.VISIBLE);
			holder.author.setText(newsList.get(position).getAuthor());
		} else {
			holder.author.setVisibility(View.GONE);
		}
		// A null time is cleared to empty text so that a recycled row never shows another item's
		// time.
		if (newsList.get(position).getPubTime() != null) {
			holder.newsTime.setText(newsList.get(position).getPubTime());
		} else {
			holder.newsTime.setText("");
		}
		holder.newsTitle.setText(newsList.get(position).getTitle());
		if (newsList.get(position).isHasRead()) {
			holder.newsTitle.setTextColor(context.getResources().getColor(R.drawable.descriptionColor));
		} else {
			holder.newsTitle.setTextColor(context.getResources().getColor(R.drawable.descriptionColor_Click));
		}
		if (newsList.get(position).getDescription() != null
				&& newsList.get(position).getDescription().length()>0) {
			// Shown again and limited to two lines when present, since the view may have been
			// hidden for an earlier item.
			holder.newsDescription.setVisibility(View.VISIBLE);
			holder.newsDescription.setMaxLines(2);
			holder.newsDescription.setText(newsList.get(position).getDescription());
		} else {
			holder.newsDescription.setVisibility(View.GONE);
		} 
		if(newsList.get(position).isHasRead()){
			((TextView)convertView.findViewById(R.id.newsTitle)).setTextColor(context.getResources().getColor(R.drawable.descriptionColor));
		}
		return convertView;
	}

	/**
	 * Holds the looked-up views so that recycled rows skip findViewById.
	 */
	public class ViewHolder {		
		private TextView newsTitle;
		private TextView newsTime;		
		private TextView author;
		private TextView newsDescription;
	}


	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

}
