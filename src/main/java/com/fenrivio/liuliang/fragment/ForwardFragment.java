/*
 * Shows a filterable, paged list of articles and shares a chosen one to WeChat. init wires the
 * three filter headers, opens a loading dialog and starts the first-page request, plus a
 * filter-options request when none are cached. Each startup request adds a marker to asyncTaskList
 * and removes it in its callback. request_thread waits for that list to empty, then fills the
 * filters, closes the dialog and adds guide images on the UI thread. Filter picks and pulls set
 * page and isClear before calling getForwardInfo. Share taps go through getShareDetail to
 * shareToWeChat.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.ForwardDetailActivity;
import com.fenrivio.liuliang.activity.LoginActivity;
import com.fenrivio.liuliang.adapter.ForwardListAdapter;
import com.fenrivio.liuliang.adapter.SpinnerAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.ForwardBean;
import com.fenrivio.liuliang.bean.SpinnerBean;
import com.fenrivio.liuliang.common.GuideImage;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.ForwardShareDialog;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.wxapi.Util;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * description: 转发赚钱
 */
public class ForwardFragment extends Fragment implements View.OnClickListener {

    /**
     * Page name reported to the analytics agent as a start and end pair on resume and pause.
     */
    private String mPageName = "ForwardFragment";
    private RelativeLayout rl_task_type, rl_article_type, rl_publish_time;
    private TextView tv_task_type, tv_article_type, tv_publish_time;
    private ImageView img_task_type, img_article_type, img_publish_time;
    private PullToRefreshListView lv_forward;
    /**
     * Backing list handed to forward_adapter by reference; both fetch methods change it in place
     * and then notify the adapter, so assigning a new list object would detach it from the list
     * view.
     */
    private List<ForwardBean> list = new ArrayList<>();
    /**
     * One-based page of the latest request; reset to 1 by a filter change or pull-down, raised by
     * pull-up, and lowered again when that request fails.
     */
    private int page = 1;
    /**
     * Selected filter values formatted into the request URL; each stays null until an item is
     * chosen in its dropdown.
     */
    private String sort, type, time;
    private PopupWindow popupWindow;
    private SpinnerAdapter task_type_adapter, article_type_adapter, publish_time_adapter;
    private ListView listView;
    /**
     * Positions of the current choice in each dropdown, used to mark the selected row when that
     * dropdown opens again; all start at 0.
     */
    private int type_index, sort_index, time_index;
    /**
     * Read when a list response arrives, not when it is sent: true replaces the list contents,
     * false appends the new page.
     */
    private boolean isClear;
    private ForwardListAdapter forward_adapter;
    /**
     * True only while a finger is dragging the list; idle and fling both set it false.
     */
    private boolean scrollFlag;
    private LinearLayout layout;
    private int lastVisibleItemPosition = 0;

    /**
     * Id of the article whose share button was tapped last; both share dialog callbacks read it.
     */
    public int share_article_id;
    /**
     * Static, so it holds the API object created by the most recent share from any instance.
     */
    public static IWXAPI api;
    /**
     * Holds one marker name for each startup request still in flight; request_thread moves on once
     * it is empty. It is synchronized because that thread reads it off the UI thread.
     */
    private List<String> asyncTaskList = Collections.synchronizedList(new ArrayList<String>(2));

    /**
     * Only inflates the layout and binds views; listeners, adapters and requests are set up by
     * init, which must run after this because it uses the bound fields.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_forward, container, false);
        findViewById(view);
        return view;
    }

    /**
     * Looks up the three header rows with their labels and arrows, and the pull-to-refresh list;
     * every later method assumes these fields are set.
     */
    public void findViewById(View view) {
        rl_task_type = (RelativeLayout) view.findViewById(R.id.forward_task_type_layout);
        rl_article_type = (RelativeLayout) view.findViewById(R.id.forward_task_article_layout);
        rl_publish_time = (RelativeLayout) view.findViewById(R.id.forward_task_time_layout);
        tv_task_type = (TextView) view.findViewById(R.id.task_type_linear_text);
        tv_article_type = (TextView) view.findViewById(R.id.task_article_linear_text);
        tv_publish_time = (TextView) view.findViewById(R.id.task_time_linear_text);
        img_task_type = (ImageView) view.findViewById(R.id.task_type_linear_arrow);
        img_article_type = (ImageView) view.findViewById(R.id.task_article_linear_arrow);
        img_publish_time = (ImageView) view.findViewById(R.id.task_time_linear_arrow);
        lv_forward = (PullToRefreshListView) view.findViewById(R.id.forward_task_listview);
    }

    /**
     * Call once after the view exists, since a Thread can be started only once. The order matters:
     * the dialog opens before any request, setForwardList creates forward_adapter before a
     * first-page response can use it, and both startup requests add their markers synchronously
     * before request_thread starts, so that thread cannot find an empty list too early.
     */
    public void init() {
        rl_task_type.setOnClickListener(this);
        rl_article_type.setOnClickListener(this);
        rl_publish_time.setOnClickListener(this);

        LoadingDialog.showLoading(getActivity());
        setForwardList();
        getFistForwardInfo(sort, type, time, page);
        // Filter options are fetched only when none are cached; otherwise setSpinner reads the
        // cached JSON directly.
        if (TextUtils.isEmpty(SharedUtils.getSpinnerInfo(getActivity()))) {
            getSpinnerInfo();
        }
        request_thread.start();
    }

    @Override
    public void onClick(View v) {
        // Each header flips its arrow up and opens a dropdown with its adapter and the static
        // option list; the dismiss listener in showWindow turns the arrow back down.
        switch (v.getId()) {
            case R.id.forward_task_type_layout:
                img_task_type.setImageResource(R.drawable.icon_upward_arrow);
                showWindow(tv_task_type, img_task_type, task_type_adapter, SpinnerBean.task_type_list);
                break;
            case R.id.forward_task_article_layout:
                img_article_type.setImageResource(R.drawable.icon_upward_arrow);
                showWindow(tv_article_type, img_article_type, article_type_adapter, SpinnerBean.article_type_list);
                break;
            case R.id.forward_task_time_layout:
                img_publish_time.setImageResource(R.drawable.icon_upward_arrow);
                showWindow(tv_publish_time, img_publish_time, publish_time_adapter, SpinnerBean.publish_time_list);
                break;
            default:
                break;
        }
    }

    // Waits until all initial requests have finished, then fills the spinners and shows the guide
    Thread request_thread = new Thread(new Runnable() {
        @Override
        public void run() {
            // Busy-waits on the list until every initial request's callback has removed its
            // marker, so this thread spins until both the first page and the spinner data have
            // arrived or failed. If a callback never removes its marker, the loop never ends and
            // the spinners stay unset. The list is synchronized, so the callbacks' removals on the
            // UI thread are seen here.
            while (asyncTaskList.size() != 0) {
            }
            // Spinner setup, hiding the loading dialog and the guide all touch views, so they are
            // posted back to the UI thread. If the screen was left meanwhile, there is nothing to
            // fill.
            final FragmentActivity activity = getActivity();
            if (activity == null) {
                return;
            }
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again because the screen can be left between posting this runnable
                    // and running it.
                    if (getActivity() == null) {
                        return;
                    }
                    // Fills the dropdowns from the cache that getSpinnerInfo may have written,
                    // then closes the dialog opened in init.
                    setSpinner();
                    LoadingDialog.dimissLoading();
                    // Three guide drawables, in this order, are handed to GuideImage under the
                    // page key.
                    List<Integer> list = new ArrayList<>();
                    list.add(R.drawable.first_forward_guide);
                    list.add(R.drawable.second_forward_guide);
                    list.add(R.drawable.third_forward_guide);
                    GuideImage.addGuideImage(getActivity(), "ForwardFragment", list);
                }
            });
        }
    });

    /**
     * 给spinner赋值
     */
    public void setSpinner() {
        // When cached options exist they first replace the contents of the static SpinnerBean
        // lists; otherwise the adapters are built over whatever those lists already hold.
        if (!TextUtils.isEmpty(SharedUtils.getSpinnerInfo(getActivity()))) {
            initSpinnerData();
        }

        // New adapters are built on every call; onClick passes these fields on to showWindow.
        task_type_adapter = new SpinnerAdapter(getActivity(), SpinnerBean.task_type_list);
        article_type_adapter = new SpinnerAdapter(getActivity(), SpinnerBean.article_type_list);
        publish_time_adapter = new SpinnerAdapter(getActivity(), SpinnerBean.publish_time_list);

        // Each label starts at the first option, matching the default index 0 kept in sort_index,
        // type_index and time_index.
        tv_task_type.setText(task_type_adapter.getItem(0));
        tv_article_type.setText(article_type_adapter.getItem(0));
        tv_publish_time.setText(publish_time_adapter.getItem(0));
    }

    /**
     * 初始化SpinnerData
     */
    public void initSpinnerData() {
        // Parses the cached JSON and copies its lists into the static lists in place: sort into
        // task_type_list, type into article_type_list, time into publish_time_list. Clearing first
        // stops entries from an earlier parse from piling up.
        Gson gson = new Gson();
        SpinnerBean spinner_bean = gson.fromJson(SharedUtils.getSpinnerInfo(getActivity()), SpinnerBean.class);

        SpinnerBean.task_type_list.clear();
        SpinnerBean.article_type_list.clear();
        SpinnerBean.publish_time_list.clear();

        SpinnerBean.task_type_list.addAll(spinner_bean.getSort());
        SpinnerBean.article_type_list.addAll(spinner_bean.getType());
        SpinnerBean.publish_time_list.addAll(spinner_bean.getTime());
    }

    /**
     * 弹出PopupWindow
     *
     * @param textView        显示所选项的文本
     * @param img_arrow       下拉箭头
     * @param spinner_adapter 下拉列表适配器
     * @param arr_list        下拉选项
     */
    public void showWindow(final TextView textView, final ImageView img_arrow, final SpinnerAdapter spinner_adapter, final List<String> arr_list) {
        // The label's id tells which filter this dropdown belongs to, so the stored index for that
        // filter is marked as selected.
        switch (textView.getId()) {
            case R.id.task_type_linear_text:
                spinner_adapter.setItemSelect(sort_index);
                break;
            case R.id.task_article_linear_text:
                spinner_adapter.setItemSelect(type_index);
                break;
            case R.id.task_time_linear_text:
                spinner_adapter.setItemSelect(time_index);
                break;
            default:
                break;
        }

        // A new dropdown layout and popup are built on each open; the popupWindow field holds only
        // the one currently shown.
        layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.my_spinner_dropdown, null);
        listView = (ListView) layout.findViewById(R.id.spinner_dropdown_listView);
        listView.setAdapter(spinner_adapter);

        // Whichever header was tapped, the popup is anchored under the task type row, spans the
        // full display width and is shifted down by the x1 dimension.
        popupWindow = new PopupWindow(rl_task_type);
        popupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable, outside touch and focus together let a tap outside or the back
        // key close the popup, which then runs the arrow reset below.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setContentView(layout);
        popupWindow.showAsDropDown(rl_task_type, 0, (int) (getActivity().getResources().getDimension(R.dimen.x1)));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                img_arrow.setImageResource(R.drawable.icon_downward_arrow);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen option's text is shown in the header before the popup is closed and
                // its field cleared.
                textView.setText(arr_list.get(position));
                popupWindow.dismiss();
                popupWindow = null;

                // Example: choosing position 2 under article type sets type_index to 2 and type to
                // the third option, resets page to 1 and isClear to true, then reloads page 1 with
                // the other two filters unchanged, replacing the list.
                switch (textView.getId()) {
                    case R.id.task_type_linear_text:
                        sort_index = position;
                        sort = arr_list.get(position);
                        page = 1;
                        isClear = true;
                        break;
                    case R.id.task_article_linear_text:
                        type_index = position;
                        type = arr_list.get(position);
                        page = 1;
                        isClear = true;
                        break;
                    case R.id.task_time_linear_text:
                        time_index = position;
                        time = arr_list.get(position);
                        page = 1;
                        isClear = true;
                        break;
                    default:
                        break;
                }
                getForwardInfo(sort, type, time, page);
            }
        });
    }

    /**
     * 设置转发列表
     */
    public void setForwardList() {
        // The refreshable view wraps an inner ListView, which gets the adapter bound to list.
        ListView mListView = lv_forward.getRefreshableView();
        forward_adapter = new ForwardListAdapter(getActivity(), list, R.layout.forward_list_item2);
        mListView.setAdapter(forward_adapter);

        // BOTH allows pull-down to reload and pull-up to load the next page; a failed state
        // switches to pull-down only, and a later successful page restores BOTH.
        lv_forward.setMode(PullToRefreshBase.Mode.BOTH);
        lv_forward.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case SCROLL_STATE_IDLE://停止滚动状态。
                        scrollFlag = false;
                        break;
                    case SCROLL_STATE_TOUCH_SCROLL://手指拖动状态。
                        scrollFlag = true;
                        break;
                    case SCROLL_STATE_FLING://手指抛动状态。
                        scrollFlag = false;
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the task center's recycler row when the first row is at the top and hides
                // it when the fourth row becomes first. Positions 1 and 2 leave it unchanged, so
                // scrolling down keeps it shown until position 3, and scrolling back keeps it
                // hidden until position 0.
                if (firstVisibleItem == 0) {
                    TaskCenterFragment.ll_recyclerView.setVisibility(View.VISIBLE);
                } else if (firstVisibleItem == 3) {
                    TaskCenterFragment.ll_recyclerView.setVisibility(View.GONE);
                }
            }
        });

        forward_adapter.setOnClickListener(new ForwardListAdapter.AdapterOnClickListener() {
            @Override
            public void setAdapterOnClickListener(View view, int position) {
                // A user id of 0 counts as logged out; login starts through the activity with
                // request code 1, so the result goes to the activity.
                if (SharedUtils.getUserId(getActivity()) == 0) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    // The tapped row's id is stored in the field so either dialog callback can
                    // read it once the user picks a target.
                    share_article_id = list.get(position).getId();
                    ForwardShareDialog share_dialog = new ForwardShareDialog(getActivity()).builder();
                    share_dialog.setShareListener(new ForwardShareDialog.ShareListener() {

                        @Override
                        public void WxHaoYou() {
                            // Passes scene 0, the SDK's chat session scene, which shareToWeChat
                            // copies into the request unchanged.
                            getShareDetail(share_article_id, SharedUtils.getUserId(getActivity()), 0);
                        }

                        @Override
                        public void WxPengYouQuan() {
                            // Passes scene 1, the SDK's timeline scene.
                            getShareDetail(share_article_id, SharedUtils.getUserId(getActivity()), 1);
                        }
                    }).show();
                }
            }
        });

        lv_forward.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (SharedUtils.getUserId(getActivity()) == 0) {
                    getActivity().startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1);
                } else {
                    // The refreshable list places its header row before the data, so the click
                    // position is one more than the index in list. Details open with request code
                    // 2 and the article id as an extra.
                    getActivity().startActivityForResult(new Intent(getActivity(), ForwardDetailActivity.class).putExtra("article_id", list.get(position - 1).getId()), 2);
                }
            }
        });

        lv_forward.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A shown header means a pull-down, which reloads page 1 and replaces the list;
                // otherwise it is a pull-up that appends the next page. Both run 500 ms later on
                // the list's message queue.
                if (refreshView.isHeaderShown()) {
                    lv_forward.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = true;
                            page = 1;
                            getForwardInfo(sort, type, time, page);
                        }
                    }, 500);
                } else {
                    lv_forward.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = false;
                            // page is advanced before the request; a failed request sets it
                            // back, so the next pull asks for the same page again.
                            page++;
                            getForwardInfo(sort, type, time, page);
                        }
                    }, 500);
                }
            }
        });
    }

    /**
     * 获取转发赚钱列表信息
     *
     * @param sort 任务类型
     * @param type 文章类型
     * @param time 发布时间
     * @param page 页数
     */
    public void getForwardInfo(String sort, String type, String time, int page) {
        // Signed URL: base URL plus the method format filled with the three filters, the page, and
        // the user id or an empty string when logged out, then platform, secret name, timestamp
        // and an MD5.sign of user id and timestamp.
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_forward_task);
        String url = getResources().getString(R.string.url) + String.format(method, sort, type, time, page, device_id > 0 ? String.valueOf(device_id) : "") + "&platform=android" + "&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On failure the dialog and refresh indicator close and a page above 1 is rolled
                // back; a failed pull-up to page 3 leaves the field at 2. The parameter shadows
                // the field, hence the qualified assignment.
                LoadingDialog.dimissLoading();
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
                lv_forward.onRefreshComplete();
                if (page > 1) {
                    ForwardFragment.this.page = page - 1;
                }
            }

            @Override
            public void onResponse(String response) {
                // Both are closed before parsing, so a malformed reply cannot leave them showing.
                LoadingDialog.dimissLoading();
                lv_forward.onRefreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        // The state value must equal the string true; data is then read as a JSON
                        // array of ForwardBean.
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            List<ForwardBean> newList = gson.fromJson(msgJson.getString("data"), new TypeToken<List<ForwardBean>>() {
                            }.getType());

                            if (isClear) {
                                list.clear();
                            }
                            list.addAll(newList);
                            forward_adapter.notifyDataSetChanged();
                            lv_forward.setMode(PullToRefreshBase.Mode.BOTH);
                        } else {
                            // On a failed state a reset request empties the list, while a failed
                            // next page keeps what is shown; pull-up stays off until a later
                            // success.
                            if (isClear) {
                                list.clear();
                                forward_adapter.notifyDataSetChanged();
                            }
                            lv_forward.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        // JSON errors are only logged, leaving list and refresh mode as they were.
                        e.printStackTrace();
                    }
                } else {
                    // An empty body shows a toast and changes nothing else.
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    /**
     * 第一次获取转发信息
     *
     * @param sort 任务类型
     * @param type 文章类型
     * @param time 发布时间
     * @param page 页数
     */
    public void getFistForwardInfo(String sort, String type, String time, int page) {
        // Startup version of getForwardInfo: it adds a marker that request_thread waits on and
        // shows no dialog of its own, since init opened one and request_thread closes it.
        asyncTaskList.add("getFistForwardInfo");
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_forward_task);
        String url = getResources().getString(R.string.url) + String.format(method, sort, type, time, page, device_id > 0 ? String.valueOf(device_id) : "") + "&platform=android" + "&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
                asyncTaskList.remove("getFistForwardInfo");
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            List<ForwardBean> newList = gson.fromJson(msgJson.getString("data"), new TypeToken<List<ForwardBean>>() {
                            }.getType());

                            // Always replaces the list, whatever isClear holds.
                            list.clear();
                            list.addAll(newList);
                            forward_adapter.notifyDataSetChanged();
                        } else {
                            // Pull-up is turned off on a failed state, leaving pull-down to retry.
                            lv_forward.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                            MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
                // Removed after the try/catch, so a JSON error still lets the waiting thread move
                // on; onError removes it too.
                asyncTaskList.remove("getFistForwardInfo");
            }
        });
    }

    /**
     * 获取下拉列表信息
     */
    public void getSpinnerInfo() {
        // Adds its own marker for request_thread. This URL appends the method and the query
        // parameters directly, with the user id or an empty value as device_id.
        asyncTaskList.add("getSpinnerInfo");
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_forward_spinner);
        String url = getResources().getString(R.string.url) + method + "platform=android" + "&secretName=YOUR_SECRET_NAME" + "&device_id=" + (device_id > 0 ? device_id : "") + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
                asyncTaskList.remove("getSpinnerInfo");
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            // Only the raw data string is cached; setSpinner parses it later
                            // through initSpinnerData.
                            SharedUtils.putSpinnerInfo(getContext(), msgJson.getString("data"));
                        } else {
                            MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
                // Removed after every outcome of the response so request_thread is not held up.
                asyncTaskList.remove("getSpinnerInfo");
            }
        });
    }

    /**
     * Shared between the download thread and the UI runnable. It is cleared once the logo is
     * recycled, so a later failed download finds no bitmap rather than a recycled one.
     */
    private Bitmap bmp;

    /**
     * Each call creates the API with the app id, registers it and stores it in the static api
     * field. The logo is fetched on a new thread, then the message is built and sent on the UI
     * thread, with share_way as the request scene.
     */
    public void shareToWeChat(final int share_way, final ForwardBean share_bean) {
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");

        try {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Downloads the logo on a background thread, since network access is not
                        // allowed on the UI thread. Any failure leaves bmp null.
                        bmp = BitmapFactory.decodeStream(new URL(share_bean.getWx_share_logo()).openStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // getActivity is used after the download returns, so the fragment must still
                    // be attached by then.
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = share_bean.getWx_share_url();
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = share_bean.getWx_share_title();
                            msg.description = share_bean.getWx_share_content();
                            // When the logo loaded it is scaled to 120 by 120 pixels and converted
                            // to bytes for thumbData.
                            int WX_THUMB_SIZE = 120;
                            // The logo may have failed to load; share without a thumbnail then
                            if (bmp != null) {
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE,
                                        true);
                                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                                bmp.recycle();
                                bmp = null;
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The current time in milliseconds makes each transaction string
                            // distinct, for example webpage followed by that count.
                            req.transaction = "webpage" + System.currentTimeMillis();
                            req.message = msg;
                            req.scene = share_way;
                            api.sendReq(req);
                        }
                    });

                }
            }).start();
        } catch (Exception e) {
            // This catch covers only creating and starting the thread; download errors are caught
            // inside the thread.
            e.printStackTrace();
        }
    }

    /**
     * 获得转发详情的数据
     *
     * @param article_id 文章id
     * @param device_id  用户id
     * @param share_way  分享方式
     */
    public void getShareDetail(int article_id, int device_id, final int share_way) {
        // Fetches the article's share data from the server instead of using the list row, then
        // passes the parsed bean to shareToWeChat. A user id of 0 is sent as an empty value,
        // though the sign is still computed from it.
        LoadingDialog.showLoading(getActivity());
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_forward_detail);
        String url = getResources().getString(R.string.url) + String.format(method, article_id, device_id > 0 ? String.valueOf(device_id) : "") + "&platform=android" + "&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                // The dialog closes before parsing, so a JSON error or failed state cannot leave
                // it open.
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            ForwardBean bean = gson.fromJson(msgJson.getString("data"), ForwardBean.class);
                            shareToWeChat(share_way, bean);
                        } else {
                            MyToast.makeText(getActivity(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        //友盟统计页面
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        //友盟统计页面
        MobclickAgent.onPageEnd(mPageName);
    }
}
