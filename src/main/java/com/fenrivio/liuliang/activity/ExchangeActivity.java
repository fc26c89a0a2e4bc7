/*
 * Hosts ExchangeFlowFragment under the shared title bar. The fragment is added only on a fresh
 * start, because after a restore the fragment manager recreates it and a second add would stack
 * two copies.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.fragment.ExchangeFlowFragment;

/**
 * 兑换流量：标题栏 + ExchangeFlowFragment（余额兑换 / 兑换记录 两个标签）
 */
public class ExchangeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initTitleBar(R.string.title_activity_exchange, 0);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.exchange_container, new ExchangeFlowFragment())
                    .commit();
        }
    }
}
