/*
 * WebView that passes every scroll change to one optional listener, after the base class has
 * handled the scroll. The listener gets the new and old horizontal and vertical offsets.
 */
package com.fenrivio.liuliang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的WebView
 */
public class CustomWebView extends WebView {

    private CustomWebViewScrollChangedListener mScrollChangedListener;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomWebViewScrollChangedListener(CustomWebViewScrollChangedListener listener) {
        // Only one listener is kept; a later call replaces it, and null removes it.
        mScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollChangedListener != null) {
            mScrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    /**
     * 滚动监听
     */
    public interface CustomWebViewScrollChangedListener {
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }
}
