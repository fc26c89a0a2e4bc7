package com.fenrivio.liuliang;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Starts the backend stand-in for a test and waits for the app's asynchronous answers. */
public final class TestSupport {
    private TestSupport() {}

    /** A fresh backend state; logs the given user in (0 = logged out) as the login screen stores it. */
    public static void freshBackend(int userId) {
        // Reset comes after start, so every test begins from the same data whatever earlier tests
        // changed.
        Backend.start();
        Backend.reset();
        // The static dialog may still hold one from an earlier test's activity. It is cleared so
        // it cannot carry over.
        LoadingDialog.dialog = null;
        SharedUtils.putUserId(RuntimeEnvironment.getApplication(), userId);
    }

    /** Rows of the list below the pull-to-refresh header. */
    public static int rows(ListView list) {
        // A missing adapter counts as 0 rows, so rowsAre can be polled before the first answer
        // arrives. For example, 11 adapter items with 1 header is 10 rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    public static String text(ListView list, int row, int id) {
        // Row 0 is the first row below the headers. A fresh view is built (no convertView), so
        // rows that are off-screen can be read too.
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    public static Callable<Boolean> rowsAre(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == n;
            }
        };
    }

    /** The latest toast's text is the given one. */
    public static Callable<Boolean> toastIs(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // String.valueOf turns "no toast yet" into "null" rather than failing. The
                // expected text must not be null.
                return text.equals(String.valueOf(ShadowToast.getTextOfLatestToast()));
            }
        };
    }

    /** Scrolls a list as a finger would, to its top or to its bottom. */
    public static void scrollToEdge(AbsListView list, boolean bottom) {
        // The cap of 100 steps of half a height stops a list that never reports an end. Idling
        // after each step lets scroll-driven work run.
        for (int i = 0; i < 100 && list.canScrollList(bottom ? 1 : -1); i++) {
            list.scrollListBy(bottom ? list.getHeight() / 2 : -list.getHeight() / 2);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** A finger pull on a view: down from its top (down = true) or up from its bottom. */
    public static void pull(View view, boolean down) {
        // Starts 10 px inside the edge, so the down event lands within the view.
        pull(view, down, down ? 10 : view.getHeight() - 10);
    }

    /** The same pull, its finger put down at y = from in the view. */
    public static void pull(View view, boolean down, float from) {
        float x = view.getWidth() / 2f;
        // A 400 px drag with one midway move. For example, from 10 it moves to 210, then ends at
        // 410, with events 50 ms apart.
        float to = down ? from + 400 : from - 400;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, (from + to) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, to, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, to, 0));
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on worker threads). */
    public static void waitFor(Callable<Boolean> condition) {
        // The 10 s limit is wall-clock time. Each round also advances the looper 100 ms, so
        // simulated time runs ahead of it. The 20 ms sleep lets worker threads deliver.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // The condition is checked before the deadline, so a condition met on the last
                // round still passes.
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

    /** The next screen the activity starts, waiting for it (some screens start it from a timer thread). */
    public static Intent nextStarted(final Activity from) {
        final Intent[] next = new Intent[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity takes the intent off the queue. The one found here is
                // returned and is not seen by a later call.
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** The dialog on screen that holds a view with this id, or null. */
    public static Dialog shownDialogWith(int id) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dialogs shown earlier stay in this list, so only those still showing count.
            if (dialog.isShowing() && dialog.findViewById(id) != null) {
                return dialog;
            }
        }
        return null;
    }

    /** The text of the activity's view with this id is the given one. */
    public static Callable<Boolean> textIs(final Activity activity, final int id, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(((TextView) activity.findViewById(id)).getText().toString());
            }
        };
    }
}
