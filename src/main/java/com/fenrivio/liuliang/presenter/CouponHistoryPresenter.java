/*
 * Runs the coupon redemption history screen. View requests go to a CouponHistoryModel that this
 * presenter creates with itself as listener. The model's callbacks come back here and are
 * forwarded to the view. Each request shows the loading indicator first and each callback hides
 * it, so the indicator stays up until one of the callbacks arrives.
 */
package com.fenrivio.liuliang.presenter;

import android.content.Context;

import com.fenrivio.liuliang.bean.CouponHistoryRecyclerBean;
import com.fenrivio.liuliang.model.CouponHistoryModel;
import com.fenrivio.liuliang.viewInterface.CouponHistoryViewInterface;

import java.util.List;

/**
 * 优惠券 兑换记录Presenter
 **/

public class CouponHistoryPresenter implements CouponHistoryModel.CouponHistoryModelListener {

    private Context mContext;
    private CouponHistoryViewInterface view;
    private CouponHistoryModel model;

    public CouponHistoryPresenter(Context mContext, CouponHistoryViewInterface view) {
        this.mContext = mContext;
        this.view = view;

        model = new CouponHistoryModel(mContext, this);
    }

    public void getCouponHistoryData() {
        view.showLoading();
        model.getCouponHistoryData();
    }

    /**
     * The page is passed to the model unchanged.
     */
    public void getCouponHistoryMoreData(int page) {
        view.showLoading();
        model.getCouponHistoryMoreData(page);
    }

    @Override
    public void onGetHistoryDataSucceed(List<CouponHistoryRecyclerBean> list) {
        view.disLoading();
        view.onGetCouponHistoryDataSucceed(list);
    }

    @Override
    public void onGetHistoryMoreDataSucceed(List<CouponHistoryRecyclerBean> list) {
        view.disLoading();
        view.onGetCouponHistoryMoreSucceed(list);
    }

    /**
     * Used when the model reports no further pages; the list is still forwarded, so that page's
     * items reach the view.
     */
    @Override
    public void onGetHistoryMoreDataNoMore(List<CouponHistoryRecyclerBean> list) {
        view.disLoading();
        view.onGetCouponHistoryMoreNoMore(list);
    }

    /**
     * Only the two failure paths call refreshComplete here, ending the view's refresh state
     * although no data arrived.
     */
    @Override
    public void onGetHistoryDataFailed(String msg) {
        view.disLoading();
        view.showToast(msg);
        view.refreshComplete();
    }

    @Override
    public void onGetHistoryMoreDataFailed(String msg) {
        view.disLoading();
        view.showToast(msg);
        view.refreshComplete();
    }
}
