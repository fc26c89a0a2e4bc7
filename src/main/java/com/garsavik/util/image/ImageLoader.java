package com.garsavik.util.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads local image files into ImageViews. Bitmaps are decoded at about the view's size on a small
 * thread pool, in FIFO or LIFO order, and kept in a memory cache. The path is stored as the
 * ImageView's tag, so a recycled view only gets the bitmap of the path it shows now.
 */
public class ImageLoader {

    public enum Type {
        FIFO, LIFO
    }

    private static ImageLoader mInstance;

    private final Type mType;
    private final ExecutorService mThreadPool;
    private final LinkedList<Runnable> mTaskQueue = new LinkedList<Runnable>();
    private final LruCache<String, Bitmap> mLruCache;
    private final Handler mUIHandler = new Handler(Looper.getMainLooper());

    private ImageLoader(int threadCount, Type type) {
        mType = type;
        mThreadPool = Executors.newFixedThreadPool(Math.max(1, threadCount));
        // maxMemory() is in bytes, matching sizeOf. Example: a 256 MB heap gives a 32 MB cache.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        mLruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /**
     * The first call creates the loader; later arguments are ignored.
     */
    public static synchronized ImageLoader getInstance(int threadCount, Type type) {
        // Only the first call's threadCount and type are used.
        if (mInstance == null) {
            mInstance = new ImageLoader(threadCount, type);
        }
        return mInstance;
    }

    /**
     * Call on the main thread.
     *
     * @param path local file path
     */
    public void loadImage(final String path, final ImageView imageView) {
        // The tag is set before anything else, so a decode started earlier for this view sees a
        // different path and does not set its bitmap.
        imageView.setTag(path);
        Bitmap cached = mLruCache.get(path);
        if (cached != null) {
            imageView.setImageBitmap(cached);
            return;
        }
        // Clears the old picture while this one loads, so a reused view does not show another
        // row's image.
        imageView.setImageBitmap(null);
        // Size is read here on the main thread and captured for the worker.
        final int[] size = getTargetSize(imageView);
        synchronized (mTaskQueue) {
            mTaskQueue.add(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = decodeSampledBitmap(path, size[0], size[1]);
                    // A failed decode is not cached, and the view stays empty.
                    if (bitmap == null) {
                        return;
                    }
                    mLruCache.put(path, bitmap);
                    mUIHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Sets the bitmap only if the view still shows this path.
                            if (path.equals(imageView.getTag())) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            });
        }
        // Each pool run takes one task, the oldest (FIFO) or the newest (LIFO).
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                Runnable task;
                synchronized (mTaskQueue) {
                    // Each task adds one pool run and each run takes one task, so every queued
                    // task runs once. LIFO serves the newest request first.
                    task = mType == Type.LIFO ? mTaskQueue.pollLast() : mTaskQueue.pollFirst();
                }
                if (task != null) {
                    task.run();
                }
            }
        });
    }

    /**
     * The view's size, else its layout size, else a third of the screen width.
     */
    private int[] getTargetSize(ImageView imageView) {
        DisplayMetrics metrics = imageView.getContext().getResources().getDisplayMetrics();
        // Fallback when neither size is known. Example: 1080 px screen width gives 360.
        int fallback = metrics.widthPixels / 3;
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        int width = imageView.getWidth();
        // MATCH_PARENT and WRAP_CONTENT are negative, so they also end in the fallback.
        if (width <= 0 && lp != null) {
            width = lp.width;
        }
        int height = imageView.getHeight();
        if (height <= 0 && lp != null) {
            height = lp.height;
        }
        return new int[]{width > 0 ? width : fallback, height > 0 ? height : fallback};
    }

    private static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass reads only the image size and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int inSampleSize = 1;
        // Doubles while the halved image still covers the request in both directions. Example:
        // 4000x3000 for 360x360 gives 8, decoding 500x375.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth
                && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }
}
