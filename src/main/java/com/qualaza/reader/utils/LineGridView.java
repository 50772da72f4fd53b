/*
 * Draws separator lines after the children have drawn, working out the column count from the first
 * cell's width.
 */
package com.qualaza.reader.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * 表情面板的GridView，在格子之间画分隔线
 */
public class LineGridView extends GridView {
	private Paint linePaint;

	public LineGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(context.getResources().getColor(android.R.color.darker_gray));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int childCount = getChildCount();
		// With no cells or an unmeasured first cell there is nothing to divide, and returning here
		// avoids dividing by zero.
		if (childCount == 0 || getChildAt(0).getWidth() == 0) {
			return;
		}
		// Column count from widths; for example, 480 wide with 120-wide cells gives 4.
		int column = getWidth() / getChildAt(0).getWidth();
		if (column == 0) {
			return;
		}
		// 最后一行第一个格子的下标
		int lastRowStart = (childCount - 1) / column * column;
		// With 10 cells and 4 columns, lastRowStart is 9 / 4 * 4 = 8, so cells 8 and 9 get no
		// bottom line and cells 3 and 7 get no right line.
		for (int i = 0; i < childCount; i++) {
			View cell = getChildAt(i);
			// 不是每行最后一个时画右边线
			if ((i + 1) % column != 0) {
				canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(),
						cell.getBottom(), linePaint);
			}
			// 不是最后一行时画下边线
			if (i < lastRowStart) {
				canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(),
						cell.getBottom(), linePaint);
			}
		}
	}
}
