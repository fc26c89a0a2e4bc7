/*
 * Calls lazyLoad each time the fragment's user-visible hint turns true, so it can run more than
 * once, and keeps the latest hint in isVisible for subclasses.
 */
package com.fenrivio.liuliang.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载Fragment：可见时才调用lazyLoad()加载数据
 */
public abstract class LazyFragment extends Fragment {
    /** Fragment当前是否可见 */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
