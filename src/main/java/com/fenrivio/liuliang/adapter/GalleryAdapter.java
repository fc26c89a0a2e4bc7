/*
 * Binds a list of image-and-title entries to a RecyclerView and forwards row clicks, with the
 * bound position, to an optional listener. The title at select_position is drawn in orange and
 * every other title in gray. A null list shows no rows.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RecyclerViewBean;

import java.util.List;

/**
 * 任务中心顶部的横向入口（图片+标题），select_position处的标题高亮。
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private List<RecyclerViewBean> mDatas;
    /**
     * 默认高亮第一个，setItemSelect修改（不会自动刷新）
     */
    private int select_position = 0;

    private OnItemClickLitener mOnItemClickLitener;

    public GalleryAdapter(Context context, List<RecyclerViewBean> datas) {
        mInflater = LayoutInflater.from(context);
        mDatas = datas;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    /**
     * Only stores the index; a value outside 0 to count-1 leaves every title gray.
     */
    public void setItemSelect(int position) {
        select_position = position;
    }

    @Override
    public int getItemCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = mInflater.inflate(R.layout.item_gallery, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        // Child views are looked up once per holder, not on every bind.
        viewHolder.mImg = (ImageView) view.findViewById(R.id.gallery_item_image);
        viewHolder.mTxt = (TextView) view.findViewById(R.id.gallery_item_text);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        RecyclerViewBean bean = mDatas.get(position);
        viewHolder.mImg.setImageResource(bean.getImgRes());
        viewHolder.mTxt.setText(bean.getTitle());
        // The color is set on every bind, so after setItemSelect and a refresh, both the old and
        // the new row are redrawn correctly.
        viewHolder.mTxt.setTextColor(position == select_position ? Color.parseColor("#ff5500") : Color.parseColor("#676767"));
        // The listener reports the position captured when the row was last bound.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, clicks do nothing.
                if (mOnItemClickLitener != null) {
                    mOnItemClickLitener.onItemClick(viewHolder.itemView, position);
                }
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView mImg;
        TextView mTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }
}
