/*
 * Runs a task screen: a scrolling list of articles sits under a header with a horizontal gallery
 * and a row of theme tabs, a second tab row sits outside the list, and a popup grid lists all
 * themes, all three kept on one selection. On the first visible load, init wires the views and
 * getData fetches the theme list. The first theme's id feeds getThemeDetail, which appends pages
 * of articles to datas and treats a page of fewer than ten items as the last one, switching pull
 * modes and a footer to match. Tapping an article fetches its share data and opens a share dialog;
 * its channels launch an installed browser or fetch browser download links. The new-user flag in
 * SharedUtils decides whether the ff and ff2 banners show, and isHeader keeps them from being
 * shown again until a hiding path resets it.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.ForwardDetailActivity;
import com.fenrivio.liuliang.activity.ForwardTaskActivity;
import com.fenrivio.liuliang.activity.HighPriceActivity;
import com.fenrivio.liuliang.activity.LoginActivity;
import com.fenrivio.liuliang.adapter.AllThemeAdapter;
import com.fenrivio.liuliang.adapter.ForwardListAdapter2;
import com.fenrivio.liuliang.adapter.GalleryAdapter;
import com.fenrivio.liuliang.adapter.ThemeAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.BrowserDownloadUrlBean;
import com.fenrivio.liuliang.bean.ForwardBean;
import com.fenrivio.liuliang.bean.ForwardBean2;
import com.fenrivio.liuliang.bean.LeaderboardBean;
import com.fenrivio.liuliang.bean.RecyclerViewBean;
import com.fenrivio.liuliang.bean.ThemeBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GuideImage;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.DownloadBrowserDialog;
import com.fenrivio.liuliang.dialog.ForwardShareDialog2;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.utils.WButils;
import com.fenrivio.liuliang.view.InterceptRecyclerView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks on both tab arrows and on the list footer itself. All data loading starts from
 * lazyLoad, once per instance.
 */
public class TaskCenterFragment1 extends LazyFragment implements View.OnClickListener {

    /**
     * Key passed to the analytics page start and end calls in onResume and onPause.
     */
    String mPageName = "TaskCenterFragment1";
    /**
     * Built once in onCreateView and reused by getDownloadUrl, which refills its two links on
     * every call.
     */
    DownloadBrowserDialog mDownloadBrowserDialog;

    /**
     * Set at the end of onCreateView, so lazyLoad does nothing until the views below exist.
     */
    boolean isPrepared;
    /**
     * Set at the end of init, so later lazyLoad calls neither wire listeners again nor start
     * request_thread a second time; a Thread can be started only once.
     */
    boolean mHasLoadedOnce;

    /**
     * ptrlv wraps lv, and the header is added as a list header, so the gallery and first tab row
     * scroll away with the articles.
     */
    PullToRefreshListView ptrlv;
    ListView lv;

    /**
     * footer is added after short or failed loads and removed before each reload.
     * ListView.removeFooterView returns false when the view is absent, so the removals need no
     * presence check.
     */
    View header, footer;
    /**
     * Shown or hidden by the scroll listener in setForwardList, according to how far the header
     * has scrolled.
     */
    View ll;

    /**
     * ff lives in the header and ff2 in the fragment layout; they are always shown or hidden
     * together.
     */
    View ff, ff2;
    /**
     * id_theme is the theme id sent to getThemeDetail. index is the selected tab position that
     * both tab rows scroll to after each load.
     */
    int id_theme, index;

    //横向RecyclerView
    RecyclerView id_recyclerview_horizontal;
    /**
     * Feeds the header gallery from the static RecyclerViewBean.mData.
     */
    GalleryAdapter mAdapter;

    //顶部标签
    InterceptRecyclerView rv_theme, rv_theme2;
    /**
     * Visible only while the popup is open: onClick shows both and onDismiss hides both.
     */
    View tv_all, tv_all2;
    /**
     * Each open and each dismiss toggles both arrows, so an open and close pair returns them to
     * their earlier state.
     */
    View iv_theme, iv_theme2;
    View v_line, v_line2;
    /**
     * One list backs both tab rows, so adding or clearing items changes both rows, though each
     * adapter still needs its own notifyDataSetChanged. Tab positions index into this list to find
     * the theme id.
     */
    public ArrayList<ThemeBean.ResBean> mResBean = new ArrayList<>();
    ThemeAdapter mThemeAdapter = new ThemeAdapter(mResBean);
    ThemeAdapter mThemeAdapter2 = new ThemeAdapter(mResBean);

    //任务底部列表
    ArrayList<ForwardBean2.Data> datas = new ArrayList<>();
    /**
     * Backs the article list. The adapter's button callback indexes datas directly, while ListView
     * item positions are shifted by two.
     */
    ForwardListAdapter2 mForwardListAdapter2 = new ForwardListAdapter2(datas, R.layout.forward_list_item2);

    //切换主题的popupWindow
    PopupWindow mPopupWindow;
    /**
     * A separate list for the popup grid, filled with the same items as mResBean in the same
     * order, so a grid position names the same theme as a tab position.
     */
    ArrayList<ThemeBean.ResBean> mAllResBean = new ArrayList<ThemeBean.ResBean>();
    GridView gv;
    AllThemeAdapter mAllThemeAdapter = new AllThemeAdapter(mAllResBean);

    /**
     * One-based. It is reset to 1 on every tab change or pull-down, raised by one on pull-up, and
     * lowered again when a load above page 1 fails.
     */
    int page = 1;   //任务列表页码

    /**
     * True means the next new-user check may show the banners. Showing them sets it false, so
     * repeated checks while still a new user change nothing until a hiding path sets it true
     * again.
     */
    public boolean isHeader = true;

    /**
     * Set true when any theme or article request returns or fails.
     */
    public boolean isInit;
    /**
     * Polled by request_thread; the guide appears only after this list is empty.
     */
    List<String> asyncTaskList = new ArrayList<>(2);

    /**
     * Spins until asyncTaskList is empty, then posts one task to the UI thread and exits the loop.
     * That task dismisses the loading dialog and hands the three guide drawables to GuideImage
     * under the key "ForwardFragment". Both steps call getActivity(), so the fragment must still
     * be attached when the loop ends.
     */
    Thread request_thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (asyncTaskList.size() == 0) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadingDialog.dimissLoading();
                            List<Integer> list = new ArrayList<Integer>();
                            list.add(R.drawable.first_forward_guide);
                            list.add(R.drawable.second_forward_guide);
                            list.add(R.drawable.third_forward_guide);
                            GuideImage.addGuideImage(getActivity(), "ForwardFragment", list);
                        }
                    });
                    break;
                }
            }
        }
    });

    /**
     * Only builds views here; the network load waits for lazyLoad, which isPrepared unblocks.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mDownloadBrowserDialog = new DownloadBrowserDialog(getActivity());

        View view = inflater.inflate(R.layout.fragment_task_center1, container, false);
        findViewById(view);
        setRecyclerView();
        isPrepared = true;
        return view;
    }

    /**
     * Finds views in two places: the fragment layout holds ll, the second tab row and its arrow,
     * label, banner and line, while the inflated header holds the gallery, the first tab row and
     * its own set. The header is added here, before setForwardList sets the adapter, as older
     * Android versions require. The footer is built here as well.
     */
    public void findViewById(View view) {

        ptrlv = (PullToRefreshListView) view.findViewById(R.id.ptrlv);
        lv = ptrlv.getRefreshableView();
        header = View.inflate(CustomApplication.getInstance(), R.layout.fragment_task_center_header, null);
        lv.addHeaderView(header);

        ll = view.findViewById(R.id.ll);
        rv_theme2 = (InterceptRecyclerView) view.findViewById(R.id.rv_theme2);
        tv_all2 = view.findViewById(R.id.tv_all2);
        iv_theme2 = view.findViewById(R.id.iv_theme2);
        ff2 = view.findViewById(R.id.ff2);
        v_line2 = view.findViewById(R.id.v_line2);

        id_recyclerview_horizontal = (RecyclerView) header.findViewById(R.id.id_recyclerview_horizontal);
        rv_theme = (InterceptRecyclerView) header.findViewById(R.id.rv_theme);
        tv_all = header.findViewById(R.id.tv_all);
        iv_theme = header.findViewById(R.id.iv_theme);
        ff = header.findViewById(R.id.ff);
        v_line = header.findViewById(R.id.v_line);

        //底部视图
        footer = View.inflate(CustomApplication.getInstance(), R.layout.forward_footer, null);

        // The footer reads as a plain sentence followed by an orange link phrase.
        SpannableStringBuilder ssb = new SpannableStringBuilder("该热点已到底，查看");
        SpannableString sp = new SpannableString("全部文章");

        // EXCLUSIVE_EXCLUSIVE keeps the colour from spreading to text inserted at either end of
        // the span.
        sp.setSpan(new ForegroundColorSpan(0xFFFF5500), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ssb.append(sp);

        ((TextView) footer.findViewById(R.id.home_see_more)).setText(ssb);

        // The id lets onClick tell footer taps apart; init registers the fragment as the footer's
        // listener.
        footer.setId(R.id.forward_footer);

    }

    /**
     * A horizontal layout manager shows the gallery as a single row, and each item tap goes to
     * updateRecyclerView.
     */
    public void setRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        id_recyclerview_horizontal.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(getActivity(), RecyclerViewBean.mData);
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                updateRecyclerView(position);

            }
        });
        id_recyclerview_horizontal.setAdapter(mAdapter);
    }

    //点击横向RecyclerView
    public void updateRecyclerView(int position) {
        // Position 0 opens ForwardTaskActivity and position 1 opens HighPriceActivity; any other
        // position does nothing.
        switch (position) {
            case 0: {

                getActivity().startActivity(new Intent(getActivity(), ForwardTaskActivity.class));

            }
            break;
            case 1: {

                getActivity().startActivity(new Intent(getActivity(), HighPriceActivity.class));
            }
            break;
        }
    }

    @Override
    public void onClick(View v) {
        // The two arrows work the same way and differ only in the row the popup hangs from. The
        // footer opens the same activity as gallery item 0.
        switch (v.getId()) {
            case R.id.iv_theme: {

                // Anchors the popup under the row whose arrow was tapped, so it opens just below
                // the visible tabs.
                mPopupWindow.showAsDropDown(rv_theme, 0, 0);

                // Both arrows toggle so the two rows agree; onDismiss toggles them back.
                iv_theme.setSelected(!iv_theme.isSelected());
                iv_theme2.setSelected(!iv_theme2.isSelected());
                tv_all.setVisibility(View.VISIBLE);
                tv_all2.setVisibility(View.VISIBLE);

            }
            break;
            case R.id.iv_theme2: {

                mPopupWindow.showAsDropDown(rv_theme2, 0, 0);

                iv_theme.setSelected(!iv_theme.isSelected());
                iv_theme2.setSelected(!iv_theme2.isSelected());
                tv_all.setVisibility(View.VISIBLE);
                tv_all2.setVisibility(View.VISIBLE);

            }
            break;
            case R.id.forward_footer: {

                getActivity().startActivity(new Intent(getActivity(), ForwardTaskActivity.class));
            }
            break;
        }
    }

    @Override
    protected void lazyLoad() {

        // Loads at most once, and only after the views exist and the base class's visibility flag
        // is set.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        } else {
            init();
        }

    }

    /**
     * The adapters, popup and list listeners are set before getData starts the requests whose
     * callbacks fill them.
     */
    public void init() {

        setThemeTopList();
        setPopupWindow();
        setForwardList();

        iv_theme.setOnClickListener(this);
        iv_theme2.setOnClickListener(this);
        footer.setOnClickListener(this);

        // After the first request, request_thread is started to show the guide once loading is
        // done.
        getData();

        //启动子线程，计数等数据加载完毕，弹出引导页
        request_thread.start();

        // Set last, so lazyLoad returns early from now on.
        mHasLoadedOnce = true;

    }

    /**
     * Clears all three lists and notifies every adapter, so no stale tabs or articles show while
     * the theme list reloads.
     */
    private void getData() {

        Log.e("aa","getData");
        mResBean.clear();
        mThemeAdapter.notifyDataSetChanged();
        mThemeAdapter2.notifyDataSetChanged();
        mAllResBean.clear();
        mAllThemeAdapter.notifyDataSetChanged();
        datas.clear();
        mForwardListAdapter2.notifyDataSetChanged();
        getTheme();
    }

    public void getTheme() {

        // Banner rule shared with getThemeDetail and refresh. For a new user with isHeader true,
        // both banners show and isHeader becomes false, so a second call changes nothing. For any
        // other user, both banners hide and isHeader becomes true.
        if (SharedUtils.getNewUser(getActivity())) {
            if (isHeader) {
                isHeader = !isHeader;
                ff.setVisibility(View.VISIBLE);
                ff2.setVisibility(View.VISIBLE);
            }
        } else {
            if (ff != null) {
                isHeader = true;
                ff.setVisibility(View.GONE);
            }
            if (ff2 != null) {
                isHeader = true;
                ff2.setVisibility(View.GONE);
            }
        }

        // Dismissed by either callback, and again by request_thread.
        LoadingDialog.showLoading(getActivity());

        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();

        String url = getContext().getResources().getString(R.string.url);

        // A device id of zero or less is sent as an empty value, but the sign is still computed
        // from the raw id and the same timestamp.
        String method = getContext().getResources().getString(R.string.method_all_theme) + "device_id=" + (device_id > 0 ? String.valueOf(device_id) : "")
                + "&platform=android" + "&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(device_id, timeStamp);

        url = url + method;

        Log.e("aa", "请求主题列表地址:" + url);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                ptrlv.onRefreshComplete();
                LoadingDialog.dimissLoading();
                isInit = true;
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {

                Log.e("aa", "获取主题返回:" + response);

                LoadingDialog.dimissLoading();
                isInit = true;

                // A non-empty theme list does not end the pull refresh here, because the
                // getThemeDetail callback it starts does that. An empty list leaves all three
                // lists empty and starts no article load.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);

                        // optBoolean treats a missing "state" as false, which falls through to the
                        // "msg" toast.
                        if (msgJson.optBoolean("state")) {
                            Gson gson = new Gson();

                            ThemeBean mThemeBean = gson.fromJson(response, ThemeBean.class);
                            ArrayList<ThemeBean.ResBean> res = mThemeBean.getData();
                            if (res != null && res.size() > 0) {
                                // The first theme becomes the default selection. index keeps its
                                // current value, so the rows scroll to whatever position was set
                                // before.
                                id_theme = res.get(0).getId();
                                getThemeDetail();
                                mResBean.addAll(res);

                                Log.e("aa", "返回数据条目数量：" + mResBean.size());

                                mThemeAdapter.notifyDataSetChanged();
                                mThemeAdapter2.notifyDataSetChanged();
                                mAllResBean.addAll(res);
                                mAllThemeAdapter.notifyDataSetChanged();

                                // The reward check runs only for a logged-in user.
                                if (SharedUtils.getUserId(getContext()) > 0) {
                                    getBoardData();
                                }
                            }
                        } else {
                            ptrlv.onRefreshComplete();
                            MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
                        }

                    } catch (Exception e) {
                        ptrlv.onRefreshComplete();
                        e.printStackTrace();
                    }
                } else {
                    ptrlv.onRefreshComplete();
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    //获取奖励
    private void getBoardData() {
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();

        // method_get_reward is a format string that takes the device id, or an empty string when
        // there is none.
        StringBuilder sb = new StringBuilder(getResources().getString(R.string.url))
                .append(String.format(getResources().getString(R.string.method_get_reward), device_id > 0 ? String.valueOf(device_id) : ""))
                .append("&platform=android&secretName=YOUR_SECRET_NAME")
                .append("&timeStamp=").append(timeStamp).append("&sign=").append(MD5.sign(device_id, timeStamp));

        OkHttpClientManager.getAsyn(sb.toString(), new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {

                if (!TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();

                        LeaderboardBean mLeaderboardBean = gson.fromJson(response, LeaderboardBean.class);

                        String msg = mLeaderboardBean.getMsg();

                        if ("未领取".equals(msg)) {
                            Intent intent = new Intent();
                            intent.setAction("com.fenrivio.liuliang.board");
                            intent.putExtra("boardType", "board");
                            intent.putExtra("isInBoard", true);
                            getActivity().sendBroadcast(intent);
                        } else {
                            Intent intent = new Intent();
                            intent.setAction("com.fenrivio.liuliang.board");
                            intent.putExtra("boardType", "board");
                            intent.putExtra("isInBoard", false);
                            getActivity().sendBroadcast(intent);
                        }
                    } catch (Exception e) {
                        MyToast.makeText(getActivity(), "解析错误!", 2000).show();
                    }
                }
            }
        });
    }


    /**
     * Each row gets its own LinearLayoutManager because a layout manager can be attached to only
     * one RecyclerView.
     */
    private void setThemeTopList() {


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        LinearLayoutManager linearLayoutManager2 = new LinearLayoutManager(getActivity());

        linearLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        rv_theme.setLayoutManager(linearLayoutManager);
        rv_theme2.setLayoutManager(linearLayoutManager2);

        rv_theme.setAdapter(mThemeAdapter);
        rv_theme2.setAdapter(mThemeAdapter2);

        // A tap in the header row hides the banners, drops the footer, clears the articles, marks
        // the position selected in all three adapters and loads page 1 of that theme. For example,
        // tapping position 2 sets id_theme to mResBean.get(2).getId(), index to 2 and page to 1.
        mThemeAdapter.setOnItemClickLitener(new ThemeAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(int position) {

                if (ff != null) {
                    ff.setVisibility(View.GONE);
                }
                if (ff2 != null){
                    ff2.setVisibility(View.GONE);
                }

                if (footer != null) {
                    lv.removeFooterView(footer);
                }
                isHeader = true;
                datas.clear();
                mForwardListAdapter2.notifyDataSetChanged();

                mThemeAdapter.setItemSelect(position);
                mThemeAdapter2.setItemSelect(position);
                mAllThemeAdapter.setItemSelect(position);

                mThemeAdapter2.notifyDataSetChanged();
                mThemeAdapter.notifyDataSetChanged();
                mAllThemeAdapter.notifyDataSetChanged();

                id_theme = mResBean.get(position).getId();
                index = position;
                page = 1;
                getThemeDetail();

            }
        });

        // The same steps as the header row, so a tap in either row leaves identical state.
        mThemeAdapter2.setOnItemClickLitener(new ThemeAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(int position) {

                if (ff != null) {
                    ff.setVisibility(View.GONE);
                }
                if (ff2 != null){
                    ff2.setVisibility(View.GONE);
                }

                if (footer != null) {
                    lv.removeFooterView(footer);

                }
                isHeader = true;
                datas.clear();
                mForwardListAdapter2.notifyDataSetChanged();

                mThemeAdapter.setItemSelect(position);
                mThemeAdapter2.setItemSelect(position);
                mAllThemeAdapter.setItemSelect(position);

                mThemeAdapter2.notifyDataSetChanged();
                mThemeAdapter.notifyDataSetChanged();
                mAllThemeAdapter.notifyDataSetChanged();

                id_theme = mResBean.get(position).getId();
                index = position;
                page = 1;
                getThemeDetail();

            }
        });

    }

    /**
     * Pulling starts disabled; getThemeDetail switches on PULL_FROM_START or BOTH after each load.
     */
    private void setForwardList() {

        ptrlv.setMode(PullToRefreshBase.Mode.DISABLED);
        lv.setAdapter(mForwardListAdapter2);

        // The callback's position indexes datas directly. A logged-out user, whose id is 0, is
        // sent to LoginActivity with request code 1; otherwise the share data for that article is
        // fetched.
        mForwardListAdapter2.setOnClickListener(new ForwardListAdapter2.AdapterOnClickListener() {
            @Override
            public void setAdapterOnClickListener(View view, int position) {

                if (SharedUtils.getUserId(getActivity()) == 0) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    getForwardDetail(datas.get(position).getId());
                }


            }

        });

        // Opens the article detail with request code 2, or the login screen when logged out.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The first two positions are not data rows, and taps on an empty list are
                // ignored. For example, position 2 maps to datas.get(0).
                if (datas.size() != 0 && position >= 2) {
                    if (SharedUtils.getUserId(getActivity()) == 0) {
                        getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                    } else {
                        getActivity().startActivityForResult(new Intent(getActivity(), ForwardDetailActivity.class).putExtra("article_id", datas.get(position - 2).getId()),2);
                    }
                }
            }
        });

        // Both directions run after a 500 ms delay. Pull-down reloads page 1 of the current theme
        // and repeats the reward check for a logged-in user; pull-up fetches the next page.
        ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // isHeaderShown is true for a pull from the top and false for a pull from the
                // bottom.
                if (refreshView.isHeaderShown()) {
                    ptrlv.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (ff != null) {
                                ff.setVisibility(View.GONE);
                            }
                            if (ff2 != null){
                                ff2.setVisibility(View.GONE);
                            }

                            if (footer != null) {
                                lv.removeFooterView(footer);
                            }
                            isHeader = true;
                            datas.clear();
                            mForwardListAdapter2.notifyDataSetChanged();

                            page = 1;
                            getThemeDetail();

                            int id_user = SharedUtils.getUserId(getContext());
                            if (id_user > 0) {
                                getBoardData();
                            }
                        }
                    }, 500);
                } else {
                    ptrlv.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            // Pull-up loads the next page and appends it; Mode.BOTH is set only
                            // when the previous page was full. A failed load may have added the
                            // footer, which the load adds again if needed.
                            if (footer != null) {
                                lv.removeFooterView(footer);
                            }
                            page++;
                            getThemeDetail();
                        }
                    }, 500);
                }
            }
        });

        // Only onScroll is used, to switch the pinned tab row in ll.
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // ll stays hidden while row 0 or 1 is first visible and the header's bottom edge
                // lies below ll's height, meaning the header's own tab row is still on screen.
                // Once the header scrolls above that line, or the list moves past position 1, ll
                // is shown.
                if ((firstVisibleItem <= 1) && (header.getBottom() > ll.getHeight())) {
                    ll.setVisibility(View.INVISIBLE);
                } else {
                    ll.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each call appends one page of the current theme to datas. Callers that start a fresh list
     * clear datas, drop the footer and set page to 1 first.
     */
    private void getThemeDetail() {

        if (SharedUtils.getNewUser(getActivity())) {
            if (isHeader) {

                isHeader = !isHeader;
                ff.setVisibility(View.VISIBLE);
                ff2.setVisibility(View.VISIBLE);
            }
        } else {
            if (ff != null) {
                isHeader = true;
                ff.setVisibility(View.GONE);
            }
            if (ff2 != null) {
                isHeader = true;
                ff2.setVisibility(View.GONE);
            }
        }

        LoadingDialog.showLoading(getActivity());

        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();

        String url = getContext().getResources().getString(R.string.url);

        // method_theme_detail is formatted with three values: the device id or an empty string,
        // id_theme, and page.
        String method = getContext().getResources().getString(R.string.method_theme_detail, device_id > 0 ? device_id : "", id_theme, page) + "&platform=android&secretName=YOUR_SECRET_NAME" +
                "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

        url = url + method;

        Log.e("aa", "请求任务列表地址:" + url);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {

            @Override
            public void onError(Request request, Exception e) {
                // Adding the footer on failure gives a way out to the full list; callers remove it
                // before the next load. A failed next page is asked for again on the next pull.
                lv.addFooterView(footer);
                // Even after an error, both tab rows scroll to the selection and the refresh and
                // loading states end.
                rv_theme.smoothScrollToPosition(index);
                rv_theme2.smoothScrollToPosition(index);
                ptrlv.onRefreshComplete();
                LoadingDialog.dimissLoading();
                isInit = true;
                // Example: a failed request for page 3 sets page back to 2.
                if (page > 1) {
                    page--;
                }
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {

                Log.e("aa", "请求任务列表返回:" + response);

                // These run on every reply, so the spinner and pull state clear whatever the
                // result.
                rv_theme.smoothScrollToPosition(index);
                rv_theme2.smoothScrollToPosition(index);
                ptrlv.onRefreshComplete();
                LoadingDialog.dimissLoading();
                isInit = true;

                if (!TextUtils.isEmpty(response)) {
                    try {
                        Gson gson = new Gson();

                        ForwardBean2 mForwardBean2 = gson.fromJson(response, new TypeToken<ForwardBean2>() {
                        }.getType());

                        // A null result is handled like a failed page: the footer is added,
                        // pulling narrows to PULL_FROM_START and the raw reply is shown.
                        if (mForwardBean2 == null) {
                            lv.addFooterView(footer);
                            ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            MyToast.makeText(getActivity(), response, 2000).show();
                        } else {
                            if (mForwardBean2.isState()) {
                                // Appends rather than replaces, so pages from pull-ups accumulate.
                                datas.addAll(mForwardBean2.getData());
                                mForwardListAdapter2.notifyDataSetChanged();

                                // 不足一页时显示底部视图
                                if (mForwardBean2.getData().size() < 10) {

                                    // Example: page 1 returns 10 items, so the mode becomes BOTH.
                                    // A pull-up then asks for page 2; if it returns 4 items, the
                                    // footer appears and pulling narrows to the top only, which
                                    // ends paging.
                                    lv.addFooterView(footer);

                                    ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                                } else {
                                    ptrlv.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                // A false state is treated as the end of the list, and the
                                // server's msg is shown.
                                lv.addFooterView(footer);
                                ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                MyToast.makeText(getActivity(), mForwardBean2.getMsg(), 2000).show();
                            }
                        }
                    } catch (Exception e) {

                        // On a parse failure the footer is added but the pull mode is left as it
                        // was.
                        lv.addFooterView(footer);

                        MyToast.makeText(getActivity(), response, 2000).show();
                    }
                } else {

                    // An empty body ends paging the same way as a false state.
                    lv.addFooterView(footer);

                    ptrlv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    /**
     * Builds the all-themes popup once, with its grid bound to mAllThemeAdapter.
     */
    private void setPopupWindow() {

        View popup_window_theme = View.inflate(CustomApplication.getInstance(), R.layout.popup_window_theme, null);
        gv = (GridView) popup_window_theme.findViewById(R.id.gv);
        gv.setAdapter(mAllThemeAdapter);

        // rv_theme is passed only to the constructor as content, and is replaced by the grid on
        // the next line.
        mPopupWindow = new PopupWindow(rv_theme);
        mPopupWindow.setContentView(popup_window_theme);

        WindowManager wm = (WindowManager) CustomApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // Spans the full screen width, with a height that wraps the grid.
        mPopupWindow.setWidth(metric.widthPixels);
        mPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

        // Focusable and touchable outside, with a background drawable set, so a touch outside or
        // the back key dismisses the popup.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {

                // Undoes the toggle made in onClick, whatever way the popup closed.
                iv_theme.setSelected(!iv_theme.isSelected());
                iv_theme2.setSelected(!iv_theme2.isSelected());

                tv_all.setVisibility(View.GONE);
                tv_all2.setVisibility(View.GONE);
            }
        });

        // A grid position is looked up in mResBean, which works because both lists hold the same
        // themes in the same order.
        mAllThemeAdapter.setOnItemClickLitener(new AllThemeAdapter.OnItemClickLitener() {

            @Override
            public void onItemClick(int position) {

                // Unlike tab taps this path keeps the banners and isHeader as they are; it drops the
                // footer, which the load adds again on a short page, and reloads the list.
                mPopupWindow.dismiss();

                if (footer != null) {
                    lv.removeFooterView(footer);
                }

                datas.clear();
                mForwardListAdapter2.notifyDataSetChanged();

                // All three adapters select the same position, so both tab rows follow the grid.
                mThemeAdapter.setItemSelect(position);
                mThemeAdapter2.setItemSelect(position);
                mAllThemeAdapter.setItemSelect(position);

                mThemeAdapter.notifyDataSetChanged();
                mThemeAdapter2.notifyDataSetChanged();
                mAllThemeAdapter.notifyDataSetChanged();

                index = position;
                id_theme = mResBean.get(position).getId();
                page = 1;
                getThemeDetail();
            }
        });
    }

    /**
     * method_forward_detail is formatted with the article id and then the device id. "state" is
     * read with getString, so both a JSON boolean true and the string "true" pass the check.
     */
    public void getForwardDetail(int article_id) {

        LoadingDialog.showLoading(getActivity());

        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();

        String method = getResources().getString(R.string.method_forward_detail);

        String url = getResources().getString(R.string.url) + String.format(method, article_id, device_id > 0 ? String.valueOf(device_id) : "") + "&platform=android" +
                "&secretName=YOUR_SECRET_NAME&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {

                LoadingDialog.dimissLoading();

                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);

                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            // Kept final so that the share callbacks below can capture it.
                            final ForwardBean bean = gson.fromJson(msgJson.getString("data"), ForwardBean.class);

                            // builder() has to run before the listener is set and show() is
                            // called.
                            ForwardShareDialog2 share_dialog = new ForwardShareDialog2(getActivity()).builder();
                            share_dialog.setShareListener(new ForwardShareDialog2.ShareListener() {
                                @Override
                                public void WxHaoYou() {
                                    // The four link channels work the same way: an empty URL shows
                                    // an error toast, and any other URL goes to shareFromBrowser.
                                    if (bean != null) {
                                        if (TextUtils.isEmpty(bean.getShareUrl_weixin())) {
                                            MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                                        } else {

                                            shareFromBrowser(bean.getShareUrl_weixin());

                                        }

                                    }
                                }

                                @Override
                                public void WxPengYouQuan() {
                                    if (bean != null) {
                                        if (TextUtils.isEmpty(bean.getShareUrl_wxFriend())) {
                                            MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                                        } else {

                                            shareFromBrowser(bean.getShareUrl_wxFriend());
                                        }
                                    }
                                }

                                @Override
                                public void Qq() {
                                    if (bean != null) {
                                        if (TextUtils.isEmpty(bean.getShareUrl_QQ())) {
                                            MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                                        } else {

                                            shareFromBrowser(bean.getShareUrl_QQ());
                                        }
                                    }
                                }

                                @Override
                                public void QqZone() {
                                    if (bean != null) {
                                        if (TextUtils.isEmpty(bean.getShareUrl_QZone())) {
                                            MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                                        } else {

                                            shareFromBrowser(bean.getShareUrl_QZone());
                                        }
                                    }
                                }

                                // Glide's get() blocks, so the 100x100 center-cropped logo is
                                // loaded on a new thread. The bitmap, title, content and URL are
                                // then passed to WButils.share.
                                @Override
                                public void Wb() {
                                    if (bean != null) {

                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Bitmap myBitmap = null;
                                                try {
                                                    myBitmap = Glide.with(getActivity()).load(bean.getWx_share_logo()).asBitmap()
                                                            .centerCrop().into(100, 100).get();
                                                    new WButils(getActivity()).share(myBitmap, bean.getWx_share_title(), bean.getWx_share_content(), bean.getWx_share_url());
                                                } catch (Exception e) {
                                                    MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                                                }
                                            }
                                        }).start();
                                    } else {
                                        MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                                    }
                                }
                            }).show();
                        } else {
                            MyToast.makeText(CustomApplication.getInstance(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
                }
            }
        });
    }

    /**
     * Opens the share link in one of two browsers, calling each by its package and main activity
     * with ACTION_VIEW.
     */
    private void shareFromBrowser(String url) {
        List<PackageInfo> pis = CustomApplication.getInstance().getPackageManager().getInstalledPackages(0);

        // The scan follows the order of the installed-package list, so whichever of the two
        // packages comes first wins and the method returns.
        for (PackageInfo pi : pis) {
            if (pi.packageName.equals("com.tencent.mtt")) {
                Intent intent = new Intent();
                intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                startActivity(intent);

                // For a new user this records that a browser was launched, so the next onResume
                // calls getDeviceDtate.
                if (SharedUtils.getNewUser(getActivity())) {
                    SharedUtils.putShareBrowser(getActivity(), true);
                }
                return;
            } else if (pi.packageName.equals("com.UCMobile")) {

                Intent intent = new Intent();
                intent.setClassName("com.UCMobile", "com.UCMobile.main.UCMobile");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                startActivity(intent);

                if (SharedUtils.getNewUser(getActivity())) {
                    SharedUtils.putShareBrowser(getActivity(), true);
                }
                return;
            }
        }

        // Reached only when neither browser is installed; the user is then offered download links.
        getDownloadUrl();
    }

    public void getDownloadUrl() {

        LoadingDialog.showLoading(getActivity());

        int device_id = SharedUtils.getUserId(getActivity());

        String timeStamp = MD5.timeStamp();

        // method_browser_download_url is followed directly by the platform parameter, and
        // device_id comes later in the query than in the other requests.
        String url = getResources().getString(R.string.url) + getResources().getString(R.string.method_browser_download_url) + "platform=android&secretName=YOUR_SECRET_NAME"
                + "&device_id=" + (device_id > 0 ? device_id : "") + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            BrowserDownloadUrlBean bean = gson.fromJson(msgJson.getString("data"), BrowserDownloadUrlBean.class);

                            // Both links are refreshed on every call, and the dialog is shown only
                            // if it is not already on screen.
                            if (mDownloadBrowserDialog != null) {
                                mDownloadBrowserDialog.setQq_url(bean.getQq_url());
                                mDownloadBrowserDialog.setUc_url(bean.getUc_url());

                                if (!mDownloadBrowserDialog.isShowing()) {
                                    mDownloadBrowserDialog.show();
                                }
                            }
                        } else {
                            MyToast.makeText(CustomApplication.getInstance(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
                }
            }
        });
    }

    /**
     * Pairs with the onPageStart call in onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    /**
     * Runs the device-state check when a new user comes back after a browser launch; the flag is
     * set in shareFromBrowser.
     */
    @Override
    public void onResume() {
        if (SharedUtils.getNewUser(getActivity())) {
            if (SharedUtils.getShareBrowser(getActivity())) {
                getDeviceDtate();
            }
        }
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * method_device_state is formatted with the device id. The reply's state becomes the stored
     * new-user flag.
     */
    public void getDeviceDtate() {

        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_device_state);

        String url = getResources().getString(R.string.url) + String.format(method, device_id > 0 ? String.valueOf(device_id) : "") + "&platform=android&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // The flag is cleared on failure too, so each browser launch leads to at most one
                // check.
                SharedUtils.putShareBrowser(getActivity(), false);
            }

            @Override
            public void onResponse(String response) {

                // Cleared before parsing, so a bad reply does not make the check repeat on later
                // resumes.
                SharedUtils.putShareBrowser(getActivity(), false);

                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        boolean state = msgJson.optBoolean("state");
                        SharedUtils.putNewUser(getActivity(), state);

                        // Leaving new-user mode hides the banners and sets isHeader true, as the
                        // other paths that hide them do.
                        if (!state && mForwardListAdapter2 != null) {
                            if (ff != null) {
                                isHeader = true;
                                ff.setVisibility(View.GONE);
                            }
                            if (ff2 != null){
                                isHeader = true;
                                ff2.setVisibility(View.GONE);
                            }
                            mForwardListAdapter2.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
    }

    /**
     * Public entry that reapplies the banner rule and redraws the list. Before onCreateView has
     * run, lv is null and the call does nothing.
     */
    public void refresh() {
        if (lv != null) {
            if (SharedUtils.getNewUser(getActivity())) {
                if (isHeader) {
                    isHeader = !isHeader;
                    ff.setVisibility(View.VISIBLE);
                    ff2.setVisibility(View.VISIBLE);
                }
            } else {
                if (ff != null) {
                    isHeader = true;
                    ff.setVisibility(View.GONE);
                }
                if (ff2 != null) {
                    isHeader = true;
                    ff2.setVisibility(View.GONE);
                }
            }
            mForwardListAdapter2.notifyDataSetChanged();
        }
    }
}
