/*
 * Shares text to the Weibo client with an ACTION_SEND intent restricted to its package, and below
 * Android 7 an image as well. share() first checks that the package is installed and joins title,
 * content and URL into one line. On those older systems saveImage() writes the bitmap to the
 * external cache, and its file Uri is attached as a stream. A missing client produces the same
 * toast from the install check and from a failed launch.
 */
package com.fenrivio.liuliang.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.fenrivio.liuliang.advertisement.MyToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 微博分享：没有微博SDK，把文字、链接（和图片）用ACTION_SEND交给微博客户端
 */
public class WButils {

    private static final String WEIBO_PACKAGE = "com.sina.weibo";

    private Context context;

    public WButils(Context context) {
        this.context = context;
    }

    /**
     * 分享到微博，可在子线程调用
     *
     * @param image 分享图片，可为null
     */
    public void share(Bitmap image, String title, String content, String url) {
        if (!isWeiboInstalled()) {
            MyToast.makeText(context, "尚未安装微博客户端!", 2000).show();
            return;
        }
        StringBuilder text = new StringBuilder();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        // Content equal to the title is skipped. Title "A", content "A", url "u" gives "A u"; an
        // empty title with content "B" gives "B" with no leading space.
        if (!TextUtils.isEmpty(content) && !TextUtils.equals(content, title)) {
            text.append(text.length() > 0 ? " " : "").append(content);
        }
        if (!TextUtils.isEmpty(url)) {
            text.append(text.length() > 0 ? " " : "").append(url);
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        // Restricts the intent to activities of the Weibo package, so other apps that accept
        // ACTION_SEND are not offered.
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        // file://不能交给其他应用（Android 7起），且没有配置FileProvider，所以只在7以下带图片
        Uri imageUri = Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? saveImage(image) : null;
        if (imageUri != null) {
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        } else {
            intent.setType("text/plain");
        }
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MyToast.makeText(context, "尚未安装微博客户端!", 2000).show();
        }
    }

    private boolean isWeiboInstalled() {
        try {
            context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 图片存到外部缓存目录（微博可读），失败返回null
     */
    private Uri saveImage(Bitmap image) {
        File dir = context.getExternalCacheDir();
        if (image == null || image.isRecycled() || dir == null) {
            return null;
        }
        // A fixed file name means each share overwrites the previous image.
        File file = new File(dir, "weibo_share.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The stream is closed on every path, including after an exception.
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
