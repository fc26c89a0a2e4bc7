/*
 * Requests pages of past coupon items over an async HTTP GET, parses the JSON with Gson and
 * flattens each page into row beans gathered in the shared dataList. getCouponHistoryData asks for
 * page 1 and replaces the list, while getCouponHistoryMoreData asks for a given page and appends
 * to it, so the first call is expected before paging. Rows are typed: 0 is a date title, 1 holds
 * up to two items side by side, and 2 is a no-more footer. Each success passes the listener the
 * same dataList instance.
 */
package com.fenrivio.liuliang.model;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.CouponHistoryBean;
import com.fenrivio.liuliang.bean.CouponHistoryRecyclerBean;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class CouponHistoryModel {

    /**
     * Created on first conversion and reused afterwards; callers get this same list, not a copy.
     */
    private List<CouponHistoryRecyclerBean> dataList;
    private Context mContext;
    private CouponHistoryModelListener listener;
    private Gson gson;

    public CouponHistoryModel(Context context, CouponHistoryModelListener listener) {
        mContext = context;
        this.listener = listener;
        gson = new Gson();
    }

    public void getCouponHistoryData() {
        // One timestamp feeds both the timeStamp parameter and the sign, so the two agree.
        String timeStamp = MD5.timeStamp();

        // The sign is computed with 0 as its first argument, while CouponModel passes the user id
        // there.
        String url = mContext.getResources().getString(R.string.url)
                + mContext.getResources().getString(R.string.method_history_coupon)
                + "page=1"
                + "&platform=" + "android"
                + "&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(0, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (listener != null) {
                    listener.onGetHistoryDataFailed("请检查网络!");
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("aa", "请求往期商品返回:" + response);
                // Malformed JSON, a null parse result or missing data all throw inside this try
                // and are reported as a parse error.
                try {
                    CouponHistoryBean couponHistoryBean = gson.fromJson(response, CouponHistoryBean.class);
                    if (couponHistoryBean.isState()) {
                        // Passing false clears the list first, so a refresh replaces any pages
                        // loaded before.
                        convertData2RecyclerData(couponHistoryBean, false);
                        if (listener != null) {
                            listener.onGetHistoryDataSucceed(dataList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onGetHistoryDataFailed(couponHistoryBean.getMsg());
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onGetHistoryDataFailed("解析错误!");
                    }
                }
            }
        });
    }

    public void getCouponHistoryMoreData(int page) {
        String timeStamp = MD5.timeStamp();

        String url = mContext.getResources().getString(R.string.url)
                + mContext.getResources().getString(R.string.method_history_coupon)
                + "page=" + page
                + "&platform=" + "android"
                + "&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(0, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (listener != null) {
                    listener.onGetHistoryDataFailed("请检查网络!");
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("aa", "请求往期商品更多返回:" + response);

                try {
                    CouponHistoryBean couponHistoryBean = gson.fromJson(response, CouponHistoryBean.class);
                    if (couponHistoryBean.isState()) {
                        // Passing true keeps earlier pages and appends this page's title and item
                        // rows.
                        convertData2RecyclerData(couponHistoryBean, true);
                        if (listener != null) {
                            listener.onGetHistoryMoreDataSucceed(dataList);
                        }
                    } else {
                        if (listener != null) {
                            // On a false state the listener hears a failure and then, after a
                            // footer row is appended, a no-more event; none of this happens when
                            // listener is null.
                            listener.onGetHistoryMoreDataFailed(couponHistoryBean.getMsg());
                            //加载没有更多的布局
                            convertData2RecyclerData(couponHistoryBean, true);
                            listener.onGetHistoryMoreDataNoMore(dataList);
                        }
                    }
                } catch (Exception e) {
                    if (listener != null) {
                        listener.onGetHistoryMoreDataFailed("解析错误!");
                    }
                }
            }
        });
    }

    /**
     * Runs only after a bean has been parsed and its state read, so bean is non-null here.
     */
    private void convertData2RecyclerData(CouponHistoryBean bean, boolean isMore) {
        if (dataList == null) {
            dataList = new ArrayList<CouponHistoryRecyclerBean>();
        }
        if (!isMore) {
            dataList.clear();
        }

        // This branch never reads bean.getData(), so a failed page with no data still yields a
        // footer.
        if (isMore && !bean.isState()) {//如果大于第一页，且state == false，就加入一个底部加载更多的bean(CouponHistoryRecyclerBean type == 2)
            CouponHistoryRecyclerBean noMoreItem = new CouponHistoryRecyclerBean();
            noMoreItem.setType(2);
            dataList.add(noMoreItem);
        } else {
            //加入date bean
            CouponHistoryRecyclerBean dateRecyclerTitle = new CouponHistoryRecyclerBean();
            dateRecyclerTitle.setType(0);
            dateRecyclerTitle.setDate(bean.getData().getIssue_title());
            dataList.add(dateRecyclerTitle);
            //转化list
            List<CouponHistoryBean.CouponHistoryItemDetail> items = bean.getData().getItems();
            // Steps by two to pair items: five items give rows (0,1), (2,3) and (4 alone), three
            // rows after the date title.
            for (int i = 0; i < items.size(); i++, i++) {
                CouponHistoryRecyclerBean recyclerItem = new CouponHistoryRecyclerBean();
                recyclerItem.setType(1);
                //左边数据
                CouponHistoryBean.CouponHistoryItemDetail itemLeft = items.get(i);
                recyclerItem.setItemLeft(itemLeft);
                //看右边有没有数据
                if (items.size() - 1 >= i + 1) {
                    CouponHistoryBean.CouponHistoryItemDetail itemRight = items.get(i + 1);
                    recyclerItem.setItemRight(itemRight);
                }
                dataList.add(recyclerItem);
            }
        }
    }

    /**
     * Success and no-more callbacks receive the whole accumulated list, not just the new page.
     */
    public interface CouponHistoryModelListener {
        void onGetHistoryDataSucceed(List<CouponHistoryRecyclerBean> dataList);

        void onGetHistoryDataFailed(String msg);

        void onGetHistoryMoreDataSucceed(List<CouponHistoryRecyclerBean> dataList);

        void onGetHistoryMoreDataFailed(String msg);

        void onGetHistoryMoreDataNoMore(List<CouponHistoryRecyclerBean> dataList);
    }
}
