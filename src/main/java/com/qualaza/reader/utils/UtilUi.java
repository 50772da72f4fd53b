package com.qualaza.reader.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.qualaza.reader.R;

/**
 * @ClassName: UtilUi 
 * @Description: UI类,弹出popWindow等
 */

public class UtilUi {
	/**
	 * Only the most recently shown popup is held here. Showing another replaces the reference, so
	 * closePopUp reaches only the latest one.
	 */
	public static PopupWindow popupWindow;

	/**
	 * @description 弹出popwindow loading
	 * @param context
	 * @param parent
	 * @param resid
	 */
	public static void showPopUp(Context context, View parent, int resid) {
		View popView = LayoutInflater.from(context).inflate(R.layout.pop_view, null);
		final PopGridView gv = (PopGridView) popView.findViewById(R.id.popGridView);
		gv.setPopGridViewResource(resid);
		
		// The size is fixed at 160 by 160 pixels, regardless of screen density.
		popupWindow = new PopupWindow(popView, 160, 160);
		popupWindow.setFocusable(true);// 设置后可按退键dismiss
		popupWindow.setOutsideTouchable(true);// 设置touch outside, now can
												// touch outside to dismiss
		popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.pop_bg));
		
		// 显示在控件上方
		int[] location = new int[2];
		parent.getLocationOnScreen(location);
		// Subtracting the popup height puts it directly above parent. For example, a parent at
		// y=500 gives a popup top at 340.
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, location[0],
		location[1] - popupWindow.getHeight());
	}

	/**
	 * @description popwindow 关闭
	 */
	public static void closePopUp() {
		// Does nothing when no popup was created or it is already closed.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
}
