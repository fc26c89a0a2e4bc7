/*
 * Glide bitmap transformation that center-crops the image to the requested size, then draws it
 * through a rounded-rectangle path whose four corner radii are given in dp. It reuses
 * GlideRoundTransform.centerCrop and takes its output bitmap from Glide's pool when one is
 * available.
 */
package com.fenrivio.liuliang.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide圆角图片，四个角分别指定半径（dp），为0的角不切
 */
public class Glide4CornerTransform extends BitmapTransformation {

    private float leftTop, rightTop, rightBottom, leftBottom;

    /**
     * 半径单位为dp，顺序：左上、右上、右下、左下
     */
    public Glide4CornerTransform(Context context, float leftTop, float rightTop, float rightBottom, float leftBottom) {
        super(context);
        this.leftTop = leftTop;
        this.rightTop = rightTop;
        this.rightBottom = rightBottom;
        this.leftBottom = leftBottom;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = GlideRoundTransform.centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        }
        // Uses the system display density, not the constructor's Context; at density 3 a corner of
        // 8 dp becomes 24 px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        // addRoundRect reads eight values, an x and a y radius per corner in the order top-left,
        // top-right, bottom-right, bottom-left; a 0 pair leaves that corner square.
        float[] radii = {
                leftTop * density, leftTop * density,
                rightTop * density, rightTop * density,
                rightBottom * density, rightBottom * density,
                leftBottom * density, leftBottom * density};
        Path path = new Path();
        path.addRoundRect(new RectF(0f, 0f, cropped.getWidth(), cropped.getHeight()), radii, Path.Direction.CW);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cropped, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
        // The crop goes back to the pool, or is recycled if the pool refuses it, unless it is the
        // input itself, which Glide still owns.
        if (cropped != toTransform && !pool.put(cropped)) {
            cropped.recycle();
        }
        return result;
    }

    @Override
    public String getId() {
        // The cache key joins the class name and all four radii; radii 4, 4, 0, 0 give the name
        // followed directly by 4.0,4.0,0.0,0.0.
        return getClass().getName() + leftTop + "," + rightTop + "," + rightBottom + "," + leftBottom;
    }
}
