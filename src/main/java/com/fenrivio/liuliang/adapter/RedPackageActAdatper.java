/*
 * Drives a red-packet page in a RecyclerView, where each item's type picks one of four row
 * layouts: a title image, a grid of packets, a task row and a bottom row. Only grid and task rows
 * are bound to data; the grid row hands its item's grid data to a nested ten-cell GridView
 * adapter. Each grid cell's view carries a state tag (0 locked, 1 claimable, 2 claimed) that is
 * set while drawing the cell and read back on click, so drawing and click handling must agree on
 * these three values. Taps on claimable cells go to the registered GridItemClickListener with the
 * cell index.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RedPackageAdapterBean;
import com.fenrivio.liuliang.bean.RedPackageBean;

import java.util.List;

public class RedPackageActAdatper  extends RecyclerView.Adapter {

    /**
     * Set only through setDataList; item count, view types and binding all read it directly, so it
     * has to be set before the RecyclerView lays out.
     */
    private List<RedPackageAdapterBean> dataList;
    private Context mContext;
    /**
     * Optional; when it is null, a tap on a claimable cell is only logged.
     */
    GridItemClickListener gridItemClickListener;

    public RedPackageActAdatper(Context mContext) {
        this.mContext = mContext;
    }

    public void setGridItemClickListener(GridItemClickListener gridItemClickListener){
        this.gridItemClickListener = gridItemClickListener;
    }

    /**
     * A previous list other than the one passed in is cleared in place before it is replaced, so
     * any other holder of that list sees it emptied. Nothing is refreshed here; the caller has to
     * notify the adapter.
     */
    public void setDataList(List<RedPackageAdapterBean> dataList) {
        if (this.dataList != null && this.dataList != dataList && this.dataList.size() > 0)
            this.dataList.clear();
        this.dataList = dataList;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes straight from the bean, and RecyclerView passes it back as viewType to
        // onCreateViewHolder to choose the layout.
        int itemType = dataList.get(position).getItemType();
        Log.e("aa","条目类型:"+itemType);
        return itemType;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType matching none of the four cases returns this null holder.
        RecyclerView.ViewHolder holder = null;
        View view;
        Log.e("aa","onCreateViewHolder:viewType"+viewType);
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // These cases must match the item types returned by getItemType.
        switch (viewType){
            case RedPackageAdapterBean.TYPE_TITLE_IMG:
                view = inflater.inflate(R.layout.item_red_package_title_img,null);
                holder = new RedPackageTitleHolder(view);
                break;
            case RedPackageAdapterBean.TYPE_GRID:
                view = inflater.inflate(R.layout.item_red_package_grid,null);
                holder = new RedPackageGridHolder(view);
                break;
            case RedPackageAdapterBean.TYPE_TASK:
                view = inflater.inflate(R.layout.item_red_package_task,null);
                holder = new RedPackageTaskHolder(view);
                break;
            case RedPackageAdapterBean.TYPE_BOTTOM_SCORLL:
                view = inflater.inflate(R.layout.item_red_package_bottom,null);
                holder = new RedPackageBottomHolder(view);
                break;
        }
        return holder;
    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Title and bottom rows need no binding, so only grid and task holders are handled; other
        // holders stay as inflated.
        if(holder instanceof RedPackageGridHolder){
            final RedPackageGridHolder redPackageGridHolder = (RedPackageGridHolder) holder;
            final GridView gv_red_package = redPackageGridHolder.gv_red_package;
            // Five columns over the ten cells that the grid adapter reports give two rows of five.
            gv_red_package.setNumColumns(5);
            RedPackageAdapterBean.RedPackageGridDatas gridDatas = dataList.get(position).getRedPackageGridDatas();
            // A fresh grid adapter is built on every bind, so rebinding the row redraws all cells
            // from the current item's grid data.
            RedPackageGridAdapter redPackageGridAdapter = new RedPackageGridAdapter(mContext);
            redPackageGridAdapter.setDatas(gridDatas);
            gv_red_package.setAdapter(redPackageGridAdapter);
            gv_red_package.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                            // The tag was set by RedPackageGridAdapter.getView for this cell; a
                            // cell without a tag ignores the tap.
                            Object tagObj = view.getTag();
                            if(tagObj != null){
                                int tag = (int) tagObj;
                                switch (tag){
                                    case 0:
                                        Log.e("aa","红包不可领取");
                                        // A locked cell shakes its packet image and button instead
                                        // of calling the listener.
                                        Animation shake = AnimationUtils.loadAnimation(mContext,R.anim.shake);
                                        view.findViewById(R.id.iv_red_package).startAnimation(shake);//水平抖动
                                        view.findViewById(R.id.iv_btn).startAnimation(shake);//水平抖动
                                        break;
                                    case 1:
                                        Log.e("aa","红包可以领取");
                                        if(gridItemClickListener!=null){
                                            gridItemClickListener.onGridItemClick(position);
                                        }
                                        break;
                                    case 2:
                                        // A claimed cell only logs, so a second tap cannot claim
                                        // it again through the listener.
                                        Log.e("aa","红包已经领取");
                                        break;
                                }
                            }
                        }
                    }
            );
        } else if(holder instanceof RedPackageTaskHolder){
            RedPackageTaskHolder redPackageTaskHolder = (RedPackageTaskHolder) holder;
            RedPackageAdapterBean redPackageAdapterBean = dataList.get(position);
            RedPackageBean.RedPacketTasks task_info = redPackageAdapterBean.getTask_info();
            // The prize appears twice: as plain text with a plus sign, and inside the task prize
            // string resource, whose text is parsed as HTML so its markup is styled.
            redPackageTaskHolder.tv_red_package_prize.setText("+"+task_info.getPrize());
            Resources resources = mContext.getResources();
            String text =  resources.getString(R.string.red_package_task_prize,task_info.getPrize()+"");
            redPackageTaskHolder.tv_result.setText(Html.fromHtml(text));
            redPackageTaskHolder.tv_condition.setText(task_info.getGist());
            // Both views are set in each branch because holders are recycled; setting only one
            // would leave a previous task's finished state showing.
            if(task_info.isFinished()){//是否完成任务
                redPackageTaskHolder.tv_unfinish.setVisibility(View.GONE);
                redPackageTaskHolder.iv_finished.setVisibility(View.VISIBLE);
            } else {
                redPackageTaskHolder.tv_unfinish.setVisibility(View.VISIBLE);
                redPackageTaskHolder.iv_finished.setVisibility(View.GONE);
            }
        }
    }

    public class RedPackageTitleHolder extends RecyclerView.ViewHolder{
        public RedPackageTitleHolder(View  itemView) {
            super(itemView);
        }
    }

    /**
     * Looks up the grid once per holder; each bind then replaces its adapter and click listener.
     */
    public class RedPackageGridHolder extends RecyclerView.ViewHolder{


        public GridView gv_red_package;


        public RedPackageGridHolder(View itemView) {
            super(itemView);
            gv_red_package = (GridView) itemView.findViewById(R.id.gv_red_package);
        }
    }

    /**
     * Caches the task row's views so binding does not search the layout again.
     */
    public class RedPackageTaskHolder extends RecyclerView.ViewHolder{

        public TextView tv_red_package_prize;
        public TextView tv_result;
        public TextView tv_condition;
        public View  tv_unfinish;
        public View iv_finished;


        public RedPackageTaskHolder(View itemView) {
            super(itemView);
            tv_red_package_prize = (TextView) itemView.findViewById(R.id.tv_red_package_prize);
            tv_result = (TextView) itemView.findViewById(R.id.tv_result);
            tv_condition = (TextView) itemView.findViewById(R.id.tv_condition);
            tv_unfinish = itemView.findViewById(R.id.tv_unfinish);
            iv_finished = itemView.findViewById(R.id.iv_finished);
        }
    }

    public class RedPackageBottomHolder extends RecyclerView.ViewHolder{

        public RedPackageBottomHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Draws ten fixed cells from one RedPackageGridDatas: cells 0 and 1 are the 12:00 and 18:00
     * timed packets, and cells 2 to 9 are graded packets unlocked by enable2unlock and matched
     * against the awarded list. setDatas must be called before the grid draws, since getView reads
     * datas without a null check.
     */
    public class RedPackageGridAdapter extends BaseAdapter{

        Context mContext;

        RedPackageAdapterBean.RedPackageGridDatas datas;

        public RedPackageGridAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void setDatas(RedPackageAdapterBean.RedPackageGridDatas datas) {
            this.datas = datas;
        }

        @Override
        public int getCount() {
            // The count is fixed at ten whatever the data holds, matching the two timed cells plus
            // the eight graded cells handled in getView.
            return 10;
        }

        @Override
        public Object getItem(int i) {
            // Items are just their indexes; the cell state lives in datas and in each view's tag.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {

            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_red_package_grid_item,null);
            }
            // Views are looked up on every call, recycled or not, because the tag holds the state
            // number rather than a view holder.
            TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            ImageView iv_red_package = (ImageView) convertView.findViewById(R.id.iv_red_package);
            ImageView iv_btn = (ImageView) convertView.findViewById(R.id.iv_btn);
            TextView tv_red_package_money = (TextView) convertView.findViewById(R.id.tv_red_package_money);
            // For a timed cell the order of checks decides the state: a non-null log means already
            // claimed (tag 2, prize shown), otherwise isAchieved means claimable (tag 1),
            // otherwise locked (tag 0).
            if(position == 0 || position ==1){//OClock
                Log.e("aa","定时红包");
                tv_time.setText("");
                if(position ==0){//第一个12:00
                    tv_time.setText("12:00-13:00");
                    RedPackageBean.RedPackageData oClock12 = datas.getoClock12();
                    RedPackageBean.RedPackageInfo log = oClock12.getLog();
                    if(log!=null){//已领取
                        tv_red_package_money.setVisibility(View.VISIBLE);//设置领取的现金
                        iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_opened));
                        iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_geted));
                        Resources resources = mContext.getResources();
                        // The prize is inserted into the claimed-money string resource and the
                        // result is parsed as HTML.
                        String text =  resources.getString(R.string.red_package_geted_money,log.getPrize()+"");
                        tv_red_package_money.setText(Html.fromHtml(text));
                        convertView.setTag(2);
                    } else {//未领取
                        tv_red_package_money.setVisibility(View.GONE);
                        if(oClock12.isAchieved()){//可以领取
                            iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_enable));
                            iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_get));
                            convertView.setTag(1);
                        } else {
                            iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_disable));
                            iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_locked));
                            convertView.setTag(0);
                        }
                    }
                } else {//第二个18:00
                    tv_time.setText("18:00-19:00");
                    // Same three-way state logic as the 12:00 cell, reading the 18:00 data
                    // instead.
                    RedPackageBean.RedPackageData oClock18 = datas.getoClock18();
                    RedPackageBean.RedPackageInfo log = oClock18.getLog();
                    if(log!=null){//已领取
                        tv_red_package_money.setVisibility(View.VISIBLE);//设置领取的现金
                        Resources resources = mContext.getResources();
                        String text =  resources.getString(R.string.red_package_geted_money,log.getPrize()+"");
                        tv_red_package_money.setText(Html.fromHtml(text));
                        iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_opened));
                        iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_geted));
                        convertView.setTag(2);
                    } else {//未领取
                        tv_red_package_money.setVisibility(View.GONE);
                        if(oClock18.isAchieved()){//可以领取
                            iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_enable));
                            iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_get));
                            convertView.setTag(1);
                        } else {
                            iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_disable));
                            iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_locked));
                            convertView.setTag(0);
                        }
                    }
                }
            } else {
                Log.e("aa","其他红包");
                // The money text is hidden first so a recycled cell that showed a claimed prize
                // does not keep it unless a match below shows it again.
                tv_red_package_money.setVisibility(View.GONE);
                tv_time.setText("");
                List<RedPackageBean.RedPackageInfo> awardedList = datas.getAwarded();
                int enable2unlock = datas.getEnable2unlock();//分级红包
                // A graded cell is unlocked when position+1 <= enable2unlock+2, that is position
                // <= enable2unlock+1; with enable2unlock 3, cells 2, 3 and 4 are open and cells 5
                // to 9 are locked with tag 0, and with 0 no graded cell opens.
                if(position+1<=enable2unlock+2){//范围内
                    Log.e("aa","范围内"+position);
                    iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_enable));
                    iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_get));
                    // Awarded entries are matched to cells by getPosition; a match shows the
                    // claimed prize and tag 2. A recycled cell's old tag is dropped first.
                    convertView.setTag(null);
                    if(awardedList!=null && awardedList.size()>0){
                        // Once a match sets tag 2, later entries that do not match leave it, since
                        // they write 1 only over a null tag. Example: awarded positions [3, 5]
                        // give cell 5 tag 1 after the first entry and then 2; cell 3 gets 2 at
                        // once and keeps it.
                        for(int i=0;i<awardedList.size();i++){
                            RedPackageBean.RedPackageInfo redPackageInfo = awardedList.get(i);
                            if(redPackageInfo.getPosition() == position){
                                tv_red_package_money.setVisibility(View.VISIBLE);//设置领取的现金
                                iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_opened));
                                iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_geted));
                                Resources resources = mContext.getResources();
                                String text =  resources.getString(R.string.red_package_geted_money,redPackageInfo.getPrize()+"");
                                tv_red_package_money.setText(Html.fromHtml(text));
                                convertView.setTag(2);
                            } else {
                                Object tag = convertView.getTag();
                                if(tag == null){
                                    convertView.setTag(1);
                                }
                            }
                        }
                    } else {
                        // With no awarded entries, an unlocked cell is simply claimable.
                        convertView.setTag(1);
                    }
                } else {
                    iv_red_package.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_disable));
                    iv_btn.setImageDrawable(mContext.getResources().getDrawable(R.drawable.red_package_btn_locked));
                    convertView.setTag(0);
                }
            }
            return convertView;
        }
    }

    /**
     * Receives the grid cell index, 0 to 9, of a claimable packet that was tapped.
     */
    public interface GridItemClickListener{
        void onGridItemClick(int position);
    }

}
