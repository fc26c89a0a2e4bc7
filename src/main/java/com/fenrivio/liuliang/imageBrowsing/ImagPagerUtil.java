/*
 * Opens a full-screen dialog with a ViewPager of images loaded from URLs and a "current/total"
 * label at the bottom. Each call to show() builds the whole view tree in code: a black FrameLayout
 * holding the pager and the label. The adapter creates one ImageView per page, and tapping any
 * image dismisses the dialog held in the field. A page-change listener keeps the label in step
 * with swipes, and the starting page is clamped into range.
 */
package com.fenrivio.liuliang.imageBrowsing;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 全屏看大图：左右滑动切换，底部显示"当前/总数"，点图片关闭。
 * 图片用Universal Image Loader加载，调用前须已初始化ImageLoader。
 */
public class ImagPagerUtil {

    private Activity activity;
    private ArrayList<String> urls;
    private int startIndex;
    private Dialog dialog;

    public ImagPagerUtil(Activity activity, ArrayList<String> urls, int startIndex) {
        this.activity = activity;
        // A null list becomes an empty one, so show() returns early instead of failing.
        this.urls = urls == null ? new ArrayList<String>() : urls;
        this.startIndex = startIndex;
    }

    public void show() {
        if (urls.isEmpty() || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(Color.BLACK);
        ViewPager viewPager = new ViewPager(activity);
        root.addView(viewPager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView tv_index = new TextView(activity);
        tv_index.setTextColor(Color.WHITE);
        tv_index.setTextSize(16);
        FrameLayout.LayoutParams indexParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Converts 24 dp into pixels, for example 72 px at a density of 3.
        indexParams.bottomMargin = (int) (24 * activity.getResources().getDisplayMetrics().density);
        root.addView(tv_index, indexParams);

        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Pages are built on demand and removed in destroyItem, so only the pages the
                // ViewPager keeps alive hold image views.
                ImageView imageView = new ImageView(activity);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                ImageLoader.getInstance().displayImage(urls.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tv_index.setText((position + 1) + "/" + urls.size());
            }
        });
        // The start index is clamped to the list: with 3 URLs, a start of 5 becomes 2 and shows
        // "3/3", and -1 becomes 0.
        int index = Math.max(0, Math.min(startIndex, urls.size() - 1));
        viewPager.setCurrentItem(index);
        // The label for the starting page is set here directly; the listener above updates it on
        // later page changes.
        tv_index.setText((index + 1) + "/" + urls.size());

        dialog.setContentView(root);
        dialog.show();
    }
}
