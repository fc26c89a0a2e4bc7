/*
 * Callbacks a coupon history screen implements: the first page of records, further pages or the
 * last page, refresh and loading state changes, and toast messages.
 */
package com.fenrivio.liuliang.viewInterface;

import com.fenrivio.liuliang.bean.CouponHistoryRecyclerBean;

import java.util.List;

public interface CouponHistoryViewInterface {

	void onGetCouponHistoryDataSucceed(List<CouponHistoryRecyclerBean> data);

	void disLoading();

	void showLoading();

	void refreshComplete();

	void showToast(String message);

	void onGetCouponHistoryMoreSucceed(List<CouponHistoryRecyclerBean> data);

    void onGetCouponHistoryMoreNoMore(List<CouponHistoryRecyclerBean> data);
}
