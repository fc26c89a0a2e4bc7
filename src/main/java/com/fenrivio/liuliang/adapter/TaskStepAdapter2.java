/*
 * Feeds a list of task steps to a list view, one row per entry in the task list of the AppInfo it
 * holds. getView inflates a row once, caches its views in a ListItemView tag, and fills in the
 * step label, title, price and the connector lines above and below the row. UpdateData swaps in a
 * new AppInfo and asks the list to redraw, so the row count and content follow the current
 * AppInfo. Rows are filled only when the parent is an ExpandListView that is not in its measure
 * pass.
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
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.AppInfo;
import com.fenrivio.liuliang.view.ExpandListView;

public class TaskStepAdapter2 extends BaseAdapter {

    private LayoutInflater container;
    private AppInfo appInfo;
    private Context     context;

    // 构造方法
    public TaskStepAdapter2(Context context, AppInfo appInfo) {
        this.context = context;
        this.container = LayoutInflater.from(context);
        this.appInfo = appInfo;
    }

    //更新数据
    public void UpdateData(AppInfo appInfo){
        this.appInfo=appInfo;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The task list is read on every call, so changes made to the same list show up after
        // notifyDataSetChanged, without a new AppInfo.
        return appInfo.getTask().size();
    }

    @Override
    public Object getItem(int position) {
        return appInfo.getTask().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @SuppressLint("InlinedApi")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ListItemView listItemView;

        if (convertView == null) {
            listItemView = new ListItemView();
            // 获取list_item布局文件的视图
            convertView = container.inflate(R.layout.task_step_listview_item2, null);


            listItemView.tv_task_order = (TextView) convertView.findViewById(R.id.detail_step_task_order);
            listItemView.tv_task_title = (TextView) convertView.findViewById(R.id.detail_step_task_title);
            listItemView.tv_task_price = (TextView) convertView.findViewById(R.id.detail_step_task_price);
            listItemView.ll_linear = (LinearLayout) convertView.findViewById(R.id.detail_step_line_linear);
            listItemView.view_top=convertView.findViewById(R.id.detail_step_vertical_top);
            listItemView.view_bottom=convertView.findViewById(R.id.detail_step_vertical_bottom);


            // 设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            // A recycled row brings its cached views along, so the findViewById lookups are
            // skipped.
            listItemView = (ListItemView) convertView.getTag();
        }


        if (parent instanceof ExpandListView) {
            // During the parent's measure pass the row is returned as it is, without any text
            // being set.
            if (((ExpandListView)parent).isOnMeasure){
                return convertView;
            }
            if (TextUtils.equals(appInfo.getAd_type(),"screenshot")){
                listItemView.tv_task_price.setVisibility(View.GONE);
            }else if (TextUtils.equals(appInfo.getAd_type(),"normal")){
                listItemView.tv_task_price.setText("+" + appInfo.getTask().get(position).getPrice() + "元");
            }
            // Labels count from 1: position 0 shows S1 and position 2 shows S3.
            listItemView.tv_task_order.setText("S" + String.valueOf(position + 1));
            listItemView.tv_task_title.setText(appInfo.getTask().get(position).getTitle());

            // With three tasks, row 0 hides its top line, row 2 hides its bottom line and row 1
            // shows both; a single task hides both lines. INVISIBLE keeps the space, so the rows
            // stay aligned.
            if (position==0){
                listItemView.view_top.setVisibility(View.INVISIBLE);
            }else {
                listItemView.view_top.setVisibility(View.VISIBLE);
            }
            if (position==(appInfo.getTask().size()-1)){
                listItemView.view_bottom.setVisibility(View.INVISIBLE);
            }else {
                listItemView.view_bottom.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    // 自定义控件集合
    public final class ListItemView {

        public TextView tv_task_order;
        public TextView tv_task_title;
        public TextView tv_task_price;
        public LinearLayout ll_linear;

        public View view_top;
        public View view_bottom;
    }

}
