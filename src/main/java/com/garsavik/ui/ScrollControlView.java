/*
 * ScrollView subclass that adds nothing; each constructor only forwards to the matching ScrollView
 * constructor, so it scrolls exactly like a ScrollView.
 */
package com.garsavik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class ScrollControlView extends ScrollView {

	public ScrollControlView(Context context) {
		super(context);
	}

	public ScrollControlView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollControlView(Context context,
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
