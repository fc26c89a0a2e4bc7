/*
 * Fades ViewPager pages by their distance from the center. Alpha falls linearly from 1 at position
 * 0 to 0.5 at position -1 or 1, so position -0.5 gives 0.75. Pages at -1 or further left are left
 * unchanged, and pages past 1 become invisible.
 */
package com.garsavik.animation;

import android.annotation.SuppressLint;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.nineoldandroids.view.ViewHelper;

/**
 * 类名 : AlphaPageTransformer
 * 功能描述 : ViewPager滑动转换动画
 */
@SuppressLint("NewApi")
public class AlphaPageTransformer implements ViewPager.PageTransformer {

	@Override
	public void transformPage(View page, float position) {
		if (position <= -1.0F) {
			// 左侧完全移出的页面不做处理
		} else if ( position < -1.0F)
			ViewHelper.setAlpha(page, 0.0F);
		else if( position <= 0.0f){
			ViewHelper.setAlpha(page, position / 2 + 1.0F);
		}else if( position <= 1.0F){
			ViewHelper.setAlpha(page, 1.0F - position / 2);
		}else{
			ViewHelper.setAlpha(page, 0.0F);
		}
	}
}
