// Stand-in for the handmark PullToRefresh library (not served by any registry): the pull-to-refresh ListView.
// Like the library, the list holds a header row of its own at position 0, which shows while a refresh runs.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private TextView mLoading;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // Unlike the library, which builds its list from the attrs passed in, this stub ignores
        // attrs, and its refreshing header shows fixed text rather than the library's configurable
        // label.
        ListView list = new ListView(context);
        mLoading = new TextView(context);
        mLoading.setText("正在加载...");
        mLoading.setPadding(0, 20, 0, 20);
        mLoading.setGravity(android.view.Gravity.CENTER);
        mLoading.setVisibility(View.GONE);
        android.widget.FrameLayout frame = new android.widget.FrameLayout(context);
        frame.addView(mLoading);
        list.addHeaderView(frame, null, false);
        return list;
    }

    @Override
    protected void onRefreshingChanged(boolean refreshing) {
        mLoading.setVisibility(refreshing ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean isReadyForPullStart() {
        ListView list = getRefreshableView();
        if (list.getChildCount() == 0) {
            return true;
        }
        return list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        ListView list = getRefreshableView();
        int count = list.getCount();
        if (list.getChildCount() == 0) {
            return true;
        }
        View last = list.getChildAt(list.getChildCount() - 1);
        return list.getLastVisiblePosition() >= count - 1 && last.getBottom() <= list.getHeight() - list.getPaddingBottom();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        getRefreshableView().setOnScrollListener(listener);
    }
}
