/*
 * Loads the red packet page and the detail of a tapped packet through signed async GETs, parsing
 * replies with Gson. getPageData turns the page data into an ordered list of adapter rows via
 * formatResponse, while getRedPackageDetail passes the detail data block through as parsed. Both
 * report to one listener: a false state sends the server msg, a parse exception sends the
 * resolving_failed string, and network errors send a fixed text.
 */
package com.fenrivio.liuliang.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RedPackageAdapterBean;
import com.fenrivio.liuliang.bean.RedPackageBean;
import com.fenrivio.liuliang.bean.RedPackageDetailBean;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

public class RedPacketModel {

    /**
     * Set once in the constructor; both request methods report through it.
     */
    private RedPacketModelListener listener;
    private Gson gson;
    private Context mContext;

    public RedPacketModel(RedPacketModelListener listener, Context context) {
        this.listener = listener;
        gson = new Gson();
        mContext = context;
    }

    /**
     * 获取红包初始页面数据
     */
    public void getPageData(int device_id) {
        String timeStamp = MD5.timeStamp();
        // The query string is built separately and appended; device_id appears both as a parameter
        // and inside the sign.
        String url = mContext.getResources().getString(R.string.url) + mContext.getResources().getString(R.string.method_get_red_packet_page_info);

        String method = "device_id=" + device_id
                + "&platform=" + "android"
                + "&secretName=" + "YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(device_id, timeStamp);

        url = url + method;
        Log.e("aa", "请求红包网址:" + url);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (listener != null) {
                    listener.onGetPageDataFailed("请检查网络");
                }
            }

            @Override
            public void onResponse(String response) {
                // A blank or whitespace-only body reports request_failed without attempting to
                // parse.
                if (!TextUtils.isEmpty(response.trim())) {
                    // Parsing and all callbacks in this branch are skipped when listener is null.
                    if (listener != null) {
                        RedPackageBean redPackageBean = null;
                        try {
                            redPackageBean = gson.fromJson(response, RedPackageBean.class);
                            if (!redPackageBean.isState()) {
                                listener.onGetPageDataFailed(redPackageBean.getMsg());
                                return;
                            }
                        } catch (Exception e) {
                            // A parse exception is reported once here and stops the flow too.
                            listener.onGetPageDataFailed(mContext.getResources().getString(R.string.resolving_failed));
                            return;
                        }
                        if (redPackageBean != null) {
                            // Reached only after state was checked true; the log then prints the
                            // row count, for example six rows for three tasks.
                            List<RedPackageAdapterBean> redPackageAdapterBeanList = formatResponse(redPackageBean.getData());
                            Log.e("aa", "数据条目数:" + redPackageAdapterBeanList.size());
                            listener.onGetPageDataSucceed(redPackageAdapterBeanList);
                        } else {
                            listener.onGetPageDataFailed(mContext.getResources().getString(R.string.resolving_failed));
                        }
                    }
                } else {
                    listener.onGetPageDataFailed(mContext.getResources().getString(R.string.request_failed));
                }
            }
        });
    }

    /**
     * 获取点击的红包详情
     */
    public void getRedPackageDetail(int position, int device_id) {
        // getString on the context and on its resources return the same string, so the base URL
        // matches getPageData's.
        String url = mContext.getString(R.string.url) + mContext.getResources().getString(R.string.method_all_red_packet);
        String timeStamp = MD5.timeStamp();
        // position is sent as its own query parameter but is not part of the sign, which uses
        // device_id and the timestamp.
        String method = "position=" + position
                + "&device_id=" + device_id
                + "&platform=" + "android"
                + "&secretName=" + "YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(device_id, timeStamp);
        url = url + method;
        Log.e("aa", "获取红包详情url:" + url);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                if (listener != null) {
                    listener.onGetRedPacketDetailFailed("请检查网络");
                }
            }

            @Override
            public void onResponse(String response) {
                Log.e("aa", "获取红包详情返回:" + response);
                RedPackageDetailBean redPackageDetailBean = null;
                try {
                    redPackageDetailBean = gson.fromJson(response, RedPackageDetailBean.class);
                    // A false state sends the server's msg and returns before any data is read.
                    if (!redPackageDetailBean.isState()) {
                        listener.onGetRedPacketDetailFailed(redPackageDetailBean.getMsg());
                        return;
                    }
                } catch (Exception e) {
                    // Parse errors are reported once and stop here. This callback does not
                    // null-check the listener.
                    listener.onGetRedPacketDetailFailed(mContext.getResources().getString(R.string.resolving_failed));
                    return;
                }

                // Reached only with a parsed bean whose state is true.
                if (redPackageDetailBean != null) {
                    RedPackageDetailBean.Datas data = redPackageDetailBean.getData();
                    listener.onGetRedPacketDetailSucceed(data);
                } else {
                    listener.onGetRedPacketDetailFailed(mContext.getResources().getString(R.string.resolving_failed));
                }
            }
        });
    }

    /**
     * 将获取到的数据分块
     */
    private List<RedPackageAdapterBean> formatResponse(RedPackageBean.Datas datas) {
        // Rows come out in a fixed order: one title, one grid, one row per task, then one bottom
        // row; three tasks give six rows.
        List<RedPackageAdapterBean> adapterList = new ArrayList<RedPackageAdapterBean>();
        //1 title
        RedPackageAdapterBean itemTypeTitleImg = new RedPackageAdapterBean();
        itemTypeTitleImg.setItemType(RedPackageAdapterBean.TYPE_TITLE_IMG);
        adapterList.add(itemTypeTitleImg);
        //2 grid
        RedPackageAdapterBean itemTypeGrid = new RedPackageAdapterBean();
        itemTypeGrid.setItemType(RedPackageAdapterBean.TYPE_GRID);
        RedPackageAdapterBean.RedPackageGridDatas redPackageGridDatas = new RedPackageAdapterBean.RedPackageGridDatas();
        // The grid row copies five fields from datas into its own holder rather than keeping datas
        // itself.
        redPackageGridDatas.setoClock12(datas.getoClock12());
        redPackageGridDatas.setoClock18(datas.getoClock18());
        redPackageGridDatas.setUltima(datas.getUltima());
        redPackageGridDatas.setAwarded(datas.getAwarded());
        redPackageGridDatas.setEnable2unlock(datas.getEnable2unlock());
        itemTypeGrid.setRedPackageGridDatas(redPackageGridDatas);
        adapterList.add(itemTypeGrid);
        //3 task
        List<RedPackageBean.RedPacketTasks> task_list = datas.getTask_list();
        // Task order from the server is kept; an empty task list leaves just the title, grid and
        // bottom rows.
        for (RedPackageBean.RedPacketTasks redPacketTask : task_list) {
            RedPackageAdapterBean itemTypeTask = new RedPackageAdapterBean();
            itemTypeTask.setItemType(RedPackageAdapterBean.TYPE_TASK);
            itemTypeTask.setTask_info(redPacketTask);
            adapterList.add(itemTypeTask);
        }
        //4 bottom
        RedPackageAdapterBean itemTypeBottomScroll = new RedPackageAdapterBean();
        itemTypeBottomScroll.setItemType(RedPackageAdapterBean.TYPE_BOTTOM_SCORLL);
        adapterList.add(itemTypeBottomScroll);

        return adapterList;
    }


    /**
     * Page and detail results have separate success and failure callbacks.
     */
    public interface RedPacketModelListener {
        void onGetPageDataSucceed(List<RedPackageAdapterBean> adapterList);

        void onGetPageDataFailed(String msg);

        void onGetRedPacketDetailSucceed(RedPackageDetailBean.Datas data);

        void onGetRedPacketDetailFailed(String msg);
    }
}
