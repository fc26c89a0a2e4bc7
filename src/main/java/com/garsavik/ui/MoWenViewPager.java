/*
 * ViewPager whose swiping can be switched off. While isScrollable is false, both touch hooks
 * return false, so the pager neither intercepts nor consumes touches and its children handle them.
 */
package com.garsavik.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 类名 : MoWenViewPager
 * 功能描述 : ViewPager
 */
public class MoWenViewPager extends ViewPager {

	/**
	 * Starts false, so a new pager ignores swipes until setScrollable(true) is called.
	 */
	private boolean isScrollable; // 默认不拦截

	public MoWenViewPager(Context context) {
		super(context);
	}

	public MoWenViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!this.isScrollable) {
			return false;
		} else {
			return super.onTouchEvent(ev);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!this.isScrollable) {
			return false;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	public boolean isScrollable() {
		return isScrollable;
	}

	public void setScrollable(boolean isScrollable) {
		this.isScrollable = isScrollable;
	}
}
