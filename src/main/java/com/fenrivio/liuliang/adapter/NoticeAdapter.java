/*
 * Fills a notice row with the entry's title and time. For type 1 it also fills the prize view,
 * prefixed with a plus sign.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.BillBean;

import java.util.List;

/**
 * 消息列表。type 1：积分通知（notice_list_item：标题、"+"奖励、时间）；
 * type 2：系统通知（system_list_item：标题、时间）。
 */
public class NoticeAdapter extends CommonAdapter<BillBean> {

    private int type;

    public NoticeAdapter(Context context, List<BillBean> listItems, int itemLayoutId, int type) {
        super(context, listItems, itemLayoutId);
        this.type = type;
    }

    @Override
    public void convert(ViewHolder helper, int position, BillBean item) {
        helper.setText(R.id.notice_item_title, item.getTitle());
        helper.setText(R.id.notice_item_time, item.getCreated_at());
        // Types other than 1 never look up notice_item_prize, so their row layout need not have
        // that view.
        if (type == 1) {
            helper.setText(R.id.notice_item_prize, "+" + item.getPrize());
        }
    }
}
