/*
 * A ListView with a hidden header for pull-to-refresh and an optional footer for load-more, both
 * reported to one OnRefreshListener. onTouchEvent drives a four-state machine (DONE,
 * PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING). changeHeaderViewByState is the one place that
 * turns a state into the header's padding, arrow, progress bar and text. The caller ends a refresh
 * with onRefreshComplete and a load with finishFootView or removeFootView. Until then, REFRESHING
 * or isLoadingMore blocks a second request. The list is its own scroll listener, so coming to rest
 * at the bottom also loads more.
 */
package com.qualaza.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qualaza.reader.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 头部(refresh_list_header)平时隐藏在列表顶部之上，列表在顶部时下拉露出，松开后刷新；
 * 尾部(refresh_list_footer)由addFootView加上，滚动到底部或点击时加载更多。
 */
public class RefreshListView1 extends ListView implements AbsListView.OnScrollListener {
	/** 头部状态：隐藏 */
	private static final int DONE = 0;
	/** 头部状态：下拉中，松开不刷新 */
	private static final int PULL_TO_REFRESH = 1;
	/** 头部状态：下拉足够，松开刷新 */
	private static final int RELEASE_TO_REFRESH = 2;
	/** 头部状态：正在刷新 */
	private static final int REFRESHING = 3;
	/** 手指移动距离与头部露出距离之比 */
	private static final int RATIO = 3;

	private LayoutInflater inflater;

	private View headView;
	private ImageView headArrow;
	private ProgressBar headProgress;
	private TextView headText;
	private TextView headLastUpdate;
	/**
	 * Measured once in init, before the header is attached. DONE pads the header top by minus this
	 * value so the header sits fully above the list, and a pull must reach this offset to arm a
	 * refresh.
	 */
	private int headHeight;
	private int state = DONE;
	/** 本次触摸是否从列表顶部开始记录 */
	private boolean isRecorded = false;
	/**
	 * Y of the touch where the current pull started; with RATIO it turns finger travel into header
	 * travel.
	 */
	private int startY;

	private View footView;
	private ProgressBar footProgress;
	private TextView footText;
	/** 尾部是否正在加载更多 */
	private boolean isLoadingMore = false;

	private OnRefreshListener refreshListener;

	public RefreshListView1(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		inflater = LayoutInflater.from(context);

		// Inflated with no parent, so the header has no layout params yet; measureView supplies
		// them.
		headView = inflater.inflate(R.layout.refresh_list_header, null);
		headArrow = (ImageView) headView.findViewById(R.id.refresh_list_header_pull_down);
		headProgress = (ProgressBar) headView.findViewById(R.id.refresh_list_header_progressbar);
		headText = (TextView) headView.findViewById(R.id.refresh_list_header_text);
		headLastUpdate = (TextView) headView.findViewById(R.id.refresh_list_header_last_update);
		// The height is needed before the first layout, so the header is measured by hand;
		// changeHeaderViewByState then applies the DONE padding, so the header starts hidden.
		measureView(headView);
		headHeight = headView.getMeasuredHeight();
		changeHeaderViewByState();
		// 头部不可点击，点击列表项时position仍由getItemAtPosition换算
		addHeaderView(headView, null, false);

		footView = inflater.inflate(R.layout.refresh_list_footer, null);
		footProgress = (ProgressBar) footView.findViewById(R.id.refresh_list_footer_progressbar);
		footText = (TextView) footView.findViewById(R.id.refresh_list_footer_text);
		// The footer handles its own clicks, because addFootView attaches it as not selectable, so
		// the list reports no item click for it.
		footView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});

		// Setting another OnScrollListener on this list replaces this one and stops load-more when
		// the list comes to rest at the bottom.
		setOnScrollListener(this);
	}

	/**
	 * 设置刷新、加载更多的监听器
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 显示正在刷新的头部(如先显示缓存数据、再从网络获取时)，不回调onRefresh
	 */
	public void setHeaderView() {
		// REFRESHING makes onTouchEvent ignore pulls until onRefreshComplete, and setSelection(0)
		// scrolls the fully shown header into view.
		state = REFRESHING;
		changeHeaderViewByState();
		setSelection(0);
	}

	/**
	 * 刷新完成，隐藏头部并记下更新时间
	 */
	public void onRefreshComplete() {
		// Only a refresh that really ran records the time; in any other state this call just hides
		// the header again.
		if (state == REFRESHING) {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			headLastUpdate.setText(getContext().getString(
					R.string.app_list_header_refresh_last_update, format.format(new Date())));
			headLastUpdate.setVisibility(View.VISIBLE);
		}
		state = DONE;
		changeHeaderViewByState();
	}

	/**
	 * 加上加载更多的尾部
	 */
	public void addFootView() {
		// The footer count guard means repeated calls attach the footer only once.
		if (getFooterViewsCount() == 0) {
			addFooterView(footView, null, false);
		}
	}

	/**
	 * 加载更多结束，尾部恢复为可再次加载的状态
	 */
	public void finishFootView() {
		// Leaves the footer attached and restores only its idle text and progress bar, so the next
		// click or rest at the bottom can load again.
		isLoadingMore = false;
		footProgress.setVisibility(View.GONE);
		footText.setText(R.string.app_list_footer_more);
	}

	/**
	 * 去掉加载更多的尾部
	 */
	public void removeFootView() {
		// Clearing the flag lets a later addFootView start from a state that can load.
		isLoadingMore = false;
		if (getFooterViewsCount() > 0) {
			removeFooterView(footView);
		}
	}

	/**
	 * 尾部进入加载状态并回调more
	 */
	private void loadMore() {
		// Both guards stop duplicates: a scroll stop and a click during one load call more only
		// once, and with no footer nothing is requested.
		if (isLoadingMore || getFooterViewsCount() == 0) {
			return;
		}
		isLoadingMore = true;
		footProgress.setVisibility(View.VISIBLE);
		footText.setText(R.string.app_list_footer_loading);
		if (refreshListener != null) {
			refreshListener.more();
		}
	}

	/**
	 * getCount includes the header and the footer. With one header, 20 rows and the footer, the
	 * count is 22 and the footer is at position 21; loading starts only when that position is on
	 * screen at rest.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 停止滚动时尾部已经露出，加载更多
		if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
				&& getLastVisiblePosition() == getCount() - 1) {
			loadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Moves the header by hand for a pull from the top, then always passes the event on to
		// ListView, so ordinary scrolling still works.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull counts only if it starts while position 0, the header, is the first one
			// shown.
			if (getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = (int) ev.getY();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int tempY = (int) ev.getY();
			// A touch that began lower down starts recording once the list reaches its top, so the
			// pull is measured from there.
			if (!isRecorded && getFirstVisiblePosition() == 0) {
				isRecorded = true;
				startY = tempY;
			}
			if (state != REFRESHING && isRecorded) {
				// Integer division by RATIO means three pixels of finger travel reveal one pixel
				// of header. A move of 1 or 2 pixels gives 0, so the state stays DONE.
				int offset = (tempY - startY) / RATIO;
				// A positive offset moves to PULL_TO_REFRESH and falls through to the block below
				// in the same event.
				if (state == DONE && offset > 0) {
					state = PULL_TO_REFRESH;
					changeHeaderViewByState();
				}
				if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
					// 下拉时保持头部在顶部
					setSelection(0);
					// Example with a header 100 tall: a 150-pixel drag gives offset 50
					// (PULL_TO_REFRESH, padding -50, half the header shown). A 300-pixel drag
					// gives 100 and switches to RELEASE_TO_REFRESH; moving back under 300 returns
					// to PULL_TO_REFRESH.
					if (offset <= 0) {
						// 推回顶部
						state = DONE;
						changeHeaderViewByState();
					} else if (offset >= headHeight && state == PULL_TO_REFRESH) {
						state = RELEASE_TO_REFRESH;
						changeHeaderViewByState();
					} else if (offset < headHeight && state == RELEASE_TO_REFRESH) {
						state = PULL_TO_REFRESH;
						changeHeaderViewByState();
					}
					// When the state fell back to DONE, changeHeaderViewByState has already set
					// the padding to -headHeight, and this line must not overwrite it.
					if (state != DONE) {
						headView.setPadding(0, offset - headHeight, 0, 0);
					}
				}
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Letting go short of the header height cancels; letting go at or past it is the only
			// path that calls onRefresh.
			if (state == PULL_TO_REFRESH) {
				state = DONE;
				changeHeaderViewByState();
			} else if (state == RELEASE_TO_REFRESH) {
				state = REFRESHING;
				changeHeaderViewByState();
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			}
			// Recording ends with every gesture, so the next pull needs a new start at the top.
			isRecorded = false;
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 按状态改变头部的显示
	 */
	private void changeHeaderViewByState() {
		// Only REFRESHING and DONE set the padding here; during a pull, onTouchEvent sets it from
		// the offset after this call.
		switch (state) {
		case PULL_TO_REFRESH:
			headArrow.setVisibility(View.VISIBLE);
			headArrow.setImageResource(R.drawable.refresh_list_pull_down);
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.app_list_header_refresh_down);
			break;
		case RELEASE_TO_REFRESH:
			headArrow.setVisibility(View.VISIBLE);
			headArrow.setImageResource(R.drawable.refresh_list_release_up);
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.app_list_header_refresh_up);
			break;
		case REFRESHING:
			headView.setPadding(0, 0, 0, 0);
			headArrow.setVisibility(View.GONE);
			headProgress.setVisibility(View.VISIBLE);
			headText.setText(R.string.app_list_header_refreshing);
			break;
		case DONE:
			// A negative top padding equal to the measured height hides the header above the first
			// row, while it stays in the adapter at position 0.
			headView.setPadding(0, -headHeight, 0, 0);
			headArrow.setImageResource(R.drawable.refresh_list_pull_down);
			headProgress.setVisibility(View.GONE);
			headText.setText(R.string.app_list_header_refresh_down);
			break;
		}
	}

	/**
	 * 在加入列表之前量出头部的高度
	 */
	private void measureView(View child) {
		// The view has no parent yet, so there is no parent measure spec and the width is measured
		// unconstrained.
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			child.setLayoutParams(p);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed layout height is measured exactly. Otherwise UNSPECIFIED lets the header report
		// the natural height of its content, which becomes headHeight.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * 刷新和加载更多的回调
	 */
	public interface OnRefreshListener {
		/** 下拉松开后刷新 */
		public void onRefresh();

		/** 加载更多 */
		public void more();

		public void startOtherApp();

		public void DownLoadApp();
	}
}
