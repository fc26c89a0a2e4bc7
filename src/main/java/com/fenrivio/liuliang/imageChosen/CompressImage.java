/*
 * Shrinks an image file by a power-of-two sample size and writes it as a JPEG into the app's cache
 * directory. It returns the new path, or the original path when the file is missing, cannot be
 * decoded or cannot be written.
 */
package com.fenrivio.liuliang.imageChosen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 上传前压缩图片
 */
public class CompressImage {

    // 压缩后长边不超过此像素
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * 把srcPath的图片缩小后存为JPEG，放在缓存目录
     *
     * @return 压缩后文件的路径；图片读不出或写不进时返回原路径
     */
    public static String saveBitmap(Context context, String srcPath) {
        if (srcPath == null || !new File(srcPath).isFile()) {
            return srcPath;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // A bounds-only decode fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeFile(srcPath, options);
        int inSampleSize = 1;
        // The sample size doubles until the long side fits. For 4000x3000 the long side goes 4000,
        // 2000, then 1000, so inSampleSize is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / inSampleSize > MAX_SIDE) {
            inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = inSampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);
        if (bitmap == null) {
            return srcPath;
        }
        // 同一张图总是写到同一个文件，缓存目录里不会越积越多
        File file = new File(context.getCacheDir(), "compress_" + Integer.toHexString(srcPath.hashCode()) + ".jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return srcPath;
        } finally {
            // The bitmap is recycled in finally, after compress has written it, whether writing
            // succeeded or not.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
