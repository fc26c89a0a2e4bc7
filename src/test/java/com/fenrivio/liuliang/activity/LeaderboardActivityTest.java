/*
 * Tests the leaderboard screen, whose day and month tabs are fragments, each with a
 * pull-to-refresh list of ranked users and a footer with the user's own rank and count. page finds
 * a fragment of a given class among the activity's support fragments and returns its view, list
 * unwraps its ListView, and shown and textIs read or wait on a TextView. The day test claims the
 * daily reward with the button and checks the backend balance through balance. The month test
 * checks rows and the face images Glide loads, and the last test rebuilds the fragments' views to
 * check that loading again does not duplicate rows.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.rows;
import static com.fenrivio.liuliang.TestSupport.rowsAre;
import static com.fenrivio.liuliang.TestSupport.text;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.fragment.LeaderboardDayFragment;
import com.fenrivio.liuliang.fragment.LeaderboardMonthFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LeaderboardActivityTest {

    private static View page(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        // Fails the test at once when no fragment of that class is attached, instead of returning
        // a null view.
        throw new AssertionError(type + " not shown");
    }

    private static ListView list(View page) {
        return ((PullToRefreshListView) page.findViewById(R.id.mPullToRefreshListView)).getRefreshableView();
    }

    private static String shown(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static Callable<Boolean> textIs(final TextView view, final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(view.getText().toString());
            }
        };
    }

    private static int rewardDialogsShown() {
        int n = 0;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Counts every dialog shown so far in the test that holds a tv_reward view, so
            // dismissed ones and those of a second activity count too.
            if (d.findViewById(R.id.tv_reward) != null) n++;
        }
        return n;
    }

    /** The balance the stand-in keeps for the user. */
    private static double balance(int userId) throws Exception {
        InputStream in = new URL(Backend.URL + "api/device/profile?device_id=" + userId).openStream();
        // The \A delimiter matches only at the start of input, so next() returns the whole body;
        // msg holds JSON as a string and is parsed a second time.
        String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        in.close();
        return new JSONObject(new JSONObject(body).getString("msg")).getDouble("balance");
    }

    @Test
    public void dayTabShowsTheRankingAndTheRewardIsClaimedOnce() throws Exception {
        freshBackend(10001);
        FragmentActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        View day = page(activity, LeaderboardDayFragment.class);
        ListView list = list(day);
        final TextView button = (TextView) day.findViewById(R.id.tv_result);
        waitFor(rowsAre(list, 5));
        // The button is unlocked once the stand-in says the reward is unclaimed.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A selected button is a locked one; the wait lasts until the reward status comes
                // back unclaimed and the selection is cleared.
                return !button.isSelected();
            }
        });
        assertEquals("领取奖励", button.getText().toString());
        // Row 0 of the day is device 200002 at No.1 with its reads, articles and prize; the footer
        // puts this user second with 95 readers.
        assertEquals("No.1", text(list, 0, R.id.tv_position));
        assertEquals("200002", text(list, 0, R.id.tv_device_id));
        assertEquals("阅读人数:120人", text(list, 0, R.id.tv_read_times));
        assertEquals("转发文章:6篇", text(list, 0, R.id.tv_share_article));
        assertEquals("+10元", text(list, 0, R.id.tv_list_awards));
        assertEquals("2", shown(day, R.id.tv_ranking));
        assertEquals("阅读数\n95人", shown(day, R.id.tv_count));

        // Claiming changes the label, disables the button and shows the reward dialog; user 10001
        // goes from 25.5 to 30.5 with the 5.00 reward.
        button.performClick();
        waitFor(textIs(button, "已领取"));
        assertFalse(button.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("+5.00元", ((TextView) dialog.findViewById(R.id.tv_reward)).getText().toString());
        assertEquals(30.5, balance(10001), 0.001);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast sent is the board action; true is the default in this read, so false
        // means the extra was set to false.
        Intent board = sent.get(sent.size() - 1);
        assertEquals("com.fenrivio.liuliang.board", board.getAction());
        assertFalse(board.getBooleanExtra("isInBoard", true));

        // Back later, the button is tapped as the screen opens: the stand-in refuses a second claim.
        FragmentActivity again = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        TextView button2 = (TextView) page(again, LeaderboardDayFragment.class).findViewById(R.id.tv_result);
        // The click comes before the reward status has loaded; the backend's refusal yields both
        // the toast and the label, no second reward dialog and no change in balance.
        button2.performClick();
        waitFor(toastIs("已经领取"));
        waitFor(textIs(button2, "已经领取"));
        assertFalse(button2.isEnabled());
        assertEquals(1, rewardDialogsShown());
        assertEquals(30.5, balance(10001), 0.001);
    }

    @Test
    public void monthTabShowsItsRows() {
        freshBackend(10001);
        // No.3 of the month (200002) has no face.
        Backend.change("users", "[{\"device_id\":10001,\"headimg_url\":\"img/face_10001.png\"},{\"device_id\":200002,\"headimg_url\":\"\"}]");
        FragmentActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        activity.findViewById(R.id.leaderboard_tab_month).performClick();
        View month = page(activity, LeaderboardMonthFragment.class);
        ListView list = list(month);
        waitFor(rowsAre(list, 4));
        assertEquals("200001", text(list, 0, R.id.tv_device_id));
        assertEquals("阅读人数:800人", text(list, 0, R.id.tv_read_times));
        assertEquals("转发文章:31篇", text(list, 0, R.id.tv_share_article));
        assertEquals("No.4", text(list, 3, R.id.tv_position));
        assertEquals("2", shown(month, R.id.tv_ranking));

        // A row still loading a face, reused for the user with none (No.3), keeps the default face.
        int h = list.getHeaderViewsCount();
        RequestManager glide = Glide.with(CustomApplication.getInstance());
        // Pausing Glide keeps the row-1 face request pending while a row-1 view is handed back to
        // getView for row 3, the way a scrolling list reuses its views.
        glide.pauseRequests();
        final ImageView loading = (ImageView) list.getAdapter().getView(h, null, list).findViewById(R.id.iv_headimg_url);
        View reused = list.getAdapter().getView(h, null, list);
        list.getAdapter().getView(h + 2, reused, list);
        glide.resumeRequests();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Once the separate row-1 view shows its face, the row-1 request has finished; the
                // reused view must still hold the default face and not row 1's.
                return shadowOf(loading.getDrawable()).getCreatedFromResId() != R.drawable.face_img_default;
            }
        });
        ImageView face = (ImageView) reused.findViewById(R.id.iv_headimg_url);
        assertEquals(R.drawable.face_img_default, shadowOf(face.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void boardViewsMadeAgainListEachRowOnce() {
        freshBackend(10001);
        FragmentActivity activity = Robolectric.buildActivity(LeaderboardActivity.class).setup().get();
        waitFor(rowsAre(list(page(activity, LeaderboardDayFragment.class)), 5));
        waitFor(rowsAre(list(page(activity, LeaderboardMonthFragment.class)), 4));

        // The views go and come back while the fragments stay, as a pager or the back stack does it;
        // each new view loads the board again.
        FragmentManager fm = activity.getSupportFragmentManager();
        for (Fragment f : fm.getFragments()) {
            // commitNow applies each detach and attach at once, which tears down the fragment's
            // view and then creates a new one.
            fm.beginTransaction().detach(f).commitNow();
            fm.beginTransaction().attach(f).commitNow();
        }
        View day = page(activity, LeaderboardDayFragment.class);
        View month = page(activity, LeaderboardMonthFragment.class);
        // The footer rank coming back as 2 shows that each new view loaded the board; the counts
        // stay 5 and 4 instead of doubling to 10 and 8.
        waitFor(textIs((TextView) day.findViewById(R.id.tv_ranking), "2"));
        waitFor(textIs((TextView) month.findViewById(R.id.tv_ranking), "2"));
        assertEquals(5, rows(list(day)));
        assertEquals(4, rows(list(month)));
    }
}
