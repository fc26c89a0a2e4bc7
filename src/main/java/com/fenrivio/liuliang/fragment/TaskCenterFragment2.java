/*
 * A fragment for forwarding tasks. It loads a list of themes into a horizontal strip and a popup
 * grid, then loads pages of articles for the selected theme into a pull-to-refresh list. init runs
 * once from lazyLoad and wires the views. getData starts getTheme, which picks the first theme and
 * calls getThemeDetail; the theme clicks and the pulls call getThemeDetail again with a new page.
 * The isHeader flag and the header and footer views are shared by every loader and click handler,
 * and they decide the row offsets in the list. Tapping an article's share button calls
 * getForwardDetail, whose share dialog opens a browser or asks for a browser download link.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Xfermode;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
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
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//转发任务
public class TaskCenterFragment2 extends LazyFragment implements View.OnClickListener {
    /**
     * Page name passed to the analytics agent: the page starts in onResume and ends in onPause.
     */
    private String mPageName = "TaskCenterFragment2";

    private List<String> asyncTaskList = new ArrayList<String>(2);//异步任务列表,用来标记异步任务
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    public static LinearLayout ll_recyclerView;

    /*主题广告*/
    private RecyclerView rv_theme;
    /**
     * Backs the horizontal theme strip. The click handlers of both the strip and the popup grid
     * read the theme id from this list by position.
     */
    public ArrayList<ThemeBean.ResBean> mResBean = new ArrayList<>();
    private ThemeAdapter mThemeAdapter = new ThemeAdapter(mResBean);

    private PopupWindow mPopupWindow;//弹窗
    private View tv_all, iv_theme;//标记箭头,全部按钮
    private GridView gv;//全部主题列表
    /**
     * Filled in the same call as mResBean, with the same items in the same order, so a position in
     * the popup grid points to the same theme in mResBean.
     */
    private ArrayList<ThemeBean.ResBean> mAllResBean = new ArrayList<>();
    private AllThemeAdapter mAllThemeAdapter = new AllThemeAdapter(mAllResBean);

    private PullToRefreshListView lv_forward;//关注列表
    private ListView mListView;//关注列表
    private View v_line;
    /**
     * True means the new-user header is not attached to mListView right now; each add of the
     * header sets it to false, and each removal sets it back to true.
     */
    public boolean isHeader = true;//是否提示新人任务

    /**
     * Articles of the selected theme, with each loaded page appended. The clear points are a theme
     * change, a pull-down and getData.
     */
    private List<ForwardBean2.Data> datas = new ArrayList<>();
    private ForwardListAdapter2 mForwardListAdapter2 = new ForwardListAdapter2(datas, R.layout.forward_list_item2);
    /**
     * Starts at 1. Each pull-up adds 1, and a failed load of a later page takes 1 off again.
     */
    private int page = 1;//主题文章列表页数
    private int id_theme;//主题文章列表id
    private View forward_header;//头部
    private View forward_footer;//底部

    /**
     * Position of the selected theme; after each article load, rv_theme scrolls there. It stays 0
     * until the user picks a theme.
     */
    private int index;

    private LinearGradient linearGradient;
    private Paint mPaint;
    /**
     * Set in the decoration's onDraw and read in its onDrawOver, so that the layer saved before
     * the items are drawn is restored after them.
     */
    private int layerId;

    private boolean isPrepared;//页面是否已经启动
    /**
     * Set at the end of init, so a later lazyLoad call cannot run init again. A second run would
     * start request_thread again, and Thread.start throws if the thread was started before.
     */
    private boolean mHasLoadedOnce;//标记是否已经加载过数据,这里是防止fragment实例添加两次
    /**
     * Set by the theme and article callbacks on both success and failure, so it means a request
     * has finished, not that it succeeded.
     */
    public boolean isInit;//网络数据是否初始化完成


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Created before the lazy load because getDownloadUrl only shows this dialog and does not
        // build it.
        mDownloadBrowserDialog = new DownloadBrowserDialog(getActivity());

        View view = inflater.inflate(R.layout.fragment_task_center2, container, false);
        findViewById(view);
        setRecyclerView();

        // isPrepared must be true before lazyLoad, or that guard returns early and no data is
        // loaded from here.
        isPrepared = true;
        lazyLoad();

        return view;
    }

    public void findViewById(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        ll_recyclerView = (LinearLayout) view.findViewById(R.id.task_center_recyclerview_linear);
        lv_forward = (PullToRefreshListView) view.findViewById(R.id.id_stickynavlayout_viewpager);
        rv_theme = (RecyclerView) view.findViewById(R.id.rv_theme);
        // Must come after rv_theme is assigned; doTopGradualEffect adds nothing while rv_theme is
        // null.
        doTopGradualEffect();
        v_line = view.findViewById(R.id.v_line);
        tv_all = view.findViewById(R.id.tv_all);
        iv_theme = view.findViewById(R.id.iv_theme);

        forward_footer = View.inflate(CustomApplication.getInstance(), R.layout.forward_footer, null);
        TextView home_see_more = (TextView) forward_footer.findViewById(R.id.home_see_more);
        // The footer text is plain text followed by an orange span on the last four characters,
        // which act as the link to all articles.
        SpannableStringBuilder ssb = new SpannableStringBuilder("该热点已到底，查看");
        SpannableString sp = new SpannableString("全部文章");
        sp.setSpan(new ForegroundColorSpan(0xFFFF5500), 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(sp);
        home_see_more.setText(ssb);

        forward_header = View.inflate(CustomApplication.getInstance(), R.layout.forward_header, null);

        // Gives the inflated footer a known id so that onClick can match it with
        // R.id.forward_footer.
        forward_footer.setId(R.id.forward_footer);
    }

    public void init() {
        // setForwardList must run before getData, because getTheme uses mListView to add or remove
        // the header.
        setThemeTopList();//主题列表
        setPopupWindow();//主题弹窗
        setForwardList();//主题文章列表
        iv_theme.setOnClickListener(this);
        forward_footer.setOnClickListener(this);

        getData();

        // Started once only; init is guarded by mHasLoadedOnce.
        request_thread.start();//更新界面线程

        mHasLoadedOnce = true;
    }

    private void getData() {
        // Reset to true so the header rule in getTheme can attach the header again. Clearing the
        // lists first makes the old themes and articles disappear while the new request runs.
        isHeader = true;
        mResBean.clear();
        mThemeAdapter.notifyDataSetChanged();
        mAllResBean.clear();
        mAllThemeAdapter.notifyDataSetChanged();
        datas.clear();
        mForwardListAdapter2.notifyDataSetChanged();
        getTheme();
    }

    /**
     * After asyncTaskList is empty, it goes to the UI thread to close the loading dialog and
     * register the three guide images under the key "ForwardFragment".
     */
    Thread request_thread = new Thread(new Runnable() {
        @Override
        public void run() {
            while (asyncTaskList.size() != 0) {
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dimissLoading();
                    List<Integer> list = new ArrayList<>();
                    list.add(R.drawable.first_forward_guide);
                    list.add(R.drawable.second_forward_guide);
                    list.add(R.drawable.third_forward_guide);
                    GuideImage.addGuideImage(getActivity(), "ForwardFragment", list);
                }
            });
        }
    });

    public void getTheme() {
        // Header rule: a user id of 0 or a new user gets the header, added only if it is not
        // already attached; any other user has it removed. getThemeDetail and refresh repeat the
        // same rule.
        if (SharedUtils.getUserId(getActivity()) == 0) {
            if (isHeader) {
                isHeader = !isHeader;
                mListView.addHeaderView(forward_header);
            }
        } else {
            if (SharedUtils.getNewUser(getActivity())) {
                if (isHeader) {
                    isHeader = !isHeader;
                    mListView.addHeaderView(forward_header);
                }
            } else {
                if (forward_header != null) {
                    isHeader = true;
                    mListView.removeHeaderView(forward_header);
                }
            }
        }
        // A loading dialog is shown here and getThemeDetail shows one too; each callback path
        // closes it.
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String url = getContext().getResources().getString(R.string.url);//请求接口域名
        // Query string built by joining the parts; when the user id is 0 or less, the id parameter
        // is empty, but the id is still passed to MD5.sign.
        String method = getContext().getResources().getString(R.string.method_all_theme) +
                "devide_id=" +
                (device_id > 0 ? String.valueOf(device_id) : "") +
                "&platform=android" +
                "&secretName=YOUR_SECRET_NAME" +
                "&timeStamp=" +
                timeStamp +
                "&sign=" +
                MD5.sign(device_id, timeStamp);//执行方法
        url = url + method;
        // The callback updates views, so the loader is expected to deliver it where view calls are
        // allowed.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                lv_forward.onRefreshComplete();

                LoadingDialog.dimissLoading();
                isInit = true;
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                isInit = true;
                if (TextUtils.isEmpty(response)) {
                    lv_forward.onRefreshComplete();
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                } else {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        // state is read with optBoolean, so a missing key counts as failure, and
                        // the server message is shown.
                        if (msgJson.optBoolean("state")) {
                            Gson gson = new Gson();
                            ThemeBean mThemeBean = gson.fromJson(response, ThemeBean.class);
                            ArrayList<ThemeBean.ResBean> res = mThemeBean.getData();
                            if (res != null && res.size() > 0) {
                                // The first theme becomes the selection and its first page is
                                // requested before the theme lists are filled. An empty theme list
                                // loads no articles, and the list stays in DISABLED mode.
                                id_theme = res.get(0).getId();
                                getThemeDetail();
                                mResBean.addAll(res);
                                mThemeAdapter.notifyDataSetChanged();
                                mAllResBean.addAll(res);
                                mAllThemeAdapter.notifyDataSetChanged();
                            }
                        } else {
                            lv_forward.onRefreshComplete();
                            MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (Exception e) {
                        lv_forward.onRefreshComplete();
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void getThemeDetail() {
        if (SharedUtils.getUserId(getActivity()) == 0) {
            if (isHeader) {
                isHeader = !isHeader;
                mListView.addHeaderView(forward_header);
            }
        } else {
            if (SharedUtils.getNewUser(getActivity())) {
                if (isHeader) {
                    isHeader = !isHeader;
                    mListView.addHeaderView(forward_header);
                }
            } else {
                if (forward_header != null) {
                    isHeader = true;
                    mListView.removeHeaderView(forward_header);
                }
            }
        }
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        // The URL has two formats: with a positive user id, the id fills the first slot of
        // method_theme_detail; otherwise the default format gets only the theme id and the page.
        StringBuilder sb = new StringBuilder(getResources().getString(R.string.url));
        if (device_id > 0) {
            sb.append(String.format(getResources().getString(R.string.method_theme_detail), String.valueOf(device_id), id_theme, page))
                    .append("&platform=android")
                    .append("&secretName=YOUR_SECRET_NAME")
                    .append("&timeStamp=")
                    .append(timeStamp)
                    .append("&sign=")
                    .append(MD5.sign(device_id, timeStamp));
        } else {
            // Reached when the user id is 0 or less, so the device_id parameter that follows is
            // always empty here.
            sb.append(String.format(getResources().getString(R.string.method_theme_detail_default), id_theme, page))
                    .append("&platform=android")
                    .append("&secretName=YOUR_SECRET_NAME")
                    .append("&device_id=")
                    .append(device_id > 0 ? String.valueOf(device_id) : "")
                    .append("&timeStamp=")
                    .append(timeStamp)
                    .append("&sign=")
                    .append(MD5.sign(device_id, timeStamp));
        }
        String url = sb.toString();
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the footer goes up, so the list ends with the see-more link; the
                // pull-up appends it again only after removing it first.
                mListView.addFooterView(forward_footer);
                rv_theme.smoothScrollToPosition(index);

                lv_forward.onRefreshComplete();
                LoadingDialog.dimissLoading();
                isInit = true;
                // A failed next page is asked for again on the next pull.
                if (page > 1) {
                    page--;
                }
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                // Scrolls the strip back to the selected theme after each load, whatever the
                // result.
                rv_theme.smoothScrollToPosition(index);

                lv_forward.onRefreshComplete();
                LoadingDialog.dimissLoading();
                isInit = true;
                if (TextUtils.isEmpty(response)) {
                    mListView.addFooterView(forward_footer);
                    lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                } else {
                    try {
                        Gson gson = new Gson();
                        ForwardBean2 mForwardBean2 = gson.fromJson(response, new TypeToken<ForwardBean2>() {
                        }.getType());
                        if (mForwardBean2 == null) {
                            mListView.addFooterView(forward_footer);
                            lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            MyToast.makeText(getActivity(), response, 2000).show();
                        } else {
                            if (mForwardBean2.isState()) {
                                datas.addAll(mForwardBean2.getData());
                                mForwardListAdapter2.notifyDataSetChanged();
                                // Fewer than 10 items marks the last page: the footer is added and
                                // only pull-down is left. A full page of 10 or more turns pull-up
                                // on for the next page. For example, a response with 7 items ends
                                // paging; one with 10 keeps it open.
                                if (mForwardBean2.getData().size() < 10) {
                                    mListView.addFooterView(forward_footer);
                                    lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                } else {
                                    lv_forward.setMode(PullToRefreshBase.Mode.BOTH);
                                }
                            } else {
                                mListView.addFooterView(forward_footer);
                                lv_forward.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                MyToast.makeText(getActivity(), mForwardBean2.getMsg(), 2000).show();
                            }
                        }
                    } catch (Exception e) {
                        // A parse failure adds the footer but does not change the pull mode.
                        mListView.addFooterView(forward_footer);
                        MyToast.makeText(getActivity(), response, 2000).show();
                    }
                }
            }
        });
    }

    private void setThemeTopList() {
        // Horizontal strip of themes backed by mResBean.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rv_theme.setLayoutManager(linearLayoutManager);
        rv_theme.setAdapter(mThemeAdapter);
        mThemeAdapter.setOnItemClickLitener(new ThemeAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position) {
                // A theme change starts from a clean list: header and footer are removed, isHeader
                // is reset and datas is cleared before the first page of the new theme loads.
                if (forward_header != null) {
                    mListView.removeHeaderView(forward_header);
                }
                if (forward_footer != null) {
                    mListView.removeFooterView(forward_footer);
                }
                isHeader = true;
                datas.clear();
                mForwardListAdapter2.notifyDataSetChanged();

                mThemeAdapter.setItemSelect(position);
                mAllThemeAdapter.setItemSelect(position);
                mThemeAdapter.notifyDataSetChanged();
                mAllThemeAdapter.notifyDataSetChanged();

                // Reads from mResBean; the popup grid does the same with its own positions, which
                // line up because both lists are filled together.
                id_theme = mResBean.get(position).getId();//主题id

                index = position;
                page = 1;
                getThemeDetail();
            }
        });
    }

    private void setPopupWindow() {
        View popup_window_theme = View.inflate(CustomApplication.getInstance(), R.layout.popup_window_theme, null);
        gv = (GridView) popup_window_theme.findViewById(R.id.gv);
        gv.setAdapter(mAllThemeAdapter);
        // The popup is anchored to rv_theme and spans the full screen width with a height that
        // wraps its grid.
        mPopupWindow = new PopupWindow(rv_theme);
        mPopupWindow.setContentView(popup_window_theme);

        WindowManager wm = (WindowManager) CustomApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        mPopupWindow.setWidth(metric.widthPixels);
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // With outside touch, focus and a background drawable set, a tap outside the popup closes
        // it and calls the dismiss listener.
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Undoes the toggle made in onClick when the popup opened, whether it was closed
                // by an outside tap or by picking a theme.
                iv_theme.setSelected(!iv_theme.isSelected());
                tv_all.setVisibility(View.GONE);
            }
        });

        mAllThemeAdapter.setOnItemClickLitener(new AllThemeAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(int position) {
                // Dismissing first fires the listener above, which turns the arrow back and hides
                // tv_all before the list is reset.
                mPopupWindow.dismiss();

                if (forward_header != null) {
                    mListView.removeHeaderView(forward_header);
                }
                if (forward_footer != null) {
                    mListView.removeFooterView(forward_footer);
                }
                isHeader = true;
                datas.clear();
                mForwardListAdapter2.notifyDataSetChanged();

                mThemeAdapter.setItemSelect(position);
                mAllThemeAdapter.setItemSelect(position);
                mThemeAdapter.notifyDataSetChanged();
                mAllThemeAdapter.notifyDataSetChanged();

                index = position;
                // Same reset and load as a tap in the strip; the strip and the grid both get the
                // same selected position.
                id_theme = mResBean.get(position).getId();//主题id
                page = 1;
                getThemeDetail();
            }
        });
    }

    private void setForwardList() {
        mListView = lv_forward.getRefreshableView();
        mListView.setAdapter(mForwardListAdapter2);
        // Pulling stays off until the first article page decides between PULL_FROM_START and BOTH.
        lv_forward.setMode(PullToRefreshBase.Mode.DISABLED);

        // The share button in a row opens login for a user with id 0, or else fetches the share
        // details for that article.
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

        lv_forward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has one leading row before any header or item. When the header is
                // attached (isHeader false), position 1 is the header, and a tap there does
                // nothing.
                if (datas.size() == 0 || (!isHeader && position == 1)) {
                    return;
                }
                if (SharedUtils.getUserId(getActivity()) == 0) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    // Maps the list position back to datas. Without the header, position p is
                    // datas[p - 1]; with it, datas[p - 2]. For example, with the header shown, a
                    // tap at position 3 opens datas[1].
                    if (isHeader) {
                        getActivity().startActivityForResult(new Intent(getActivity(), ForwardDetailActivity.class).putExtra("article_id", datas.get(position - 1).getId()), 2);
                    } else {
                        getActivity().startActivityForResult(new Intent(getActivity(), ForwardDetailActivity.class).putExtra("article_id", datas.get(position - 2).getId()), 2);
                    }
                }
            }
        });

        lv_forward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down reloads page 1 of the current theme with header and footer reset.
                // The 500 ms delay lets the refresh indicator show before the list is cleared.
                if (refreshView.isHeaderShown()) {
                    lv_forward.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (forward_header != null) {
                                mListView.removeHeaderView(forward_header);
                            }
                            if (forward_footer != null) {
                                mListView.removeFooterView(forward_footer);
                            }
                            isHeader = true;
                            datas.clear();
                            mForwardListAdapter2.notifyDataSetChanged();

                            page = 1;
                            getThemeDetail();
                        }
                    }, 500);

                } else {
                    lv_forward.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // A pull-up appends the next page to datas without clearing it. A
                            // footer a failed load added is dropped; the load adds it again if
                            // needed.
                            if (forward_footer != null) {
                                mListView.removeFooterView(forward_footer);
                            }
                            page++;
                            getThemeDetail();
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * Applies the header rule again without a network call, for example after the login state
     * changes. It does nothing before setForwardList has run.
     */
    public void refresh() {
        if (mListView != null) {
            if (SharedUtils.getUserId(getActivity()) == 0) {
                if (isHeader) {
                    isHeader = !isHeader;
                    mListView.addHeaderView(forward_header);
                }
            } else {
                if (SharedUtils.getNewUser(getActivity())) {
                    if (isHeader) {
                        isHeader = !isHeader;
                        mListView.addHeaderView(forward_header);
                    }
                } else {
                    if (forward_header != null) {
                        isHeader = true;
                        mListView.removeHeaderView(forward_header);
                    }
                }
            }
            mForwardListAdapter2.notifyDataSetChanged();

        }
    }

    public void getForwardDetail(int article_id) {
        // Fetches the share data for one article and opens a share dialog with one action for each
        // target.
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_forward_detail);
        String url = getResources().getString(R.string.url) +
                String.format(method, article_id, (device_id > 0 ? String.valueOf(device_id) : "")) +
                "&platform=android" +
                "&secretName=YOUR_SECRET_NAME" +
                "&timeStamp=" +
                timeStamp +
                "&sign=" +
                MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (TextUtils.isEmpty(response)) {
                    MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
                } else {
                    try {
                        final JSONObject msgJson = new JSONObject(response);
                        // Here state is compared as the string "true", unlike getTheme; a boolean
                        // true read by getString also gives "true".
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            final ForwardBean bean = gson.fromJson(msgJson.getString("data"), ForwardBean.class);
                            // Four of the actions pass their own share URL to shareFromBrowser and
                            // show an error toast when it is empty. The fifth needs an image and
                            // works on a separate thread.
                            final ForwardShareDialog2 share_dialog = new ForwardShareDialog2(getActivity()).builder();
                            share_dialog.setShareListener(new ForwardShareDialog2.ShareListener() {
                                @Override
                                public void WxHaoYou() {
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

                                @Override
                                public void Wb() {
                                    if (bean != null) {
                                        // Glide's get() blocks until the bitmap is ready, so the
                                        // load runs on a new thread, not the main thread.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    // The logo is center-cropped to 100×100 pixels
                                                    // before it goes to WButils.share with the title,
                                                    // text and link.
                                                    Bitmap myBitmap = Glide.with(getActivity())
                                                            .load(bean.getWx_share_logo())
                                                            .asBitmap()
                                                            .centerCrop()
                                                            .into(100, 100).get();
                                                    WButils wbUtils = new WButils(getActivity());
                                                    wbUtils.share(myBitmap, bean.getWx_share_title(), bean.getWx_share_content(), bean.getWx_share_url());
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
                }
            }
        });
    }

    private void shareFromBrowser(String url) {
        // Scans the installed packages in order and opens the URL in the first of two browser
        // packages it finds, by explicit class name. If neither is installed, it asks the server
        // for download links.
        List<PackageInfo> pis = CustomApplication.getInstance().getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : pis) {
            if (pi.packageName.equals("com.tencent.mtt")) {
                Intent intent = new Intent();
                intent.setClassName("com.tencent.mtt", "com.tencent.mtt.MainActivity");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                startActivity(intent);
                // For a new user this marks that a share went through a browser; onResume then
                // checks the device state with the server.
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
        // Reached only when the loop found neither browser package.
        getDownloadUrl();
    }

    private DownloadBrowserDialog mDownloadBrowserDialog;

    /**
     * Loads the two browser download links into mDownloadBrowserDialog and shows it if it is not
     * already showing.
     */
    public void getDownloadUrl() {
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String url = getResources().getString(R.string.url) +
                getResources().getString(R.string.method_browser_download_url) +
                "platform=android" +
                "&secretName=YOUR_SECRET_NAME" +
                "&device_id=" +
                (device_id > 0 ? device_id : "") +
                "&timeStamp=" +
                timeStamp +
                "&sign=" +
                MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (TextUtils.isEmpty(response)) {
                    MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
                } else {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        // The data field is parsed as its own JSON string into the bean; a failing
                        // state shows the server message.
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            BrowserDownloadUrlBean bean = gson.fromJson(msgJson.getString("data"), BrowserDownloadUrlBean.class);
                            // The dialog is created in onCreateView, so this check only fails if
                            // this method runs before the view exists.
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
                }
            }
        });
    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * How many themes are loaded. It is 0 until the theme request succeeds.
     */
    public int getThemeCount() {
        return mResBean.size();
    }

    /**
     * Horizontal strip of fixed entries from RecyclerViewBean.mData; a tap goes to
     * updateRecyclerView.
     */
    public void setRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new GalleryAdapter(getActivity(), RecyclerViewBean.mData);
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                updateRecyclerView(position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Only positions 0 and 1 open an activity; any other position does nothing.
     */
    public void updateRecyclerView(int position) {
        switch (position) {
            case 0:
                getActivity().startActivity(new Intent(getActivity(), ForwardTaskActivity.class));
                break;

            case 1:
                getActivity().startActivity(new Intent(getActivity(), HighPriceActivity.class));
                break;
        }
    }

    /**
     * Fades the right side of the theme strip by masking its items with a horizontal gradient
     * through DST_IN blending.
     */
    public void doTopGradualEffect() {
        if (rv_theme != null) {
            mPaint = new Paint();
            final Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
            mPaint.setXfermode(xfermode);
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metric = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metric);
            // Opaque black up to 80% of the screen width, fading to transparent at 90% and clamped
            // beyond. For example, on a 1080 px wide screen the fade runs from x = 864 to x = 972,
            // and items past 972 are hidden.
            linearGradient = new LinearGradient(metric.widthPixels * 8 / 10, 0, metric.widthPixels * 9 / 10, 0, new int[]{Color.BLACK, Color.TRANSPARENT}, null, Shader.TileMode.CLAMP);

            rv_theme.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                }

                @Override
                public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                    super.onDraw(c, parent, state);
                    // ItemDecoration.onDraw runs before the items are drawn, so saving an
                    // off-screen layer here captures the items on that layer.
                    layerId = c.saveLayer(0, 0,
                            parent.getWidth(), parent.getHeight(), mPaint,
                            Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
                                    | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                                    | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                                    | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
                }

                @Override
                public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                    super.onDrawOver(canvas, parent, state);
                    // Draws the gradient over the items with DST_IN, which keeps item pixels only
                    // where the gradient is opaque. Only the top 200 px are masked, and restoring
                    // the saved layer then composites the result.
                    mPaint.setXfermode(xfermode);
                    mPaint.setShader(linearGradient);
                    canvas.drawRect(0, 0, parent.getRight(), 200, mPaint);
                    mPaint.setXfermode(null);
                    canvas.restoreToCount(layerId);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        /**友盟统计*/
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        // Checks the device state only after a new user has shared through a browser;
        // getDeviceDtate clears that share flag again.
        if (SharedUtils.getNewUser(getActivity()) && SharedUtils.getShareBrowser(getActivity())) {//判断新人
            getDeviceDtate();
        }
        super.onResume();
        /**友盟统计*/
        MobclickAgent.onPageStart(mPageName);
    }

    /**
     * Asks the server whether this device still counts as new; the share flag is cleared on
     * failure and on success, so each browser share leads to one check.
     */
    public void getDeviceDtate() {
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_device_state);
        String url = getResources().getString(R.string.url) +
                String.format(method, device_id > 0 ? String.valueOf(device_id) : "") +
                "&platform=android" +
                "&secretName=YOUR_SECRET_NAME" +
                "&timeStamp=" +
                timeStamp +
                "&sign=" +
                MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                SharedUtils.putShareBrowser(getActivity(), false);
            }

            @Override
            public void onResponse(String response) {
                SharedUtils.putShareBrowser(getActivity(), false);
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        boolean state = jsonObject.optBoolean("state");
                        // Stores the new-user state; once it is false, the header is removed and
                        // isHeader is reset at once.
                        SharedUtils.putNewUser(getActivity(), state);
                        if (!state && mListView != null) {
                            if (forward_header != null) {
                                isHeader = true;
                                mListView.removeHeaderView(forward_header);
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
     * 懒加载  仅当用户可见切view初始化结束后才加载数据
     */
    @Override
    protected void lazyLoad() {

        // Data loads only when the view is prepared, the base-class visibility flag is set, and
        // init has not run before.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        // 填充数据的方法
        init();
    }

    @Override
    public void onClick(View v) {
        // The theme arrow opens the popup below v_line, toggles its selected state and shows
        // tv_all. The footer opens the forward task list.
        switch (v.getId()) {
            case R.id.iv_theme:
                mPopupWindow.showAsDropDown(v_line, 0, 0);
                iv_theme.setSelected(!iv_theme.isSelected());
                tv_all.setVisibility(View.VISIBLE);
                break;
            case R.id.forward_footer:
                getActivity().startActivity(new Intent(getActivity(), ForwardTaskActivity.class));
                break;
            default:
                break;
        }
    }
}
