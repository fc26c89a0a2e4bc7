/*
 * Two static helpers: dp-to-pixel conversion and text truncation with an ellipsis.
 */
package com.garsavik.util;

import android.content.Context;

/**
 * 通用工具
 */
public class GeneralUtil {

    /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5 + 0.5 = 5 px.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 截取文本：超过cutNumber个字时只留前cutNumber个字并以"..."结尾
     */
    public static String InterceptionCharacters(String text, int cutNumber) {
        if (text == null || text.length() <= cutNumber) {
            return text;
        }
        // "abcdef" with 3 gives "abc..."; a text of exactly 3 characters comes back unchanged.
        return text.substring(0, cutNumber) + "...";
    }
}
