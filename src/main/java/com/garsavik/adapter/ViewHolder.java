/*
 * Per-row holder for adapter views. get() inflates a new row and tags it with its holder when
 * there is no view to reuse; otherwise it returns the holder stored in the reused view's tag.
 * getView() looks up a child by id once and caches it for later calls on the same row.
 */
package com.garsavik.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 通用ViewHolder：一行布局一个，以View的tag复用，行内的View查找一次后缓存
 */
public class ViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    protected final Context mContext;

    protected ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        // With attachToRoot set to false, the row gets the parent's layout params without being
        // added to the parent, because the adapter returns it itself.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position,
                                 boolean isLoadNetImage) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }
}
