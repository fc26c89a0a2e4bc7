/*
 * Serves a list of fragments to a ViewPager: the fragment at a position is the page, and the
 * list's size is the page count. The list is kept by reference, and its order sets the page order.
 */
package com.fenrivio.liuliang.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager中的Fragment页
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> list;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        return list.get(position);
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
