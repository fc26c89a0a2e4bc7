/*
 * ImageView that implements Cloneable and overrides clone as public. The override returns a
 * CloneImageView, so callers get a shallow copy of the view object without a cast.
 */
package com.garsavik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CloneImageView extends ImageView implements Cloneable{

    public CloneImageView(Context context) {
        this(context, null);
    }

    public CloneImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloneImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CloneImageView clone() throws CloneNotSupportedException {
        return (CloneImageView) super.clone();
    }
}
