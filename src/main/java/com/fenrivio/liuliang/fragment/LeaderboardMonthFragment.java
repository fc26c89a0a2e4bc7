/*
 * Shows the monthly reading ranking and the device's own rank, without the daily page's read count
 * or reward button. onCreateView binds the views, sets the adapter on the list and sends one
 * signed asynchronous GET request. Its reply refills a list the adapter shares and sets the rank
 * label. The URL is built like the daily ones, with the month method path, and the call shows no
 * loading dialog.
 */
package com.fenrivio.liuliang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.LeaderboardMonthAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.LeaderboardBean2;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LeaderboardMonthFragment extends Fragment {

    /**
     * Page name passed to MobclickAgent, so analytics page start and end are paired under it.
     */
    private String mPageName = "LeaderboardMonthFragment";
    TextView tv_ranking;

    PullToRefreshListView mPullToRefreshListView;
    ListView mListView;

    /**
     * Shared with the adapter by reference, so it must be cleared and refilled in place rather
     * than replaced.
     */
    ArrayList<LeaderboardBean2.Data.ListDetail> list_detail = new ArrayList<>();
    LeaderboardMonthAdapter mLeaderboardMonthAdapter = new LeaderboardMonthAdapter(list_detail);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_leaderboard_month, container, false);
        findViewById(view);
        // The request is sent after the views are bound, since its callback writes to tv_ranking
        // and to the adapter's list.
        init();
        getLeaderboard();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void findViewById(View view) {
        tv_ranking = (TextView) view.findViewById(R.id.tv_ranking);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);
    }

    public void init() {
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mLeaderboardMonthAdapter);
        // Pull gestures are off, so the ranking is fetched only when the view is created.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void getLeaderboard() {
        // A device id of 0 or less becomes an empty string in the path, while the signature still
        // uses the raw id.
        int device_id = SharedUtils.getUserId(getActivity());
        String timestamp = MD5.timeStamp();
        StringBuilder url = new StringBuilder(getResources().getString(R.string.url))
                .append(String.format(getResources().getString(R.string.method_leaderboard_month), device_id > 0 ? String.valueOf(device_id) : ""))
                .append("&platform=android&secretName=YOUR_SECRET_NAME")
                .append("&timeStamp=").append(timestamp)
                .append("&sign=").append(MD5.sign(device_id, timestamp));
        OkHttpClientManager.getAsyn(url.toString(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String json) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        LeaderboardBean2 mLeaderboardBean = gson.fromJson(json, LeaderboardBean2.class);
                        // When state is false, the list and rank stay as they were, with no
                        // message.
                        if (mLeaderboardBean.isState()) {
                            LeaderboardBean2.Data data = mLeaderboardBean.getData();
                            if (data != null) {
                                // Replaces the rows a former view of this page loaded. A null list
                                // throws, and the catch then shows the raw json.
                                list_detail.clear();
                                list_detail.addAll(data.getList_detail());
                                mLeaderboardMonthAdapter.notifyDataSetChanged();

                                LeaderboardBean2.Data.DeviceRank device_rank = data.getDevice_rank();
                                if (device_rank != null) {
                                    // The rank value is passed straight to setText, without the
                                    // String.valueOf conversion the daily page uses.
                                    tv_ranking.setText(device_rank.getDevice_rank());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse failure, or a null row list, shows the raw response body as a
                        // toast.
                        MyToast.makeText(getActivity(), json, 2000).show();
                    }
                } else {
                    // An empty or null body gets a generic error toast.
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }
}
