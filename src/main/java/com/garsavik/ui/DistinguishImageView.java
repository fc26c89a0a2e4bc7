/*
 * ImageView subclass with no added behavior. Its three constructors only pass the context,
 * attributes and style on to ImageView, so it acts exactly like one.
 */
package com.garsavik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 类名 : DistinguishImageView
 * 功能描述 : 加载图片ImageView
 */
public class DistinguishImageView extends ImageView {

	public DistinguishImageView(Context context) {
		super(context);
	}

	public DistinguishImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DistinguishImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
}
