/*
 * Robolectric tests of the main screen. Each test builds MainActivity against a backend prepared
 * by freshBackend for a user id, with 0 meaning nobody is signed in. It drives the screen by
 * clicks or activity results, then uses waitFor until the asynchronous loads reach the views or
 * the SharedUtils preferences. The tests cover the cached splash image and its token, the three
 * bottom tabs and the title bar they drive, the new-user reward dialog, and the profile reload
 * after a screen returns for request code 2.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.nextStarted;
import static com.fenrivio.liuliang.TestSupport.shownDialogWith;
import static com.fenrivio.liuliang.TestSupport.textIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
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

import java.io.File;
import java.time.LocalDate;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Context for the SharedUtils reads, which check what the activities wrote to preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads a TextView's current text as a String; the cast throws if the id names some other kind
     * of view.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theSplashImageForTheScreenWidthIsStoredAndABlankTokenClearsIt() {
        freshBackend(0);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The stored token is the date seven days from today in ISO form (yyyy-MM-dd), and it also
        // names the cached image file below.
        final String token = LocalDate.now().plusDays(7).toString();
        // The splash info is fetched in the background, so the test polls until the token appears
        // instead of asserting right after setup.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return token.equals(SharedUtils.getSplashToken(app));
            }
        });
        assertEquals(Backend.URL + "page/splash-ad", SharedUtils.getSplashTokenTarget(app));
        File image = new File(main.getCacheDir(), token + ".jpg");
        // inJustDecodeBounds reads only the image header into outWidth, so the width is checked
        // without decoding any pixels.
        BitmapFactory.Options size = new BitmapFactory.Options();
        size.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), size);
        // The screen is 320 px wide: the image for screens up to 480 px.
        assertEquals(480, size.outWidth);

        // With valid_days set to 0, the next launch must drop the splash: the token and its target
        // are emptied and the cached file is deleted.
        Backend.change("splash", "{\"valid_days\":\"0\",\"image\":\"img/splash\",\"target_url\":\"page/splash-ad\"}");
        // A second MainActivity is built to trigger the fetch again; the first one's result stays
        // in preferences until this one clears it.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SharedUtils.getSplashToken(app).isEmpty();
            }
        });
        assertEquals("", SharedUtils.getSplashTokenTarget(app));
        assertFalse(image.exists());
    }

    @Test
    public void theTabsSwitchPageTitleAndTitleBarButtons() {
        freshBackend(10001);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        View notice = main.findViewById(R.id.titlebar_notice_relative);
        View board = main.findViewById(R.id.titlebar_leaderboard);
        // The selected tab's label takes this colour, which is how the checks below tell the
        // selected tab from the rest.
        int theme = main.getResources().getColor(R.color.app_theme_color);

        // Each bottom tab click moves the pager to its page and rewrites the title; exchange is
        // page 1.
        main.findViewById(R.id.bottom_relative_exchange).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("任务中心", text(main, R.id.titlebar_title));
        // The notice button is INVISIBLE, not GONE, so it keeps its place in the title bar while
        // hidden; the leaderboard button is GONE on every tab but the task tab.
        assertEquals(View.INVISIBLE, notice.getVisibility());
        assertEquals(View.VISIBLE, board.getVisibility());
        assertEquals(theme, ((TextView) main.findViewById(R.id.bottom_tv_exchange)).getCurrentTextColor());
        assertFalse(theme == ((TextView) main.findViewById(R.id.bottom_tv_home)).getCurrentTextColor());

        main.findViewById(R.id.bottom_relative_my).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("我的", text(main, R.id.titlebar_title));
        assertEquals(View.INVISIBLE, notice.getVisibility());
        assertEquals(View.GONE, board.getVisibility());

        main.findViewById(R.id.bottom_relative_home).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("流量", text(main, R.id.titlebar_title));
        assertEquals(View.VISIBLE, notice.getVisibility());
        assertEquals(View.GONE, board.getVisibility());
        assertEquals(theme, ((TextView) main.findViewById(R.id.bottom_tv_home)).getCurrentTextColor());
    }

    @Test
    public void aNewUserGetsTheRewardDialogWhichLeadsToTheTaskCentre() {
        // 200001 signed up and has forwarded nothing yet.
        freshBackend(200001);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The reward dialog appears only after the user's data arrives, so the test polls the
        // shown dialogs for one holding the reward view.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shownDialogWith(R.id.new_user_reward) != null;
            }
        });
        Dialog dialog = shownDialogWith(R.id.new_user_reward);
        // Tapping the reward view closes the dialog, records in preferences that it was shown, and
        // switches to the task tab on page 1.
        dialog.findViewById(R.id.new_user_reward).performClick();
        waitFor(textIs(main, R.id.titlebar_title, "任务中心"));
        assertFalse(dialog.isShowing());
        assertTrue(SharedUtils.getHasShowNewUser(app));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void comingBackFromAScreenOpenedForResult2ReloadsTheProfile() {
        freshBackend(10001);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The balance starts at 25.5; home shows it after a one-character prefix, while the my
        // page shows the bare number.
        waitFor(textIs(main, R.id.home_user_balance, "\uffe525.5"));

        // Signing in (the third day in a row: 0.30) opens the sign-in screen for result 2.
        main.findViewById(R.id.home_sign_in_button).performClick();
        Intent signIn = nextStarted(main);
        assertEquals(DailyFlowActivity.class.getName(), signIn.getComponent().getClassName());
        assertEquals(2, shadowOf(main).getNextStartedActivityForResult().requestCode);
        // Starting the sign-in screen changes nothing yet: the balance stays 25.5 until a result
        // comes back.
        assertEquals("\uffe525.5", text(main, R.id.home_user_balance));

        // Delivering RESULT_OK for request 2 makes MainActivity reload the profile, giving 25.5 +
        // 0.30 = 25.8 on both the home and my pages.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, null);
        waitFor(textIs(main, R.id.home_user_balance, "\uffe525.8"));
        assertEquals("25.8", text(main, R.id.my_user_balance));
    }
}
