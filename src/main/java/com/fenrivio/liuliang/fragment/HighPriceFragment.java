/*
 * Lists high-price tasks in a pull-to-refresh list with page-based loading, and opens login or the
 * task detail when an item is clicked. The load cycle works like the exchange record list:
 * onCreateView and pull-down reset page to 1 and replace the list, pull-up increments page and
 * appends, and a reply whose state is not "true" restricts the list to pull-down. This class also
 * steps page back after a failed request. A click hands the whole list to CustomApplication so the
 * detail screen can find the item by position.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Intent;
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
import com.fenrivio.liuliang.activity.LoginActivity;
import com.fenrivio.liuliang.activity.TaskDetailActivity;
import com.fenrivio.liuliang.adapter.HighPriceListAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.common.CustomApplication;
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
 * 高价任务列表（HighPriceActivity 的 Fragment 版本）
 */
public class HighPriceFragment extends Fragment {

    private PullToRefreshListView lv_high_price;
    private HighPriceListAdapter adapter;
    private int page = 1;
    /**
     * True when the next successful reply should replace the list instead of being appended to it.
     */
    private boolean isClear;
    private List<AppInfo> list = new ArrayList<AppInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_high_price_task, container, false);
        lv_high_price = (PullToRefreshListView) view.findViewById(R.id.task_high_price_listview);
        setHighPriceList();
        isClear = true;
        page = 1;
        getHighPriceTask(page);
        return view;
    }

    /**
     * 高价任务列表
     */
    public void setHighPriceList() {
        ListView mListView = lv_high_price.getRefreshableView();
        adapter = new HighPriceListAdapter(getActivity(), list, R.layout.high_price_listview_item);
        mListView.setAdapter(adapter);
        lv_high_price.setMode(PullToRefreshBase.Mode.BOTH);
        adapter.setOnClickListener(new HighPriceListAdapter.AdapterOnClickListener() {
            @Override
            public void setAdapterOnClickListener(View view, int position) {
                // A stored user id of 0 means not logged in. The login screen is started through
                // the Activity with request code 1, so the result goes to the Activity, not to
                // this fragment.
                if (SharedUtils.getUserId(getActivity()) == 0) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    // The shared list is stored before the detail screen starts with request code
                    // 2; that screen receives only the position as an extra.
                    CustomApplication.getInstance().setAppinfo_list(list);
                    getActivity().startActivityForResult(new Intent(getActivity(), TaskDetailActivity.class).putExtra("position", position), 2);
                }
            }
        });
        lv_high_price.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                if (refreshView.isHeaderShown()) {
                    lv_high_price.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = true;
                            page = 1;
                            getHighPriceTask(page);
                        }
                    }, 500);
                } else {
                    // Pull-up raises page before the request, so page 2 is followed by page 3.
                    lv_high_price.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = false;
                            page++;
                            getHighPriceTask(page);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * 获取高价任务列表
     */
    public void getHighPriceTask(int page) {
        // A delayed pull may fire after the screen is gone.
        if (!isAdded()) {
            return;
        }
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_high_price_task);
        // Here the format takes the page first and the device id text second. A user id of 0 or
        // less leaves the id empty, while the signature still uses the number.
        String url = getResources().getString(R.string.url) + String.format(method, page, (device_id > 0 ? String.valueOf(device_id) : "")) + "&platform=android&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LoadingDialog.dimissLoading();
                        // The isAdded check comes after closing the loading dialog, so the dialog
                        // never stays up when the fragment has left.
                        if (!isAdded()) {
                            return;
                        }
                        lv_high_price.onRefreshComplete();
                        MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
                        // The parameter page shadows the field, so the field is reset from the
                        // requested page. If loading page 3 fails, the field goes back to 2 and
                        // the next pull-up asks for page 3 again; page 1 is never lowered.
                        if (page > 1) {
                            HighPriceFragment.this.page = page - 1;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dimissLoading();
                        if (!isAdded()) {
                            return;
                        }
                        lv_high_price.onRefreshComplete();
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (TextUtils.equals(jsonObject.getString("state"), "true")) {
                                    // data is a JSON array of AppInfo; with isClear set, the old
                                    // tasks are dropped first.
                                    List<AppInfo> newList = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<AppInfo>>() {
                                    }.getType());
                                    if (isClear) {
                                        list.clear();
                                    }
                                    if (newList != null) {
                                        list.addAll(newList);
                                    }
                                    adapter.notifyDataSetChanged();
                                    // A successful page turns pull-up back on, in case an earlier
                                    // reply had limited the list to pull-down.
                                    lv_high_price.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    lv_high_price.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                    MyToast.makeText(getActivity(), jsonObject.getString("msg"), 2000).show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON or missing keys are only logged, with no toast.
                                e.printStackTrace();
                            }
                        } else {
                            MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                        }
                    }
                });
    }
}
