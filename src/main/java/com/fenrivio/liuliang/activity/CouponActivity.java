/*
 * Shows coupons in two tabs: the current items in a ViewPager with a share button, and past items
 * in a RecyclerView that pages in more as the user scrolls. Two presenters fetch the data and call
 * back through the view interfaces implemented here. The current items load in onCreate, while
 * history loads only the first time its tab is opened. Three flags and historyPage decide when a
 * scroll may ask for the next page. The WeChat API object lives in a static field of
 * CouponPresenter, registered in onCreate and released in onDestroy.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.CouponHistoryAdapter;
import com.fenrivio.liuliang.adapter.CouponViewPagerAdpt;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.CouponBean;
import com.fenrivio.liuliang.bean.CouponHistoryRecyclerBean;
import com.fenrivio.liuliang.dialog.ForwardShareDialog2;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.presenter.CouponHistoryPresenter;
import com.fenrivio.liuliang.presenter.CouponPresenter;
import com.fenrivio.liuliang.viewInterface.CouponHistoryViewInterface;
import com.fenrivio.liuliang.viewInterface.CouponViewInterface;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券：本期商品（翻页 + 分享）和往期商品（滑到底加载下一页）
 */
public class CouponActivity extends BaseActivity implements CouponViewInterface,
        CouponHistoryViewInterface, View.OnClickListener {

    private TextView tv_tab_current;
    private TextView tv_tab_history;
    private ViewPager mViewPager;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager;

    private CouponViewPagerAdpt pagerAdapter;
    private CouponHistoryAdapter historyAdapter;
    private CouponPresenter presenter;
    private CouponHistoryPresenter historyPresenter;

    /**
     * Share data of the loaded coupons; null until they arrive.
     */
    private CouponBean.CouponBeanShare shareData;
    /**
     * The QQ SDK instance, created once in WxQqRegister and handed to the presenter for each QQ
     * share.
     */
    private Tencent mTencent;

    /**
     * Last history page shown; the next "more" request asks for historyPage + 1.
     */
    private int historyPage = 1;
    /**
     * Set only when the first history page succeeds, and until then no load-more request is made.
     * A failed first load therefore retries on the next tap of the history tab.
     */
    private boolean isHistoryLoaded;
    /**
     * True while a next-page request is in flight, so repeated scroll events send only one
     * request. The success, no-more and refreshComplete callbacks each clear it.
     */
    private boolean isLoadingMore;
    /**
     * Once set it stops all further load-more checks. A fresh first-page load clears it again.
     */
    private boolean isNoMore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initTitleBar(R.string.title_activity_coupon, 0);
        WxQqRegister();
        initView();
        // Both presenters get this activity as context and as the view callback, so their results
        // arrive through the interface methods below.
        presenter = new CouponPresenter(this, this);
        historyPresenter = new CouponHistoryPresenter(this, this);
        selectTab(0);
        getCouponDatas();
    }

    // 微信分享sdk 和QQ分享sdk所需要注册的控制器
    public void WxQqRegister() {
        // The WeChat API is stored statically on CouponPresenter because shareToWx passes that
        // same object and onDestroy clears it.
        CouponPresenter.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        CouponPresenter.api.registerApp("YOUR_WX_APP_ID");
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
    }

    private void initView() {
        tv_tab_current = (TextView) findViewById(R.id.coupon_tab_current);
        tv_tab_history = (TextView) findViewById(R.id.coupon_tab_history);
        mViewPager = (ViewPager) findViewById(R.id.coupon_viewpager);
        mRecyclerView = (RecyclerView) findViewById(R.id.coupon_history_recyclerview);
        tv_tab_current.setOnClickListener(this);
        tv_tab_history.setOnClickListener(this);
        findViewById(R.id.coupon_share).setOnClickListener(this);

        pagerAdapter = new CouponViewPagerAdpt(this);
        pagerAdapter.setButtonListener(new CouponViewPagerAdpt.ButtonListener() {
            @Override
            public void onButtonListener(boolean isNext) {
                // Prev and next buttons move the pager one page. ViewPager clamps the target, so
                // pressing prev on page 0 stays on page 0.
                int current = mViewPager.getCurrentItem();
                mViewPager.setCurrentItem(isNext ? current + 1 : current - 1);
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        historyAdapter = new CouponHistoryAdapter(this);
        historyAdapter.setDataList(new ArrayList<CouponHistoryRecyclerBean>());
        mRecyclerView.setAdapter(historyAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Both an idle scroll state and any downward scroll run the end check, so reaching
                // the bottom with a fling or a slow drag both trigger it.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    loadMoreAtEnd();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    loadMoreAtEnd();
                }
            }
        });
    }

    /**
     * 滑到最后一条时加载下一页往期商品
     */
    private void loadMoreAtEnd() {
        if (!isHistoryLoaded || isLoadingMore || isNoMore) {
            return;
        }
        int count = historyAdapter.getItemCount();
        // The count > 0 guard matters on an empty list: findLastVisibleItemPosition then returns
        // -1, which would otherwise pass the test against count - 1 = -1. For example, with 20
        // rows, seeing position 19 triggers the request.
        if (count > 0 && mLayoutManager.findLastVisibleItemPosition() >= count - 1) {
            isLoadingMore = true;
            // historyPage is raised only in the success callback, so if the request fails the next
            // scroll asks for the same page again.
            historyPresenter.getCouponHistoryMoreData(historyPage + 1);
        }
    }

    /**
     * 0：本期商品，1：往期商品（第一次切到往期时才加载）
     */
    private void selectTab(int index) {
        // The two tabs swap colors: the selected one gets the theme text on white, the other white
        // text on the theme color.
        int theme = getResources().getColor(R.color.app_theme_color);
        int white = getResources().getColor(R.color.white);
        tv_tab_current.setTextColor(index == 0 ? theme : white);
        tv_tab_current.setBackgroundColor(index == 0 ? white : theme);
        tv_tab_history.setTextColor(index == 1 ? theme : white);
        tv_tab_history.setBackgroundColor(index == 1 ? white : theme);
        mViewPager.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        mRecyclerView.setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        // The first-page history request runs only while no load has succeeded, so later switches
        // reuse the list already shown.
        if (index == 1 && !isHistoryLoaded) {
            historyPresenter.getCouponHistoryData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coupon_tab_current:
                selectTab(0);
                break;
            case R.id.coupon_tab_history:
                selectTab(1);
                break;
            case R.id.coupon_share:
                showShareDialog();
                break;
        }
    }

    private void showShareDialog() {
        if (shareData == null) {
            showToast("数据错误!");
            return;
        }
        // The data is captured when the dialog opens, so each share option works with the same
        // share object.
        final CouponBean.CouponBeanShare share = shareData;
        new ForwardShareDialog2(this).builder().setShareListener(new ForwardShareDialog2.ShareListener() {
            @Override
            public void WxHaoYou() {
                // The last argument picks the target: true sends to a WeChat chat, false to
                // Moments. The Weibo option goes straight to the presenter without checking
                // whether its link is empty.
                shareToWx(share, share.getShareUrl_weixin(), true);
            }

            @Override
            public void WxPengYouQuan() {
                shareToWx(share, share.getShareUrl_wxFriend(), false);
            }

            @Override
            public void Wb() {
                presenter.share2WB(share.getShareUrl_sinaWeibo(), share.getShare_logo(), share.getShare_title());
            }

            @Override
            public void Qq() {
                shareToQq(share, share.getShareUrl_QQ(), true);
            }

            @Override
            public void QqZone() {
                shareToQq(share, share.getShareUrl_QZone(), false);
            }
        }).show();
    }

    /**
     * 微信分享：装了微信走微信SDK，否则从浏览器分享
     */
    private void shareToWx(CouponBean.CouponBeanShare share, String link, boolean isFriends) {
        // An empty link shows an error toast. Otherwise the app shares through WeChat when it is
        // installed and falls back to opening the link in a browser.
        if (TextUtils.isEmpty(link)) {
            showToast("数据错误!");
        } else if (CouponPresenter.isWeixinAvilible(this)) {
            presenter.share2WX(link, share.getShare_logo(), share.getShare_title(), CouponPresenter.api, isFriends);
        } else {
            presenter.shareFromBrowser(link);
        }
    }

    /**
     * QQ分享：装了QQ走QQ SDK，否则从浏览器分享
     */
    private void shareToQq(CouponBean.CouponBeanShare share, String link, boolean isQQFriend) {
        if (TextUtils.isEmpty(link)) {
            showToast("数据错误!");
        } else if (CouponPresenter.isQQClientAvailable(this)) {
            presenter.share2QQ(link, share.getShare_logo(), share.getShare_title(), mTencent, isQQFriend);
        } else {
            presenter.shareFromBrowser(link);
        }
    }

    @Override
    public void getCouponDatas() {
        presenter.getCouponDatas();
    }

    @Override
    public void onGetCouponDatasSucceed(CouponBean.CouponBeanInfo couponDatas) {
        // The share data is stored before the pager is filled. Until this first success, tapping
        // share shows the "数据错误!" toast.
        shareData = couponDatas.getShare();
        pagerAdapter.setDatas(couponDatas.getItems());
        // The adapter is set again after setDatas so the pager rebuilds its pages from the new
        // items.
        mViewPager.setAdapter(pagerAdapter);
    }

    @Override
    public void onGetCouponDatasFailed(String message) {
        showToast(message);
    }

    @Override
    public void onGetCouponHistoryDataSucceed(List<CouponHistoryRecyclerBean> data) {
        // A first-page result resets all paging state, so later load-more requests start again at
        // page 2.
        isHistoryLoaded = true;
        isNoMore = false;
        historyPage = 1;
        historyAdapter.setDataList(data);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetCouponHistoryMoreSucceed(List<CouponHistoryRecyclerBean> data) {
        historyPage++;
        isLoadingMore = false;
        // The list passed in replaces the adapter's list as a whole, and the list is not appended
        // to here.
        historyAdapter.setDataList(data);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void onGetCouponHistoryMoreNoMore(List<CouponHistoryRecyclerBean> data) {
        // The list now ends with the "no more" row; stop asking.
        isNoMore = true;
        isLoadingMore = false;
        historyAdapter.setDataList(data);
        historyAdapter.notifyDataSetChanged();
    }

    @Override
    public void refreshComplete() {
        // Clearing only the in-flight flag lets a later scroll send the same page request again.
        isLoadingMore = false;
    }

    @Override
    public void showLoading() {
        LoadingDialog.showLoading(this);
    }

    @Override
    public void disLoading() {
        LoadingDialog.dimissLoading();
    }

    @Override
    public void showToast(String message) {
        MyToast.makeText(this, message, 2000).show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销微信
        if (CouponPresenter.api != null) {
            CouponPresenter.api.unregisterApp();
            CouponPresenter.api = null;
        }
    }
}
