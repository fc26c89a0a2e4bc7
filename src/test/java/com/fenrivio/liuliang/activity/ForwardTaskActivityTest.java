/*
 * Tests ForwardTaskActivity, the list of articles to forward, with its three filter boxes, its
 * pull-to-refresh paging, its first-visit guide and its row and share actions. open builds the
 * activity and waits until the time filter label shows its first entry, which the tests take as
 * the sign that the filter lists from the backend are in. choose then clicks a filter box and
 * picks a row of the dropdown popup it raises. The tests expect a filter choice to reload the list
 * from page 1 while keeping the other filters, and a pull up at the bottom to fetch the next page.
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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.DownloadBrowserDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ForwardTaskActivityTest {

    private static String label(ForwardTaskActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a filter box and picks a row of the dropdown it opens. */
    static void choose(ForwardTaskActivity activity, int box, int row) {
        activity.findViewById(box).performClick();
        ListView dropdown = null;
        // The dropdown lives in a popup window, outside the activity's view tree, so every window
        // root is searched; when more than one holds the id, the last one found wins.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            View found = root.findViewById(R.id.spinner_dropdown_listView);
            if (found != null) {
                dropdown = (ListView) found;
            }
        }
        // The row view comes fresh from the adapter, because the popup's list may have no laid-out
        // children yet; row is passed as both position and id.
        dropdown.performItemClick(dropdown.getAdapter().getView(row, null, dropdown), row, row);
    }

    static ForwardTaskActivity open() {
        final ForwardTaskActivity activity = Robolectric.buildActivity(ForwardTaskActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "全部时间".equals(label(activity, R.id.task_time_linear_text));
            }
        });
        return activity;
    }

    @Test
    public void filtersComeFromTheServerAndAFilterReloadsPageOne() {
        freshBackend(10001);
        ForwardTaskActivity activity = open();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.forward_task_listview);
        ListView list = ptr.getRefreshableView();
        // Page 1 holds 10 of the 17 articles; the first row shows its title, reward and remaining
        // shares.
        waitFor(rowsAre(list, 10));
        assertEquals("默认排序", label(activity, R.id.task_type_linear_text));
        assertEquals("全部类型", label(activity, R.id.task_article_linear_text));
        assertEquals("春季出行指南：这些景点人少景美", text(list, 0, R.id.forward_item_title));
        assertEquals("0.30元", text(list, 0, R.id.forward_item_prize));
        assertEquals("98份", text(list, 0, R.id.forward_item_leave));

        // Paging adds the rest of the 17 articles.
        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(rowsAre(list, 17));

        // The type filter (themes from the server) replaces the list with page 1 of that theme.
        choose(activity, R.id.forward_task_article_layout, 2);
        // Row 2 of the type dropdown is the theme shown in the label; page 1 of that theme has 3
        // articles.
        assertEquals("娱乐", label(activity, R.id.task_article_linear_text));
        waitFor(rowsAre(list, 3));
        assertEquals("年度热播剧盘点，你追了几部", text(list, 0, R.id.forward_item_title));

        // A second filter keeps the first: entertainment articles by highest reward.
        choose(activity, R.id.forward_task_type_layout, 2);
        // Sorting keeps the theme filter, so the count stays 3 and only the order changes; that is
        // why the wait is on the new first title and not on the row count.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "演唱会现场：万人合唱太震撼".equals(text(list, 0, R.id.forward_item_title));
            }
        });
        assertEquals(3, rows(list));
    }

    @Test
    public void pagingPastTheEndAndAnEmptyFilterTellTheUser() {
        freshBackend(10001);
        ForwardTaskActivity activity = open();
        PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.forward_task_listview);
        ListView list = ptr.getRefreshableView();
        waitFor(rowsAre(list, 10));
        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(rowsAre(list, 17));
        // Past the last page the rows stay and only pull-down is left.
        scrollToEdge(list, true);
        pull(ptr, false);
        // A third page brings nothing: the 17 rows stay and the mode drops pull-up, so the end
        // cannot be asked for again.
        waitFor(toastIs("没有更多了"));
        assertEquals(17, rows(list));
        assertEquals(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH, ptr.getMode());

        // Technology articles published today: none, so the old rows go.
        choose(activity, R.id.forward_task_time_layout, 1);
        // Row 1 of the time box narrows the list to 3 articles; adding theme row 3 matches none,
        // and the list is emptied instead of keeping those 3.
        waitFor(rowsAre(list, 3));
        choose(activity, R.id.forward_task_article_layout, 3);
        waitFor(toastIs("暂无符合条件的文章"));
        assertEquals(0, rows(list));
    }

    @Test
    public void theGuideShowsOnTheFirstVisitOnly() {
        freshBackend(10001);
        ForwardTaskActivity activity = open();
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The guide is an overlay added to the decor view under the ForwardFragment tag; three
        // taps step through it and remove it.
        View guide = decor.findViewWithTag("ForwardFragment");
        for (int i = 0; i < 3; i++) {
            guide.performClick();
        }
        assertNull(decor.findViewWithTag("ForwardFragment"));
        // A second open shows no guide, so the dismissal outlasts the first activity.
        activity = open();
        assertNull(((ViewGroup) activity.getWindow().getDecorView()).findViewWithTag("ForwardFragment"));
    }

    @Test
    public void aRowOpensItsDetail() {
        freshBackend(10001);
        ForwardTaskActivity activity = open();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.forward_task_listview)).getRefreshableView();
        waitFor(rowsAre(list, 10));
        // Position 2 with id 0 opens the detail of article 102, passed as the article_id extra.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ForwardDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(102, next.getIntExtra("article_id", 0));

        // Logged out, a row asks for the login first.
        SharedUtils.putUserId(activity, 0);
        // putUserId with 0 marks the user as logged out, and the same row then starts
        // LoginActivity.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingWithoutQqOrUcBrowserOffersTheirDownloads() {
        freshBackend(10001);
        ForwardTaskActivity activity = open();
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.forward_task_listview)).getRefreshableView();
        waitFor(rowsAre(list, 10));
        // The forward button comes from a fresh row view; its click raises the share sheet later,
        // hence the wait for a showing dialog that has the friend target.
        list.getAdapter().getView(1, null, list).findViewById(R.id.forward_item_forwardBtn).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.forward_share_wechat_friend) != null;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_share_wechat_friend).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // With neither app installed in this test, picking the friend target brings up
                // DownloadBrowserDialog as the latest dialog.
                return ShadowDialog.getLatestDialog() instanceof DownloadBrowserDialog
                        && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.download_uc).performClick();
        // The download link is started from the application context, so the intent is read from
        // the application's shadow and not the activity's; the dialog is closed after the tap.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Backend.URL + "page/download/uc-browser", view.getDataString());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }
}
