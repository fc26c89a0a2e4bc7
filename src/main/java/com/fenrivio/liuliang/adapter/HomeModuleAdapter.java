/*
 * BaseAdapter for home module grid cells. Each inflated cell caches its icon, mask and title views
 * in a ListItemView stored as the view's tag. Data is bound only when the parent is a MyGridView
 * whose isOnMeasure flag is clear. The icon and the optional mask overlay load through Glide, and
 * GIF masks are loaded animated.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.HomeBean;
import com.fenrivio.liuliang.view.MyGridView;

import java.util.List;

public class HomeModuleAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater container;
    private List<HomeBean> module_list;

    public HomeModuleAdapter(Context context, List<HomeBean> module_list) {
        this.context = context;
        container = LayoutInflater.from(context);
        this.module_list = module_list;
    }

    @Override
    public int getCount() {
        return module_list.size();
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
        // The first use of a cell inflates home_module_item and looks up its three children once.
        // Recycled cells get them back from the tag instead.
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取布局文件的视图
            convertView = container.inflate(R.layout.home_module_item, null);

            // 获取控件对象
            listItemView.img_app_icon = (ImageView) convertView
                    .findViewById(R.id.module_item_icon);
            listItemView.img_icon_mask = (ImageView) convertView
                    .findViewById(R.id.module_item_mask);

            listItemView.tv_icon_title = (TextView) convertView
                    .findViewById(R.id.module_item_title);

            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Under any other parent the cell is never filled. During a measuring pass the cell is
        // returned as it was, which can still show a previous item's data.
        if (!(parent instanceof MyGridView) || ((MyGridView) parent).isOnMeasure) {
            // Only fill data when the parent is a MyGridView that is not measuring
            return convertView;
        }

        // 设置文字和图片
        if (!TextUtils.isEmpty(module_list.get(position).getIcon())) {
            // An empty icon URL skips the load and leaves the current image.
            Glide.with(context).load(module_list.get(position).getIcon()).dontAnimate().into(listItemView.img_app_icon);
        }
        if (!TextUtils.isEmpty(module_list.get(position).getIcon_mask())) {
            // The loader is chosen by substring. "….gif" loads as a GIF with
            // DiskCacheStrategy.SOURCE, which caches the original data. "….png" loads as a static
            // image. Any other non-empty URL, for example one ending ".jpg", loads nothing, yet
            // the mask is still made visible below.
            if (module_list.get(position).getIcon_mask().contains(".gif")) {
                Glide.with(context).load(module_list.get(position).getIcon_mask()).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(listItemView.img_icon_mask);
            }else if (module_list.get(position).getIcon_mask().contains(".png")) {
                Glide.with(context).load(module_list.get(position).getIcon_mask()).dontAnimate().into(listItemView.img_icon_mask);
            }
            listItemView.img_icon_mask.setVisibility(View.VISIBLE);
        } else {
            // A module without a mask hides it, so a recycled view keeps no earlier mask.
            listItemView.img_icon_mask.setVisibility(View.GONE);
        }
        listItemView.tv_icon_title.setText(module_list.get(position).getTitle());

        return convertView;
    }

    /**
     * View holder kept as the tag of each inflated cell.
     */
    public final class ListItemView { // 自定义控件集合
        public ImageView img_app_icon;
        public ImageView img_icon_mask;
        public TextView tv_icon_title;
    }
}
