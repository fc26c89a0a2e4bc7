/*
 * Shows a row of theme titles in a RecyclerView and marks one of them as selected with a highlight
 * text color and a visible marker view. The selected index starts at 0 and changes only through
 * setItemSelect. setItemSelect does not refresh the list, so the caller must notify after calling
 * it. Taps are passed to an OnItemClickLitener as the bound position, and the adapter does not
 * change the selection itself.
 */
package com.fenrivio.liuliang.adapter;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.ThemeBean;
import com.fenrivio.liuliang.common.CustomApplication;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ViewHolder> {

    private List<ThemeBean.ResBean> mDatas;
    private int select_position=0;


    public ThemeAdapter(List<ThemeBean.ResBean> datats){
        mDatas=datats;

    }

    private OnItemClickLitener mOnItemClickLitener;

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
    {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero items, so no row is ever bound.
        return mDatas==null?0:mDatas.size();
    }

    public void setItemSelect(int position){
        select_position=position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot set to false lets the item's layout parameters
        // apply while RecyclerView adds the view itself.
        View view= LayoutInflater.from(CustomApplication.getInstance()).inflate(R.layout.item_theme_top,viewGroup,false);
        ViewHolder viewHolder=new ViewHolder(view);
        viewHolder.mTxt= (TextView) view.findViewById(R.id.tv);
        viewHolder.iv=view.findViewById(R.id.iv);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {

        viewHolder.mTxt.setText(mDatas.get(position).getTheme());
        // Positions run from 0 to size minus 1 here, so the modulo leaves them unchanged; with
        // five themes, position 3 stays 3.
        if ((position%mDatas.size())==select_position){
            viewHolder.mTxt.setTextColor(Color.parseColor("#ff5500"));
            viewHolder.iv.setVisibility(View.VISIBLE);
        }else{
            viewHolder.mTxt.setTextColor(Color.parseColor("#676767"));
            viewHolder.iv.setVisibility(View.INVISIBLE);
        }
        // The listener is attached only at bind time, so rows bound before setOnItemClickLitener
        // was called get no click handler until they are bound again.
        if (mOnItemClickLitener!=null){
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickLitener.onItemClick(position);
                }
            });
        }



    }



    public static class ViewHolder extends RecyclerView.ViewHolder {
        View iv;
        TextView mTxt;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickLitener
    {
        void onItemClick(int position);
    }

}
