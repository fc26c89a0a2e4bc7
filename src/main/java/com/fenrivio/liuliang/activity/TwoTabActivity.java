/*
 * Base for screens with two text tabs above a ViewPager holding two fragments. A subclass sets its
 * layout, then calls initTabs with the view ids and the two fragments. Each tab click only moves
 * the pager; the pager's page listener then recolors the tabs, so clicks and swipes go through one
 * path. Analytics page start and end are reported under the subclass's simple class name.
 */
package com.fenrivio.liuliang.activity;

import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.MyFragmentPagerAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 两个标签的页面：点击标签或左右滑动切换下方的Fragment（消息通知、排行榜）
 */
public abstract class TwoTabActivity extends BaseActivity {

    private TextView[] tabs;
    private ViewPager mPager;
    /**
     * getClass() runs per instance, so each subclass reports its own name, such as NoticeActivity.
     */
    private String mPageName = getClass().getSimpleName();

    /**
     * @param pagerId 放两个Fragment的ViewPager
     */
    protected void initTabs(int pagerId, int firstTabId, int secondTabId, Fragment first, Fragment second) {
        // Tab order matches fragment order: the first tab moves the pager to position 0, the
        // second to position 1.
        tabs = new TextView[]{(TextView) findViewById(firstTabId), (TextView) findViewById(secondTabId)};
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setOnClickListener(new txListener(i));
        }
        List<Fragment> fragmentList = new ArrayList<Fragment>();
        fragmentList.add(first);
        fragmentList.add(second);
        mPager = (ViewPager) findViewById(pagerId);
        // FragmentPagerAdapter 对当前页调用 setUserVisibleHint(true)，首个标签的 lazyLoad 随之执行
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // ViewPager does not call onPageSelected for its starting page, so the first tab is
        // colored here.
        selectTab(0);
    }

    /**
     * Holds the tab index fixed at construction; a click moves the pager, and the page listener
     * updates the colors.
     */
    public class txListener implements View.OnClickListener {
        private int index = 0;

        public txListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            mPager.setCurrentItem(index);
        }
    }

    /** 选中的标签：主题色文字白底；未选中：白字主题色底 */
    private void selectTab(int position) {
        // Read on each call and applied to both tabs, so exactly one tab has the theme-colored
        // text.
        int theme = getResources().getColor(R.color.app_theme_color);
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(position == i ? theme : Color.WHITE);
            tabs[i].setBackgroundColor(position == i ? Color.WHITE : theme);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
