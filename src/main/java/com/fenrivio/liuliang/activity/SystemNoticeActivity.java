/*
 * Shows one system notice whose title, date and content arrive as the intent extras "title",
 * "date" and "content", and reports time on the page to Umeng analytics. onCreate sets the layout
 * and title bar, then findViewById binds the three TextViews before initData fills them, so that
 * order must hold.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.umeng.analytics.MobclickAgent;

public class SystemNoticeActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initTitleBar(R.string.label_system_notice_detail, 0);
        findViewById();
        initData();
    }

    private TextView tv_title;
    private TextView tv_date;
    private TextView tv_content;

    public void findViewById() {
        tv_title = (TextView) findViewById(R.id.system_detail_title);
        tv_date = (TextView) findViewById(R.id.system_detail_date);
        tv_content = (TextView) findViewById(R.id.system_detail_content);
    }

    /**
     * A missing key yields a null string, which TextView shows as empty text.
     */
    public void initData() {
        Intent i = getIntent();
        Bundle b = i.getExtras();
        tv_title.setText(b.getString("title"));
        tv_date.setText(b.getString("date"));
        tv_content.setText(b.getString("content"));
    }

    private String mPageName = "SystemNoticeActivity";

    /**
     * onPageStart and onPageEnd under mPageName time this page; the onResume and onPause pair
     * feeds session statistics.
     */
    @Override
    public void onResume() {
        super.onResume();
        //统计时长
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
