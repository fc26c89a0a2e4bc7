package com.garsavik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Adds nothing to ScrollView; layouts may reference this class by name.
 */
public class ScrollControlView extends ScrollView {

	public ScrollControlView(Context paramContext) {
		super(paramContext);
	}

	public ScrollControlView(Context paramContext, AttributeSet paramAttributeSet) {
		super(paramContext, paramAttributeSet);
	}

	public ScrollControlView(Context paramContext,
			AttributeSet paramAttributeSet, int paramInt) {
		super(paramContext, paramAttributeSet, paramInt);
	}

}
