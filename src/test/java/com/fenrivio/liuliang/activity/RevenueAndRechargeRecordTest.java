/*
 * Robolectric tests of the revenue and recharge record screens, both pull-to-refresh lists that
 * the backend pages. Each test waits for page one's ten rows, then scrolls to the bottom and pulls
 * up to append the next page. Past the last page a toast shows and the rows stay, and a pull down
 * from the top reloads page one.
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

import android.app.Activity;
import android.widget.ListView;

import com.fenrivio.liuliang.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RevenueAndRechargeRecordTest {

    /**
     * Scrolls the list to its last row so the next pull up counts as reaching the end, and returns
     * the outer view that the pull is made on.
     */
    private static PullToRefreshListView scrollToEnd(Activity activity, int id) {
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(id);
        ListView list = ptr.getRefreshableView();
        scrollToEdge(list, true);
        return ptr;
    }

    @Test
    public void revenueDetailListsTheUsersIncomeAndPages() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(RevenueDetailActivity.class).setup().get();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.revenue_detail_listview);
        final ListView list = ptr.getRefreshableView();
        waitFor(rowsAre(list, 10));
        // Newest first: yesterday's friend reward.
        assertEquals("好友奖励", text(list, 0, R.id.listview_item_title));
        assertEquals("+0.30", text(list, 0, R.id.listview_item_price));

        pull(scrollToEnd(activity, R.id.revenue_detail_listview), false);
        // Page 2 of this user's income has three rows, so 10 + 3 = 13.
        waitFor(rowsAre(list, 13));

        // Past the last page the stand-in's msg is shown and the rows stay.
        pull(scrollToEnd(activity, R.id.revenue_detail_listview), false);
        waitFor(toastIs("没有更多了"));
        assertEquals(13, rows(list));

        // Pulling down reloads page 1 only.
        scrollToEdge(list, false);
        // The rows are replaced, not added to, so the count drops from 13 to 10.
        pull(ptr, true);
        waitFor(rowsAre(list, 10));
    }

    @Test
    public void rechargeRecordListsTheUsersExchangesAndPages() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.exchange_record_listview)).getRefreshableView();
        waitFor(rowsAre(list, 10));
        assertEquals("30M", text(list, 0, R.id.recharge_log_item_title));
        assertEquals("已到账", text(list, 0, R.id.recharge_log_item_status));

        pull(scrollToEnd(activity, R.id.exchange_record_listview), false);
        // Page 2 of the exchanges adds one row, taking the list from 10 to 11.
        waitFor(rowsAre(list, 11));
    }

    @Test
    public void aLoggedOutUserSeesTheStandInsMessage() {
        freshBackend(0);
        Robolectric.buildActivity(RevenueDetailActivity.class).setup();
        // With user id 0 nothing is listed, and the backend's sign-in message comes up as a toast.
        waitFor(toastIs("请先登录"));
    }
}
