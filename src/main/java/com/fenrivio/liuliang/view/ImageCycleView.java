/*
 * Banner carousel: a ViewPager with many virtual pages mapped onto a short URL list, plus a row of
 * dots. setImageResources rebuilds the dots and the adapter and jumps to a middle page. mCycleTask
 * advances one page every CYCLE_DELAY ms while cycling is on. A touch holds the cycle until the
 * finger lifts, and detaching from the window cancels it. Position modulo list size maps each page
 * to a URL, and the same index selects the dot and goes to the click callback.
 */
package com.fenrivio.liuliang.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 首页轮播图：ViewPager循环翻页，底部圆点指示当前页。
 * 图片由ImageCycleViewListener.displayImage加载，点击回调的position是url列表中的下标。
 */
public class ImageCycleView extends FrameLayout {

    // 自动翻页间隔
    private static final long CYCLE_DELAY = 3000;
    // 多于一张时，页数为图片数的LOOP_TIMES倍
    private static final int LOOP_TIMES = 1000;

    private ViewPager mViewPager;
    private LinearLayout mDotGroup;
    private ArrayList<String> mImageUrls = new ArrayList<String>();
    private ImageCycleViewListener mListener;
    private CycleAdapter mAdapter;
    private Handler mHandler = new Handler();
    // startImageCycle后为true，pushImageCycle后为false
    private boolean isCycling;

    private final Runnable mCycleTask = new Runnable() {
        @Override
        public void run() {
            // With one image or none there is nothing to flip. The task then ends without
            // rescheduling until cycling is started again or new images are set.
            if (mImageUrls.size() > 1) {
                int next = mViewPager.getCurrentItem() + 1;
                // With 3 images the count is 3000; after the last page (2999, image 2) the next
                // flip jumps without animation to page 1500, which shows image 0, so the sequence
                // continues unbroken.
                if (next >= mAdapter.getCount()) {
                    // 翻到最后一页时回到起始页
                    mViewPager.setCurrentItem(getStartItem(), false);
                } else {
                    mViewPager.setCurrentItem(next);
                }
                mHandler.postDelayed(this, CYCLE_DELAY);
            }
        }
    };

    public ImageCycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        addView(mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mDotGroup = new LinearLayout(context);
        mDotGroup.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams dotParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dotParams.bottomMargin = dp(8);
        addView(mDotGroup, dotParams);

        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The guard avoids a division by zero on an empty list.
                if (mImageUrls.size() > 0) {
                    setDotSelected(position % mImageUrls.size());
                }
            }
        });
    }

    /**
     * 设置轮播图片
     */
    public void setImageResources(ArrayList<String> imageUrls, ImageCycleViewListener listener) {
        // Pending flips are cancelled first, so none runs against the old list while the adapter
        // is swapped.
        mHandler.removeCallbacks(mCycleTask);
        mListener = listener;
        // The given list is kept by reference, and the adapter reads it directly.
        mImageUrls = imageUrls == null ? new ArrayList<String>() : imageUrls;

        mDotGroup.removeAllViews();
        // Dots appear only for two or more images; a single image gets none.
        if (mImageUrls.size() > 1) {
            for (int i = 0; i < mImageUrls.size(); i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(7), dp(7));
                lp.leftMargin = dp(3);
                lp.rightMargin = dp(3);
                mDotGroup.addView(dot, lp);
            }
        }

        mAdapter = new CycleAdapter();
        // A new adapter each time makes the ViewPager drop pages built for the old list.
        mViewPager.setAdapter(mAdapter);
        if (mImageUrls.size() > 1) {
            // Starting at page 1500 of 3000 for 3 images leaves 1500 pages to the left and 1499 to
            // the right.
            mViewPager.setCurrentItem(getStartItem(), false);
        }
        // Dot 0 matches the image at the start page, since 1500 % 3 = 0.
        setDotSelected(0);
        // A running carousel keeps running with the new images; a paused one stays paused.
        if (isCycling) {
            mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
        }
    }

    /**
     * 开始轮播
     */
    public void startImageCycle() {
        isCycling = true;
        // Removing first keeps repeated starts from queueing more than one task.
        mHandler.removeCallbacks(mCycleTask);
        mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
    }

    /**
     * 暂停轮播
     */
    public void pushImageCycle() {
        isCycling = false;
        mHandler.removeCallbacks(mCycleTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 手指按住时不自动翻页
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(mCycleTask);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only a running carousel resumes, and the full delay is counted from the lift.
                if (isCycling) {
                    mHandler.removeCallbacks(mCycleTask);
                    mHandler.postDelayed(mCycleTask, CYCLE_DELAY);
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelling here keeps the Handler from holding the view and flipping it after it leaves
        // the window.
        mHandler.removeCallbacks(mCycleTask);
        super.onDetachedFromWindow();
    }

    /**
     * 中间位置上的第一张，左右都能滑
     */
    private int getStartItem() {
        // Integer division gives LOOP_TIMES / 2 = 500, so 3 images give 1500, a multiple of the
        // list size that maps to image 0.
        return LOOP_TIMES / 2 * mImageUrls.size();
    }

    private void setDotSelected(int index) {
        for (int i = 0; i < mDotGroup.getChildCount(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            // The selected dot is opaque white; the others are white at about half alpha.
            dot.setColor(i == index ? Color.WHITE : 0x80FFFFFF);
            mDotGroup.getChildAt(i).setBackground(dot);
        }
    }

    private int dp(int value) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 7 dp at density 1.5 gives 10.5
        // + 0.5 = 11 px.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    private class CycleAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Two or more images get LOOP_TIMES copies for endless swiping; with zero or one image
            // the count equals the list size, so there is no loop.
            return mImageUrls.size() > 1 ? mImageUrls.size() * LOOP_TIMES : mImageUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The ViewPager only creates pages when the count is positive, so the list is
            // non-empty here; with 3 images, page 1501 shows image 1.
            final int index = position % mImageUrls.size();
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The click reports the list index captured above, not the virtual page position.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onImageClick(index, v);
                    }
                }
            });
            container.addView(imageView);
            if (mListener != null) {
                // Without a listener the page stays blank, since loading images is left to the
                // caller.
                mListener.displayImage(mImageUrls.get(index), imageView);
            }
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * 轮播图点击及图片加载回调
     */
    public interface ImageCycleViewListener {
        /**
         * @param position 图片在url列表中的下标
         */
        void onImageClick(int position, View imageView);

        void displayImage(String imageURL, ImageView imageView);
    }
}
