/*
 * Callbacks for a coupon screen: coupon details on success or a message on failure, loading
 * indicator changes, toasts, and a hook to request the data.
 */
package com.fenrivio.liuliang.viewInterface;

import com.fenrivio.liuliang.bean.CouponBean;

public interface CouponViewInterface {
	/**
	 * 优惠券组成列表信息成功
	 */
	void onGetCouponDatasSucceed(CouponBean.CouponBeanInfo couponDatas);

	void onGetCouponDatasFailed(String message);

	void disLoading();

	void showLoading();

	void getCouponDatas();

	void showToast(String message);
}
