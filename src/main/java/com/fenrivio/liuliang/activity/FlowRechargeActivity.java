/*
 * Hosts RechargeFragment in its container under the shared title bar, adding it only on a first
 * launch.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.fragment.RechargeFragment;

/**
 * 流量充值：标题栏 + 手机充值界面（RechargeFragment）
 */
public class FlowRechargeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_recharge);
        initTitleBar(R.string.title_activity_flow_recharge, 0);
        // After a restore the fragment manager brings the fragment back by itself.
        if (savedInstanceState == null) {
            // commit() is asynchronous, so the fragment attaches after onCreate returns.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flow_recharge_container, new RechargeFragment())
                    .commit();
        }
    }
}
