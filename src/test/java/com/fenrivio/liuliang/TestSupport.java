package com.fenrivio.liuliang;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.common.SharedUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Starts the backend stand-in for a test and waits for the app's asynchronous answers. */
public final class TestSupport {
    private TestSupport() {}

    /** A fresh backend state; logs the given user in (0 = logged out) as the login screen stores it. */
    public static void freshBackend(int userId) {
        Backend.start();
        Backend.reset();
        SharedUtils.putUserId(RuntimeEnvironment.getApplication(), userId);
    }

    /** Runs the main looper until the condition holds (the HTTP answers arrive on worker threads). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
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
