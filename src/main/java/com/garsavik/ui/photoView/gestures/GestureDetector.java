package com.garsavik.ui.photoView.gestures;

import android.view.MotionEvent;

/**
 * 
 * 
 * @description 手势识别
 * 
 * 
 *
 */
public interface GestureDetector {
    /**
     * 
     * @param ev 传入的触摸事件
     * 
     * @return 返回处理结果
     * 
     *@see 进行拖动或者放大的手势判断
     */
    boolean onTouchEvent(MotionEvent ev);

    /**
     * 
     * @return 返回True或者False
     * 
     *@see 判断用户是手否进入用户是否进入放大或者缩小状态
     */
    boolean isScaling();

    /**
     * 
     * @param listener 传入自定义的OnGestureListener
     * 
     *@see 设置自定义的监听器
     */
    void setOnGestureListener(OnGestureListener listener);
}
