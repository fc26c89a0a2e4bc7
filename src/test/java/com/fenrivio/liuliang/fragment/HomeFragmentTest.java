/*
 * Tests MainActivity's Home tab for users set up through freshBackend: the values shown, reloading
 * by pull, where module, banner and list taps lead, and the update dialog. homeOf builds
 * MainActivity and waits for home_xml to become visible, the sign that Home has loaded. cell and
 * count read the grids' and lists' adapters directly. tap clicks an item and names the screen it
 * started, adding the request code when it was started for a result, and keeps the intent in
 * opened for extra checks.
 */
package com.fenrivio.liuliang.fragment;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.nextStarted;
import static com.fenrivio.liuliang.TestSupport.pull;
import static com.fenrivio.liuliang.TestSupport.shownDialogWith;
import static com.fenrivio.liuliang.TestSupport.textIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.DailyFlowActivity;
import com.fenrivio.liuliang.activity.ForwardTaskActivity;
import com.fenrivio.liuliang.activity.MainActivity;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** The main screen of the given user, once Home has loaded. */
    private static Activity homeOf(int userId) {
        freshBackend(userId);
        final Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // home_xml turning visible marks the end of Home's loading.
                return main.findViewById(R.id.home_xml).getVisibility() == View.VISIBLE;
            }
        });
        return main;
    }

    private static String cell(Activity main, int grid, int position, int id) {
        AdapterView<?> view = (AdapterView<?>) main.findViewById(grid);
        // A null convertView makes the adapter build a fresh row for the position.
        View row = view.getAdapter().getView(position, null, view);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int count(Activity main, int id) {
        return ((AdapterView<?>) main.findViewById(id)).getAdapter().getCount();
    }

    /**
     * Intent of the last tap(), kept for checking its extras.
     */
    private Intent opened;

    /** Taps a cell: the screen it opens, with "/request code" when opened for a result. */
    private String tap(Activity main, int grid, int position) {
        ((AdapterView<?>) main.findViewById(grid)).performItemClick(null, position, position);
        // Clicks with a null view and the position as item id. Activity.startActivity goes through
        // startActivityForResult with code -1, so every start shows up here and a negative code
        // adds no suffix; with nothing started this throws.
        int requestCode = shadowOf(main).getNextStartedActivityForResult().requestCode;
        // Drains the same start from the plain list, so the next tap reads only its own.
        opened = shadowOf(main).getNextStartedActivity();
        String name = opened.getComponent().getClassName();
        // Example: a start of ForwardDetailActivity with request code 2 gives
        // ForwardDetailActivity/2.
        return name.substring(name.lastIndexOf('.') + 1) + (requestCode < 0 ? "" : "/" + requestCode);
    }

    @Test
    public void homeShowsWhatTheStandInComputedForTheUserAndPullingReloads() {
        final Activity main = homeOf(10001);
        assertEquals("10001", ((TextView) main.findViewById(R.id.home_user_id)).getText().toString());
        // Child 1 of the banner holds one dot per banner, three here.
        assertEquals("\uffe525.5", ((TextView) main.findViewById(R.id.home_user_balance)).getText().toString());
        // Three banners: three dots under the cycling pager.
        assertEquals(3, ((ViewGroup) ((ViewGroup) main.findViewById(R.id.home_top_banner)).getChildAt(1)).getChildCount());
        assertEquals(10, count(main, R.id.home_functional_module));
        assertEquals("流量兑换", cell(main, R.id.home_functional_module, 0, R.id.module_item_title));
        assertEquals(4, count(main, R.id.home_task_app));
        assertEquals("极速浏览", cell(main, R.id.home_task_app, 0, R.id.home_taskapp_item_name));
        // The application-wide task app list holds as many entries as the grid shows.
        assertEquals(4, CustomApplication.getInstance().getAppinfo_list().size());
        assertEquals(5, count(main, R.id.home_forward_list));
        assertEquals("春季出行指南：这些景点人少景美", cell(main, R.id.home_forward_list, 0, R.id.home_forward_item_title));
        assertEquals("已转发123人", cell(main, R.id.home_forward_list, 0, R.id.home_forward_item_times));
        // The bottom event image gets its drawable later than the rest of Home.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) main.findViewById(R.id.home_event_bottom)).getDrawable() != null;
            }
        });

        // Signing in earns 0.30 on the stand-in (the screen it opens is left alone); a pull shows it.
        main.findViewById(R.id.home_sign_in_button).performClick();
        assertEquals(DailyFlowActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        // Signing in leaves the shown balance unchanged until a reload.
        assertEquals("\uffe525.5", ((TextView) main.findViewById(R.id.home_user_balance)).getText().toString());
        // Below the cycling banner, whose pager would take the gesture while a page slides.
        pull(main.findViewById(R.id.home_pull_refresh_scrollview), true, main.findViewById(R.id.home_top_banner).getBottom() + 10);
        // The pull starts 10 pixels below the banner; 25.5 plus the 0.30 sign-in reward gives 25.8
        // after the reload.
        waitFor(textIs(main, R.id.home_user_balance, "\uffe525.8"));
    }

    @Test
    public void aModuleOrBannerTapJumpsToItsTargetAndLoggedOutUsersAreAskedToLogIn() {
        Activity main = homeOf(10001);
        assertEquals("CouponActivity", tap(main, R.id.home_functional_module, 3));
        assertEquals("ForwardDetailActivity/2", tap(main, R.id.home_functional_module, 8));
        assertEquals(101, opened.getIntExtra("article_id", 0));
        // Exchanging needs a bound mobile number.
        assertEquals("BindingActivity", tap(main, R.id.home_functional_module, 0));
        // Position 0 opens BindingActivity while no mobile is stored, and ExchangeActivity once
        // one is.
        SharedUtils.putMobile(main, "13800000001");
        assertEquals("ExchangeActivity/2", tap(main, R.id.home_functional_module, 0));
        // The first banner leads to the forwarding list.
        ViewPager banner = (ViewPager) ((ViewGroup) main.findViewById(R.id.home_top_banner)).getChildAt(0);
        // The pager cycles through three banners; subtracting current % 3 moves to the first
        // banner of the current cycle, e.g. item 301 to 300, with no smooth scroll.
        banner.setCurrentItem(banner.getCurrentItem() - banner.getCurrentItem() % 3, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Clicks only the page child whose left edge equals the scroll offset, the one on screen.
        for (int i = 0; i < banner.getChildCount(); i++) {
            if (banner.getChildAt(i).getLeft() == banner.getScrollX()) {
                banner.getChildAt(i).performClick();
            }
        }
        assertEquals(ForwardTaskActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // User id 0 counts as logged out: taps that need a user open LoginActivity with request
        // code 1.
        SharedUtils.putUserId(main, 0);
        assertEquals("LoginActivity/1", tap(main, R.id.home_functional_module, 3));
        assertEquals("LoginActivity/1", tap(main, R.id.home_forward_list, 0));
    }

    @Test
    public void aNewerVersionShowsTheUpdateDialog() {
        freshBackend(10001);
        // A version named 1.1, not forced, with a relative url.
        Backend.change("version", "{\"name\":\"1.1\",\"description\":\"修复已知问题\",\"url\":\"page/download/app\",\"is_forcibly\":false}");
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Polls until a shown dialog contains update_content.
                return shownDialogWith(R.id.update_content) != null;
            }
        });
        Dialog dialog = shownDialogWith(R.id.update_content);
        assertEquals("新版本更新", ((TextView) dialog.findViewById(R.id.update_title)).getText().toString());
        assertEquals("修复已知问题", ((TextView) dialog.findViewById(R.id.update_content)).getText().toString());
        TextView later = (TextView) dialog.findViewById(R.id.update_button_cancel);
        assertEquals("以后再说", later.getText().toString());
        // The cancel button dismisses the dialog.
        later.performClick();
        assertFalse(dialog.isShowing());
    }
}
