/*
 * Lets the user pick images from the device's media store and returns the chosen paths to the
 * caller. onCreate seeds selected from the intent extra and fills images once through loadImages.
 * It then binds images to the grid adapter, which derives each checkbox from selected on every
 * bind. Taps toggle membership in selected and refresh both the grid and the counter. The done
 * button sends selected back under Para.resultCode in the order paths were added, caller-given
 * paths first.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.CommonAdapter;
import com.fenrivio.liuliang.adapter.ViewHolder;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.imageChosen.Para;
import com.garsavik.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：手机相册里的图片（新的在前），最多选 max() 张，
 * “完成”以 Para.resultCode 返回路径列表 arraylist
 */
public class PhotoActivity extends BaseActivity {

    private GridView gv_photo;
    private TextView tv_count;
    /**
     * Paths in query order, newest modified first; the adapter keeps a reference to this same
     * list, so position n in the grid is images.get(n).
     */
    private List<String> images = new ArrayList<String>();
    /**
     * Picked paths in pick order; starts with the caller's selection.
     */
    private ArrayList<String> selected = new ArrayList<String>();
    private CommonAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        initTitleBar(R.string.title_activity_photo, 0);
        gv_photo = (GridView) findViewById(R.id.photo_gridview);
        tv_count = (TextView) findViewById(R.id.photo_selected_count);

        // A missing extra leaves the selection empty. If the caller passes max() or more paths,
        // every tap on an unselected image is refused until enough are removed.
        ArrayList<String> given = getIntent().getStringArrayListExtra("mSelectedImage");
        if (given != null) {
            selected.addAll(given);
        }
        loadImages();

        // The checkbox is recomputed from selected on every bind because grid cells are recycled
        // and would otherwise keep another image's state.
        adapter = new CommonAdapter<String>(this, images, R.layout.photo_grid_item) {
            @Override
            public void convert(ViewHolder helper, int position, String item) {
                ImageView iv = (ImageView) helper.getView(R.id.photo_item_image);
                ImageLoader.getInstance(3, ImageLoader.Type.LIFO).loadImage(item, iv);
                ((CheckBox) helper.getView(R.id.photo_item_check)).setChecked(selected.contains(item));
            }
        };
        gv_photo.setAdapter(adapter);
        gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                // Removing is always allowed; adding is refused once size reaches max(). Example:
                // with max() at 3 and three picked, tapping a fourth image shows the toast and
                // returns before the grid or counter is touched.
                if (selected.contains(path)) {
                    selected.remove(path);
                } else if (selected.size() >= max()) {
                    MyToast.makeText(PhotoActivity.this, "最多只能选择" + max() + "张图片", 2000).show();
                    return;
                } else {
                    selected.add(path);
                }
                // Redraws all visible cells so each checkbox matches the new selection.
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        showCount();

        findViewById(R.id.photo_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // selected is sent as it stands, so the caller gets caller-given paths first, then
                // taps in order.
                intent.putStringArrayListExtra("arraylist", selected);
                setResult(Para.resultCode, intent);
                finish();
            }
        });
    }

    /**
     * 查询手机里的图片路径，按修改时间倒序
     */
    private void loadImages() {
        images.clear();
        // Only the file path column is requested, sorted by modification time, descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        // A null cursor leaves images empty, which gives an empty grid.
        if (cursor == null) {
            return;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            while (cursor.moveToNext()) {
                String path = cursor.getString(column);
                // Rows without a path are skipped, so the adapter never binds a null path.
                if (path != null) {
                    images.add(path);
                }
            }
        } finally {
            // The finally block closes the cursor even if reading a row throws.
            cursor.close();
        }
    }

    private void showCount() {
        // The string resource gets two numbers, the current count and the limit, e.g. 2 and 3.
        tv_count.setText(getString(R.string.photo_selected_count, selected.size(), max()));
    }

    /**
     * 上限：本任务可传的截图数（UploadActivity.upload_maxSize），且不超过 Para.maxSiz
     */
    private static int max() {
        // Example: if Para.maxSiz were 9 and upload_maxSize 3, the limit is 3. Both are read on
        // each call, so a change to upload_maxSize takes effect at the next tap.
        return Math.min(Para.maxSiz, UploadActivity.upload_maxSize);
    }
}
