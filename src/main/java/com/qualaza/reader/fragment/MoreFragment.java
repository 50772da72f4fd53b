/*
 * Shows a side menu of seven rows, each with an icon and a label, and acts on taps. A tap first
 * records the row in the adapter's selectPosition so that row is drawn highlighted. Rows 0 to 2
 * then call back into a MoreToMainInterface listener for offline download, the theme toggle and
 * favorites. Rows 3 to 6 start activities. The theme preference is shared state: tapping row 1
 * flips it, and getView reads it to pick row 1's icon and text and to show or hide the night
 * backgrounds here and in MainFragment. setPosition and any tap need onCreateView to have run
 * first, since that is where the adapter and preUtil are created.
 */
package com.qualaza.reader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qualaza.reader.R;
import com.qualaza.reader.ui.About;
import com.qualaza.reader.ui.ArticleLink;
import com.qualaza.reader.ui.MoreApplication;
import com.qualaza.reader.ui.Settings;
import com.qualaza.reader.utils.MoreToMainInterface;
import com.qualaza.reader.utils.PreferenceUtil;

public class MoreFragment extends Fragment {

	// Listview显示的数据
	private static final String[] DATA = { "离线阅读", "夜间模式", "收藏夹", "设置",
			"关于我们", "更多应用", "版权声明" };

	// 分别显示对应position的图片
	private static final int[] RESOURCEID = {
			R.drawable.bt_info_offline,R.drawable.bt_info_night,
			R.drawable.bt_info_fav, R.drawable.bt_info_setting,
			R.drawable.bt_info_about, R.drawable.bt_info_more,
			R.drawable.icon_m_copyright };

	/**
	 * getView sets this visible or invisible whenever row 1 is bound, following the stored theme.
	 */
	private LinearLayout right_backgroud_image; // 夜间模式下显示的背景
	private ListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Stays null until setRightBackFragmentListener is called; rows 0 to 2 check it and silently
	 * skip the callback while it is null.
	 */
	private MoreToMainInterface interfaceFragment;
	private PreferenceUtil preUtil;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Both the click handler and the adapter read the theme through this instance, so neither
		// can run before onCreateView.
		preUtil = new PreferenceUtil(getActivity());
		View view = inflater.inflate(R.layout.right, null);
		mListView = (ListView) view.findViewById(R.id.right_listview);
		right_backgroud_image = (LinearLayout) view.findViewById(R.id.backgroud_image);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
		// The listener is an inner class so it can reach myAdapter, preUtil and interfaceFragment
		// directly.
		mListView.setOnItemClickListener(new MoreItemClickLiterner());
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	// 添加对应position处的背景色
	public void setPosition(int position) {
		// myAdapter is null before onCreateView, so callers must wait for the view. Notifying
		// rebinds every visible row, which clears the old highlight as well as drawing the new
		// one.
		myAdapter.setSelectPosition(position); // 设置颜色
		myAdapter.notifyDataSetChanged();
	}
	
	// 设置菜单操作的回调对象
	public void setRightBackFragmentListener(MoreToMainInterface fragment) {
		interfaceFragment = fragment;
	}

	/**
	 * 选项点击事件
	 * 
	 */
	class MoreItemClickLiterner implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			myAdapter.setSelectPosition(position); // 添加对应position处的背景色
			myAdapter.notifyDataSetChanged();
			// Each case number is the row's index in DATA and RESOURCEID, so reordering those
			// arrays means reordering these cases too.
			switch (position) {
			case 0:
				if (interfaceFragment != null) {
					interfaceFragment.downloadToMain();
				}
				break;
			case 1:
				String theme= preUtil.getPreferenceStr(getString(R.string.theme_key));
				// An empty stored value counts as day theme, so the first tap saves "nightTheme".
				// Example: "" or "dayTheme" becomes "nightTheme"; "nightTheme" or any other
				// non-empty value becomes "dayTheme".
				if ("".equals(theme)||theme.equals("dayTheme")) {
					preUtil.savePreferenceStr(getString(R.string.theme_key),"nightTheme");
				}else {
					preUtil.savePreferenceStr(getString(R.string.theme_key),"dayTheme");
				}
				
				// The new theme is already saved here, so code reached through dayNightToMain that
				// reads the preference sees the toggled value.
				if (interfaceFragment != null) {
					interfaceFragment.dayNightToMain();
				}
				break;
			case 2:
				if (interfaceFragment != null) {
					interfaceFragment.favoriteToMain();
				}
				break;
			case 3:
				Intent intent = new Intent(getActivity(), Settings.class);
				getActivity().startActivity(intent);
				break;
			case 4:
				Intent intent2 = new Intent(getActivity(), About.class);
				getActivity().startActivity(intent2);
				break;
			case 5:
				// 跳转至更多应用
				Intent i = new Intent(getActivity(),MoreApplication.class);
				getActivity().startActivity(i);
				break;
			case 6:
				// 加载版权链接
				Intent a = new Intent(getActivity(), ArticleLink.class);
				// The page address travels in the Intent extra keyed "link", so ArticleLink has to
				// read that same key.
				a.putExtra("link", "http://app.newsreader.example/download/html/copyright.html");
				getActivity().startActivity(a);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * 设置Listview显示效果 ListView运行流程
	 * 1、加载ListView；获取adapter中数据个数
	 * 2、convertView为null时，创建convertView并初始化holder
	 * 3、convertView不为null时，从converView中获得ViewHolder对象
	 * 4、将holder的各个元素与arr数组数据绑定(显示在界面上)
	 * 5、执行getView()方法直到arr数组所有数据加载到ListView中
	 *
	 */
	class MyAdapter extends BaseAdapter {
		// 当前选中项，-1表示未选中
		private int selectPosition = -1;

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// The row count comes from DATA alone. RESOURCEID must be at least as long, because
			// getView indexes it with the same position.
			return DATA.length;
		}

		@Override
		public Object getItem(int position) {
			return DATA[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The value is not range-checked; -1 or any position outside 0 to 6 leaves every row
		 * unhighlighted.
		 */
		public void setSelectPosition(int position) {
			// 设置selectPosition值
			selectPosition = position;
		}

		// 每显示一项回调一次该方法
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
		    // The theme is read on every bind, although only row 1 uses it.
		    String theme= preUtil.getPreferenceStr(getString(R.string.theme_key));

			ViewHolder holder;

			// 下面是每一条目的布局设置
			if (convertView == null) {
				// A view is inflated only when there is no recycled one. The holder stored as its
				// tag lets later binds skip findViewById.
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.right_list_item, null);
				ImageView iconImageView = (ImageView) convertView
						.findViewById(R.id.iconImageView);
				TextView textView = (TextView) convertView
						.findViewById(R.id.right_list_text);
				holder = new ViewHolder();
				holder.iconImageView = iconImageView;
				holder.textView = textView;

				// 保存一个对象
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 夜间模式
			if (position == 1) {
				if ("".equals(theme)||theme.equals("dayTheme")) {
					holder.iconImageView.setImageResource(R.drawable.bt_info_night);
					holder.textView.setText("夜间模式");
					// This writes to a static field of MainFragment, so that view must already
					// exist whenever row 1 is bound.
					MainFragment.backgroud_image.setVisibility(View.INVISIBLE);
					right_backgroud_image.setVisibility(View.INVISIBLE);
				}else {
					holder.iconImageView.setImageResource(R.drawable.bt_info_day);
					holder.textView.setText("日间模式");
					MainFragment.backgroud_image.setVisibility(View.VISIBLE);
					right_backgroud_image.setVisibility(View.VISIBLE);
				}
				
				// The ListView's tag ends up holding the view most recently bound for row 1.
				mListView.setTag(convertView);
			} else {
				//设置图片
				holder.iconImageView.setImageResource(RESOURCEID[position]);
				//设置正文
				holder.textView.setText(DATA[position]);
			}
			
			// 选中项使用选中背景色
			if (position == selectPosition) {
				
				// Both branches set the background and the selected state, because a recycled view
				// otherwise keeps the highlight of whichever row it showed before.
				convertView.setBackgroundColor(getResources().getColor(
						R.color.menu_item_selected_color)); // 设置点击item的背景颜色
				holder.textView.setSelected(true); // 设置文字选中状态
			} else { 
				convertView.setBackgroundColor(getResources()
						.getColor(R.color.menu_bg_color)); // 设置未选中item的背景颜色
				holder.textView.setSelected(false);
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView iconImageView;
			public TextView textView;
		}
	}

}
