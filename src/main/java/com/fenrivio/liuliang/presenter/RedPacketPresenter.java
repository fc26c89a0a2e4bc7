/*
 * Links the red packet view to a RedPacketModel. Each request shows the loading indicator and
 * calls the model, and the model's four callbacks hide it and update the view. Both failure
 * callbacks go to the same getDataFailed, so the view cannot tell a page-load failure from a
 * detail failure.
 */
package com.fenrivio.liuliang.presenter;

import android.content.Context;

import com.fenrivio.liuliang.bean.RedPackageAdapterBean;
import com.fenrivio.liuliang.bean.RedPackageDetailBean;
import com.fenrivio.liuliang.model.RedPacketModel;
import com.fenrivio.liuliang.viewInterface.RedPacketViewInterface;

import java.util.List;

public class RedPacketPresenter implements RedPacketModel.RedPacketModelListener {

    Context mContext;
    private RedPacketViewInterface view;
    private RedPacketModel model;

    public RedPacketPresenter(Context context, RedPacketViewInterface redPacketViewInterface) {

        this.mContext = context;
        this.view = redPacketViewInterface;
        model = new RedPacketModel(this, mContext);
    }

    public void getPageData(int device_id) {
        view.showLoading();
        model.getPageData(device_id);
    }

    public void getRedPackageDetail(int position, int device_id) {
        view.showLoading();
        model.getRedPackageDetail(position,device_id);
    }

    @Override
    public void onGetPageDataSucceed(List<RedPackageAdapterBean> list) {
        view.disLoading();
        view.setData(list);
    }

    @Override
    public void onGetPageDataFailed(String msg) {
        view.disLoading();
        view.getDataFailed(msg);
    }

    @Override
    public void onGetRedPacketDetailSucceed(RedPackageDetailBean.Datas data) {
        view.disLoading();
        // data must be non-null because its getters are called directly; the position passed on is
        // read from the returned detail, not from getRedPackageDetail's argument.
        view.gotoGetRedPacket(data.getFiller_url(), data.getFiller_id(), data.getPosition());
    }

    @Override
    public void onGetRedPacketDetailFailed(String msg) {
        view.disLoading();
        view.getDataFailed(msg);
    }
}
