package com.fenrivio.liuliang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 滚动时回调当前位置的WebView
 */
public class ScrollListenerWebView extends WebView {

    private OnScrollListener mOnScrollListener;

    public ScrollListenerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 传null取消监听
     */
    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /**
     * Passes only the new position (l, t) after the WebView has scrolled.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t);
        }
    }

    public interface OnScrollListener {
        void onScroll(int l, int t);
    }
}
