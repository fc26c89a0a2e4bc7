/*
 * Glide transformation that center-crops to the requested size and draws the result as a rounded
 * rectangle with one radius for all corners. Its static centerCrop helper, also used by
 * Glide4CornerTransform, takes a target bitmap from the pool and returns it if it goes unused.
 */
package com.fenrivio.liuliang.common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide圆角图片：先居中裁剪到目标大小，再切四个相同的圆角
 */
public class GlideRoundTransform extends BitmapTransformation {

    private float radius;
    private int radiusDp;

    /**
     * @param dp 圆角半径（dp）
     */
    public GlideRoundTransform(Context context, int dp) {
        super(context);
        this.radiusDp = dp;
        // Converted to pixels once, with the system density: 5 dp at density 2 gives 10 px;
        // radiusDp keeps the dp value for the cache id.
        this.radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap cropped = centerCrop(pool, toTransform, outWidth, outHeight);
        Bitmap result = pool.get(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(cropped.getWidth(), cropped.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cropped, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, cropped.getWidth(), cropped.getHeight());
        canvas.drawRoundRect(rectF, radius, radius, paint);
        if (cropped != toTransform && !pool.put(cropped)) {
            cropped.recycle();
        }
        return result;
    }

    /**
     * 居中裁剪到outWidth x outHeight，大小已相同时返回原图
     */
    static Bitmap centerCrop(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // getConfig can return null, so ARGB_8888 is requested from the pool in that case.
        Bitmap.Config config = toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap toReuse = pool.get(outWidth, outHeight, config);
        Bitmap cropped = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
        // When TransformationUtils.centerCrop does not draw into toReuse, as when the sizes
        // already match, that bitmap goes back to the pool or is recycled if refused.
        if (toReuse != null && toReuse != cropped && !pool.put(toReuse)) {
            toReuse.recycle();
        }
        return cropped;
    }

    @Override
    public String getId() {
        // The cache key is the class name followed by the dp value, so transforms with equal dp
        // share cached results.
        return getClass().getName() + radiusDp;
    }
}
