/*
 * BaseAdapter for the daily leaderboard. A null list counts as zero rows. Each row caches its
 * views in a ViewHolder tag and is styled by its list position: positions 0, 1 and 2 each get
 * their own background drawables, and every later row shares the fourth set. The avatar loads
 * through Glide cropped to a circle. The rest of the row shows the one-based rank, the device id,
 * the reader and article counts, and the award.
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
import com.fenrivio.liuliang.bean.LeaderboardBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GlideCircleTransform;

import java.util.ArrayList;

public class LeaderboardDayAdapter extends BaseAdapter {

    private ArrayList<LeaderboardBean.Data.ListDetail> data;

    public LeaderboardDayAdapter(ArrayList<LeaderboardBean.Data.ListDetail> data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // With a null list the count is 0, so getView is never asked for a row.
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
            // Inflated with the application instance as context, not the parent's context.
            convertView = View.inflate(CustomApplication.getInstance(), R.layout.item_leaderboard_day, null);
            vh = new ViewHolder();
            // Kept as a plain View because only its background is set.
            vh.iv_bg = convertView.findViewById(R.id.iv_bg);
            vh.iv_headimg_url = (ImageView) convertView.findViewById(R.id.iv_headimg_url);
            vh.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
            vh.tv_device_id = (TextView) convertView.findViewById(R.id.tv_device_id);
            vh.tv_read_times = (TextView) convertView.findViewById(R.id.tv_read_times);
            vh.tv_share_article = (TextView) convertView.findViewById(R.id.tv_share_article);
            vh.tv_list_awards = (TextView) convertView.findViewById(R.id.tv_list_awards);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        LeaderboardBean.Data.ListDetail listDetail = data.get(position);

        // Styling comes from the row position rather than from any field, so the list must already
        // be in rank order. Each case sets both backgrounds, so recycled rows are restyled. For
        // example, position 3 falls to default and gets the no4 drawables.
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
        // face directly. Otherwise that face is the placeholder while the image loads and is
        // cropped to a circle.
        if (TextUtils.isEmpty(headimg_url)) {
            Glide.clear(vh.iv_headimg_url);
            vh.iv_headimg_url.setImageResource(R.drawable.face_img_default);
        } else {
            Glide.with(CustomApplication.getInstance()).load(headimg_url).placeholder(R.drawable.face_img_default).transform(new GlideCircleTransform(CustomApplication.getInstance())).into(vh.iv_headimg_url);
        }
        // Positions are zero-based, so position 0 is labelled "No.1".
        vh.tv_position.setText("No." + (position + 1));
        // String.valueOf makes setText receive text rather than a number.
        vh.tv_device_id.setText(String.valueOf(listDetail.getDevice_id()));
        vh.tv_read_times.setText("阅读人数:" + listDetail.getRead_times() + "人");
        vh.tv_share_article.setText("转发文章:" + listDetail.getShare_article() + "篇");
        // The award appears as "+" followed by the amount and 元.
        vh.tv_list_awards.setText("+" + listDetail.getList_awards() + "元");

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
        TextView tv_list_awards;
    }

}
