/*
 * Generic base adapter for ListView and GridView that holds a data list and, for each row, gets a
 * ViewHolder for one fixed layout or for a per-item layout chosen by a MultiItemTypeSupport. The
 * subclass then fills the row in convert. getCount and getItem read the list directly, so it must
 * not be null, and position must lie within its size.
 */
package com.garsavik.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 类名 : CommonAdapter<br>
 * 功能描述 : 通用的ListView、GridView的适配器
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

	protected final LayoutInflater mInflater;
	protected final Context mContext;
	protected List<T> mDatas;
	protected int mItemLayoutId;
	protected boolean isLoadImage;

	protected MultiItemTypeSupport<T> mMultiItemSupport;

	public CommonAdapter(Context context, List<T> datas,
			int itemLayoutId, boolean isLoadImage) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		mDatas = datas;
		mItemLayoutId = itemLayoutId;
		this.isLoadImage = isLoadImage;
	}

	/**
	 * Multi-layout form: mItemLayoutId stays 0 here and is never read, because getView asks the
	 * support object for each row's layout instead.
	 */
	public CommonAdapter(Context context, List<T> datas,
						 MultiItemTypeSupport<T> support, boolean isLoadImage) {
		mContext = context;
		mDatas = datas;
		mInflater = LayoutInflater.from(mContext);
		mMultiItemSupport = support;
		this.isLoadImage = isLoadImage;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public T getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		// A non-null support object takes priority over mItemLayoutId, and it receives the same
		// position and item that convert later gets.
		if (mMultiItemSupport != null) {
			viewHolder = getViewHolder(position, convertView,
					parent,
					mMultiItemSupport.getLayoutId(position, getItem(position)), isLoadImage);
		} else {
			viewHolder = getViewHolder(position, convertView,
					parent, mItemLayoutId, isLoadImage);
		}
		// convert runs for every row, reused views included, so a subclass has to set every field
		// it shows and not only the ones that differ from the layout's defaults.
		convert(viewHolder, getItem(position), position);
		return viewHolder.getConvertView();

	}

	/**
	 * 得到显示的布局View
	 * @param position listView、gridView IndexNumber
	 * @param convertView View
	 * @param parent Parent
	 * @param layoutId 布局ID
	 * @param isLoadNetImage 是否加载图片，无图片传false
	 * @return ViewHolder
	 */
	private ViewHolder getViewHolder(int position, View convertView,
			ViewGroup parent, int layoutId, boolean isLoadNetImage) {
		return ViewHolder.get(mContext, convertView, parent, layoutId, position, isLoadNetImage);
	}

	/**
	 * 数据填充
	 * @param holder holder
	 * @param datas datas
	 * @param position position
	 */
	public abstract void convert(ViewHolder holder, T datas, int position);
}
