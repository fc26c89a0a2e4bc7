// Stand-in for the handmark PullToRefresh library (not served by any registry): a small working replacement.
// It wraps a scrolling view; a pull down while that view is at its top, or a pull up while it is at its bottom,
// calls the listener when the Mode allows that end, and onRefreshComplete() ends the refresh.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        public static final Mode PULL_DOWN_TO_REFRESH = PULL_FROM_START;
        public static final Mode PULL_UP_TO_REFRESH = PULL_FROM_END;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final int mPullDistance;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mHeaderShown;
    private float mDownY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 3;
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    /** Shows or hides the "loading" line while a refresh runs. */
    protected void onRefreshingChanged(boolean refreshing) {}

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public final void setMode(Mode mode) {
        mMode = mode;
    }

    public final Mode getMode() {
        return mMode;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /** Whether the refresh under way was started by a pull from the start (the header). */
    public final boolean isHeaderShown() {
        return mHeaderShown;
    }

    public final boolean isRefreshing() {
        return mRefreshing;
    }

    public final void onRefreshComplete() {
        if (mRefreshing) {
            mRefreshing = false;
            onRefreshingChanged(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return false;
            case MotionEvent.ACTION_MOVE:
                return !mRefreshing && pullEnd(event.getY() - mDownY) != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                // A refresh starts only on release after a pull of more than three touch slops.
                // Nothing on screen follows the finger here, unlike the library, whose header or
                // footer is dragged out with the pull.
                int end = mRefreshing ? 0 : pullEnd(event.getY() - mDownY);
                if (end != 0) {
                    startRefresh(end > 0);
                }
                return true;
            default:
                return true;
        }
    }

    /** 1 for a pull down from the top, -1 for a pull up from the bottom that the Mode allows, else 0. */
    private int pullEnd(float dy) {
        if (dy > mPullDistance && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            return 1;
        }
        if (dy < -mPullDistance && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            return -1;
        }
        return 0;
    }

    private void startRefresh(boolean fromStart) {
        mHeaderShown = fromStart;
        mRefreshing = true;
        onRefreshingChanged(true);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }
}
