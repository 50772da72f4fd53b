/*
 * Shows the user's saved articles from the local database in a list and lets them open one or
 * delete several. Data flows from DBManager into the static newsList, then into a
 * FavoritesListAdapter. The adapter is rebuilt in either normal mode (tap opens the article) or
 * delete mode (tap toggles a checkbox). Selection state lives in the adapter's static isSelected
 * map, keyed by list position, and the confirm, delete and select-all logic all read it by index
 * into newsList. onCreate must run init before getFavoritesData, because the query needs dbManager
 * and the list views.
 */
package com.qualaza.reader.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.qualaza.reader.R;
import com.qualaza.reader.adapter.FavoritesListAdapter;
import com.qualaza.reader.db.DBManager;
import com.qualaza.reader.object.News;
import com.qualaza.reader.object.NewsAd;
import com.qualaza.reader.utils.PreferenceUtil;

import java.util.List;
import java.util.Map;

public class Favorites extends Activity{
	private Context mContext;
	private ListView listView;
	private FavoritesListAdapter favoritesListAdapter;
	
	/**
	 * Static so the nested click listener and the delete loops can index it; positions here line
	 * up with adapter rows and with keys in FavoritesListAdapter.isSelected.
	 */
	public static List<News> newsList;
	private DBManager dbManager;
	
	public ImageView backBt = null;//返回按钮,点击返回按钮,返回到主界面
	public String html = "";
	private PreferenceUtil preUtil = new PreferenceUtil(this);
	private LinearLayout backgroud_image = null;
	
	private LinearLayout selectAll;
	private LinearLayout actionLinearLayout;
	private Button deleteBt;
	private Button cancelBt;
	private CheckBox selectAllCheckBox;
	private TextView emptyTextView;
	/**
	 * Menu.FIRST is 1, which matches the item id added in onCreateOptionsMenu, so that item
	 * reaches the delete-mode branch.
	 */
	protected static final int MENU_DELETE_MODE  = Menu.FIRST;
	
	/**
	 * Read from the launching intent and forwarded unchanged to Content on item click; they stay
	 * null when the intent carries no extras.
	 */
	private String get_comment_url;
	private String pub_comment_url;
	
	/**
	 * Keeps the activity as the context later used to build the empty-view TextView and to start
	 * Content from the inner listener.
	 */
	public Favorites(){
		mContext = this;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites);
		// Order matters: extras first, then init creates dbManager and finds the views, then
		// getFavoritesData queries and binds the list.
		getIntentExtras();
		init();
		getFavoritesData();
	}
	
	private void getIntentExtras(){
		Bundle bundle;
		bundle = this.getIntent().getExtras();
		
		if(bundle != null){
			get_comment_url = bundle.getString("get_comment_url");
			pub_comment_url = bundle.getString("pub_comment_url");
		}
	}
	
	/**
	 * 取得收藏夹中的数据,并显示
	 */
	private void getFavoritesData(){
		// Replaces the shared list with a fresh query; switching to normal mode builds a new
		// adapter over it, so the screen reflects the database after a delete too.
		newsList = dbManager.getFavoritesNewsList();
		setListViewToNormalMode();		
	}

	/**
	 * 初始化变量
	 */
	private void init(){
		dbManager = new DBManager(this);
		
		backBt = (ImageView) findViewById(R.id.backBt);
		backgroud_image = (LinearLayout)findViewById(R.id.backgroud_image);
		
		//取得listview
		listView = (ListView)findViewById(R.id.favorites_ListView);
		
		selectAll = (LinearLayout) findViewById(R.id.selectAll);
		actionLinearLayout = (LinearLayout)findViewById(R.id.actionLinearLayout);
		
		deleteBt = (Button) findViewById(R.id.deleteBt);
		cancelBt = (Button) findViewById(R.id.cancelBt);
		selectAllCheckBox = (CheckBox) findViewById(R.id.selectAllCheckBox);
		
		// The text view is layered over the layout with addContentView; setListViewToNormalMode
		// registers it as the list's empty view, so the ListView shows it only when the adapter
		// has no rows.
		emptyTextView = new TextView(mContext);
		emptyTextView.setPadding(15, 150, 5, 5);
		emptyTextView.setText("收藏夹为空");
		addContentView(emptyTextView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));	
		
		String theme = preUtil.getPreferenceStr(getString(R.string.theme_key));
		// An unset theme preference counts as day theme; any value other than the two known names
		// leaves the background's visibility as the layout set it.
		theme = "".equals(theme)?"dayTheme":theme;
		if ("nightTheme".equals(theme)) {
			backgroud_image.setVisibility(View.VISIBLE);
		} else if ("dayTheme".equals(theme)) {
			backgroud_image.setVisibility(View.INVISIBLE);
		}
			
		//"返回"按钮,返回到主界面
		backBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the incoming intent back as the result with RESULT_OK before closing.
				setResult(RESULT_OK, getIntent());
				finish();
			}
		});
		
		cancelBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setListViewToNormalMode();
			}
		});
		
		deleteBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteConfirm();
				
			}
		});
		
		selectAllCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAllItem();
			}
		});
	}
	
	/*
	 * "全选"
	 */
	private void selectAllItem(){		
		// The checkbox has already flipped when the click listener runs, so its new state is
		// pushed to every row by the adapter and the list is redrawn.
		boolean selectAllBool = selectAllCheckBox.isChecked();		
		//通知adapter改变checkbox的状态,重绘listview
		favoritesListAdapter.setSelectAll(selectAllBool);
		favoritesListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除listview选中项的相关文章
	 */
	private void deleteArticles(){
		// Walks positions 0 to size-1 of the selection map; each selected position is looked up at
		// the same index in newsList and removed by its news id and category id. Reloading
		// afterwards refreshes the list and returns it to normal mode.
		Map<Integer, Boolean> isSelected = FavoritesListAdapter.isSelected;
		int size = isSelected.size();
		for(int i=0;i<size;i++){
			if(isSelected.get(i)){
				int newsid = Favorites.newsList.get(i).getNewsId();
				int catid = Favorites.newsList.get(i).getCatId();
				dbManager.deleteFromFavorites(newsid, catid);
			}
		}
		getFavoritesData();		
	}
	
	/**
	 * 确认删除收藏夹中的文章
	 */
	private void deleteConfirm(){
		
		// Counts selected rows first; with none selected only a toast is shown, otherwise the
		// dialog's confirm button runs deleteArticles and its cancel button does nothing.
		Map<Integer, Boolean> isSelected = FavoritesListAdapter.isSelected;
		int size = isSelected.size();
		int selCount = 0;
		for(int i=0;i<size;i++){
			if(isSelected.get(i)){
				++selCount;							
			}
		}
		if (selCount==0){
			showMsg("没有选择任何选项，不能进行删除操作");
		}
		else{
			new AlertDialog.Builder(this).setTitle("删除")
			.setMessage("确定删除这些文章吗？")
			   .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        	deleteArticles();
			        }
			   })
			   .setNegativeButton("取消", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        }
			   })
			   .show();
		}		
	}
	
	private void setListViewToDeleteMode(){
		// Delete mode is entered only when there is at least one favourite; otherwise a toast
		// explains that nothing can be deleted.
		if ((newsList!=null) && (newsList.size()>0)){
			selectAll.setVisibility(View.VISIBLE);
			actionLinearLayout.setVisibility(View.VISIBLE);
			
			// A new adapter starts with its own selection state, so the select-all box is cleared
			// to match.
			selectAllCheckBox.setChecked(false);
			
			favoritesListAdapter = new FavoritesListAdapter(this, newsList, "DELETE_MODE");
			listView.setAdapter(favoritesListAdapter);
			
			/*
			 * must to do below,otherwise the checkbox in ListView(focusable)
			 * can't response click event.
			 * */
			listView.setItemsCanFocus(false);
			
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// The row's ViewHolder comes from the view tag; its checkbox is toggled, the
					// new state is written to the map at this position, and select-all is
					// re-synced.
					FavoritesListAdapter.ViewHolder vHolder = (FavoritesListAdapter.ViewHolder)view.getTag();
					vHolder.checkbox.toggle();
					boolean isChecked = vHolder.checkbox.isChecked();
					FavoritesListAdapter.isSelected.put(position, isChecked);
					
					checkSelectedAll();
					
				}				
			});			
		}
		else{
			showMsg("收藏夹为空，不能删除");
		}
	}
	
	/*
	 * 判断是否全部项都被选中,如果是全选中状态,则自动将"全部选择"选择框选中
	 */
	private void checkSelectedAll(){
		// Checks select-all only when every entry is true. For example, three entries all true
		// give 3 == 3 and it is checked; one false gives 2 != 3 and it is cleared. An empty map
		// gives 0 == 0.
		int selectedCount = 0;
		Map<Integer, Boolean> isSelected = FavoritesListAdapter.isSelected;
		int size = isSelected.size();
		for(int i = 0;i<size;i++){
			if(isSelected.get(i)){
				++selectedCount;				
			}
		}
		//判断是否全部被选中
		if(selectedCount == size){
			selectAllCheckBox.setChecked(true);					
		}
		else{
			selectAllCheckBox.setChecked(false);
		}
	}
	
	private void setListViewToNormalMode(){
		// Used on first load, on cancel and after deletion. It restores the article-opening click
		// listener and hides the select-all and action bars that delete mode shows.
		favoritesListAdapter = new FavoritesListAdapter(this, newsList, "NORMAL_MODE");
		listView.setAdapter(favoritesListAdapter);		
		listView.setEmptyView(emptyTextView);
		listView.setOnItemClickListener(new ItemClickListener());
		selectAll.setVisibility(View.GONE);
		actionLinearLayout.setVisibility(View.GONE);
	}
	
	
	private void showMsg(String msg){
		Toast.makeText(Favorites.this, msg, Toast.LENGTH_SHORT).show();
	}
	
	/*
	 * 响应菜单创建事件,添加"删除"选项
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		//第一个参数:组ID
		//第二个参数:每个选项的唯一标识,onOptionsItemSelected函数靠此判断是响应哪个item
		//第三个参数:不同组之间的排序关系
		//第四个参数:条目显示的标题
		menu.add(0, 1, 0, "删除").setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}
	
	/*
	 * 响应菜单点击事件
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal;
		//以下是菜单选项的整数常量
		switch (item.getItemId()) {
		case MENU_DELETE_MODE:
			setListViewToDeleteMode();
			retVal = true;
			break;
		default:
			// Unhandled items return false so they are not reported as consumed.
			retVal = false;
		}
		return retVal;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in init.
		if (dbManager!=null)
			dbManager.closeDB();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		// Redraws rows when returning to this screen; this relies on onCreate having already built
		// the adapter.
		favoritesListAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	// listview被点击时的响应事件监听类
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View parentView,
				int position, long itemrowid) {

			News news = Favorites.newsList.get(position);
			
			Intent intent = new Intent(mContext, Content.class);   
			intent.putExtra("NEWS", news); 
			intent.putExtra("tabID", news.getTabId()); 
			intent.putExtra("position", position); 
			intent.putExtra("articleBaseUrl", ""); 
			intent.putExtra("get_comment_url", get_comment_url);
			intent.putExtra("pub_comment_url", pub_comment_url);
			intent.putExtra("favorite","yes");
			intent.putExtra("newsAd", new NewsAd(news.getNewsAdId(),news.getLinkUrl(),news.getImageUrl()));
			mContext.startActivity(intent); 
		}
	}
}
