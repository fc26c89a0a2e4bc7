/*
 * Hosts a two-tab screen whose ViewPager switches between a HighPriceFragment and a
 * ForwardFragment, with a coloured tab title and an indicator line that slides under the tabs.
 * Setup is deferred: onCreateView binds the views and sets isPrepared, and lazyLoad runs init only
 * the first time the fragment is both prepared and visible. After mHasLoadedOnce is set, each new
 * view is set up at once in onCreateView. The page-change listener shares currentIndex,
 * screenWidth and size with init to place the line, and onResume and onPause report page start and
 * end for analytics.
 */
package com.fenrivio.liuliang.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.MyFragmentPagerAdapter;
import com.fenrivio.liuliang.common.CustomApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class TaskExchangeFragment extends LazyFragment {

    private int size;
    private RelativeLayout rl_efficient_exchange, rl_forward;
    private TextView tv_efficient_exchange, tv_forward;
    private ViewPager mPageVp;

    private List<Fragment> mFragmentList = new ArrayList<Fragment>();
    private HighPriceFragment highPriceFg;
    private ForwardFragment forwardFg;
    /**
     * mHasLoadedOnce turns true at the end of the first init; isPrepared is set once views exist
     * and is never cleared here.
     */
    private boolean mHasLoadedOnce, isPrepared;
    private MyFragmentPagerAdapter mFragmentAdapter;
    // indicator line under the tabs
    private ImageView mTabLineIv;
    private int screenWidth;// screen width in pixels
    private int currentIndex;// index of the currently selected page
    private String mPageName = "TaskExchangeFragment";
    private CustomApplication app;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_exchange_flow, container, false);
        // Views must be bound before init, which attaches listeners and the adapter to them.
        findViewById(view);
        // A view made again after the first load gets its pager and listeners at once.
        if (mHasLoadedOnce) {
            init();
        }
        isPrepared = true;
        lazyLoad();
        return view;
    }

    public void findViewById(View view) {
        rl_efficient_exchange = (RelativeLayout) view.findViewById(R.id.task_relative_efficient_exchange);
        rl_forward = (RelativeLayout) view.findViewById(R.id.task_relative_forward);
        tv_efficient_exchange = (TextView) view.findViewById(R.id.task_efficient_exchange_textview);
        tv_forward = (TextView) view.findViewById(R.id.task_forward_textview);
        mTabLineIv = (ImageView) view.findViewById(R.id.id_task_tab_line_iv);
        mPageVp = (ViewPager) view.findViewById(R.id.task_efficient_viewpager);
    }

    private void init() {
        app = CustomApplication.getInstance();
        rl_efficient_exchange.setOnClickListener(new txListener(0));
        rl_forward.setOnClickListener(new txListener(1));
        // A limit of 2 keeps pages up to two away alive, which with two pages means both stay
        // created while swiping.
        mPageVp.setOffscreenPageLimit(2);
        highPriceFg = new HighPriceFragment();
        forwardFg = new ForwardFragment();
        // Cleared first so an init on a rebuilt view leaves exactly two fragments rather than
        // appending two more.
        mFragmentList.clear();
        mFragmentList.add(highPriceFg);
        mFragmentList.add(forwardFg);
        // Must be set before initTabLineWidth, which divides the screen width by it.
        size = mFragmentList.size();
        initTabLineWidth();
        mFragmentAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), mFragmentList);
        mPageVp.setAdapter(mFragmentAdapter);
        // Only the first setup forces page 0; later setups skip this call.
        if (!mHasLoadedOnce) {
            mPageVp.setCurrentItem(0);
        }
        mPageVp.setOnPageChangeListener(new MyOnPageChangeListener());
        mHasLoadedOnce = true;
    }

    private void initTabLineWidth() {
        DisplayMetrics dpMetrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(dpMetrics);
        screenWidth = dpMetrics.widthPixels;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
        // Each tab gets an equal share: a 1080 px screen with two pages gives a 540 px line.
        lp.width = screenWidth / size;
        mTabLineIv.setLayoutParams(lp);
    }

    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            // The index is fixed at construction, so tab 0 opens the first page and tab 1 the
            // second.
            mPageVp.setCurrentItem(index);
        }

    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        /**
         * position ：当前页面，及你点击滑动的页面；
         * offset:当前页面偏移的百分比
         * offsetPixels:当前页面偏移的像素位置
         */
        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {
            // Only position 0 is handled, which with two pages covers any scroll between them;
            // offset runs from 0 toward 1.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mTabLineIv.getLayoutParams();
            // move the indicator line along with the scroll between the two tabs
            if (currentIndex == 0 && position == 0) {
                // Moving right from page 0: with 540 px tabs and offset 0.5 the margin is 0.5*540
                // + 0 = 270.
                lp.leftMargin = (int) (offset * (screenWidth * 1.0 / size) + currentIndex * (screenWidth / size));

            } else if (currentIndex == 1 && position == 0) {
                // Moving back from page 1: offset 0.5 gives -(0.5)*540 + 540 = 270, so both
                // directions meet at the same spot, and offset 1 leaves it at 540.
                lp.leftMargin = (int) (-(1 - offset) * (screenWidth * 1.0 / size) + currentIndex * (screenWidth / size));
            }
            mTabLineIv.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // All titles go black first so only the newly selected one ends up in the theme
            // colour.
            resetTextView();
            switch (position) {
                case 0:
                    tv_efficient_exchange.setTextColor(getResources().getColor(R.color.app_theme_color));
                    break;
                case 1:
                    tv_forward.setTextColor(getResources().getColor(R.color.app_theme_color));
                    break;
            }
            // Stored after colouring; onPageScrolled reads it to know which page the scroll
            // started from.
            currentIndex = position;
        }
    }

    private void resetTextView() {
        tv_efficient_exchange.setTextColor(Color.BLACK);
        tv_forward.setTextColor(Color.BLACK);
    }

    @Override
    protected void lazyLoad() {
        // The first init needs the views (isPrepared) and visibility; later views are set up by
        // onCreateView.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        init();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the analytics page opened in onResume under the same name, so the two names must
        // match.
        MobclickAgent.onPageEnd(mPageName);
    }

}
