/*
 * Button that makes clone public and typed, so callers get a CloneButton back without a cast. It
 * can also set its text after passing it through GeneralUtil.InterceptionCharacters with a cut
 * number.
 */
package com.garsavik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.garsavik.util.GeneralUtil;

public class CloneButton extends Button implements Cloneable{

    public CloneButton(Context context) {
        this(context, null);
    }

    public CloneButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CloneButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public CloneButton clone() throws CloneNotSupportedException {
        // Object.clone copies the fields shallowly; it would throw if the class did not implement
        // Cloneable.
        return (CloneButton) super.clone();
    }

    /**
     * 设置button的text文本长度
     * @param text
     * @param cutNumber
     */
    public void setNeedCutText(String text, int cutNumber) {
        setText(GeneralUtil.InterceptionCharacters(text, cutNumber));
    }
}
