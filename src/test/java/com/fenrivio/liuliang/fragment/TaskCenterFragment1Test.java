package com.fenrivio.liuliang.fragment;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.pull;
import static com.fenrivio.liuliang.TestSupport.scrollToEdge;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.ForwardDetailActivity;
import com.fenrivio.liuliang.activity.MainActivity;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class TaskCenterFragment1Test {

    /** Article rows of the list, without its headers and footer. */
    private static Callable<Boolean> articlesAre(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount() == n;
            }
        };
    }

    private static String title(ListView list, int row) {
        return ((TextView) list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.forward_item_title)).getText().toString();
    }

    private static boolean spinnerShows() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof LoadingDialog && dialog.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void themesMissingAtFirstLoadWhenTheTabIsShownAgainAndNoSpinnerStaysUp() {
        freshBackend(10001);
        Backend.change("themes", "[]");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_relative_exchange).performClick();
        final TaskCenterFragment1 centre = ReflectionHelpers.getField(main, "taskCenterFragment");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return centre.isInit && !spinnerShows();
            }
        });
        Backend.change("themes", "[{\"id\":1,\"theme\":\"热点\"},{\"id\":2,\"theme\":\"娱乐\"},{\"id\":3,\"theme\":\"科技\"}]");
        main.findViewById(R.id.bottom_relative_home).performClick();
        main.findViewById(R.id.bottom_relative_exchange).performClick();
        waitFor(articlesAre(((PullToRefreshListView) main.findViewById(R.id.ptrlv)).getRefreshableView(), 10));
        // The themes' spinner closed just before the articles' one opened; that one closes too.
        assertFalse(spinnerShows());
    }

    @Test
    public void themesLoadPageThePopupSwitchesThemeAndARowOpensItsArticle() {
        freshBackend(10001);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_relative_exchange).performClick();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptrlv);
        ListView list = ptr.getRefreshableView();
        waitFor(articlesAre(list, 10));
        assertEquals(3, ((RecyclerView) main.findViewById(R.id.rv_theme)).getAdapter().getItemCount());
        assertEquals("春季出行指南：这些景点人少景美", title(list, 0));
        assertEquals(0, list.getFooterViewsCount());

        // The first theme has 12 articles: a pull up brings the last 2 and the see-all footer.
        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(articlesAre(list, 12));
        assertEquals(1, list.getFooterViewsCount());

        main.findViewById(R.id.iv_theme).performClick();
        PopupWindow popup = shadowOf(main.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView themes = (GridView) popup.getContentView().findViewById(R.id.gv);
        assertEquals(3, themes.getAdapter().getCount());
        themes.getAdapter().getView(1, null, themes).performClick();
        assertFalse(popup.isShowing());
        waitFor(articlesAre(list, 3));
        assertEquals("年度热播剧盘点，你追了几部", title(list, 0));
        // The short page shows the see-all footer once, not again beside the one it had.
        assertEquals(1, list.getFooterViewsCount());

        // Position 1 is the theme header, not an article: nothing opens.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(main).getNextStartedActivity());
        list.performItemClick(null, 3, 3);
        ShadowActivity.IntentForResult detail = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ForwardDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(202, detail.intent.getIntExtra("article_id", 0));
        assertEquals(2, detail.requestCode);
    }

    /** Pulls up at the end of the list and waits for the answer's toast. */
    private static void pullUpUntilToast(PullToRefreshListView ptr) {
        final int toasts = ShadowToast.shownToastCount();
        scrollToEdge(ptr.getRefreshableView(), true);
        pull(ptr, false);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.shownToastCount() > toasts;
            }
        });
    }

    @Test
    public void aNextPageThatFailsTwiceShowsOneFooterAndLoadsOnTheNextPull() {
        freshBackend(10001);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_relative_exchange).performClick();
        PullToRefreshListView ptr = (PullToRefreshListView) main.findViewById(R.id.ptrlv);
        ListView list = ptr.getRefreshableView();
        waitFor(articlesAre(list, 10));

        // The server fails the next page twice: the see-all footer shows once.
        Backend.change("articles", "null");
        pullUpUntilToast(ptr);
        pullUpUntilToast(ptr);
        assertEquals(1, list.getFooterViewsCount());

        // Once it answers again, the next pull brings page 2, not a later one.
        Backend.reset();
        scrollToEdge(list, true);
        pull(ptr, false);
        waitFor(articlesAre(list, 12));
        assertEquals(1, list.getFooterViewsCount());
    }
}
