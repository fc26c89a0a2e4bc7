/*
 * Binds ForwardBean items into list rows through CommonAdapter's convert callback: title, circular
 * icon, prize in yuan, remaining count, status badges and a new-user marker. The bottom strip and
 * its divider appear only when an item is active or already forwarded, and inside it each badge
 * follows its own flag. Taps on the forward button go to an AdapterOnClickListener with the row
 * position, so setOnClickListener must be called before any row can be tapped.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.view.View;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.ForwardBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.SharedUtils;

import java.util.List;

public class ForwardListAdapter extends CommonAdapter<ForwardBean> {
    private Context mcontext;
    /**
     * The same list that is handed to the superclass; convert reads rows from here by position
     * rather than from its item argument.
     */
    private List<ForwardBean> list;
    private AdapterOnClickListener mListener;

    public ForwardListAdapter(Context context, List<ForwardBean> mDatas, int itemLayoutId) {
        super(context, mDatas, itemLayoutId);
        mcontext = context;
        list = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final int position, ForwardBean item) {
        // Example: an item that is active but not forwarded shows the strip with only the active
        // badge and its text; an item with neither flag hides the divider and the strip.
        if (list.get(position).isActivity() || list.get(position).isForwarded()) {
            helper.getView(R.id.v_line).setVisibility(View.VISIBLE);
            helper.getView(R.id.ll_bottom).setVisibility(View.VISIBLE);
            if (list.get(position).isActivity()) {
                helper.getView(R.id.forward_item_isActiviting).setVisibility(View.VISIBLE);
                helper.getView(R.id.forward_item_isActiviting_text).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.forward_item_isActiviting).setVisibility(View.GONE);
                helper.getView(R.id.forward_item_isActiviting_text).setVisibility(View.GONE);
            }

            if (list.get(position).isForwarded()) {
                helper.getView(R.id.forward_item_isForwarded).setVisibility(View.VISIBLE);
                helper.getView(R.id.forward_item_isForwarded_text).setVisibility(View.VISIBLE);
            } else {
                helper.getView(R.id.forward_item_isForwarded).setVisibility(View.GONE);
                helper.getView(R.id.forward_item_isForwarded_text).setVisibility(View.GONE);
            }
        } else {
            helper.getView(R.id.v_line).setVisibility(View.GONE);
            helper.getView(R.id.ll_bottom).setVisibility(View.GONE);
        }

        // Read from shared settings on every bind, so the marker is the same for all rows and
        // follows the current stored flag.
        if (SharedUtils.getNewUser(CustomApplication.getInstance())) {
            helper.getView(R.id.new_user_double).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.new_user_double).setVisibility(View.GONE);
        }

        helper.setText(R.id.forward_item_title, list.get(position).getTitle());
        helper.setCircleByGlide(R.id.forward_item_icon, list.get(position).getIcon());
        // Suffixes are added to the raw values; a prize of 5 shows "5元" and a leave of 20 shows
        // "20份".
        helper.setText(R.id.forward_item_prize, list.get(position).getPrize() + "元");
        helper.setText(R.id.forward_item_leave, list.get(position).getLeave() + "份");

        // Set on every bind so a recycled row reports its current position.
        helper.getView(R.id.forward_item_forwardBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes the tapped button and the position captured when this row was bound.
                mListener.setAdapterOnClickListener(view, position);
            }
        });

    }

    public void setOnClickListener(AdapterOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the forward-button view and its row index; the host chooses what to do with the
     * item at that index.
     */
    public interface AdapterOnClickListener {
        void setAdapterOnClickListener(View v, int position);
    }
}
