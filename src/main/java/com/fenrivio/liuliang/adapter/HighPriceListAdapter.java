/*
 * Binds app task rows showing the name, the total price after ￥, the completed count, a round icon
 * and a button labelled with the status description. The button's background follows isAvailable.
 * Its taps go to the listener set through setOnClickListener, together with the row position.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.AppInfo;

import java.util.List;

public class HighPriceListAdapter extends CommonAdapter<AppInfo> {
    private AdapterOnClickListener mListener;
    private Context context;

    public HighPriceListAdapter(Context context, List<AppInfo> list, int itemLayoutId) {
        super(context, list, itemLayoutId);
        this.context = context;
    }

    @Override
    public void convert(ViewHolder helper,final int position, AppInfo item) {
        helper.setText(R.id.high_price_item_appName,item.getApp_name());
        helper.setText(R.id.high_price_item_totalPrice,"￥"+item.getTotal_price());
        helper.setText(R.id.high_price_item_completeNum,"已完成"+item.getComplete_num()+"份");
        Button btn_do_task = (Button) helper.getView(R.id.high_price_item_button);
        btn_do_task.setText(item.getStatus_desc());
        // An empty icon URL skips the load, and the icon view keeps whatever image it already has.
        if (!TextUtils.isEmpty(item.getIcon())) {
            helper.setCircleByGlide(R.id.high_price_item_icon,item.getIcon());
        }
        // Unavailable items get the gray background and available ones the theme color, so a
        // recycled row never keeps the gray one.
        if (!item.isAvailable()) {
            btn_do_task.setBackgroundResource(R.drawable.task_listview_gray_btn);
        } else {
            btn_do_task.setBackgroundResource(R.color.app_theme_color);
        }
        // The click is passed on whether or not the item is available, so the listener decides
        // what a tap on an unavailable item does. The position is captured at bind time, and
        // mListener is read only when the tap happens.
        btn_do_task.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.setAdapterOnClickListener(view,position);
            }
        });
    }

    /**
     * Callback that receives the tapped button and its bound row position.
     */
    public interface AdapterOnClickListener{
        void setAdapterOnClickListener(View view,int position);
    }

    public void setOnClickListener(AdapterOnClickListener listener) {
        this.mListener = listener;
    }
}
