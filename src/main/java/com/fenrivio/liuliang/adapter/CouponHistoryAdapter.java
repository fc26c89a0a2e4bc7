/*
 * Shows a coupon history feed in a RecyclerView as a flat list of rows whose kind comes from each
 * CouponHistoryRecyclerBean. getItemViewType reads that kind from the data, onCreateViewHolder
 * inflates a matching holder, and onBindViewHolder picks its branch by holder class and fills it.
 * Product rows always bind a left item and bind a right item only when one exists. Taps on an
 * image, title or coupon text open WebViewActivity with that product's detail or coupon link.
 * setDataList must be called before the RecyclerView asks for a count, and the adapter must be
 * notified after the list is replaced.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.WebViewActivity;
import com.fenrivio.liuliang.bean.CouponHistoryBean;
import com.fenrivio.liuliang.bean.CouponHistoryRecyclerBean;

import java.util.List;

public class CouponHistoryAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, to run Glide loads and to start WebViewActivity from click handlers.
     */
    private Context mContext;
    /**
     * Kept by reference; every row is read from it by adapter position.
     */
    private List<CouponHistoryRecyclerBean> dataList;

    public CouponHistoryAdapter(Context context) {
        mContext = context;
    }

    /**
     * Only swaps the reference and does not notify the RecyclerView, so the caller has to call a
     * notify method afterwards to redraw.
     */
    public void setDataList(List<CouponHistoryRecyclerBean> dataList) {
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // The type stored in each bean is used directly as the view type, so it has to be 0, 1 or
        // 2 to match onCreateViewHolder.
        return dataList.get(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null when the view type is not 0, 1 or 2.
        RecyclerView.ViewHolder holder = null;
        LayoutInflater infalter = LayoutInflater.from(mContext);
        // 0: 日期, 1: 条目, 2: 没有更多
        if (viewType == 0) {
            View view = infalter.inflate(R.layout.item_history_coupon_date, null);
            holder = new CouponHistoryDateHolder(view);
        } else if (viewType == 1) {
            View view = infalter.inflate(R.layout.item_history_coupon_item, null);
            holder = new CouponHistoryItemHolder(view);
        } else if (viewType == 2){
            View view = infalter.inflate(R.layout.item_history_coupon_no_more, null);
            holder = new CouponHistoryNoMoreHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Branches on holder class rather than view type; each holder class is created for only
        // one type in onCreateViewHolder, so the two agree.
        if (holder instanceof CouponHistoryDateHolder) {
            CouponHistoryDateHolder dateHolder = (CouponHistoryDateHolder) holder;
            dateHolder.tv_text.setText(dataList.get(position).getDate());
        } else if (holder instanceof CouponHistoryItemHolder) {

            // For a CouponHistoryItemHolder this check always holds, because only type 1 creates
            // that holder.
            if (getItemViewType(position) == 1) {
                Log.e("aa","条目:"+position);
                CouponHistoryItemHolder itemHolder = (CouponHistoryItemHolder) holder;

                // The left product is used without a null check, so every type-1 bean needs a left
                // item.
                final CouponHistoryBean.CouponHistoryItemDetail itemLeft = dataList.get(position).getItemLeft();
                // May be null; the else branch below then hides the right column.
                final CouponHistoryBean.CouponHistoryItemDetail itemRight = dataList.get(position).getItemRight();

                //左图片部分
                Glide.with(mContext).load(itemLeft.getGoods_img()).dontAnimate()
                        .into(itemHolder.iv_img1);
                // The final locals captured here tie each listener to the product bound in this
                // call, so a recycled holder opens the links of the row it now shows.
                itemHolder.iv_img1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);//跳转到详情界面
                        intent.putExtra("web_url", itemLeft.getDetail_link());
                        intent.putExtra("gotoTaobaoClose", true);
                        mContext.startActivity(intent);
                    }
                });
                itemHolder.tv_title1.setText(itemLeft.getGoods_name());
                itemHolder.tv_title1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);
                        intent.putExtra("web_url", itemLeft.getDetail_link());
                        intent.putExtra("gotoTaobaoClose", true);
                        mContext.startActivity(intent);
                    }
                });
                // The getter's value is shown as-is after the yuan sign with no formatting; for
                // example, an original of 12.5 shows as ￥12.5.
                itemHolder.tv_sell_before1.setText("￥" + itemLeft.getOriginal());
                // The strike-through is added to the paint's flags, keeping anti-aliasing.
                itemHolder.tv_sell_before1.getPaint().setFlags(itemHolder.tv_sell_before1.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                itemHolder.tv_sell_after1.setText("￥" + itemLeft.getPrice());
                itemHolder.tv_get_coupon1.setText(itemLeft.getDiscount());
                // Unlike the image and title, the coupon text opens the coupon link rather than
                // the detail link.
                itemHolder.tv_get_coupon1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, WebViewActivity.class);//跳转到详情界面
                        intent.putExtra("web_url", itemLeft.getCoupon_link());
                        intent.putExtra("gotoTaobaoClose", true);
                        mContext.startActivity(intent);
                    }
                });

                //右图片部分
                if (itemRight != null) {
                    // Set back to VISIBLE because a recycled holder may come from a row whose
                    // right column was hidden.
                    itemHolder.ll_item_right.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(itemRight.getGoods_img()).placeholder(R.drawable.icon_default_square)
                            .dontAnimate().into(itemHolder.iv_img2);
                    itemHolder.iv_img2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("web_url", itemRight.getDetail_link());
                            intent.putExtra("gotoTaobaoClose", true);
                            mContext.startActivity(intent);
                        }
                    });
                    itemHolder.tv_title2.setText(itemRight.getGoods_name());
                    itemHolder.tv_title2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);
                            intent.putExtra("web_url", itemRight.getDetail_link());
                            intent.putExtra("gotoTaobaoClose", true);
                            mContext.startActivity(intent);
                        }
                    });

                    itemHolder.tv_sell_before2.setText("￥" + itemRight.getOriginal());
                    // Same strike-through handling as the left original price.
                    itemHolder.tv_sell_before2.getPaint().setFlags(itemHolder.tv_sell_before2.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    itemHolder.tv_sell_after2.setText("￥" + itemRight.getPrice());
                    itemHolder.tv_get_coupon2.setText(itemRight.getDiscount());
                    itemHolder.tv_get_coupon2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebViewActivity.class);//跳转到详情界面
                            intent.putExtra("web_url", itemRight.getCoupon_link());
                            intent.putExtra("gotoTaobaoClose", true);
                            mContext.startActivity(intent);
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the right column's layout space reserved.
                    itemHolder.ll_item_right.setVisibility(View.INVISIBLE);
                    // Drops listeners left from an earlier bind so this holder no longer refers to
                    // that row's right product.
                    itemHolder.tv_get_coupon2.setOnClickListener(null);
                    itemHolder.tv_title2.setOnClickListener(null);
                    itemHolder.iv_img2.setOnClickListener(null);
                }
            }

        } else if (holder instanceof CouponHistoryNoMoreHolder) {
            // The no-more row has no data to bind; its layout is static.
            CouponHistoryNoMoreHolder noMoreHolder = (CouponHistoryNoMoreHolder) holder;
        }
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Holder for date header rows; tv_text shows the bean's date string.
     */
    public class CouponHistoryDateHolder extends RecyclerView.ViewHolder {

        public TextView tv_text;

        public CouponHistoryDateHolder(View itemView) {
            super(itemView);
           tv_text = (TextView) itemView.findViewById(R.id.tv_text);
        }
    }

    /**
     * Holder for two-product rows: fields ending in 1 belong to the left product and fields ending
     * in 2 to the right.
     */
    public class CouponHistoryItemHolder extends RecyclerView.ViewHolder {

        public View ll_item_left;
        public View ll_item_right;
        public ImageView iv_img1;
        public ImageView iv_img2;
        public TextView tv_title1;
        public TextView tv_title2;
        public TextView tv_sell_before1;
        public TextView tv_sell_before2;
        public TextView tv_sell_after1;
        public TextView tv_sell_after2;
        public TextView tv_get_coupon1;
        public TextView tv_get_coupon2;

        public CouponHistoryItemHolder(View itemView) {
            super(itemView);
            ll_item_left = itemView.findViewById(R.id.ll_item_left);
            ll_item_right = itemView.findViewById(R.id.ll_item_right);
            iv_img1 = (ImageView) itemView.findViewById(R.id.iv_img1);
            iv_img2 = (ImageView) itemView.findViewById(R.id.iv_img2);

            tv_title1 = (TextView) itemView.findViewById(R.id.tv_title1);
            tv_title2 = (TextView) itemView.findViewById(R.id.tv_title2);

            tv_sell_before1 = (TextView) itemView.findViewById(R.id.tv_sell_before1);
            tv_sell_before2 = (TextView) itemView.findViewById(R.id.tv_sell_before2);

            tv_sell_after1 = (TextView) itemView.findViewById(R.id.tv_sell_after1);
            tv_sell_after2 = (TextView) itemView.findViewById(R.id.tv_sell_after2);

            tv_get_coupon1 = (TextView) itemView.findViewById(R.id.tv_get_coupon1);
            tv_get_coupon2 = (TextView) itemView.findViewById(R.id.tv_get_coupon2);
        }
    }

    /**
     * Holder for the closing row; it keeps no view references because nothing is bound to it.
     */
    public class CouponHistoryNoMoreHolder extends RecyclerView.ViewHolder {

        public CouponHistoryNoMoreHolder(View itemView) {
            super(itemView);
        }
    }

}
