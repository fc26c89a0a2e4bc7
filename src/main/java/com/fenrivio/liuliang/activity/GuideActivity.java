/*
 * First-launch guide: three full-screen colored text pages in a ViewPager with a fading page
 * transform. The start button appears only on the last page and opens MainActivity. The page views
 * are built once into the pages list, and the adapter shows those same view instances. Umeng page
 * timing is recorded between onResume and onPause.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.garsavik.animation.AlphaPageTransformer;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动引导页：3页，最后一页“立即体验”进入主页
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    /** 每页的背景色与文字 */
    private static final int[] PAGE_COLORS = {0xFFE8541E, 0xFF2E7D32, 0xFF1565C0};
    /**
     * The two arrays pair up by index. init loops over PAGE_TEXTS.length and reads PAGE_COLORS[i],
     * so PAGE_COLORS needs at least as many entries.
     */
    private static final int[] PAGE_TEXTS = {R.string.guide_page_one, R.string.guide_page_two, R.string.guide_page_three};

    private ViewPager mPager;
    private Button btn_start;
    /**
     * These views are made once in init and reused each time a page is instantiated, so a view
     * must be removed in destroyItem before the same page can be added again.
     */
    private List<View> pages = new ArrayList<View>();
    private String mPageName = "GuideActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        findViewById();
        init();
    }

    public void findViewById() {
        mPager = (ViewPager) findViewById(R.id.guide_viewpager);
        btn_start = (Button) findViewById(R.id.guide_start_button);
    }

    public void init() {
        for (int i = 0; i < PAGE_TEXTS.length; i++) {
            TextView page = new TextView(this);
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            page.setBackgroundColor(PAGE_COLORS[i]);
            page.setGravity(Gravity.CENTER);
            page.setTextColor(Color.WHITE);
            page.setTextSize(22);
            page.setText(PAGE_TEXTS[i]);
            pages.add(page);
        }
        // With true, pages are drawn in reverse order while the AlphaPageTransformer changes their
        // look during a swipe.
        mPager.setPageTransformer(true, new AlphaPageTransformer());
        mPager.setAdapter(new GuidePagerAdapter());
        mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showStartButton(position);
            }
        });
        btn_start.setOnClickListener(this);
        // onPageSelected does not fire for the starting page, so the button state is set once here
        // for position 0.
        showStartButton(mPager.getCurrentItem());
    }

    /** 只在最后一页显示“立即体验” */
    private void showStartButton(int position) {
        // With three pages, only position 2 shows the button.
        btn_start.setVisibility(position == pages.size() - 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start_button:
                // finish() takes the guide off the back stack, so pressing back from the main page
                // does not return here.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    class GuidePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is its view, as instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The same view instance must leave the container, or a later instantiateItem would
            // add a view that still has a parent.
            container.removeView((View) object);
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
