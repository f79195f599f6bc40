/*
 * Draws one orange bar whose width is the view's width divided by the tab count, taken from the
 * tabCount styleable with a default of 2. The bar is placed at the page index times that width
 * plus a pixel offset, and both are updated through refreshRect.
 */
package com.belvovio.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belvovio.venue.R;

/**
 * 选项卡下方随页面移动的指示条
 */
public class TabImageView extends View {
	/** 选项卡个数 */
	private int count;
	/** 当前页 */
	private int position;
	/** 滑动中的像素偏移 */
	private int offset;
	private Paint paint = new Paint();

	public TabImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.tabCount);
		count = a.getInt(R.styleable.tabCount_count, 2);
		a.recycle();
		paint.setColor(Color.parseColor("#FF7700"));
	}

	/** 把指示条移到 position 页再加上 offset 像素 */
	public void refreshRect(int offset, int position) {
		this.offset = offset;
		this.position = position;
		// invalidate schedules onDraw, so the bar moves on the next frame.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth() / count;
		// Example: a width of 720 with 3 tabs gives a 240 px bar; at position 1 with offset 60 the
		// bar runs from 300 to 540.
		int left = position * width + offset;
		canvas.drawRect(left, 0, left + width, getHeight(), paint);
	}
}
