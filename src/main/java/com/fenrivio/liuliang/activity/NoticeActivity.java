/*
 * Clears the stored new-push flags for score and system notices, then gives the inherited two-tab
 * pager a score fragment and a system fragment, with the score fragment at position 0.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.fragment.ScoreFragment;
import com.fenrivio.liuliang.fragment.SystemFragment;

/**
 * 消息通知：积分通知 / 系统通知 两个标签；进入即清除新消息标记
 */
public class NoticeActivity extends TwoTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        initTitleBar(R.string.notice_title, 0);
        // 已查看通知，清除主页小红点标记
        SharedUtils.putNewPushTask(getApplicationContext(), false);
        SharedUtils.putNewPushSys(getApplicationContext(), false);
        // initTabs looks up the pager and tab views by id, so it must run after setContentView has
        // inflated activity_notice.
        initTabs(R.id.notice_viewpager, R.id.notice_tab_score, R.id.notice_tab_system,
                new ScoreFragment(), new SystemFragment());
    }
}
