package com.fenrivio.liuliang.activity;

import android.os.Bundle;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.fragment.LeaderboardDayFragment;
import com.fenrivio.liuliang.fragment.LeaderboardMonthFragment;

/**
 * 排行榜：日榜 / 月榜 两个标签
 */
public class LeaderboardActivity extends TwoTabActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leaderboard);
        initTitleBar(R.string.leaderboard_title, 0);
        // The pager id comes first, then the day and month tab ids, then their fragments in the
        // same order: day first, month second.
        initTabs(R.id.leaderboard_viewpager, R.id.leaderboard_tab_day, R.id.leaderboard_tab_month,
                new LeaderboardDayFragment(), new LeaderboardMonthFragment());
    }
}
