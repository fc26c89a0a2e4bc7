/*
 * BaseAdapter for home task-app grid cells. Each inflated cell caches its icon, name, price and
 * count views in a ListItemView stored as the view's tag. Data is bound only when the parent is a
 * MyGridView whose isOnMeasure flag is clear. Then the icon loads with rounded corners and the
 * text fields are filled.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.HomeBean;
import com.fenrivio.liuliang.common.GlideRoundTransform;
import com.fenrivio.liuliang.view.MyGridView;

import java.util.List;

public class HomeTaskAppAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater container;
    private List<HomeBean> task_app_list;

    public HomeTaskAppAdapter(Context context, List<HomeBean> task_app_list) {
        this.context = context;
        container = LayoutInflater.from(context);
        this.task_app_list = task_app_list;
    }

    @Override
    public int getCount() {
        return task_app_list.size();
    }

    @Override
    public Object getItem(int position) {
        // Always null, and getItemId always 0, so callers can identify a cell only by its
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 自定义视图
        ListItemView listItemView = null;
        // The first use of a cell inflates home_taskapp_item and looks up its four children once.
        // Recycled cells reuse the tagged holder.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取布局文件的视图
            convertView = container.inflate(R.layout.home_taskapp_item, null);

            // 获取控件对象
            listItemView.img_app_icon = (ImageView) convertView
                    .findViewById(R.id.home_taskapp_item_icon);
            listItemView.tv_app_name = (TextView) convertView
                    .findViewById(R.id.home_taskapp_item_name);
            listItemView.tv_total_price = (TextView) convertView
                    .findViewById(R.id.home_taskapp_item_total_price);
            listItemView.tv_complete_num = (TextView) convertView
                    .findViewById(R.id.home_taskapp_item_complete_num);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Under any other parent the cell is never filled. A measuring pass returns the cell
        // unchanged, possibly still holding an earlier item's values.
        if (!(parent instanceof MyGridView) || ((MyGridView) parent).isOnMeasure) {
            // Only fill data when the parent is a MyGridView that is not measuring
            return convertView;
        }

        // 设置文字和图片
        if (!TextUtils.isEmpty(task_app_list.get(position).getIcon())) {
            // Shows icon_default while loading and passes 20 to GlideRoundTransform. An empty URL
            // skips the load and leaves the current image.
            Glide.with(context).load(task_app_list.get(position).getIcon()).placeholder(R.drawable.icon_default).dontAnimate()
                    .transform(new GlideRoundTransform(context,20))
                    .into(listItemView.img_app_icon);
        }
        listItemView.tv_app_name.setText(task_app_list.get(position).getApp_name());
        // The price gets a ￥ prefix, and the count appears as "已完成N份".
        listItemView.tv_total_price.setText("￥" + task_app_list.get(position).getTotal_price());
        listItemView.tv_complete_num.setText("已完成" + task_app_list.get(position).getComplete_num() + "份");

        return convertView;
    }

    /**
     * View holder kept as the tag of each inflated cell.
     */
    public final class ListItemView { // 自定义控件集合
        public ImageView img_app_icon;
        public TextView tv_app_name;
        public TextView tv_total_price;
        public TextView tv_complete_num;
    }
}
