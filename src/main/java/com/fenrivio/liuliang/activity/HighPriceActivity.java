/*
 * Shows a pull-to-refresh list of tasks loaded page by page from the server, and opens login or
 * the task detail screen when an item is tapped. onCreate binds the list view, then init wires the
 * adapter and refresh listener before requesting page 1. The fields page and isClear are shared by
 * the refresh listener and the network callback. A pull-down sets isClear and resets page to 1 so
 * the response replaces the list, while a pull-up increments page and appends. Before opening
 * details, a tap stores the whole list on the application object so the detail screen can index it
 * by position.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.HighPriceListAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HighPriceActivity extends BaseActivity {
    private PullToRefreshListView lv_high_price;
    private HighPriceListAdapter adapter;
    private String mPageName = "HighPriceActivity";
    /**
     * Current page number: starts at 1, is reset to 1 by pull-down, incremented by pull-up, and
     * stepped back when a load-more request fails.
     */
    private int page = 1;
    /**
     * When true, the next successful response replaces the list contents instead of appending; it
     * starts false, so page 1 on first load is appended to the empty list.
     */
    private boolean isClear;
    /**
     * Backing data shared with the adapter and mutated in place, so notifyDataSetChanged is enough
     * to show new rows.
     */
    private List<AppInfo> list = new ArrayList<AppInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_high_price_task);
        initTitleBar(R.string.title_activity_high_price_task, 0);
        initView();
        // init must run after initView, because setHighPriceList dereferences lv_high_price.
        init();
    }

    private void initView() {
        lv_high_price = (PullToRefreshListView) findViewById(R.id.task_high_price_listview);

    }

    public void init() {
        setHighPriceList();
        getHighPriceTask(page);
    }

    /**
     * 高价任务列表
     */
    public void setHighPriceList() {
        ListView mListView = lv_high_price.getRefreshableView();
        adapter = new HighPriceListAdapter(HighPriceActivity.this, list, R.layout.high_price_listview_item);
        mListView.setAdapter(adapter);
        // BOTH enables pull-down refresh from the header and pull-up load-more from the footer.
        lv_high_price.setMode(PullToRefreshBase.Mode.BOTH);
        adapter.setOnClickListener(new HighPriceListAdapter.AdapterOnClickListener() {
            @Override
            public void setAdapterOnClickListener(View view, int position) {
                // A user id of 0 is treated as not logged in, so the tap opens login with request
                // code 1 instead of the detail screen.
                if (SharedUtils.getUserId(HighPriceActivity.this) == 0) {
                    startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 1);
                } else {
                    // The detail intent carries only the position, so the full list has to be
                    // stored on the application before the screen starts.
                    CustomApplication.getInstance().setAppinfo_list(list);
                    startActivityForResult(new Intent(getApplicationContext(), TaskDetailActivity.class).putExtra("position", position), 2);
                }
            }
        });
        lv_high_price.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                if (refreshView.isHeaderShown()) {
                    // Both branches post the request 500 ms later through the view, so it is
                    // issued on the UI thread after a short pause.
                    lv_high_price.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = true;
                            page = 1;
                            getHighPriceTask(page);
                        }
                    }, 500);
                } else {
                    lv_high_price.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = false;
                            // If page 1 is shown, a pull-up requests page 2; onError undoes this
                            // increment so the same page is asked for again.
                            page++;
                            getHighPriceTask(page);
                        }
                    }, 500);
                }
            }
        });
    }


    /**
     * 高要获取价任务列表
     */
    public void getHighPriceTask(int page) {
        // The loading dialog is dismissed in both onError and onResponse, whichever one runs.
        LoadingDialog.showLoading(this);

        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_high_price_task);

        // Example: page 3 with device_id 42 fills the method template with 3 and "42"; with
        // device_id 0 the second argument is an empty string, but the sign is still computed from
        // 0 and the same timeStamp.
        String url = getResources().getString(R.string.url) + String.format(method, page,(device_id > 0 ? String.valueOf(device_id) : "")) + "&platform=android&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                        LoadingDialog.dimissLoading();
                        MyToast.makeText(getApplicationContext(), "请检查网络!", 2000).show();
                        // Ends the pull indicator so the list can be pulled again.
                        lv_high_price.onRefreshComplete();
                        // 加载更多失败时退回页码，下次上拉重新请求这一页
                        if (!isClear) {
                            // The outer field is qualified because the parameter named page
                            // shadows it.
                            HighPriceActivity.this.page--;
                        }
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dimissLoading();
                        lv_high_price.onRefreshComplete();
                        if (!TextUtils.isEmpty(response)) {
                            JSONObject jsonObject;
                            try {
                                jsonObject = new JSONObject(response);
                                // The server reports success as the string "true" in "state", with
                                // the items as a JSON array in "data".
                                if (TextUtils.equals(jsonObject.getString("state"), "true")) {
                                    Gson gson = new Gson();
                                    List<AppInfo> newList = gson.fromJson(jsonObject.getString("data"), new TypeToken<List<AppInfo>>() {
                                    }.getType());
                                    if (isClear) {
                                        list.clear();
                                    }
                                    list.addAll(newList);
                                    adapter.notifyDataSetChanged();
                                    // Restores pull-up after an earlier non-true response switched
                                    // it off.
                                    lv_high_price.setMode(PullToRefreshBase.Mode.BOTH);
                                } else {
                                    // A non-true state turns off pull-up and leaves only
                                    // pull-down, which resets to page 1, and shows the server's
                                    // "msg" text.
                                    lv_high_price.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                                    MyToast.makeText(getApplicationContext(), jsonObject.getString("msg"), 2000).show();
                                }
                            } catch (JSONException e) {
                                // Malformed JSON is only logged, and the list stays as it was.
                                e.printStackTrace();
                            }
                        } else {
                            MyToast.makeText(getApplicationContext(), "未知错误!", 2000).show();
                        }
                    }
                });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired in onResume and onPause under mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
