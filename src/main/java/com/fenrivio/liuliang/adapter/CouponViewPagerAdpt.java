/*
 * Pages through coupon products in a ViewPager, one inflated page per CouponBeanItem, with a
 * rounded image, title, price, struck-through original price and previous/next buttons.
 * instantiateItem builds and attaches each page, and taps on the image or title open
 * WebViewActivity with the item's detail link. The buttons report a direction to a ButtonListener
 * so the host can move the pager. Images load through loadImg, which retries failed loads against
 * a counter that is reset whenever a page is built. setDatas must be called before the pager is
 * shown.
 */
package com.fenrivio.liuliang.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.WebViewActivity;
import com.fenrivio.liuliang.bean.CouponBean;
import com.fenrivio.liuliang.common.Glide4CornerTransform;

import java.util.List;

public class CouponViewPagerAdpt extends PagerAdapter {
    private Context mContext;
    private List<CouponBean.CouponBeanItem> datas;
    /**
     * Screen height in pixels, read once from the activity's default display when the adapter is
     * built.
     */
    private final int heightPixels;
    /**
     * Optional; while it is null, taps on previous/next do nothing.
     */
    ButtonListener buttonListener;

    public CouponViewPagerAdpt(Activity context) {
        this.mContext = context;
        //获取屏幕尺寸
        WindowManager wm = context.getWindowManager();
        Display defaultDisplay = wm.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        defaultDisplay.getMetrics(displayMetrics);
        //获取屏幕高度
        heightPixels = displayMetrics.heightPixels;
    }

    public void setDatas(List<CouponBean.CouponBeanItem> couponBeanItems) {
        this.datas = couponBeanItems;
    }

    /**
     * Returns null for a null or empty list; otherwise List.get applies, so with 3 items, index 3
     * throws IndexOutOfBoundsException.
     */
    public CouponBean.CouponBeanItem getItemDatas(int positon) {
        return datas != null && datas.size() > 0 ? datas.get(positon) : null;
    }

    public void setButtonListener(ButtonListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // The ViewPager only asks for positions below getCount, which is 0 for a null or empty
        // list, so datas is non-empty here.
        final CouponBean.CouponBeanItem couponInfo = datas.get(position);
        View inflate = LayoutInflater.from(mContext).inflate(R.layout.item_vp_coupon, null);

        ImageView iv_coupon_vp = (ImageView) inflate.findViewById(R.id.iv_coupon_vp);
        TextView tv_coupon_vp_title = (TextView) inflate.findViewById(R.id.tv_coupon_vp_title);
        TextView tv_coupon_vp_after_price = (TextView) inflate.findViewById(R.id.tv_coupon_vp_after_price);
        TextView tv_coupon_vp_before_price = (TextView) inflate.findViewById(R.id.tv_coupon_vp_before_price);

        TextView tv_previous = (TextView) inflate.findViewById(R.id.tv_previous);
        TextView tv_next = (TextView) inflate.findViewById(R.id.tv_next);

        // The counter is one field shared by all pages, so this reset also affects loads of other
        // pages that are still retrying.
        retryCount = 3;//重置重试次数
        loadImg(couponInfo, iv_coupon_vp);

        tv_coupon_vp_title.setText(couponInfo.getGoods_name());
        tv_coupon_vp_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("web_url", couponInfo.getDetail_link());
                intent.putExtra("gotoTaobaoClose", true);
                mContext.startActivity(intent);
            }
        });
        iv_coupon_vp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, WebViewActivity.class);
                intent.putExtra("web_url", couponInfo.getDetail_link());
                intent.putExtra("gotoTaobaoClose", true);
                mContext.startActivity(intent);
            }
        });
        tv_coupon_vp_after_price.setText("￥ " + couponInfo.getPrice());
        // OR-ing in the strike flag keeps the paint's existing flags such as anti-aliasing.
        tv_coupon_vp_before_price.getPaint().setFlags(tv_coupon_vp_before_price.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        tv_coupon_vp_before_price.setText("现价 ￥" + couponInfo.getOriginal());

        // The first page gets a disabled previous button with no listener; every other page
        // reports false (backward) to the listener.
        if (position != 0) {
            tv_previous.setEnabled(true);
            tv_previous.setClickable(true);
            tv_previous.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onButtonListener(false);
                    }
                }
            });
        } else {
            tv_previous.setOnClickListener(null);
            tv_previous.setEnabled(false);
            tv_previous.setClickable(false);
        }

        // The last page disables next, so with a single item both buttons are disabled because
        // index 0 is also the last index.
        if (position != datas.size() - 1) {
            tv_next.setEnabled(true);
            tv_next.setClickable(true);
            tv_next.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (buttonListener != null) {
                        buttonListener.onButtonListener(true);
                    }
                }
            });
        } else {
            tv_next.setOnClickListener(null);
            tv_next.setEnabled(false);
            tv_next.setClickable(false);
        }

        // The page must be added to the container here, and the returned view is the key that
        // isViewFromObject and destroyItem receive.
        container.addView(inflate);
        return inflate;
    }

    /**
     * Retries left for image loads; it starts at 3 and is set back to 3 for each new page.
     */
    int retryCount = 3;

    private void loadImg(final CouponBean.CouponBeanItem couponInfo, final ImageView iamgeView) {
        // append turns the value into text, so a null image value becomes the string "null" rather
        // than a null model.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(couponInfo.getGoods_img());
        Glide.with(mContext)
                .load(stringBuffer.toString())
                .dontAnimate()
                .transform(new Glide4CornerTransform(mContext, 8.8f, 8.8f, 0, 0))//圆角处理
                .error(R.drawable.ic_error)//加载失败时显示的图片
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        Log.e("aa", "加载失败");
                        boolean flag;
                        // Trace: the first failure with the count at 3 starts a new load and drops
                        // the count to 2. After the fourth failure in a row the count is 0, false
                        // is returned and Glide shows ic_error. Returning true while retrying
                        // tells Glide the failure was handled, so the error drawable is not shown
                        // yet.
                        if (retryCount > 0) {
                            loadImg(couponInfo, iamgeView);
                            retryCount--;
                            flag = true;
                        } else {
                            flag = false;
                        }
                        return flag;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the loaded image into the view as usual.
                        return false;
                    }
                })
                .into(iamgeView);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return datas != null && datas.size() > 0 ? datas.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page view is its own key, so an identity comparison is enough.
        return view == object;
    }

    public interface ButtonListener {
        /**
         * isNext is true from the next button and false from the previous button; the host decides
         * how to move the pager.
         */
        void onButtonListener(boolean isNext);
    }
}
