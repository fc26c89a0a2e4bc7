/*
 * Renders help question-and-answer rows, alternating the row and bubble styling on the item's
 * getColor value and numbering each row from that value.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.HelpBean;

import java.util.List;

public class HelpAdapter extends CommonAdapter<HelpBean> {
    private List<HelpBean> datas;
    private Context context;

    public HelpAdapter(Context context, List<HelpBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        this.context = context;
        this.datas = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final int position, HelpBean item) {
        LinearLayout ll_help = (LinearLayout) helper.getView(R.id.help_list_item_linear);
        TextView tv_answer = (TextView) helper.getView(R.id.help_list_item_answer);
        // getColor() acts as a zero-based index. A value of 0 gives (0+1)%2 = 1, so the row is
        // white with answer_dialog_bubble. A value of 1 gives 2%2 = 0, so the row uses
        // my_background_color with the white bubble. Padding is applied after the background in
        // both branches because setting a background drawable can replace the view's padding with
        // the drawable's own.
        if ((item.getColor() + 1) % 2 == 0) {
            ll_help.setBackgroundColor(context.getResources().getColor(R.color.my_background_color));
            tv_answer.setBackgroundResource(R.drawable.answer_white_dialog_bubble);
            tv_answer.setPadding(20, 20, 30, 20);
        } else {
            ll_help.setBackgroundColor(context.getResources().getColor(R.color.white));
            tv_answer.setBackgroundResource(R.drawable.answer_dialog_bubble);
            tv_answer.setPadding(20, 20, 30, 20);
        }

        // The shown number is getColor()+1, so index 0 reads "NO.1".
        helper.setText(R.id.help_list_item_num, "NO." + (item.getColor() + 1));
        helper.setText(R.id.help_list_item_ask, item.getAsk());
        tv_answer.setText(item.getAnswer());
    }
}
