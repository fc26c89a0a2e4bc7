/*
 * Fills each row of an income list from a BillBean: its title, its prize with a leading plus sign,
 * and its creation time as given, through the shared CommonAdapter view helper.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.BillBean;

import java.util.List;

public class RevenueDetailAdapter extends CommonAdapter<BillBean> {

    public RevenueDetailAdapter(Context context,List<BillBean> listItems, int itemLayoutId) {
        super(context, listItems, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, int position, BillBean item) {
        helper.setText(R.id.listview_item_title,item.getTitle());
        helper.setText(R.id.listview_item_price,"+"+item.getPrize());
        helper.setText(R.id.listview_item_time,item.getCreated_at());
    }
}
