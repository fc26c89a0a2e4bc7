/*
 * Wraps a toast so that it can be requested from any thread. show runs the toast at once on the
 * main thread, or posts it to a handler bound to the main looper. Only the application context is
 * kept, so a pending toast holds no activity.
 */
package com.fenrivio.liuliang.advertisement;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示：可在任意线程调用，显示在主线程
 */
public class MyToast {
    /**
     * Created when the class loads; Looper.getMainLooper() is available on any thread, so this
     * works no matter which thread first touches the class.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context mContext;
    private final CharSequence mText;
    private final int mDuration;

    private MyToast(Context context, CharSequence text, int duration) {
        mContext = context.getApplicationContext();
        mText = text;
        mDuration = duration;
    }

    /**
     * @param duration 显示时长（毫秒），超过2000毫秒为长提示
     */
    public static MyToast makeText(Context context, CharSequence text, int duration) {
        return new MyToast(context, text, duration);
    }

    public void show() {
        Runnable show = new Runnable() {
            @Override
            public void run() {
                // Example: a duration of 2000 gives LENGTH_SHORT and 2001 gives LENGTH_LONG; the
                // exact millisecond value is otherwise not used.
                Toast.makeText(mContext, mText, mDuration > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            show.run();
        } else {
            MAIN.post(show);
        }
    }
}
