/*
 * Pairs a title with a drawable resource id for one item of a horizontal list, and keeps a static
 * list of items built once when the class loads.
 */
package com.fenrivio.liuliang.bean;

import com.fenrivio.liuliang.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心横向列表的项
 */
public class RecyclerViewBean {

    /**
     * 固定两项，顺序即点击位置：0转发文章，1高价任务
     */
    public static List<RecyclerViewBean> mData = new ArrayList<RecyclerViewBean>();

    static {
        // Insertion order fixes each item's index, so reordering these two calls swaps what
        // positions 0 and 1 mean; the list is public and mutable, so later changes shift indexes
        // as well.
        mData.add(new RecyclerViewBean("转发文章", R.drawable.gallery_forward));
        mData.add(new RecyclerViewBean("高价任务", R.drawable.gallery_high_price));
    }

    private String title;//标题
    private int imgRes;//图片资源id

    public RecyclerViewBean(String title, int imgRes) {
        this.title = title;
        this.imgRes = imgRes;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImgRes() {
        return imgRes;
    }

    public void setImgRes(int imgRes) {
        this.imgRes = imgRes;
    }
}
