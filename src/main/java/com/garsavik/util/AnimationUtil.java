/*
 * Static helpers that build and start view animations. Each call creates a new animation and
 * stores it in one shared static field. The most involved helper, executeViewRunningAnimation,
 * reads the window positions of a start view and an end view. It then adds a full-screen
 * transparent overlay to the Activity's decor view and places the animated view on it at the start
 * position. A caller callback builds an AnimationSet, and a translate to the centre of the end
 * view is added to that set.
 */
package com.garsavik.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

/**
 * 
 * @description 该类内进行一些动画的工具方法，如常使用的平移，缩放动画
 * 
 * 
 *
 */
public class AnimationUtil {
	
	/**
	 * Each animation method overwrites this field, so it only refers to the most recently created
	 * animation.
	 */
	private static Animation animtaion;
	
/**
 * 
 * @param shareInterpolator 一般设置true
 * @param as 这是一个可边参数，传入的是Animation的对象，可以同时传入多个
 * @return 返回一个AnimationSet
 * 
 *@see 把多个动画对象集合在一个AnimationSet
 */
	public static AnimationSet assemblyAnimationSet(boolean shareInterpolator,Animation ...as) {
		
		// Every passed animation is added in argument order; with no arguments the set is empty.
		AnimationSet animationSet = new AnimationSet(shareInterpolator);
		for (Animation animation : as) {
			animationSet.addAnimation(animation);
		}
		return animationSet;
	}
	
	/**
	 * 
	 * @param view 视图需要的动画的View
	 * @param toXDelta X轴移动的距离结束的点
	 * @param toYDelta Y轴移动的距离结束的点
	 * @param duration 动画的
	 * 
	 *@see 该方法是用于立即移动某个View
	 */
	public static void translateAnimation(View view,float toXDelta,float toYDelta,int duration,boolean fillAfter) {
		
		// The move starts at the view's current position (delta 0) and ends offset by toXDelta and
		// toYDelta pixels.
		animtaion = new TranslateAnimation(0,toXDelta, 0, toYDelta);
		animtaion.setDuration(duration);
		animtaion.setFillAfter(fillAfter);
		view.startAnimation(animtaion);
	}
	
	/**
	 * 
	 * @param view 视图需要的动画的View
	 * @param sy 设置您View缩放的比例
	 * @param duration 动画时长
	 *
	 *@see 用于一个view比例不确定时也可以实现动画效果
	 */
	public static void scaleAnimation(View view,float sy,float sx,int duration,boolean fillAfter) {

		// Scales both axes from sy up to full size, pivoting on the view's centre; for example sy
		// = 0.5 grows the view from half size to full size.
		animtaion = new ScaleAnimation(sy, 1, sy, 1, Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF ,0.5f);
		animtaion.setInterpolator(new AccelerateInterpolator());
		animtaion.setDuration(duration);
		animtaion.setFillAfter(fillAfter);
		view.startAnimation(animtaion);
	}
	/**
	 * 
	 * @param animationView 产生的动画的View
	 * @param startView 需要的产生动画View的位置
	 * @param endView 产生动画View需要达到的位置
	 * @param context 上下文,为了获取WindowsManager
	 * @param listener 一般传null,这是动画监听
	 * @param animationCallback 设置动画的
	 * 
	 *@see 把一个View作为动画View,处理排除状态栏的偏移量
	 */
	public static void executeViewRunningAnimation(View animationView,View startView,View endView,Context context,AnimationListener listener,AnimationExcuteCallback animationCallback) {
		// Location is in window coordinates, so it matches the overlay, which fills the decor
		// view.
		int[] start_location = new int[2];
		startView.getLocationInWindow(start_location);
		// context must be an Activity, because createAnimLayout casts it to reach the window.
		ViewGroup mAnimMaskLayout = createAnimLayout(context);
		mAnimMaskLayout.addView(animationView);
		// The margins are set after addView, so they take effect on the next layout pass and the
		// view sits at the start view's top-left corner.
		View view = addViewToAnimLayout(animationView, start_location);
		int[] end_location = new int[2];
		endView.getLocationInWindow(end_location);

		// The target is the centre of the end view relative to the start corner; for example, a
		// start x of 100, an end x of 300 and an end width of 80 give 300 - 100 + 40 = 240.
		// getMeasuredWidth is 0 before the end view has been measured.
		int offsetX = end_location[0] - start_location[0]
				+ endView.getMeasuredWidth() / 2;
		int offsetY = end_location[1] - start_location[1]
				+ endView.getMeasuredHeight() / 2;
		// The callback receives the overlay and the computed offsets and must return a non-null
		// set, which is dereferenced on the next lines.
		AnimationSet animationSet = animationCallback.excute(mAnimMaskLayout,
				offsetX, offsetY);
		Animation mTranslateAnimation = new TranslateAnimation(0, offsetX, 0,
				offsetY);
		mTranslateAnimation.setInterpolator(new AccelerateInterpolator());
		// The translate lasts as long as the set returned by the callback, so the move and the
		// callback's effects end together.
		mTranslateAnimation.setDuration(animationSet.getDuration());
		animationSet.addAnimation(mTranslateAnimation);
		view.startAnimation(animationSet);
		// The listener is attached only when one is given; passing null leaves the set without a
		// listener.
		if (listener!=null) {
			animationSet.setAnimationListener(listener);
		}
	}

	/**
	 * 
	 * @param context 获取windowManager
	 * @return 返回添加动画的父View
	 * 
	 *@see 把产生动画的View添加到父视图 
	 */
	private static ViewGroup createAnimLayout(Context context) {
		// The overlay is a full-size, transparent LinearLayout added as a child of the window's
		// decor view.
		ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow()
				.getDecorView();
		LinearLayout animLayout = new LinearLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		animLayout.setLayoutParams(lp);
		// Integer.MAX_VALUE is used as a fixed id for the overlay view.
		animLayout.setId(Integer.MAX_VALUE);
		animLayout.setBackgroundResource(android.R.color.transparent);
		rootView.addView(animLayout);

		return animLayout;
	}

	
	/**
	 * 
	 * @param view View参数是用来加载到activity布局的View
	 * @param location 需要的动画的位置
	 * @return 返回分配好另一个布局的
	 * 
	 *@see 把动画View加到布局上但是位置是有要求的，所以返回位置发生变化的View是可以实现动画运行
	 */
	private static View addViewToAnimLayout(View view, int[] location) {
		// The x and y from getLocationInWindow become the left and top margins, so the view is
		// drawn at that window position inside the full-screen overlay.
		int x = location[0];
		int y = location[1];
		LinearLayout.LayoutParams lp = new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.leftMargin = x;
		lp.topMargin = y;
		view.setLayoutParams(lp);
		return view;
	}

	
	/**
	 * The callback supplies the AnimationSet that executeViewRunningAnimation runs, and may use
	 * the overlay and offsets to build it.
	 */
	public interface AnimationExcuteCallback {
		public AnimationSet excute(ViewGroup mAnimMaskLayout, int offsetX,
				int offsetY);

	}
}
