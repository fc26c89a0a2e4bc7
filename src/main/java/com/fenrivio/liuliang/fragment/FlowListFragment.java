/*
 * Shows the user's exchange records in a pull-to-refresh list, one page at a time. onCreateView
 * and a pull-down reset page to 1 and set isClear, so the reply replaces the list. A pull-up
 * increments page and clears isClear, so the reply is appended. Each request builds a signed GET
 * URL and handles the reply on the main thread, where a state other than "true" turns off pulling
 * up until the next successful load. The fields page, isClear and list are shared by the pull
 * handlers, the callbacks and the adapter.
 */
package com.fenrivio.liuliang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.RechargeLogAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.RechargeBean;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换流量的第二个标签：兑换记录，分页加载（下拉刷新第1页，上拉加载下一页）
 */
public class FlowListFragment extends Fragment {

    private PullToRefreshListView lv_flow_list;
    private RechargeLogAdapter adapter;
    /**
     * The adapter holds this same list object, so it must be changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<RechargeBean> list = new ArrayList<RechargeBean>();
    private int page = 1;
    /**
     * True for a page-1 reload: the next successful response replaces the list.
     */
    private boolean isClear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_flow_list, container, false);
        lv_flow_list = (PullToRefreshListView) view.findViewById(R.id.flow_list_listview);
        initListView();
        isClear = true;
        page = 1;
        getExchangeRecord(page);
        return view;
    }

    public void initListView() {
        ListView mListView = lv_flow_list.getRefreshableView();
        adapter = new RechargeLogAdapter(getActivity(), list, R.layout.rechargelog_list_item);
        mListView.setAdapter(adapter);
        // BOTH enables pull-down reload and pull-up paging; the response handlers switch between
        // this and pull-down only.
        lv_flow_list.setMode(PullToRefreshBase.Mode.BOTH);
        lv_flow_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The header is shown for a pull-down and the footer for a pull-up; either way the
                // load waits 500 ms.
                if (refreshView.isHeaderShown()) {
                    lv_flow_list.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = true;
                            page = 1;
                            getExchangeRecord(page);
                        }
                    }, 500);
                } else {
                    lv_flow_list.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = false;
                            // page is raised before the request, so after page 2 has loaded, a
                            // pull-up asks for page 3.
                            page++;
                            getExchangeRecord(page);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * 获取兑换记录
     */
    public void getExchangeRecord(int page) {
        // A delayed pull may fire after the screen is gone.
        if (!isAdded()) {
            return;
        }
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_exchange_record);
        // The method string is a format that takes the device id text first and the page second. A
        // user id of 0 or less puts an empty id into the URL, while the signature still uses the
        // number.
        String url = getResources().getString(R.string.url) +
                String.format(method, device_id > 0 ? String.valueOf(device_id) : "", page) +
                "&platform=android&secretName=YOUR_SECRET_NAME" +
                "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The loading dialog is dismissed before the isAdded check, so it closes even when
                // the fragment has already left.
                LoadingDialog.dimissLoading();
                // The screen may be gone by the time the answer comes.
                if (!isAdded()) {
                    return;
                }
                // onRefreshComplete ends the pull indicator, so the list can be pulled again.
                lv_flow_list.onRefreshComplete();
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (!isAdded()) {
                    return;
                }
                lv_flow_list.onRefreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (TextUtils.equals(jsonObject.getString("state"), "true")) {
                            // data is parsed as a JSON array of RechargeBean. A page-1 reload
                            // clears the old items first; a later page is added after them.
                            List<RechargeBean> newList = new Gson().fromJson(jsonObject.getString("data"),
                                    new TypeToken<List<RechargeBean>>() {
                                    }.getType());
                            if (isClear) {
                                list.clear();
                            }
                            if (newList != null) {
                                list.addAll(newList);
                            }
                            adapter.notifyDataSetChanged();
                            lv_flow_list.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            // No (more) records: only a pull-down reload is left.
                            lv_flow_list.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            MyToast.makeText(getActivity(), jsonObject.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(getActivity(), "未知错误", 2000).show();
                }
            }
        });
    }
}
