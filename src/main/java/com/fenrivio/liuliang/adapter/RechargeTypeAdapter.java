/*
 * Fills each recharge package cell with its title and a price label built from fixed text around
 * the price.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RechargeBean;

import java.util.List;

/**
 * 流量充值套餐格子：标题和售价
 */
public class RechargeTypeAdapter extends CommonAdapter<RechargeBean> {

    /**
     * @param mode 使用场景，目前只有"FlowExchange"，各场景显示相同
     */
    public RechargeTypeAdapter(Context context, List<RechargeBean> listItems, int itemLayoutId, String mode) {
        super(context, listItems, itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, int position, RechargeBean item) {
        helper.setText(R.id.recharge_item_title, item.getTitle());
        // Example: a price of 10 gives 售价10元.
        helper.setText(R.id.recharge_item_price, "售价" + item.getPrice() + "元");
    }
}
