/*
 * BaseAdapter for the monthly leaderboard. A null list counts as zero rows. Each row caches its
 * views in a ViewHolder tag, and its position picks one of four background sets: one each for the
 * top three, then a shared set for every later row. The avatar is loaded round through Glide. The
 * text fields show the one-based rank, the device id, and the reader and article counts.
 */
package com.fenrivio.liuliang.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.LeaderboardBean2;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GlideCircleTransform;

import java.util.ArrayList;

public class LeaderboardMonthAdapter extends BaseAdapter {

    private ArrayList<LeaderboardBean2.Data.ListDetail> data;

    public LeaderboardMonthAdapter(ArrayList<LeaderboardBean2.Data.ListDetail> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // A null list yields 0, so getView is never reached.
        return data == null ? 0 : data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            // Inflated from item_leaderboard_month with the application instance as context.
            convertView = View.inflate(CustomApplication.getInstance(), R.layout.item_leaderboard_month, null);
            vh = new ViewHolder();
            // Kept as a plain View because only its background is set.
            vh.iv_bg = convertView.findViewById(R.id.iv_bg);
            vh.iv_headimg_url = (ImageView) convertView.findViewById(R.id.iv_headimg_url);
            vh.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            vh.tv_device_id = (TextView) convertView.findViewById(R.id.tv_device_id);
            vh.tv_read_times = (TextView) convertView.findViewById(R.id.tv_read_times);
            vh.tv_share_article = (TextView) convertView.findViewById(R.id.tv_share_article);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        LeaderboardBean2.Data.ListDetail listDetail = data.get(position);

        // Ranking styling follows list order, so the list must already be sorted. Each branch sets
        // both backgrounds, so a recycled row drops its earlier styling. For example, position 5
        // uses the no4 drawables and reads "No.6".
        switch (position) {
            case 0:
                vh.iv_bg.setBackgroundResource(R.drawable.bg_leaderboard_no1);
                vh.tv_position.setBackgroundResource(R.drawable.bg_leaderboard_tv_no1);
                break;
            case 1:
                vh.iv_bg.setBackgroundResource(R.drawable.bg_leaderboard_no2);
                vh.tv_position.setBackgroundResource(R.drawable.bg_leaderboard_tv_no2);
                break;
            case 2:
                vh.iv_bg.setBackgroundResource(R.drawable.bg_leaderboard_no3);
                vh.tv_position.setBackgroundResource(R.drawable.bg_leaderboard_tv_no3);
                break;
            default:
                vh.iv_bg.setBackgroundResource(R.drawable.bg_leaderboard_no4);
                vh.tv_position.setBackgroundResource(R.drawable.bg_leaderboard_tv_no4);
                break;
        }

        String headimg_url = listDetail.getHeadimg_url();
        // An empty URL cancels any load still pending for a recycled row and sets the default
        // face. A non-empty one loads with that face as a placeholder and is cropped to a circle.
        if (TextUtils.isEmpty(headimg_url)) {
            Glide.clear(vh.iv_headimg_url);
            vh.iv_headimg_url.setImageResource(R.drawable.face_img_default);
        } else {
            Glide.with(CustomApplication.getInstance()).load(headimg_url).placeholder(R.drawable.face_img_default).transform(new GlideCircleTransform(CustomApplication.getInstance())).into(vh.iv_headimg_url);
        }
        // A zero-based position becomes a one-based label.
        vh.tv_position.setText("No." + (position + 1));
        // String.valueOf makes setText receive text rather than a number.
        vh.tv_device_id.setText(String.valueOf(listDetail.getDevice_id()));
        vh.tv_read_times.setText("阅读人数:" + listDetail.getRead_times() + "人");
        vh.tv_share_article.setText("转发文章:" + listDetail.getShare_article() + "篇");

        return convertView;
    }

    /**
     * View holder stored as the tag of each inflated row.
     */
    class ViewHolder {
        View iv_bg;
        ImageView iv_headimg_url;
        TextView tv_position;
        TextView tv_device_id;
        TextView tv_read_times;
        TextView tv_share_article;
    }

}
