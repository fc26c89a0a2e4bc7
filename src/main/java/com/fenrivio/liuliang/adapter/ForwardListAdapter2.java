/*
 * Binds each forward-list entry into one row of the CommonAdapter layout. The row shows activity
 * and forwarded badges taken from the entry, a new-user marker taken from a stored SharedUtils
 * flag, and the title, icon, price and remaining count. Taps on the row's forward button are
 * passed to the listener given through setOnClickListener, together with the row position. That
 * listener has to be set before a button can be tapped.
 */
package com.fenrivio.liuliang.adapter;

import android.view.View;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.ForwardBean2;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.SharedUtils;

import java.util.List;

public class ForwardListAdapter2 extends CommonAdapter<ForwardBean2.Data> {
    /**
     * Same list reference the constructor hands to the superclass; convert reads each row from it
     * by position rather than using its item argument.
     */
    private List<ForwardBean2.Data> list;
    private AdapterOnClickListener mListener;

    public ForwardListAdapter2(List<ForwardBean2.Data> mDatas, int itemLayoutId) {
        super(CustomApplication.getInstance(), mDatas, itemLayoutId);
        this.list = mDatas;
    }

    @Override
    public void convert(ViewHolder helper, final int position, ForwardBean2.Data item) {
        // When both flags are false, the divider and the whole bottom bar are hidden. Otherwise
        // the bar is shown and each badge pair follows its own flag. For example, activity true
        // and forwarded false shows the bar with only the activity icon and text.
        if (!list.get(position).isActivity() && !list.get(position).isForwarded()) {
            helper.getView(R.id.v_line).setVisibility(View.GONE);
            helper.getView(R.id.ll_bottom).setVisibility(View.GONE);
        } else {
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
        }

        // The marker depends on one app-wide stored flag rather than on the item, so every bound
        // row shows or hides it the same way.
        if (SharedUtils.getNewUser(CustomApplication.getInstance())) {
            helper.getView(R.id.new_user_double).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.new_user_double).setVisibility(View.GONE);
        }

        helper.setText(R.id.forward_item_title, list.get(position).getTitle());
        helper.setCircleByGlide(R.id.forward_item_icon, list.get(position).getIcon());
        helper.setText(R.id.forward_item_prize, list.get(position).getTotal_price() + "元");
        helper.setText(R.id.forward_item_leave, list.get(position).getLeave() + "份");

        // A new listener is made on each bind and captures that bind's position. mListener is read
        // only when the button is tapped, so a listener set after binding still receives the
        // click.
        helper.getView(R.id.forward_item_forwardBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setAdapterOnClickListener(view, position);
            }
        });
    }

    /**
     * Callback that receives the tapped button and the adapter position it was bound with.
     */
    public interface AdapterOnClickListener {
        void setAdapterOnClickListener(View view, int position);
    }

    public void setOnClickListener(AdapterOnClickListener listener) {
        this.mListener = listener;
    }
}
