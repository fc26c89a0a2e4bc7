/*
 * Shows the user's recharge history as a pull-to-refresh list that the server fills page by page.
 * onCreate wires the list and asks for page 1. Pulling down sets isClear and page 1, so the
 * response replaces the list; pulling up asks for the next page, and the response is appended. The
 * refresh listener sets the shared page and isClear fields before each request, and the response
 * callback reads them again, so each response is handled by the mode the latest pull set.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;
import android.text.TextUtils;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件描述：充值记录
 */

public class RechargeRecordActivity extends BaseActivity {
    /**
     * Both network callbacks call onRefreshComplete on this view to end its pull indicator.
     */
    private PullToRefreshListView lv_exchange_record;
    /**
     * 1-based page index sent to the server: set to 1 on pull-down, raised by one on pull-up,
     * lowered again when a load-more fails.
     */
    private int page = 1;
    private RechargeLogAdapter adapter;
    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called; it is never replaced.
     */
    private List<RechargeBean> list = new ArrayList<>();
    private String mPageName = "RechargeRecordActivity";
    /**
     * True for a pull-down refresh, so the response clears the list first and a failure leaves
     * page at 1. It starts false, so the first load from onCreate appends to the empty list.
     */
    private boolean isClear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_record);
        initTitleBar(R.string.title_activity_recharge_record,0);
        findViewById();
        initListView();
        getExchangeRecord(page);
    }

    public void findViewById() {
        lv_exchange_record = (PullToRefreshListView) findViewById(R.id.exchange_record_listview);
    }

    public void initListView() {
        ListView mListView = lv_exchange_record.getRefreshableView();
        adapter = new RechargeLogAdapter(this, list, R.layout.rechargelog_list_item);
        mListView.setAdapter(adapter);
        // BOTH lets the header pull refresh and the footer pull load more; a false server state
        // narrows this to pull-down only, and nothing in this class turns it back to BOTH.
        lv_exchange_record.setMode(PullToRefreshBase.Mode.BOTH);
        lv_exchange_record.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    // Both branches run the request 500 ms later through postDelayed, on the UI
                    // thread, rather than inside the refresh callback.
                    lv_exchange_record.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = true;
                            page = 1;
                            getExchangeRecord(page);
                        }
                    }, 500);
                } else {
                    lv_exchange_record.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = false;
                            // The page is increased before the request and rolled back when the
                            // request or its parse fails, so a retried pull-up asks for the same
                            // page again.
                            page++;
                            getExchangeRecord(page);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * description：获取充值记录
     */
    public void getExchangeRecord(int page) {
        LoadingDialog.showLoading(this);
        // When the id is 0 or negative, an empty string fills the id slot of the method format,
        // but MD5.sign still receives the raw number.
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_exchange_record);
        // The method resource is a format string that takes the id string and then the page
        // number, followed by fixed platform and signing query parameters.
        String url = getResources().getString(R.string.url) +
                String.format(method, device_id > 0 ? String.valueOf(device_id) : "", page) +
                "&platform=android&secretName=YOUR_SECRET_NAME" +
                "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
                lv_exchange_record.onRefreshComplete();
                // 加载更多失败时退回页码，下次上拉重新请求这一页
                if (!isClear) {
                    // The parameter named page hides the field, so the outer qualifier is needed
                    // to roll back the field itself.
                    RechargeRecordActivity.this.page--;
                }
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                lv_exchange_record.onRefreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Only a state equal to the string "true" counts as success; data is then
                        // read as a JSON array of RechargeBean through a Gson TypeToken.
                        if (TextUtils.equals(jsonObject.getString("state"), "true")) {
                            Gson gson = new Gson();
                            List<RechargeBean> newList = gson.fromJson(jsonObject.getString
                                    ("data"), new TypeToken<List<RechargeBean>>() {
                            }.getType());
                            if (isClear) {
                                list.clear();
                            }
                            list.addAll(newList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // A false state switches off load-more and shows the server's msg
                            // text.
                            lv_exchange_record.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            MyToast.makeText(getBaseContext(), jsonObject.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body is only logged, with no toast, and a failed load-more
                        // is rolled back as in onError.
                        e.printStackTrace();
                        if (!isClear) {
                            RechargeRecordActivity.this.page--;
                        }
                    }
                } else {
                    // An empty body shows a toast but does not roll back page.
                    MyToast.makeText(getBaseContext(), "未知错误", 2000).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page tracking under mPageName, paired with onPageEnd in onPause.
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
