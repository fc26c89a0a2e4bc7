package com.fenrivio.liuliang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the backend stand-in for a test and waits for the app's asynchronous answers. */
public final class TestSupport {
    private TestSupport() {}

    /** A fresh backend state; logs the given user in (0 = logged out) as the login screen stores it. */
    public static void freshBackend(int userId) {
        Backend.start();
        Backend.reset();
        LoadingDialog.dialog = null;
        SharedUtils.putUserId(RuntimeEnvironment.getApplication(), userId);
    }

    /** Scrolls a list as a finger would, to its top or to its bottom. */
    public static void scrollToEdge(AbsListView list, boolean bottom) {
        for (int i = 0; i < 100 && list.canScrollList(bottom ? 1 : -1); i++) {
            list.scrollListBy(bottom ? list.getHeight() / 2 : -list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger pull on a view: down from its top (down = true) or up from its bottom. */
    public static void pull(View view, boolean down) {
        float x = view.getWidth() / 2f;
        float from = down ? 10 : view.getHeight() - 10;
        float to = down ? from + 400 : from - 400;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on worker threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
