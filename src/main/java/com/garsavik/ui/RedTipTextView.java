/*
 * ImageView that draws a small red dot near its top-right corner, over its normal content, while
 * the flag set through setVisibility(boolean) is true. That method overloads
 * View.setVisibility(int) rather than overriding it, so the view itself stays shown. The method
 * invalidates the view, so the change appears on the next draw.
 */
package com.garsavik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garsavik.util.GeneralUtil;

/**
 * 类的名称 : RedTipTextView<br>
 * 简要描述：带有小红点的ImageView
 */
public class RedTipTextView extends ImageView {

	private Context mContext;
	private boolean tipVisibility = false;

	public RedTipTextView(Context context) {
		super(context);

		init(context);
	}

	public RedTipTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RedTipTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mContext = context;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (tipVisibility) {
			int width = getWidth();
			// 创建画笔
			Paint p = new Paint();
			p.setColor(Color.RED);// 设置红色

			p.setAntiAlias(true);// 消除锯齿
			p.setDither(true);
			p.setStyle(Paint.Style.FILL_AND_STROKE);// 设置实心
			// 圆半径
			float radius = GeneralUtil.dip2px(mContext, 5);
			// 圆心的x坐标
			int pdTop = this.getPaddingTop();
			// The dot's right edge sits paddingTop pixels in from the right side, and its top 1
			// pixel below the top edge. For example, width 100, paddingTop 8 and radius 10 put the
			// center at (82, 11).
			float cx = width - (pdTop + radius);
			// 圆心的y坐标
			float cy = 0 + radius + 1;
			canvas.drawCircle(cx, cy, radius, p);
		}
	}

	/**
	 * 设置显示或者不显示 小红点提示
	 * 
	 * @param visibility
	 *            真显示，false不显示
	 */
	public void setVisibility(boolean visibility) {
		tipVisibility = visibility;
		this.invalidate();
	}
}
