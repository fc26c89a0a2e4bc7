/*
 * Lists theme names from a list of ThemeBean.ResBean, one TextView row each. The row whose index
 * equals the stored selected position is drawn orange and the others grey. A row click is passed
 * by index to an optional listener, but the adapter does not move the highlight itself, so the
 * caller must call setItemSelect and then refresh the list.
 */
package com.fenrivio.liuliang.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.ThemeBean;
import com.fenrivio.liuliang.common.CustomApplication;

import java.util.List;

public class AllThemeAdapter extends BaseAdapter {
	private List<ThemeBean.ResBean> mDatas;
	private OnItemClickLitener mOnItemClickLitener;
	/**
	 * Index of the highlighted row; it starts at 0, so the first theme is highlighted until
	 * setItemSelect is called.
	 */
	private int select_position = 0;
	
	public AllThemeAdapter(List<ThemeBean.ResBean> datas) {
		this.mDatas = datas;
	}

	@Override
	public int getCount() {
		return mDatas == null ? 0 : mDatas.size();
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
		if (convertView == null) {
			convertView = View.inflate(CustomApplication.getInstance(), R.layout.item_theme_all, null);
		}
		((TextView)convertView).setText(mDatas.get(position).getTheme());
		if (position == select_position) {
			((TextView)convertView).setTextColor(Color.parseColor("#ff5500"));
		} else {
			((TextView)convertView).setTextColor(Color.parseColor("#676767"));
		}
		// The listener is set again on every bind so a recycled view reports the position it now
		// shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
               if (mOnItemClickLitener != null) {
				   mOnItemClickLitener.onItemClick(position);
			   }
			}
		});
		return convertView;
	}

	public static interface OnItemClickLitener	{
		void onItemClick(int position);
	}

	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener){
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
	
	public void setItemSelect( int position){
		select_position = position;
	}
	
}
