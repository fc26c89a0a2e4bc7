/*
 * Fills a ranking list of friends, each row showing a rank icon chosen by its position, the
 * friend's id in parentheses and the balance followed by 元.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RankBean;

import java.util.List;

public class ShareAdapter extends CommonAdapter<RankBean> {
    private int[] num_icon = {R.drawable.icon_share_first,R.drawable.icon_share_second,
                              R.drawable.icon_share_third,R.drawable.icon_share_fourth,
                              R.drawable.icon_share_fifth,R.drawable.icon_share_sixth,
                              R.drawable.icon_share_seventh,R.drawable.icon_share_eighth};

    public ShareAdapter(Context context, List<RankBean> listItems, int itemLayoutId)
    {
        super(context,listItems,itemLayoutId);
    }

    @Override
    public void convert(ViewHolder helper, int position, RankBean item) {
        // Position indexes num_icon directly, so row 0 gets the first-place icon and row 7 the
        // eighth; only positions 0 to 7 have an icon.
        helper.setImageResource(R.id.share_rank_imageview,num_icon[position]);
        helper.setText(R.id.share_friend_id,"("+item.getId()+")");
        helper.setText(R.id.share_friend_balance,item.getBalance()+"元");
    }
}
