/*
 * Shows a daily reading ranking with the device's own rank and read count, plus a button for
 * claiming a reward. onCreateView binds the views, attaches the list adapter and then fires two
 * asynchronous GET requests. The first fills a list the adapter shares. The second sets the
 * button's label and its enabled and selected flags from the reward status message the server
 * returns. Tapping the button sends a third request; on success it locks the button, opens the
 * reward dialog and sends a broadcast. All three URLs are built alike: base url, a method path
 * formatted with the device id, platform, timestamp, and a signature computed by MD5.sign from the
 * id and timestamp.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.LeaderboardDayAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.LeaderboardBean;
import com.fenrivio.liuliang.bean.RewardBean;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.dialog.NormalCenterDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LeaderboardDayFragment extends Fragment implements View.OnClickListener {


    /**
     * Name reported to MobclickAgent in onResume and onPause, so each page start is paired with a
     * page end under the same name.
     */
    private String mPageName = "LeaderboardDayFragment";
    TextView tv_ranking;
    TextView tv_count;
    TextView tv_result;

    PullToRefreshListView mPullToRefreshListView;
    ListView mListView;
    NormalCenterDialog intoRewardDialog;

    /**
     * The adapter is built from this same list object, so rows change only by mutating it in place
     * and calling notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    ArrayList<LeaderboardBean.Data.ListDetail> list_detail = new ArrayList<>();
    LeaderboardDayAdapter mLeaderboardDayAdapter = new LeaderboardDayAdapter(list_detail);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_leaderboard_day, container, false);
        // findViewById must run before init, which reads mPullToRefreshListView. Both requests
        // start only after that, because their callbacks write to tv_ranking, tv_count and
        // tv_result.
        findViewById(view);
        init();
        getLeaderboard();
        getReward();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void findViewById(View view) {

        // Built once per view and reused by every successful claim in intoReward.
        intoRewardDialog = new NormalCenterDialog(getActivity(), 7).builder();

        tv_ranking = (TextView) view.findViewById(R.id.tv_ranking);
        tv_count = (TextView) view.findViewById(R.id.tv_count);
        tv_result = (TextView) view.findViewById(R.id.tv_result);
        // Starts selected, the look the code gives a locked button, until getReward's reply sets
        // the real state.
        tv_result.setSelected(true);
        // Clicks go to onClick, which starts intoReward.
        tv_result.setOnClickListener(this);
        mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.mPullToRefreshListView);

    }

    public void init() {
        // The adapter goes on the ListView wrapped by the pull-to-refresh view. Mode DISABLED
        // turns off pull gestures, so the ranking loads only from onCreateView.
        mListView = mPullToRefreshListView.getRefreshableView();
        mListView.setAdapter(mLeaderboardDayAdapter);
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
    }

    private void getLeaderboard() {
        // Dismissed in both onError and onResponse, so every outcome closes it.
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timestamp = MD5.timeStamp();
        // A device id of 0 or less puts an empty string into the method path, while MD5.sign still
        // receives the raw id. For example, id 42 gives "42" in the path, and id 0 gives "".
        StringBuilder url = new StringBuilder(getResources().getString(R.string.url))
                .append(String.format(getResources().getString(R.string.method_leaderboard_day), device_id > 0 ? String.valueOf(device_id) : ""))
                .append("&platform=android&secretName=YOUR_SECRET_NAME")
                .append("&timeStamp=").append(timestamp)
                .append("&sign=").append(MD5.sign(device_id, timestamp));
        OkHttpClientManager.getAsyn(url.toString(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String json) {
                LoadingDialog.dimissLoading();
                Log.e("aa", "获取排行版数据返回:" + json);
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        LeaderboardBean mLeaderboardBean = gson.fromJson(json, LeaderboardBean.class);
                        // When state is false, nothing on screen changes and no message is shown.
                        if (mLeaderboardBean.isState()) {
                            LeaderboardBean.Data data = mLeaderboardBean.getData();
                            if (data != null) {
                                // Rows are replaced, since the list outlives the view and each
                                // new view loads the whole ranking again. A null list from the
                                // server throws and falls into the catch below.
                                list_detail.clear();
                                list_detail.addAll(data.getList_detail());
                                mLeaderboardDayAdapter.notifyDataSetChanged();

                                // Only the first entry is read; the label shows the count on a
                                // second line under its caption.
                                ArrayList<LeaderboardBean.Data.DeviceReadTimes> device_read_times = data.getDevice_read_times();
                                if (device_read_times != null && device_read_times.size() > 0) {
                                    tv_count.setText("阅读数\n" + device_read_times.get(0).getDevice_read_times() + "人");
                                }

                                LeaderboardBean.Data.DeviceRank device_rank = data.getDevice_rank();
                                if (device_rank != null) {
                                    // The numeric rank is turned into text with String.valueOf
                                    // before it is shown.
                                    tv_ranking.setText(String.valueOf(device_rank.getDevice_rank()));
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any parse or field failure shows the raw response body as the toast
                        // text.
                        MyToast.makeText(getActivity(), json, 2000).show();
                    }
                } else {
                    // An empty or null body gets a generic error toast.
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    /**
     * Builds its URL exactly as getLeaderboard does, but with the into-reward method path, and
     * shows the loading dialog for the whole call.
     */
    private void intoReward() {
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timestamp = MD5.timeStamp();
        StringBuilder url = new StringBuilder(getResources().getString(R.string.url))
                .append(String.format(getResources().getString(R.string.method_into_reward), device_id > 0 ? String.valueOf(device_id) : ""))
                .append("&platform=android&secretName=YOUR_SECRET_NAME")
                .append("&timeStamp=").append(timestamp)
                .append("&sign=").append(MD5.sign(device_id, timestamp));
        OkHttpClientManager.getAsyn(url.toString(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String json) {
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        RewardBean mRewardBean = gson.fromJson(json, RewardBean.class);
                        // A claim counts as successful only when state is true and the message
                        // equals the exact success literal. Every other reply, including state
                        // true with a different message, is toasted as it came.
                        if (mRewardBean.isState() && "领取成功".equals(mRewardBean.getMsg())) {
                            // Locks the button in the same disabled-and-selected form that
                            // getReward uses for a reward already claimed.
                            tv_result.setEnabled(false);
                            tv_result.setText("已领取");
                            tv_result.setSelected(true);

                            // Skips the dialog if it is already showing, so a second reply cannot
                            // reopen it on top of itself.
                            if (intoRewardDialog != null && !intoRewardDialog.isShowing()) {
                                intoRewardDialog.setReward(mRewardBean.getData());
                                intoRewardDialog.show();
                            }

                            // Tells other components of the app, through this action and extras,
                            // that the board reward was claimed; isInBoard is sent as false.
                            Intent intent = new Intent();
                            intent.setAction("com.fenrivio.liuliang.board");
                            intent.putExtra("boardType", "board");
                            intent.putExtra("isInBoard", false);
                            getActivity().sendBroadcast(intent);
                        } else {
                            MyToast.makeText(getActivity(), mRewardBean.getMsg(), 2000).show();
                        }
                    } catch (Exception e) {
                        MyToast.makeText(getActivity(), json, 2000).show();
                    }
                } else {
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    /**
     * Runs without a loading dialog. A network error or a parse failure leaves the button as
     * findViewById left it.
     */
    private void getReward() {
        int device_id = SharedUtils.getUserId(getActivity());
        String timestamp = MD5.timeStamp();
        StringBuilder url = new StringBuilder(getResources().getString(R.string.url))
                .append(String.format(getResources().getString(R.string.method_get_reward), device_id > 0 ? String.valueOf(device_id) : ""))
                .append("&platform=android&secretName=YOUR_SECRET_NAME")
                .append("&timeStamp=").append(timestamp)
                .append("&sign=").append(MD5.sign(device_id, timestamp));

        OkHttpClientManager.getAsyn(url.toString(), new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String json) {
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Gson gson = new Gson();
                        LeaderboardBean mLeaderboardBean = gson.fromJson(json, LeaderboardBean.class);
                        String msg = mLeaderboardBean.getMsg();
                        // Three status messages are recognised. Any other message leaves the
                        // button unchanged.
                        if ("无奖励".equals(msg)) {
                            tv_result.setEnabled(false);
                            tv_result.setText(msg);
                            tv_result.setSelected(true);
                        } else if ("未领取".equals(msg)) {
                            // This is the only branch that enables the button and clears selected,
                            // so selected=true marks every locked state.
                            tv_result.setEnabled(true);
                            tv_result.setText("领取奖励");
                            tv_result.setSelected(false);
                        } else if ("已经领取".equals(msg)) {
                            // A reward already claimed looks the same as no reward: disabled,
                            // selected, and showing the server's message.
                            tv_result.setEnabled(false);
                            tv_result.setText(msg);
                            tv_result.setSelected(true);
                        }

                    } catch (Exception e) {
                    }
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

    @Override
    public void onClick(View v) {
        // tv_result is the only view registered with this listener.
        switch (v.getId()) {
            case R.id.tv_result:
                intoReward();
                break;
        }
    }
}
