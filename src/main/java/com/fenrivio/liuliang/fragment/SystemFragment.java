/*
 * Lists system notices from the server in a pull-to-refresh list, and opens one in
 * SystemNoticeActivity when it is tapped. onCreateView binds the list view and calls lazyLoad,
 * which requests page 1 once the fragment is prepared and visible and no load has succeeded. The
 * first successful response goes through initRefreshListView to set up the adapter, the click and
 * pull listeners, and the loaded flag. Later pull-down reloads replace the rows from page 1, and
 * pull-up loads append the next page. Both paths share the page field, the isClear flag and one
 * list that the adapter and the click handler read.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.SystemNoticeActivity;
import com.fenrivio.liuliang.adapter.NoticeAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.BillBean;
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

public class SystemFragment extends LazyFragment {

    private String mPageName = "SystemFragment";
    private ListView mListView;
    private PullToRefreshListView lv_system_notice;
    private NoticeAdapter adapter;
    /**
     * The single list behind the adapter and the click handler; it is changed in place, so an
     * adapter rebuilt for a new view keeps showing the rows already loaded.
     */
    private List<BillBean> list;
    /**
     * Page last requested, from 1 upward; reset by a pull down and raised by a pull up.
     */
    private int page = 1;
    private boolean isPrepared;
    /**
     * Set only when initRefreshListView finishes, which first happens after a successful response;
     * before that no listeners are attached and lazyLoad will fetch again when it runs.
     */
    private boolean mHasLoadedOnce;
    private boolean isClear;//是否刷新列表

    public SystemFragment() {
        list = new ArrayList<BillBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_system_notice, container, false);
        findViewById(view);
        // A view made again after the first load shows the rows kept so far at once.
        if (mHasLoadedOnce) {
            initRefreshListView();
        }
        //懒加载
        isPrepared = true;
        // Runs after isPrepared is set, so the guard in lazyLoad can pass on this call.
        lazyLoad();
        return view;
    }


    public void findViewById(View view) {
        lv_system_notice = (PullToRefreshListView) view.findViewById(R.id.system_notice_listview);
    }

    public void initRefreshListView() {
        mListView = lv_system_notice.getRefreshableView();
        // Unlike the score list, this adapter gets the system_list_item layout and the value 2.
        adapter = new NoticeAdapter(getActivity(), list, R.layout.system_list_item,2);
        mListView.setAdapter(adapter);
        // BOTH enables the header pull for a reload and the footer pull for the next page.
        lv_system_notice.setMode(PullToRefreshBase.Mode.BOTH);
        lv_system_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The click position is one ahead of the list index: a tap at position 1 reads
                // list entry 0, and its title, creation date and content are passed in the bundle.
                bundle.putString("title", list.get(position - 1).getTitle());
                bundle.putString("date", list.get(position - 1).getCreated_at());
                bundle.putString("content", list.get(position - 1).getContent());
                intent.putExtras(bundle);
                intent.setClass(getActivity(), SystemNoticeActivity.class);
                startActivity(intent);
            }
        });

        lv_system_notice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    // The reload starts 500 ms after the pull; isClear true makes the response
                    // empty the list before the new rows go in.
                    lv_system_notice.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = true;
                            page = 1;
                            getSystemNotice(page);
                        }
                    }, 500);
                } else {
                    lv_system_notice.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // isClear false keeps the rows already shown so the new page is
                            // appended after them.
                            isClear = false;
                            // Page is advanced before the request; a failed request sets it back,
                            // so the next pull up asks for that page again.
                            page++;
                            getSystemNotice(page);
                        }
                    }, 500);
                }
            }
        });
        mHasLoadedOnce = true;
    }

    public void getSystemNotice(int page) {
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String url_getSystemNotice = getResources().getString(R.string.method_system_notice);
        // The method resource is formatted with the user id, or an empty string when the id is 0
        // or less, and the page; platform, secretName, a timestamp and a sign that MD5.sign makes
        // from the same id and timestamp are appended.
        String url = getResources().getString(R.string.url)
                + String.format(url_getSystemNotice,
                device_id > 0 ? String.valueOf(device_id) : "",
                page)
                + "&platform=android&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        // page in these callbacks is this call's parameter, so the field is written as
        // SystemFragment.this.page.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
                LoadingDialog.dimissLoading();
                lv_system_notice.onRefreshComplete();
                // Only a page above 1 is set back: if page 4 fails, the field becomes 3, so the
                // next pull up asks for 4 again.
                if (page > 1) {
                    SystemFragment.this.page = page - 1;
                }
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                lv_system_notice.onRefreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Rows are applied only when state reads "true"; otherwise the server's
                        // msg is shown and the list stays as it was.
                        if (TextUtils.equals(jsonObject.getString("state"), "true")) {
                            Gson gson = new Gson();
                            // The flag comes from the last pull: a pull down empties the list
                            // here, and a pull up or the first load keeps it.
                            if (isClear) {
                                list.clear();
                            }
                            List<BillBean> newlist = gson.fromJson(jsonObject.getString("data")
                                    , new TypeToken<List<BillBean>>() {
                                    }.getType());
                            list.addAll(newlist);
                            // Before the first success there is no adapter, so it is built through
                            // initRefreshListView; afterwards only the existing adapter is
                            // notified.
                            if (mHasLoadedOnce) {
                                adapter.notifyDataSetChanged();
                            } else {
                                initRefreshListView();
                            }
                        } else {
                            MyToast.makeText(getActivity(), jsonObject.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        // A malformed body or a missing state, data or msg field ends here and is
                        // only logged, with no message shown.
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(getActivity(), "未知错误!", 2000).show();
                }
            }
        });
    }

    @Override
    protected void lazyLoad() {
        //未准备好、不可见或已加载过就直接返回
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        getSystemNotice(page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under mPageName on resume and pause.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

}
