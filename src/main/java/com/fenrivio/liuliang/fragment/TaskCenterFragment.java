/*
 * Hosts two child fragments, a ForwardFragment2 tagged forward and a HighPriceFragment tagged
 * high_prize, in one container, and switches between them by hiding one and showing the other.
 * Above them, a horizontal RecyclerView filled from RecyclerViewBean.mData opens
 * ForwardTaskActivity or HighPriceActivity when an item is tapped. onCreateView shows the forward
 * child first and builds the gallery, then lazyLoad runs init a single time once the fragment is
 * prepared and visible. init picks the child to show from MainActivity.jump_type. Other classes
 * reach the forward child through getTheme, refresh, isInit and getThemeCount, and reach
 * ll_recyclerView as a static field.
 */
package com.fenrivio.liuliang.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.ForwardTaskActivity;
import com.fenrivio.liuliang.activity.HighPriceActivity;
import com.fenrivio.liuliang.activity.MainActivity;
import com.fenrivio.liuliang.adapter.GalleryAdapter;
import com.fenrivio.liuliang.bean.RecyclerViewBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.umeng.analytics.MobclickAgent;

public class TaskCenterFragment extends LazyFragment {

    private String mPageName = "TaskCenterFragment";
    private Fragment fg_high_prize;
    private ForwardFragment2 fg_forward;
    /**
     * Static, so other classes can reach this layout; it is rebound each time a view is created
     * here.
     */
    public static LinearLayout ll_recyclerView;
    /**
     * Set by createFirstFragment in onCreateView; FragmentShowHide uses it and needs that to have
     * run.
     */
    FragmentManager fm;
    /**
     * True once the forward child has had init called from here, so FragmentShowHide does not call
     * it again.
     */
    private boolean isInitFirst;
    private RecyclerView mRecyclerView;
    private GalleryAdapter mAdapter;
    private boolean isPrepared;
    private boolean mHasLoadedOnce;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_task_center, container, false);
        findViewById(view);
        // Runs before setRecyclerView, so the forward child exists before init or any gallery tap
        // can use it.
        createFirstFragment();
        setRecyclerView();
        //懒加载
        isPrepared = true;
        lazyLoad();
        return view;
    }

    public void findViewById(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        ll_recyclerView = (LinearLayout) view.findViewById(R.id.task_center_recyclerview_linear);
    }

    public void createFirstFragment() {
        fm = getChildFragmentManager();  //嵌套的子fragment,这里用getChildFragmentManager()
        FragmentTransaction ft = fm.beginTransaction();
        // After a recreation the manager has restored the children under their tags; those are
        // used rather than added a second time.
        if (fg_forward == null) {
            fg_forward = (ForwardFragment2) fm.findFragmentByTag("forward");
            fg_high_prize = fm.findFragmentByTag("high_prize");
        }
        if (fg_forward == null) {
            fg_forward = new ForwardFragment2();
            ft.add(R.id.task_center_fragment, fg_forward, "forward");
        }
        // On first creation the child is added and shown in this same transaction; a restored
        // child is only shown.
        ft.show(fg_forward);
        ft.commit();
    }

    public void createSecondFragment() {
        fm = getChildFragmentManager();  //嵌套的子fragment,这里用getChildFragmentManager()
        FragmentTransaction ft = fm.beginTransaction();
        // The forward child is already shown from onCreateView; it gives way to this one.
        if (fg_forward != null) {
            ft.hide(fg_forward);
        }
        if (fg_high_prize == null) {
            fg_high_prize = new HighPriceFragment();
            ft.add(R.id.task_center_fragment, fg_high_prize, "high_prize");
        }
        ft.show(fg_high_prize);
        ft.commit();
    }

    public void init() {
        // When jump_type matches the fixed label, gallery item 1 is marked and the high-price
        // child replaces the forward one; in every other case the forward child is initialized
        // instead.
        if (TextUtils.equals(MainActivity.jump_type, "高价列表")) {
            mAdapter.setItemSelect(1);
            mAdapter.notifyDataSetChanged();
            createSecondFragment();
        } else {
            fg_forward.init();
            isInitFirst = true;
        }
        // Set in either branch, so lazyLoad calls init only once.
        mHasLoadedOnce = true;
    }

    public void getTheme() {
        // getTheme and refresh call the forward child directly and need onCreateView to have
        // created it.
        fg_forward.getTheme();
    }

    public void refresh() {
        fg_forward.refresh();
    }

    public boolean isInit() {
        return fg_forward != null && fg_forward.isInit;
    }

    public int getThemeCount() {
        // Returns 0 when no forward child exists, otherwise the size of that child's mResBean.
        return fg_forward == null ? 0 : fg_forward.mResBean.size();
    }

    public void setRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // The gallery data comes from the static RecyclerViewBean.mData.
        mAdapter = new GalleryAdapter(getActivity(), RecyclerViewBean.
                mData);
        mAdapter.setOnItemClickLitener(new GalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                updateRecyclerView(position);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    public void updateRecyclerView(int position) {
        // Position 0 logs an event and opens ForwardTaskActivity, position 1 does the same for
        // HighPriceActivity, and any other position does nothing; the child fragments are not
        // switched here.
        switch (position) {
            case 0:
                MobclickAgent.onEvent(CustomApplication.getInstance(), "ForwardTaskActivity");
                getActivity().startActivity(new Intent(getActivity(), ForwardTaskActivity.class));
                break;
            case 1:
                MobclickAgent.onEvent(CustomApplication.getInstance(), "HighPriceActivity");
                getActivity().startActivity(new Intent(getActivity(), HighPriceActivity.class));
                break;
            default:
                break;
        }
    }

    public void FragmentShowHide(int position) {
        // Both children are hidden first. For any position other than 0 or 1, the transaction is
        // never committed, so nothing changes on screen.
        FragmentTransaction ft = fm.beginTransaction();
        if (fg_forward != null) {
            ft.hide(fg_forward);
        }
        if (fg_high_prize != null) {
            ft.hide(fg_high_prize);
        }
        switch (position) {
            case 0:
                // Three cases for position 0: with no forward child and no earlier init, one is
                // added, shown and initialized; with a child present but not yet initialized, it
                // is shown and initialized; otherwise it is only shown.
                if (fg_forward == null && !isInitFirst) {
                    fg_forward = new ForwardFragment2();
                    ft.add(R.id.task_center_fragment, fg_forward, "forward");
                    ft.show(fg_forward);
                    ft.commit();
                    fg_forward.init();
                    isInitFirst = true;
                } else if (fg_forward != null && !isInitFirst) {
                    ft.show(fg_forward);
                    ft.commit();
                    fg_forward.init();
                    isInitFirst = true;
                } else {
                    ft.show(fg_forward);
                    ft.commit();
                }
                break;
            case 1:
                // For position 1, the high-price child is added on first use and shown; this is
                // the same child createSecondFragment creates.
                if (fg_high_prize == null) {
                    fg_high_prize = new HighPriceFragment();
                    ft.add(R.id.task_center_fragment, fg_high_prize, "high_prize");
                }
                ft.show(fg_high_prize);
                ft.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);

    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    protected void lazyLoad() {
        //未准备好、不可见或已加载过就直接返回
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        init();
    }

}
