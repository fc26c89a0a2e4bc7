package com.fenrivio.liuliang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.MyFragmentPagerAdapter;
import com.fenrivio.liuliang.fragment.LeaderboardDayFragment;
import com.fenrivio.liuliang.fragment.LeaderboardMonthFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 排行榜：日榜 / 月榜 两个标签
 */
public class LeaderboardActivity extends BaseActivity {

    private TextView tv_day;
    private TextView tv_month;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private String mPageName = "LeaderboardActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        initTitleBar(R.string.leaderboard_title, 0);
        InitTextView();
        InitViewPager();
    }

    public void InitTextView() {
        tv_day = (TextView) findViewById(R.id.leaderboard_tab_day);
        tv_month = (TextView) findViewById(R.id.leaderboard_tab_month);
        tv_day.setOnClickListener(new txListener(0));
        tv_month.setOnClickListener(new txListener(1));
        selectTab(0);
    }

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

    public void InitViewPager() {
        mPager = (ViewPager) findViewById(R.id.leaderboard_viewpager);
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new LeaderboardDayFragment());
        fragmentList.add(new LeaderboardMonthFragment());
        mPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragmentList));
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
    }

    /** 选中的标签：主题色文字白底；未选中：白字主题色底 */
    private void selectTab(int position) {
        int theme = getResources().getColor(R.color.app_theme_color);
        tv_day.setTextColor(position == 0 ? theme : Color.WHITE);
        tv_day.setBackgroundColor(position == 0 ? Color.WHITE : theme);
        tv_month.setTextColor(position == 1 ? theme : Color.WHITE);
        tv_month.setBackgroundColor(position == 1 ? Color.WHITE : theme);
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
