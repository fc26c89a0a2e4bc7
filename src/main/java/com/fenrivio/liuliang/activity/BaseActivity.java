/*
 * Base for second-level pages: it fills the shared title bar's text and makes its back button
 * close the page.
 */
package com.fenrivio.liuliang.activity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.fenrivio.liuliang.R;

/**
 * 二级页面的基类：共用标题栏（标题、返回）
 */
public class BaseActivity extends FragmentActivity {

    /**
     * 标题栏：标题文字，返回键关闭本页
     *
     * @param titleRes 标题
     * @param type     0：普通标题栏
     */
    public void initTitleBar(int titleRes, int type) {
        ((TextView) findViewById(R.id.titlebar_title)).setText(titleRes);
        // Call this after setContentView, because both ids are looked up in the current layout.
        // The type argument is never read.
        View back = findViewById(R.id.linear_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
