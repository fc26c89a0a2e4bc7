/*
 * Extends the library row holder with chained setters for text, image resources and circular Glide
 * images. get creates a holder when there is no row to reuse, otherwise it returns the holder kept
 * in the recycled row's tag.
 */
package com.fenrivio.liuliang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.GlideCircleTransform;

/**
 * 列表行的ViewHolder：在通用ViewHolder上加上常用的赋值方法
 */
public class ViewHolder extends com.garsavik.adapter.ViewHolder {

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        // The cast relies on the recycled row's tag being a holder of this class; any other tag
        // throws ClassCastException.
        return (ViewHolder) convertView.getTag();
    }

    /**
     * Each setter returns this, so calls can be chained on one holder.
     */
    public ViewHolder setText(int viewId, String text) {
        ((TextView) getView(viewId)).setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int drawableId) {
        ((ImageView) getView(viewId)).setImageResource(drawableId);
        return this;
    }

    /**
     * 用Glide加载圆形图片
     */
    public ViewHolder setCircleByGlide(int viewId, String url) {
        // icon_default shows until the image loads, then GlideCircleTransform is applied before it
        // is set into the view.
        Glide.with(mContext).load(url).placeholder(R.drawable.icon_default)
                .transform(new GlideCircleTransform(mContext)).into((ImageView) getView(viewId));
        return this;
    }
}
