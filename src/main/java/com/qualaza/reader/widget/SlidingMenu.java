/*
 * A RelativeLayout with two full-height children: the right view at the bottom of the stack, sized
 * in onMeasure to two thirds of the width, and the center view on top of it. showRightView flips
 * showRight and animates the center view's translationX to uncover or cover the right view. While
 * the menu is open, onInterceptTouchEvent keeps touches on the uncovered strip away from the
 * center view. Both setters must run before showRightView, which uses both views.
 */
package com.qualaza.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 滑动菜单：中间是主界面(centerView)，右边是更多界面(rightView)。
 * 右边界面放在中间界面的下面，showRightView时中间界面向左滑开，露出右边界面；再调用一次则滑回。
 */
public class SlidingMenu extends RelativeLayout {
	/** 滑动动画的时长(毫秒) */
	private static final int DURATION = 250;
	/** 右边界面占整个宽度的比例(分子/分母) */
	private static final int RIGHT_WIDTH_NUM = 2;
	private static final int RIGHT_WIDTH_DEN = 3;

	private View mRightView;
	private View mCenterView;
	/** 当前是否显示右边界面 */
	private boolean showRight = false;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 设置右边界面，靠右放在中间界面的下面，未显示时不可见
	 */
	public void setRightView(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mRightView = view;
		mRightView.setVisibility(View.INVISIBLE);
		// 总是放在最底层，中间界面盖在它上面
		addView(mRightView, 0, params);
	}

	/**
	 * 设置中间的主界面，放在最上层并铺满
	 */
	public void setCenterView(View view) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mCenterView = view;
		addView(mCenterView, params);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 右边界面的宽度为整个宽度的2/3
		if (mRightView != null) {
			// Changing the params before super.onMeasure lets RelativeLayout size the right view
			// from them; a width of 720 gives it 480.
			mRightView.getLayoutParams().width = MeasureSpec.getSize(widthMeasureSpec)
					* RIGHT_WIDTH_NUM / RIGHT_WIDTH_DEN;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 显示右边界面时，点在露出的主界面部分的事件不交给主界面，
	 * 本控件也不消费，由Activity的onTouchEvent处理(回到主界面)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// With a width of 720 and a right view of 480, touches at x below 240, on the strip of
		// center view still showing, are taken from the children.
		if (showRight && ev.getX() < getWidth() - getRightWidth()) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 显示右边界面；如果右边界面已经显示，则滑回中间界面
	 */
	public void showRightView() {
		showRight = !showRight;
		// Cancelling first lets a toggle in the middle of a slide reverse from the current
		// position.
		mCenterView.animate().cancel();
		if (showRight) {
			mRightView.setVisibility(View.VISIBLE);
			// The right view becomes visible before the slide, so it is already there as the
			// center view moves off it.
			mCenterView.animate().translationX(-getRightWidth()).setDuration(DURATION);
		} else {
			mCenterView.animate().translationX(0).setDuration(DURATION)
					.withEndAction(new Runnable() {
						@Override
						public void run() {
							// 滑回后如仍是中间界面状态，隐藏右边界面
							if (!showRight) {
								mRightView.setVisibility(View.INVISIBLE);
							}
						}
					});
		}
	}

	/**
	 * 当前是否显示右边界面
	 */
	public boolean isShowRightView() {
		return showRight;
	}

	private int getRightWidth() {
		int width = mRightView.getWidth();
		// Before the first layout getWidth is 0, so the same two-thirds rule as onMeasure is used.
		if (width == 0) {
			// 尚未布局时按比例计算
			width = getWidth() * RIGHT_WIDTH_NUM / RIGHT_WIDTH_DEN;
		}
		return width;
	}
}
