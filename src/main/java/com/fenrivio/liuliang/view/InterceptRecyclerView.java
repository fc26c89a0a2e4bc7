/*
 * A RecyclerView that, while its first or last item is fully visible under a LinearLayoutManager,
 * keeps its parent chain from intercepting drags that push past that end. The down point is stored
 * on ACTION_DOWN and compared on each ACTION_MOVE; any other move lets the parent intercept again.
 * The event always continues to the normal RecyclerView dispatch.
 */
package com.fenrivio.liuliang.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * RecyclerView触摸事件拦截
 *
 */
public class InterceptRecyclerView extends RecyclerView {
    /**
     * Touch points of the gesture: start is recorded on ACTION_DOWN and end on each ACTION_MOVE.
     */
    private float startY, startX;
    private float endY, endX;
    private float distanceX;
    private float distanceY;

    public InterceptRecyclerView(Context context) {
        super(context);
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        LayoutManager layoutManager = getLayoutManager();
        // Only LinearLayoutManager is handled; with any other layout manager, events go straight
        // to the default dispatch.
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            //获取最后一个完全显示的ItemPosition
            int lastVisibleItem = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // Completely visible positions are used, so an end counts as reached only when that
            // item is fully on screen; both calls return -1 when no item is fully visible.
            int firstVisibleItem = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

            // 判断是否滑动到了第一个条目或最后一个条目
            if (firstVisibleItem == 0 || lastVisibleItem == (getAdapter().getItemCount() - 1)) {

                switch (ev.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        startY = ev.getY();
                        startX = ev.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The direction is taken from the whole drag since ACTION_DOWN, not the
                        // last step. Growing x at the first item or shrinking x at the last item
                        // blocks the parent, and any other move releases it.
                        endY = ev.getY();
                        endX = ev.getX();
                        distanceX = Math.abs(endX - startX);
                        distanceY = Math.abs(endY - startY);
                        //判断滑动方向
                        if(firstVisibleItem == 0 && startX < endX ){
                            //在第一个条目处向右滑动，请求父类以及祖先元素不要拦截
                            if(firstVisibleItem == 0 || lastVisibleItem == getAdapter().getItemCount()-1){
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }else if(lastVisibleItem == getAdapter().getItemCount()-1 && startX > endX){
                            //在最后一个条目处向左滑动，请求父类以及祖先元素不要拦截
                            if(firstVisibleItem == 0 || lastVisibleItem == getAdapter().getItemCount()-1){
                                getParent().requestDisallowInterceptTouchEvent(true);
                            }
                        }else{
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }

                        break;
                }
            }
        }
        // Always delegates, so the list still scrolls and its children still receive the event;
        // only the parent's interception is changed.
        return super.dispatchTouchEvent(ev);
    }
}
