/*
 * Backs the favorites list. Each row shows the title of one News from a list shared with the
 * caller, and in delete mode it also shows a check box whose state is kept by position in a static
 * map. The constructor sets every index in that map to false, getView reads it when binding a row,
 * and setSelectAll rewrites every entry. The map is replaced whenever a new adapter is built.
 */
package com.qualaza.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.qualaza.reader.R;
import com.qualaza.reader.object.News;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 收藏列表Adapter
 */
public class FavoritesListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;	
	// newslist中的数据和listview中的数据共用一个
	private List<News> newsList;
	
	private String listViewType;
	/**
	 * Static, so it is shared across instances. Its keys are positions 0 to size-1, as filled by
	 * the constructor.
	 */
	public static Map<Integer, Boolean> isSelected;
	
	public FavoritesListAdapter(Context context,List<News> newsList,String listViewType){
		mInflater = LayoutInflater.from(context);	
		this.newsList = newsList;
		this.listViewType = listViewType;
		isSelected = new HashMap<Integer, Boolean>();
		
		// 初始化所有CheckBox都为未选中状态.
		for(int i=0; i<newsList.size();i++){
			isSelected.put(i, false);
		}	
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the News at that position.
		return position;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {			
			convertView = mInflater.inflate(R.layout.favorites_list_item, null);
			TextView newsTitle = (TextView)convertView.findViewById(R.id.newsTitle);
			final CheckBox checkbox = (CheckBox)convertView.findViewById(R.id.checkbox);
			if(listViewType.equals("DELETE_MODE")){				
				checkbox.setVisibility(View.VISIBLE);
				checkbox.setChecked(isSelected.get(position));
			}else{
				checkbox.setVisibility(View.GONE);
			}
			
			holder = new ViewHolder();			
			holder.title   = newsTitle;
			holder.checkbox = checkbox;
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Rebinds the check state on every call, because a recycled row may still carry the state
		// of another position.
		if(listViewType.equals("DELETE_MODE")){
			holder.checkbox.setChecked(isSelected.get(position));
		}
		
		News news = newsList.get(position);
		holder.title.setText(news.getTitle());		

		return convertView;
	}
	
	public void setSelectAll(boolean isSelectAll){
		// 全选与取消全选
		for(int j=0;j<isSelected.size();j++){
			isSelected.put(j, isSelectAll);
		}
	}
	
	public class ViewHolder {
		public TextView title;
		public CheckBox checkbox;
	}
}
