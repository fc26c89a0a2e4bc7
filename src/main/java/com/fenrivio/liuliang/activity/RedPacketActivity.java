/*
 * Lists red packet entries and opens the detail page for the one chosen. Loading goes through
 * RedPacketPresenter, which calls back through the RedPacketViewInterface methods: setData builds
 * the RecyclerView, a tap passes the item position to the presenter, and gotoGetRedPacket starts
 * RedPackageDetailAct for a result. When that screen returns needRefresh, the page data is
 * requested again.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Toast;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.RedPackageActAdatper;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.RedPackageAdapterBean;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.presenter.RedPacketPresenter;
import com.fenrivio.liuliang.viewInterface.RedPacketViewInterface;

import java.util.List;

/**
 * 文件描述：新版摇一摇
 */

public class RedPacketActivity extends BaseActivity implements RedPacketViewInterface,
        RedPackageActAdatper.GridItemClickListener {

    /**
     * Matched in onActivityResult to tell the detail screen's result from others.
     */
    private static final int ACTIVITY_REQUEST_CODE = 1;

    private RecyclerView mRecyclerView;
    private RedPackageActAdatper redPackageActAdatper;

    private RedPacketPresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package);
        // The activity is passed twice, both as context and as the view the presenter calls back.
        presenter = new RedPacketPresenter(this, this);
        initTitleBar(R.string.title_activity_red_package, 0);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_red_package);
        initData();
    }

    private void initData() {
        presenter.getPageData(SharedUtils.getUserId(this));
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    public void disLoading() {
        LoadingDialog.dimissLoading();
    }

    @Override
    public void setData(List<RedPackageAdapterBean> list) {
        // Each call builds a new layout manager and adapter, so a refresh rebuilds the whole list.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        redPackageActAdatper = new RedPackageActAdatper(this);
        redPackageActAdatper.setDataList(list);
        redPackageActAdatper.setGridItemClickListener(this);
        mRecyclerView.setAdapter(redPackageActAdatper);
    }

    @Override
    public void getDataFailed(String msg) {
        MyToast.makeText(this, msg, 2000).show();
    }

    @Override
    public void showToast(String toast) {
        Toast.makeText(this, toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void gotoGetRedPacket(String filler_url, String filler_id, String position) {
        Intent intent = new Intent(this, RedPackageDetailAct.class);
        intent.putExtra("web_url", filler_url);
        // The position string is parsed to an int to match getIntExtra in RedPackageDetailAct;
        // text that is not a number throws NumberFormatException.
        intent.putExtra("position", Integer.valueOf(position));
        intent.putExtra("fid", filler_id);
        startActivityForResult(intent,ACTIVITY_REQUEST_CODE);
    }

    @Override
    public void onGridItemClick(int position) {
        // Only the position is sent, with the user id; the presenter resolves the URL and id and
        // answers through gotoGetRedPacket.
        presenter.getRedPackageDetail(position, SharedUtils.getUserId(this));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful claim sets result data; leaving the detail screen by its back button
        // gives null data, so nothing reloads.
        if (requestCode == ACTIVITY_REQUEST_CODE && data != null){
            boolean needRefresh = data.getBooleanExtra("needRefresh",false);
            if (needRefresh){
                initData();
            }
        }
    }


}
