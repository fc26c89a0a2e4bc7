/*
 * Shows a one-time, full-window overlay of guide pictures on an Activity, keyed by name, and
 * records that key as guided once the user taps past the last picture. A caller may first set a
 * static finish listener, then calls addGuideImage. That call takes and clears the listener,
 * checks the guided flag through SharedUtils, and adds a tagged ImageView to the window's
 * DecorView. Each tap moves to the next resource; the last tap removes the view, saves the flag
 * and calls the listener.
 */
package com.fenrivio.liuliang.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 新手引导：页面第一次进入时，在整个窗口上盖一层引导图，点一下换下一张，
 * 看完后记为已引导（SharedUtils.setIsGuided），之后不再显示。
 */
public class GuideImage {

    // 只对下一次addGuideImage有效，用过即清空
    private static GuideImageListener mGuideImageListener;

    /**
     * 设置引导结束的回调，须在addGuideImage之前调用
     */
    public static void setGuideImageListener(GuideImageListener listener) {
        mGuideImageListener = listener;
    }

    /**
     * @param context 须为Activity（引导图加在它的DecorView上）
     * @param key     引导的名字，已引导过的不再显示
     * @param images  引导图资源，按顺序显示
     */
    public static void addGuideImage(Context context, final String key, final List<Integer> images) {
        // The listener is taken and cleared before any early return, so it is dropped even when
        // nothing is shown, such as for an already guided key or a context that is not an
        // Activity.
        final GuideImageListener listener = mGuideImageListener;
        mGuideImageListener = null;
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()
                || SharedUtils.activityIsGuided(context, key)) {
            return;
        }
        final Context appContext = context.getApplicationContext();
        // A null or empty picture list counts as finished at once: the key is saved and the
        // listener runs without any view being added.
        if (images == null || images.isEmpty()) {
            SharedUtils.setIsGuided(appContext, key);
            if (listener != null) {
                listener.finish();
            }
            return;
        }
        final ViewGroup decorView = (ViewGroup) ((Activity) context).getWindow().getDecorView();
        // 同一个引导正在显示时不再叠加
        if (decorView.findViewWithTag(key) != null) {
            return;
        }
        final ImageView guideView = new ImageView(context);
        guideView.setTag(key);
        guideView.setScaleType(ImageView.ScaleType.FIT_XY);
        guideView.setImageResource(images.get(0));
        guideView.setOnClickListener(new View.OnClickListener() {
            private int index = 0;

            @Override
            public void onClick(View v) {
                // index counts taps from the first picture. With three pictures, the first two
                // taps show pictures 2 and 3, and the third tap removes the overlay and saves the
                // key.
                index++;
                if (index < images.size()) {
                    guideView.setImageResource(images.get(index));
                } else {
                    decorView.removeView(guideView);
                    SharedUtils.setIsGuided(appContext, key);
                    if (listener != null) {
                        listener.finish();
                    }
                }
            }
        });
        decorView.addView(guideView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 引导结束回调
     */
    public interface GuideImageListener {
        void finish();
    }
}
