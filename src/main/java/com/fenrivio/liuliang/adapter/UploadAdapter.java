/*
 * Shows the chosen image paths in a grid, followed by one add cell until the count reaches
 * maxSize. getCount and getView both read the same list the caller passed in. The delete icon on
 * an image cell removes its path from that list and redraws the grid. Tapping the add cell asks
 * for storage permissions and, once they are granted, opens PhotoActivity with a copy of the
 * current paths. The result comes back to the activity's onActivityResult under the request code
 * Para.resultCode. Cells are filled only when the parent is a MyGridView that is not measuring.
 */
package com.fenrivio.liuliang.adapter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.PhotoActivity;
import com.fenrivio.liuliang.imageChosen.Para;
import com.fenrivio.liuliang.permission.PermissionUtil;
import com.fenrivio.liuliang.permission.callback.PermissionResultCallBack;
import com.fenrivio.liuliang.view.MyGridView;
import com.garsavik.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class UploadAdapter extends BaseAdapter {

    private LayoutInflater container;
    private Context        context;
    private List<String>   mSelectedImage;
    /**
     * Upper bound on images; once the list reaches this count, the add cell is dropped.
     */
    private int            maxSize;
    private Activity       activity;
    private int			   selectedPosition = -1;// 选中的位置

    public UploadAdapter(Context context, List<String> mDatas, Activity activity, int maxSize) {
        this.context = context;
        this.container = LayoutInflater.from(context);
        // The caller's list is kept, so a removal here also leaves it out of the caller's upload.
        this.mSelectedImage = mDatas;
        this.maxSize = maxSize;
        this.activity = activity;
    }


    /**
     * This replaces the list with the caller's new one and does not notify, so the caller must call
     * notifyDataSetChanged.
     */
    public void setData(List<String> mDatas) {
        this.mSelectedImage.clear();
        this.mSelectedImage = mDatas;
    }


    /**
     * Copies the new paths into the list already held instead of taking the new one, so the
     * caller's list stays the one in use. Like setData, it does not notify.
     */
    public void updateData(List<String> mDatas) {
        this.mSelectedImage.clear();
        this.mSelectedImage.addAll(mDatas);
    }

    @Override
    public int getCount() {
        // With maxSize 9, three images give four cells, the last one being the add cell, and nine
        // images give nine cells with no add cell.
        return mSelectedImage.size() == maxSize ? maxSize : mSelectedImage.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; paths are read from the list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();

            // 获取list_item布局文件的视图
            convertView = container.inflate(R.layout.start_grid_item, null);

            // 获取控件对象
            holder.img_choose = (ImageView) convertView.findViewById(R.id.id_start_item_image);
            holder.img_delete = (ImageView) convertView.findViewById(R.id.id_start_item_delete);

            // 设置控件集到convertView
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (parent instanceof MyGridView) {
            // During the grid's measure pass the cell is returned without binding and without
            // listeners.
            if (((MyGridView) parent).isOnMeasure) {
                return convertView;
            }
            // With no images, the only cell is the add cell. Clearing the bitmap drops any image
            // left in a recycled view before the add icon is set as the background.
            if (mSelectedImage.size() == 0) {
                holder.img_choose.setImageBitmap(null);
                holder.img_choose.setBackgroundResource(R.drawable.icon_addpic_unfocused);
                holder.img_delete.setVisibility(View.GONE);
            } else if (position == mSelectedImage.size()) {
                holder.img_delete.setVisibility(View.GONE);
                if (position == maxSize) {
                    holder.img_choose.setVisibility(View.GONE);
                } else {
                    holder.img_choose.setImageBitmap(null);
                    holder.img_choose.setBackgroundResource(R.drawable.icon_addpic_unfocused);
                }
            } else {
                // Image cells load their path through the shared loader and show the delete icon.
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO)
                        .loadImage(mSelectedImage.get(position), holder.img_choose);
                holder.img_delete.setVisibility(View.VISIBLE);
            }

            // The listener keeps the position it was bound with. notifyDataSetChanged rebinds the
            // visible cells, so later taps use the updated positions. On the add cell the delete
            // icon is GONE, so this listener cannot fire there.
            holder.img_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mSelectedImage.remove(position);
                    notifyDataSetChanged();
                }
            });

            holder.img_choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the add cell reacts; taps on image cells do nothing.
                    if(position==mSelectedImage.size()){
                        PermissionUtil.getInstance().request(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new PermissionResultCallBack() {
                            @Override
                            public void onPermissionGranted() {

                                Intent intent=new Intent(activity, PhotoActivity.class);
                                // putStringArrayListExtra needs an ArrayList, so the held List is
                                // copied into one.
                                intent.putStringArrayListExtra("mSelectedImage", new ArrayList<String>(mSelectedImage));
                                // Para.resultCode is used as the request code, so the calling
                                // activity must check for it in onActivityResult to read what
                                // PhotoActivity returns.
                                activity.startActivityForResult(intent,Para.resultCode);

                            }

                            @Override
                            public void onPermissionGranted(String... permission) {
                                StringBuilder permissionBuilder = new StringBuilder();
                                for (String per : permission) {
                                    permissionBuilder.append(per.substring(per.lastIndexOf(".") + 1) + " ");
                                }
                            }

                            @Override
                            public void onPermissionDenied(String... permission) {
                                StringBuilder permissionBuilder = new StringBuilder();
                                for (String per : permission) {
                                    permissionBuilder.append(per.substring(per.lastIndexOf(".") + 1) + " ");
                                }
                            }

                            @Override
                            public void onRationalShow(String... permission) {
                                StringBuilder permissionBuilder = new StringBuilder();
                                for (String per : permission) {
                                    permissionBuilder.append(per.substring(per.lastIndexOf(".") + 1) + " ");
                                }
                            }
                        });
                    }
                }
            });
        }

        return convertView;
    }

    // 自定义控件集合
    public final class ViewHolder {
        public ImageView img_choose;
        public ImageView img_delete;
    }
}
