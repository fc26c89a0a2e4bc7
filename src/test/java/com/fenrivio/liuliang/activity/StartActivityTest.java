/*
 * Robolectric tests of StartActivity's launch paths, each driven by what sits in the application's
 * cache directory and SharedUtils preferences. With no welcome flag set, the screen leads to
 * GuideActivity, whose start button opens MainActivity. A splash cached up to a future day shows a
 * countdown that ticks once a second, and skip, an image tap or the timeout each lead to
 * MainActivity. A splash whose day has passed falls back to the timed welcome, and a screen left
 * early starts nothing. cacheSplash writes the state a splash needs, and idle moves the paused
 * main looper's clock so delayed callbacks run without real waiting.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Shared by the tests and the activities they build, so files and preferences written through
     * it are the state StartActivity meets.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Compares only the started component's class name; an intent without a component throws
     * instead of failing the assertion.
     */
    private static void assertOpens(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /**
     * Runs the main looper tasks that fall due within the given whole seconds, so countdown ticks
     * and delayed starts fire at once.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** A splash image cached by an earlier MainActivity, valid up to the given day. */
    private void cacheSplash(LocalDate until) throws Exception {
        // The file name is the day's ISO text plus .jpg, the same text stored as the token below,
        // so file and token agree.
        FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), until + ".jpg"));
        // A small 48 by 80 bitmap written as JPEG gives a file the activity can decode.
        Bitmap.createBitmap(48, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        SharedUtils.putSplashToken(app, until.toString());
        // The address the splash image opens when tapped; the countdown test checks that it
        // arrives as the web_url extra.
        SharedUtils.putSplashTokenTarget(app, Backend.URL + "page/splash-ad");
    }

    @Test
    public void firstLaunchShowsTheGuideThenLaterLaunchesGoStraightToMain() {
        freshBackend(0);
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no welcome flag set, the first screen started is the guide.
        Intent guideIntent = nextStarted(start);
        assertOpens(GuideActivity.class, guideIntent);

        Activity guide = Robolectric.buildActivity(GuideActivity.class, guideIntent).setup().get();
        View button = guide.findViewById(R.id.guide_start_button);
        // The start button stays hidden until the pager reaches index 2.
        assertEquals(View.GONE, button.getVisibility());
        ((ViewPager) guide.findViewById(R.id.guide_viewpager)).setCurrentItem(2);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertOpens(MainActivity.class, nextStarted(guide));

        // A new StartActivity in the same application now goes straight to MainActivity, so going
        // through the guide leaves that choice recorded.
        assertOpens(MainActivity.class, nextStarted(Robolectric.buildActivity(StartActivity.class).setup().get()));
    }

    /** In the start command's graphics mode, where decoding the cached file needs java.io opened. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aCachedSplashCountsDownAndSkipOrItsTargetLeadToMain() throws Exception {
        freshBackend(0);
        // The flag makes the guide path unavailable, and the splash stays valid until tomorrow.
        SharedUtils.putWelcomeFlag(app, true);
        cacheSplash(LocalDate.now().plusDays(1));

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView skip = (TextView) start.findViewById(R.id.tv_splash_skip);
        // The label counts down from 5, one step per second of looper time.
        assertEquals("5 跳过", skip.getText().toString());
        idle(1);
        assertEquals("4 跳过", skip.getText().toString());
        skip.performClick();
        assertOpens(MainActivity.class, nextStarted(start));
        // The countdown stops once skipped: the main screen is not opened a second time.
        idle(7);
        assertNull(shadowOf(start).getNextStartedActivity());

        // A fresh screen for the image-tap path; the first screen has already been shown to start
        // nothing more.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.iv_splash).performClick();
        ShadowActivity.IntentForResult web = shadowOf(start).getNextStartedActivityForResult();
        assertOpens(WebViewActivity.class, web.intent);
        assertEquals(Backend.URL + "page/splash-ad", web.intent.getStringExtra("web_url"));
        // Drains the same WebViewActivity start from the plain started-activity list, so the next
        // read sees only what follows the result.
        shadowOf(start).getNextStartedActivity();
        // Any answer from the page, even a cancel, goes on to the main screen.
        shadowOf(start).receiveResult(web.intent, Activity.RESULT_CANCELED, null);
        assertOpens(MainActivity.class, shadowOf(start).getNextStartedActivity());

        // Left alone, the countdown opens the main screen after about six seconds.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Five one-second steps take the label from 5 to 0; the main screen opens only within the
        // next two seconds, so the timeout lies past five seconds and no later than seven.
        for (int i = 0; i < 5; i++) {
            idle(1);
        }
        assertEquals("0 跳过", ((TextView) start.findViewById(R.id.tv_splash_skip)).getText().toString());
        assertNull(shadowOf(start).getNextStartedActivity());
        idle(2);
        assertOpens(MainActivity.class, shadowOf(start).getNextStartedActivity());
    }

    /** Back pressed before the timed welcome or the countdown is over: nothing opens later. */
    @Test
    public void leavingTheStartScreenOpensNothingLater() throws Exception {
        freshBackend(0);
        ActivityController<StartActivity> welcome = Robolectric.buildActivity(StartActivity.class).setup();
        // Pausing, stopping and destroying in this order is the lifecycle of leaving the screen
        // with back.
        welcome.pause().stop().destroy();
        // Real time passes as well as looper time, so a delay kept on either clock has run out
        // before the check.
        Thread.sleep(2500);
        idle(1);
        assertNull(shadowOf(welcome.get()).getNextStartedActivity());
        // Leaving early does not record the welcome as seen.
        assertFalse(SharedUtils.getWelcomeFlag(app));

        // The countdown half: a valid splash, left before its end, and idle(7) then runs past the
        // point where it would open the main screen.
        cacheSplash(LocalDate.now().plusDays(1));
        ActivityController<StartActivity> splash = Robolectric.buildActivity(StartActivity.class).setup();
        splash.pause().stop().destroy();
        idle(7);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void aSplashWhoseDayHasPassedGivesTheTimedWelcome() throws Exception {
        freshBackend(0);
        SharedUtils.putWelcomeFlag(app, true);
        // A day in the past makes the cached splash stale.
        cacheSplash(LocalDate.now().minusDays(1));

        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // No countdown label is shown for a stale splash, yet the main screen still opens.
        assertEquals(View.GONE, start.findViewById(R.id.tv_splash_skip).getVisibility());
        assertOpens(MainActivity.class, nextStarted(start));
    }
}
