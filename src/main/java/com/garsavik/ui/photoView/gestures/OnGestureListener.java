package com.garsavik.ui.photoView.gestures;

/**
 * 
 * 
 * @description 自定义的一个监听器
 * 
 * 
 *
 */
public interface OnGestureListener {
  /**
   * 
   * @param dx X轴上移动的距离
   * @param dy Y轴上移动的距离
   * 
   *@see 相对于ImageView同级或者父级的View的移动的距离
   */
    void onDrag(float dx, float dy);

    /**
     * 
     * @param startX 手指的X
     * @param startY 手指的Y
     * @param velocityX 在X轴上移动的速度
     * @param velocityY 在Y轴上移动的速度
     * 
     *@see 做出快速移动ImageView的条件判断
     */
    void onFling(float startX, float startY, float velocityX, float velocityY);

    /**
     * 
     * @param scaleFactor 缩放系数
     * @param focusX 中心为X
     * @param focusY 中心为Y
     * 
     *@see 用于判断ImageView缩放时，可以进行那些限制
     */
    void onScale(float scaleFactor, float focusX, float focusY);
}
