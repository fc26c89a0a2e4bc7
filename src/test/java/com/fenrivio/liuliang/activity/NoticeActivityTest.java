/*
 * Robolectric tests of the notice screen's two tabs, each a pull-to-refresh list that the backend
 * pages ten rows at a time. Pulling up at the bottom appends the next page and pulling down at the
 * top reloads page one only. A page past the end or a failed request shows a toast and leaves the
 * rows as they are. The tests also check that opening the screen clears the new-notice flags in
 * SharedUtils, that a system row opens its detail screen, and that the system tab's list survives
 * its view being rebuilt.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.pull;
import static com.fenrivio.liuliang.TestSupport.rows;
import static com.fenrivio.liuliang.TestSupport.rowsAre;
import static com.fenrivio.liuliang.TestSupport.scrollToEdge;
import static com.fenrivio.liuliang.TestSupport.text;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.fragment.SystemFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

    /**
     * Reads a TextView's text in the given activity; it is used on the detail screen, where the
     * list-row helper from TestSupport does not apply.
     */
    private static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void scoreTabListsTheUsersNoticesPagesAndClearsTheNewFlags() {
        freshBackend(10001);
        Context app = RuntimeEnvironment.getApplication();
        // Both new-push flags are set before launch, so the asserts right after setup show the
        // screen clears them while it is created, not after a load.
        SharedUtils.putNewPushTask(app, true);
        SharedUtils.putNewPushSys(app, true);
        Activity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        assertFalse(SharedUtils.getNewPushTask(app));
        assertFalse(SharedUtils.getNewPushSys(app));

        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.score_notice_listview);
        ListView list = ptr.getRefreshableView();
        // Page one of this user's score notices holds ten rows, newest at the top.
        waitFor(rowsAre(list, 10));
        assertEquals("好友奖励到账", text(list, 0, R.id.notice_item_title));
        assertEquals("+0.30", text(list, 0, R.id.notice_item_prize));

        // Page 2 holds the user's last notice; another user's notice is not listed.
        scrollToEdge(list, true);
        // Pulling up at the bottom requests page 2, which has one row for this user, so the list
        // grows from 10 to 11.
        pull(ptr, false);
        waitFor(rowsAre(list, 11));
        assertEquals("+0.15", text(list, 10, R.id.notice_item_prize));

        scrollToEdge(list, true);
        pull(ptr, false);
        // A third page has nothing: a toast reports it and the list keeps its 11 rows.
        waitFor(toastIs("没有更多了"));
        assertEquals(11, rows(list));

        scrollToEdge(list, false);
        // Pulling down at the top reloads page one and replaces the rows, so the count returns to
        // 10.
        pull(ptr, true);
        waitFor(rowsAre(list, 10));
    }

    @Test
    public void systemTabListsSystemNoticesPagesAndOpensOne() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        // The system list is filled only once its tab is opened, so the wait follows the tab
        // click.
        activity.findViewById(R.id.notice_tab_system).performClick();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.system_notice_listview);
        ListView list = ptr.getRefreshableView();
        waitFor(rowsAre(list, 10));
        assertEquals("红包活动开始啦", text(list, 0, R.id.notice_item_title));

        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(rowsAre(list, 11));
        String date = text(list, 10, R.id.notice_item_time);

        // Tap the last row, the one page 2 brought.
        scrollToEdge(list, true);
        // Item positions count the list's header views and getChildAt counts from the first
        // visible row, so both offsets are applied; with one header, for example, row 10 is
        // position 11.
        int position = list.getHeaderViewsCount() + 10;
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SystemNoticeActivity.class.getName(), started.getComponent().getClassName());
        Activity detail = Robolectric.buildActivity(SystemNoticeActivity.class, started).setup().get();
        assertEquals("第11期活动公告", shown(detail, R.id.system_detail_title));
        // The detail screen must show the date exactly as the row did, so both must format it the
        // same way.
        assertEquals(date, shown(detail, R.id.system_detail_date));
        assertEquals("第11期转发活动已结束，奖励已发放。", shown(detail, R.id.system_detail_content));
    }

    @Test
    public void aNextPageThatFailedLoadsOnTheNextPull() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.score_notice_listview);
        ListView list = ptr.getRefreshableView();
        waitFor(rowsAre(list, 10));

        // Making the score_notices endpoint answer null causes page 2 to fail with the network
        // toast.
        Backend.change("score_notices", "null");
        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(toastIs("请检查网络!"));
        // After the reset the same pull loads page 2 and reaches 11 rows, which shows the failed
        // page was not counted as loaded.
        Backend.reset();
        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(rowsAre(list, 11));
    }

    @Test
    public void theSystemTabsViewMadeAgainShowsItsNotices() {
        freshBackend(10001);
        FragmentActivity activity = Robolectric.buildActivity(NoticeActivity.class).setup().get();
        activity.findViewById(R.id.notice_tab_system).performClick();
        waitFor(rowsAre(((PullToRefreshListView) activity.findViewById(R.id.system_notice_listview)).getRefreshableView(), 10));

        // The view goes and comes back while the fragment stays, as a pager or the back stack does it.
        FragmentManager fm = activity.getSupportFragmentManager();
        // Detach then attach destroys and recreates the fragment's view while the instance lives
        // on; commitNow runs each step at once.
        for (Fragment f : fm.getFragments()) {
            if (f instanceof SystemFragment) {
                fm.beginTransaction().detach(f).commitNow();
                fm.beginTransaction().attach(f).commitNow();
            }
        }
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.system_notice_listview)).getRefreshableView();
        // This is asserted with no wait: the rebuilt view must be filled from the rows the
        // fragment already holds.
        assertEquals(10, rows(list));
        assertEquals("红包活动开始啦", text(list, 0, R.id.notice_item_title));
    }
}
