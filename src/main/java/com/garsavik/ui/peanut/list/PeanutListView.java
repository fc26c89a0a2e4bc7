package com.garsavik.ui.peanut.list;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Vertical LinearLayout that inflates every adapter item at once; no view recycling, so it suits
 * short lists.
 */
public class PeanutListView extends LinearLayout {

	private ItemClickLisenter mItemClickLisenter;
	private final SparseArray<View> mViews = new SparseArray<View>();
	
	public void setOnItemClickLisenter(ItemClickLisenter itemClickLisenter) {
		mItemClickLisenter = itemClickLisenter;
		startaddOnItemClick();
	}
	
	/**
	 *@see 添加点击事件的回调 
	 */
	public void startaddOnItemClick() {
		// Does nothing until both a listener and views exist; setAdapter calls this again, so a
		// listener set before the adapter reaches the items too.
		if (mItemClickLisenter != null && mViews.size() > 0) {
			for (int i = 0; i < mViews.size(); i++) {
				View view = mViews.get(i);
				view.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View view) {
						// The tag is the Integer position set in setAdapter; a view whose tag was
						// replaced with another type throws ClassCastException here.
						mItemClickLisenter.itemClick(view, (Integer)view.getTag());
						
					}
				});
			}
		}
	}
	
	
	public PeanutListView(Context context) {
		this(context, null);
	}

	public PeanutListView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	@SuppressLint({ "NewApi", "UseSparseArrays" })
	public PeanutListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * 
	 * @param adapter
	 *            设置Adapter
	 * 
	 * @see 按顺序将viewlist中获得的数据重新排列布局，添加到ParentView中
	 */
	public void setAdapter(PeanutBaseAdapter adapter) {

		if (adapter == null) {
			throw new NullPointerException("adapter is null");
		}
		// Old children are removed, but mViews keeps entries beyond the new count.
		this.removeAllViews();
		adapter.addViewToList(this);
		int counts = adapter.getCounts();
		ArrayList<View> views = adapter.getViewList();
		// The adapter's list holds just the batch addViewToList built.
		for (int i = 0; i < counts; i++) {

			View view = views.get(i);
			view.setTag(i);
			this.addView(view, i);
			mViews.put(i, view);
		}
		startaddOnItemClick();
	}
    /**
     * 
     *@see 用于回调item的点击事件
     */
	public static interface ItemClickLisenter {

		public void itemClick(View view,int position);
	}
}
