/*
 * Binds home-screen forward entries: the title, the average-income text, a forwarded count shown
 * as "已转发N人", a circular icon, and an activity badge.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.view.View;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.HomeBean;

import java.util.List;

public class HomeForwardAdapter extends CommonAdapter<HomeBean> {
    private Context mcontext;
    /**
     * Same list reference passed to the superclass; rows are read from it by position.
     */
    private List<HomeBean> list;

    public HomeForwardAdapter(Context context, List<HomeBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.mcontext = context;
        this.list = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, int position, HomeBean item) {
        helper.setText(R.id.home_forward_item_title, list.get(position).getTitle());
        helper.setText(R.id.home_forward_item_leave, list.get(position).getAvg_income());
        helper.setText(R.id.home_forward_item_times, "已转发" + list.get(position).getRead_times() + "人");
        helper.setCircleByGlide(R.id.home_forward_item_icon, list.get(position).getIcon());
        // The badge is set both to visible and to gone, so a recycled row never keeps the previous
        // item's badge.
        if (list.get(position).isActivity()) {
            helper.getView(R.id.home_forward_item_isActiviting).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.home_forward_item_isActiviting).setVisibility(View.GONE);
        }
    }
}
