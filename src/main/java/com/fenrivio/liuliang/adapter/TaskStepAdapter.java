/*
 * Lists the steps of one app task as a vertical timeline, one row per entry of appInfo's task
 * list. Rows reuse their views through a ListItemView holder kept in the view tag. They are filled
 * only when the parent is an ExpandListView that is not in its measuring pass. UpdateData swaps in
 * a new AppInfo and refreshes the list.
 */
package com.fenrivio.liuliang.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.view.ExpandListView;

public class TaskStepAdapter extends BaseAdapter {
    private LayoutInflater container;
    private AppInfo appInfo;
    private Context context;

    public TaskStepAdapter(Context context, AppInfo appInfo) {
        this.context = context;
        container = LayoutInflater.from(context);
        this.appInfo = appInfo;
    }

    /**
     * Replaces the whole AppInfo without copying it; all later counts and rows read from the new
     * object.
     */
    public void UpdateData(AppInfo appInfo) {
        this.appInfo = appInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // appInfo and its task list must be non-null here, as they are read without checks.
        return appInfo.getTask().size();
    }

    @Override
    public Object getItem(int position) {
        return appInfo.getTask().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, 0.
        return 0;
    }

    @SuppressLint("InlinedApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ListItemView listItemView = null;
        if (convertView == null) {
            listItemView = new ListItemView();
            // 获得布局文件
            convertView = container.inflate(R.layout.task_step_listview_item, null);
            listItemView.tv_task_order = (TextView) convertView.findViewById(R.id.detail_step_task_order);
            listItemView.tv_task_title = (TextView) convertView.findViewById(R.id.detail_step_task_title);
            listItemView.tv_task_price = (TextView) convertView.findViewById(R.id.detail_step_task_price);
            listItemView.view_line = convertView.findViewById(R.id.detail_step_vertical_line);
            listItemView.ll_linear = (LinearLayout) convertView.findViewById(R.id.detail_step_line_linear);
            listItemView.view_top = convertView.findViewById(R.id.detail_step_vertical_top);
            listItemView.view_bottom = convertView.findViewById(R.id.detail_step_vertical_bottom);
            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            listItemView = (ListItemView) convertView.getTag();
        }

        // Rows are filled only outside ExpandListView's measuring pass; while it measures, and
        // under any other parent, the inflated or recycled view is returned unchanged.
        if (parent instanceof ExpandListView) {
            if (!((ExpandListView) parent).isOnMeasure) {
                // Screenshot tasks hide the price and normal tasks show it as a plus sign, the
                // price and 元; any other ad type leaves the price view as the layout or the
                // recycled row left it.
                if (TextUtils.equals(appInfo.getAd_type(), "screenshot")) {                     //截图任务
                    listItemView.tv_task_price.setVisibility(View.GONE);
                } else if (TextUtils.equals(appInfo.getAd_type(), "normal")) {                  //普通任务
                    listItemView.tv_task_price.setText("+" + appInfo.getTask().get(position).getPrice() + "元");
                }
                // Step numbers start at 1, so row 0 shows 1.
                listItemView.tv_task_order.setText(String.valueOf(position + 1));
                listItemView.tv_task_title.setText(appInfo.getTask().get(position).getTitle());


                //调整ll_linear的位置
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listItemView.ll_linear.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.detail_step_task_title);
                layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.detail_step_task_title);

                // The line segment above the first step and the one below the last step are hidden
                // so the timeline starts and ends at the outer steps; with three tasks, row 0
                // hides its top, row 2 its bottom and row 1 shows both, while a single task hides
                // both.
                if (position == 0) {
                    listItemView.view_top.setVisibility(View.INVISIBLE);
                } else {
                    listItemView.view_top.setVisibility(View.VISIBLE);
                }
                if (position == appInfo.getTask().size() - 1) {
                    listItemView.view_bottom.setVisibility(View.INVISIBLE);
                } else {
                    listItemView.view_bottom.setVisibility(View.VISIBLE);
                }
            }
        }

        return convertView;
    }

    /**
     * Caches the row's views so recycled rows skip findViewById.
     */
    public final class ListItemView {
        public TextView tv_task_order;
        public TextView tv_task_title;
        public TextView tv_task_price;

        public View view_line;
        public View view_top;
        public View view_bottom;
        public LinearLayout ll_linear;
    }
}
