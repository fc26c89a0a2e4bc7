/*
 * Loads a server list of BillBean records page by page into a pull-to-refresh list. onCreateView
 * binds the list view and calls lazyLoad, which fetches page 1 only once the fragment is prepared
 * and visible and nothing has loaded yet. The first successful response builds the adapter and the
 * refresh listener through initRefreshListView, which marks the fragment as loaded. After that,
 * pulling down reloads page 1 and replaces the rows, and pulling up requests the next page and
 * appends it. Both pull paths share the page counter, the isClear flag and the single list that
 * the adapter reads.
 */
package com.fenrivio.liuliang.fragment;

import android.os.Bundle;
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

public class ScoreFragment extends LazyFragment {

    private String mPageName = "ScoreFragment";
    private ListView mListView;
    private PullToRefreshListView lv_score_notice;
    private NoticeAdapter adapter;
    /**
     * The one list handed to every adapter built here; responses clear and fill it in place, so an
     * adapter made for a recreated view still sees all rows kept so far.
     */
    private List<BillBean> list;
    private boolean isPrepared;
    /**
     * Becomes true only at the end of initRefreshListView, which first runs after a successful
     * response; until then lazyLoad still fetches when it runs, and no pull listener is attached.
     */
    private boolean mHasLoadedOnce;
    /**
     * Last page asked for, starting at 1; a pull down resets it to 1 and a pull up raises it by
     * one.
     */
    private int page = 1;
    private boolean isClear;//是否刷新列表

    public ScoreFragment() {
        list = new ArrayList<BillBean>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_score_notice, container, false);
        findViewById(view);
        // A view made again after the first load shows the rows kept so far at once.
        if (mHasLoadedOnce) {
            initRefreshListView();
        }
        //懒加载
        isPrepared = true;
        // isPrepared was just set, so this call can pass the guard in lazyLoad; the list view it
        // needs was bound by findViewById.
        lazyLoad();
        return view;
    }

    public void findViewById(View view) {
        lv_score_notice = (PullToRefreshListView) view.findViewById(R.id.score_notice_listview);
    }

    public void initRefreshListView() {
        mListView = lv_score_notice.getRefreshableView();
        adapter = new NoticeAdapter(getActivity(), list, R.layout.notice_list_item,1);
        mListView.setAdapter(adapter);

        // BOTH lets the header start a full reload and the footer start the next page.
        lv_score_notice.setMode(PullToRefreshBase.Mode.BOTH);
        lv_score_notice.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (refreshView.isHeaderShown()) {
                    // The reload starts 500 ms after the pull; isClear true makes the response
                    // replace the rows instead of adding to them.
                    lv_score_notice.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isClear = true;
                            page = 1;
                            getNoticeList(page);
                        }
                    }, 500);
                } else {
                    lv_score_notice.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // With isClear false, the rows already shown stay and the new page is
                            // appended.
                            isClear = false;
                            // Page is advanced before the request; a failed request sets it back,
                            // so the next pull up asks for that page again.
                            page++;
                            getNoticeList(page);
                        }
                    }, 500);
                }
            }
        });
        mHasLoadedOnce = true;
    }

    public void getNoticeList(int page) {
        LoadingDialog.showLoading(getActivity());
        int device_id = SharedUtils.getUserId(getActivity());
        String timeStamp = MD5.timeStamp();
        String url_getNoticeList = getResources().getString(R.string.method_score_notice);
        // The method resource is formatted with the user id, or an empty string when the id is 0
        // or less, and the page; platform, secretName, the timestamp and a sign that MD5.sign
        // builds from that same id and timestamp are then appended.
        String url = getResources().getString(R.string.url)
                + String.format(url_getNoticeList,
                device_id > 0 ? String.valueOf(device_id) : "",
                page)
                + "&platform=android&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        // Inside these callbacks, page is the parameter of this call, so the field is reached as
        // ScoreFragment.this.page.
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getActivity(), "请检查网络!", 2000).show();
                lv_score_notice.onRefreshComplete();
                // The field is set back only above page 1: a failed page 3 leaves it at 2, and a
                // failed page 1 leaves it at 1.
                if (page > 1) {
                    ScoreFragment.this.page = page - 1;
                }
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                lv_score_notice.onRefreshComplete();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Rows are used only when state reads "true"; any other value shows the
                        // server's msg and leaves the list unchanged.
                        if (TextUtils.equals(jsonObject.getString("state"), "true")) {
                            Gson gson = new Gson();
                            // isClear still holds the flag from the last pull, so the list is
                            // emptied only for a pull-down reload.
                            if (isClear) {
                                list.clear();
                            }
                            List<BillBean> newlist = gson.fromJson(jsonObject.getString
                                            ("data"), new TypeToken<List<BillBean>>() {
                                    }.getType()
                            );
                            list.addAll(newlist);
                            // The first successful load has no adapter yet and builds one through
                            // initRefreshListView; later loads only notify the existing adapter.
                            if (mHasLoadedOnce) {
                                adapter.notifyDataSetChanged();
                            } else {
                                initRefreshListView();
                            }
                        } else {
                            MyToast.makeText(getActivity(), jsonObject.getString("msg"), 2000).show();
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
    protected void lazyLoad() {
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        getNoticeList(page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported under mPageName as the fragment resumes and pauses.
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

}
