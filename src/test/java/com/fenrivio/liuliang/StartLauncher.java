/*
 * Drives a full cold start under Robolectric on a 360x640dp xhdpi screen with native graphics. It
 * starts the Backend, builds StartActivity and reads the intent it starts; if that is
 * GuideActivity, it pages to the last guide page and taps the start button to get the next intent.
 * Once the intent names MainActivity, it builds that screen, waits for the home view, clicks away
 * each view tagged HomeFragment and waits 1.5 s more. It then prints the visible text depth-first
 * and renders the decor view into a PNG. TestSupport's nextStarted and waitFor pump the main
 * looper between steps, so answers from worker threads land before each check.
 */
package com.fenrivio.liuliang;

import static com.fenrivio.liuliang.TestSupport.nextStarted;
import static com.fenrivio.liuliang.TestSupport.waitFor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.activity.GuideActivity;
import com.fenrivio.liuliang.activity.MainActivity;
import com.fenrivio.liuliang.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/**
 * The README's start command (left out of `mvn test`): starts the backend stand-in, launches
 * StartActivity as the launcher does, follows it to MainActivity as a first-time user would (the
 * guide pages, then a tap through the home guide overlay), prints the text on the screen and saves
 * it as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLauncher {

    @Test
    public void start() throws Exception {
        System.out.println("backend stand-in: " + Backend.start());
        // setup() runs create, start, resume and visible, so the screen's startup code has already
        // run when nextStarted begins polling for the intent it starts.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = nextStarted(start);
        // The guide is optional here; whichever path is taken, the check below fails the run
        // unless the last intent names MainActivity.
        if (next.getComponent().getClassName().equals(GuideActivity.class.getName())) {
            Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
            ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
            // Jumping straight to the last page (adapter count minus one) puts the pager where the
            // start button is tapped.
            pager.setCurrentItem(pager.getAdapter().getCount() - 1);
            guide.findViewById(R.id.guide_start_button).performClick();
            next = nextStarted(guide);
        }
        if (!next.getComponent().getClassName().equals(MainActivity.class.getName())) {
            throw new AssertionError("did not reach MainActivity: " + next);
        }
        final Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final View screen = main.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.findViewById(R.id.home_xml).getVisibility() == View.VISIBLE;
            }
        });
        View overlay;
        // The loop ends only when findViewWithTag returns null, so every tagged overlay layer is
        // clicked in turn, however many are stacked.
        while ((overlay = screen.findViewWithTag("HomeFragment")) != null) {
            overlay.performClick();
        }
        // Lets the images the stand-in serves arrive.
        final long settled = System.currentTimeMillis() + 1500;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });

        System.out.println("== " + main.getClass().getSimpleName() + " ==");
        printText(screen);
        // The bitmap takes the decor view's laid-out size, and NATIVE graphics mode makes draw()
        // produce real pixels for the PNG.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    private static void printText(View view) {
        // A hidden view, or one with no part on screen, is skipped together with its whole
        // subtree, so only text a user could see is printed.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printText(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
