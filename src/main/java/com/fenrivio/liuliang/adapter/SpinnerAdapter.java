/*
 * Renders a list of strings for a dropdown, drawing the item at the selected index in a highlight
 * color with a visible check mark and every other item in a grey color without one.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.liuliang.R;

import java.util.List;

public class SpinnerAdapter extends CommonAdapter<String> {
    private Context mContext;
    private List<String> mList;
    private int select_index = 0;

    public SpinnerAdapter(Context context, List<String> list) {
        super(context, list, R.layout.my_spinner_item);
        this.mContext = context;
        this.mList = list;
    }

    /**
     * 选择当前Item
     *
     * @param position
     */
    public void setItemSelect(int position) {
        // Only stores the index; rows show the new highlight the next time they are drawn. It
        // starts at 0, so the first item is highlighted until this is called.
        select_index = position;
    }

    @Override
    public void convert(ViewHolder helper, int position, String item) {
        TextView mTextView = (TextView) helper.getView(R.id.spinner_item_text);
        ImageView selected_img = (ImageView) helper.getView(R.id.spinner_item_check);
        mTextView.setText(item);

        // Both branches set color and visibility because rows are reused; unselected rows use
        // INVISIBLE rather than GONE so the check keeps its space.
        if (position == select_index) {
            mTextView.setTextColor(Color.parseColor("#07c7bb"));
            selected_img.setVisibility(View.VISIBLE);
        } else {
            mTextView.setTextColor(Color.parseColor("#676767"));
            selected_img.setVisibility(View.INVISIBLE);
        }


    }
}
