package com.fenrivio.liuliang.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.MyFragmentPagerAdapter;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.fragment.ScoreFragment;
import com.fenrivio.liuliang.fragment.SystemFragment;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 消息通知：积分通知 / 系统通知 两个标签；进入即清除新消息标记
 */
public class NoticeActivity extends BaseActivity {

    private TextView tv_score;
    private TextView tv_system;
    private ViewPager mPager;
    private ArrayList<Fragment> fragmentList;
    private String mPageName = "NoticeActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initTitleBar(R.string.notice_title, 0);
        // 已查看通知，清除主页小红点标记
        SharedUtils.putNewPushTask(getApplicationContext(), false);
        SharedUtils.putNewPushSys(getApplicationContext(), false);
        InitTextView();
        InitViewPager();
    }

    public void InitTextView() {
        tv_score = (TextView) findViewById(R.id.notice_tab_score);
        tv_system = (TextView) findViewById(R.id.notice_tab_system);
        tv_score.setOnClickListener(new txListener(0));
        tv_system.setOnClickListener(new txListener(1));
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
        mPager = (ViewPager) findViewById(R.id.notice_viewpager);
        fragmentList = new ArrayList<Fragment>();
        fragmentList.add(new ScoreFragment());
        fragmentList.add(new SystemFragment());
        // FragmentPagerAdapter 对当前页调用 setUserVisibleHint(true)，首个标签的 lazyLoad 随之执行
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
        tv_score.setTextColor(position == 0 ? theme : Color.WHITE);
        tv_score.setBackgroundColor(position == 0 ? Color.WHITE : theme);
        tv_system.setTextColor(position == 1 ? theme : Color.WHITE);
        tv_system.setBackgroundColor(position == 1 ? Color.WHITE : theme);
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
