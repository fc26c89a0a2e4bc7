/*
 * Shows the settings screen, where the logout row is shown only when a positive user id is stored.
 * Tapping it resets the stored user fields to 0 or empty strings, returns RESULT_OK and finishes.
 * Page start and end are reported to the analytics agent in onResume and onPause.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;
import android.view.View;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置：登录后显示“退出登录”。MyFragment 以请求码 3 打开，返回后 MainActivity 刷新
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private View rl_logout;
    private String mPageName = "SettingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitleBar(R.string.setting_title, 0);
        // This is the no-argument method declared below, not the framework lookup; it must run
        // before init, which uses rl_logout.
        findViewById();
        init();
    }

    public void findViewById() {
        rl_logout = findViewById(R.id.setting_logout);
    }

    public void init() {
        // A stored id of 0 or less counts as logged out and hides the row.
        rl_logout.setVisibility(SharedUtils.getUserId(this) > 0 ? View.VISIBLE : View.GONE);
        rl_logout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_logout:
                Logout();
                // RESULT_OK is set only on logout, so the caller can tell a logout from a plain
                // back press.
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 退出登录：清除保存的用户信息
     */
    public void Logout() {
        // Each field is overwritten with 0 or an empty string rather than removed. Setting the
        // user id to 0 also makes init hide the logout row the next time this screen opens.
        SharedUtils.putUserId(getBaseContext(), 0);
        SharedUtils.putBalance(getBaseContext(), 0);
        SharedUtils.putFriendNum(getBaseContext(), 0);
        SharedUtils.putMobile(getBaseContext(), "");
        SharedUtils.putFaceImg(getBaseContext(), "");
        SharedUtils.putOpenId(getBaseContext(), "");
        SharedUtils.putSourceInvite(getBaseContext(), 0);
        SharedUtils.putAlipayAccount(getBaseContext(), "");
        SharedUtils.putIsBindAlipay(getBaseContext(), 0);
        SharedUtils.putLoginRespones(getBaseContext(), "");
    }

    @Override
    public void onResume() {
        super.onResume();
        // onPageStart here pairs with onPageEnd in onPause, so the time on this page is reported
        // under mPageName.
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
