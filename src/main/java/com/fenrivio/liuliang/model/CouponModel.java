/*
 * Fetches coupon information with one signed async GET, parses it with Gson into a CouponBean and
 * hands either its data block or an error message to the listener. Network errors, a false state
 * and parse failures each lead to onGetCouponDatasFailed, carrying a fixed text or the server's
 * msg.
 */
package com.fenrivio.liuliang.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.CouponBean;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

public class CouponModel {

    private Context mContext;
    private CouponModelListener listener;
    private Gson gson;

    public CouponModel(Context context, CouponModelListener listener) {
        mContext = context;
        this.listener = listener;
        gson = new Gson();
    }

    public void getCouponDatas() {
        String timeStamp = MD5.timeStamp();
        // The stored user id is used only inside the sign; it is not sent as a query parameter.
        int device_id = SharedUtils.getUserId(mContext);
        String url = mContext.getResources().getString(R.string.url)
                + mContext.getResources().getString(R.string.method_coupon)
                + "platform=" + "android"
                + "&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(device_id, timeStamp);
        Log.e("aa", "请求优惠券信息网址:" + url);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (listener != null) {
                    listener.onGetCouponDatasFailed("请检查网络!");
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("aa", "请求优惠券信息返回:" + response);
                // Any exception from parsing, including a null result from empty input, is
                // reported as a parse error.
                try {
                    CouponBean couponBean = gson.fromJson(response, CouponBean.class);
                    if (couponBean.isState()) {
                        CouponBean.CouponBeanInfo data = couponBean.getData();
                        if (listener != null) {
                            // Only the data block is passed on; state and msg stay here.
                            listener.onGetCouponDatasSucceed(data);
                        }
                    } else {
                        Log.e("aa", "state:false");
                        if (listener != null) {
                            listener.onGetCouponDatasFailed(couponBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onGetCouponDatasFailed("解析错误!");
                    }
                }
            }
        });
    }

    public interface CouponModelListener {
        void onGetCouponDatasSucceed(CouponBean.CouponBeanInfo data);

        void onGetCouponDatasFailed(String msg);
    }
}
