/*
 * Binds recharge history rows, splitting each creation timestamp into separate day and time fields
 * next to the title, content, price and state.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RechargeBean;

import java.util.List;

public class RechargeLogAdapter extends CommonAdapter<RechargeBean> {


    public RechargeLogAdapter(Context context, List<RechargeBean> listItems, int itemLayoutId) {
        super(context, listItems, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, int position, RechargeBean item) {
        helper.setText(R.id.recharge_log_item_title, item.getTitle());
        helper.setText(R.id.recharge_log_item_project, item.getContent());
        // created_at must contain a space. For example, "D T" splits into "D" for the day and "T"
        // for the time below. Without a space, index 1 does not exist and the split throws.
        helper.setText(R.id.recharge_log_item_day, item.getCreated_at().split(" ")[0]);
        helper.setText(R.id.recharge_log_item_time, item.getCreated_at().split(" ")[1]);
        helper.setText(R.id.recharge_log_item_price, item.getPrice());
        helper.setText(R.id.recharge_log_item_status, item.getState());
    }


}
