/*
 * Robolectric tests drive CouponActivity against a freshly seeded stub backend, reached at a local
 * address. Answers arrive asynchronously, so every test first polls with waitFor until the
 * expected content shows, and only then clicks or asserts. The pager helpers find the visible page
 * by its position, and the list helpers read rows by binding a new view holder. Started intents
 * are taken from the Robolectric shadows, and sometimes the target activity is then built from
 * them. The WeChat test edits the seeded coupon data and pushes it with Backend.change before the
 * activity is created.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.nextStarted;
import static com.fenrivio.liuliang.TestSupport.pull;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.dialog.DownloadBrowserDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileReader;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CouponActivityTest {

    /**
     * The prefix every link the stub backend hands out is expected to begin with; the assertions
     * append paths such as "page/goods?id=3".
     */
    private static final String URL = "http://127.0.0.1:18080/";

    /** The page the pager shows now. */
    private static View page(ViewPager pager) {
        // ViewPager keeps neighbouring pages as children too, so child order says nothing about
        // which page is shown. The current page is the child whose left edge is currentItem times
        // the pager width; for example, item 2 on a 1080-wide pager sits at left 2160.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return child;
            }
        }
        // This happens when no child sits at that offset yet, as before layout or before data
        // arrive; showing() catches it so that polling goes on.
        throw new AssertionError("no page " + pager.getCurrentItem());
    }

    private static String title(ViewPager pager) {
        return ((TextView) page(pager).findViewById(R.id.tv_coupon_vp_title)).getText().toString();
    }

    /**
     * This is a waitFor condition that turns true once the current page's title equals the text,
     * and the AssertionError from page() counts as not yet.
     */
    private static Callable<Boolean> showing(final ViewPager pager, final String title) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                try {
                    return title.equals(title(pager));
                } catch (AssertionError e) {
                    return false;
                }
            }
        };
    }

    /**
     * Each page holds its own previous, next and image views, so the lookup must start from the
     * current page rather than from the activity.
     */
    private static void click(ViewPager pager, int id) {
        page(pager).findViewById(id).performClick();
    }

    @Test
    public void goodsPageThroughAndOpenTheirLink() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.coupon_viewpager);
        // The goods list loads asynchronously, so the first title must show before the prices on
        // that page can be read.
        waitFor(showing(pager, "夏季纯棉T恤 男女同款"));
        assertEquals("￥ 39.0", ((TextView) page(pager).findViewById(R.id.tv_coupon_vp_after_price)).getText().toString());
        assertEquals("现价 ￥59.0", ((TextView) page(pager).findViewById(R.id.tv_coupon_vp_before_price)).getText().toString());

        // No page before the first, none after the last.
        String[] titles = {"夏季纯棉T恤 男女同款", "便携保温杯 500ml", "无线蓝牙耳机", "家用抽纸 24包"};
        // On the first page, previous must leave the index at 0.
        click(pager, R.id.tv_previous);
        assertEquals(0, pager.getCurrentItem());
        // The index changes as soon as the click lands, but the title is checked only after
        // waiting, because the page content is bound later.
        for (int i = 1; i < 4; i++) {
            click(pager, R.id.tv_next);
            assertEquals(i, pager.getCurrentItem());
            waitFor(showing(pager, titles[i]));
        }
        // At index 3, the last of four pages, next must not move.
        click(pager, R.id.tv_next);
        assertEquals(3, pager.getCurrentItem());
        click(pager, R.id.tv_previous);
        waitFor(showing(pager, titles[2]));

        // Tapping the image of the third goods starts WebViewActivity. That activity is then built
        // from the captured intent to check the URL it actually loads.
        click(pager, R.id.iv_coupon_vp);
        Intent goods = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), goods.getComponent().getClassName());
        assertTrue(goods.getBooleanExtra("gotoTaobaoClose", false));
        Activity web = Robolectric.buildActivity(WebViewActivity.class, goods).setup().get();
        assertEquals(URL + "page/goods?id=3",
                shadowOf((WebView) web.findViewById(R.id.web_web_view)).getLastLoadedUrl());
    }

    @Test
    public void historyListsPastIssuesUntilTheNoMoreFooter() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        // Switching to the history tab is what triggers the first history request.
        activity.findViewById(R.id.coupon_tab_history).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.coupon_history_recyclerview);
        // Issue 2 (3 goods): a date row and two rows of two; the odd one leaves the right half empty.
        waitFor(itemsAre(list, 3));
        assertEquals("第2期 好物推荐", text(list, 0, R.id.tv_text));
        // The date row spans the list, so its title stands centred.
        assertEquals(list.getWidth(), list.findViewHolderForAdapterPosition(0).itemView.getWidth());
        assertEquals("厨房收纳架", text(list, 1, R.id.tv_title1));
        assertEquals("儿童绘本套装", text(list, 1, R.id.tv_title2));
        assertEquals("领券减5元", text(list, 2, R.id.tv_get_coupon1));
        assertEquals(View.INVISIBLE, holder(list, 2).itemView.findViewById(R.id.ll_item_right).getVisibility());

        // Swiping up at the end loads issue 1, then the footer; after it nothing more is asked.
        swipeToEnd(list);
        waitFor(itemsAre(list, 5));
        assertEquals("第1期 居家必备", text(list, 3, R.id.tv_text));
        swipeToEnd(list);
        waitFor(itemsAre(list, 6));
        waitFor(toastIs("没有更多了"));
        assertEquals(2, list.getAdapter().getItemViewType(5));
        // A swipe after the footer must not ask for more rows; idling for 500 ms gives any stray
        // answer time to arrive before the count is checked at 6.
        swipeToEnd(list);
        idle(500);
        assertEquals(6, list.getAdapter().getItemCount());

        // The right coupon button in row 1 opens the coupon page, and its address travels in the
        // web_url extra.
        holder(list, 1).itemView.findViewById(R.id.tv_get_coupon2).performClick();
        Intent coupon = shadowOf(activity).getNextStartedActivity();
        assertEquals(URL + "page/coupon?id=6", coupon.getStringExtra("web_url"));
    }

    @Test
    public void sharingWithoutQqOrABrowserOffersTheBrowserDownload() {
        // Here neither QQ nor a browser is registered with the shadow package manager. Choosing QQ
        // must therefore show DownloadBrowserDialog rather than start any activity.
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        waitFor(showing((ViewPager) activity.findViewById(R.id.coupon_viewpager), "夏季纯棉T恤 男女同款"));
        activity.findViewById(R.id.coupon_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_share_qq).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                return d instanceof DownloadBrowserDialog && d.isShowing();
            }
        });
        assertNull(shadowOf(activity).getNextStartedActivity());
        ShadowDialog.getLatestDialog().findViewById(R.id.download_qq).performClick();
        // The download intent is started through the application, not the activity, so it is read
        // from the application's shadow.
        Intent download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(URL + "page/download/qq-browser", download.getDataString());
    }

    @Test
    public void aWeChatShareWhoseLogoFailsToLoadGoesWithoutIt() throws Exception {
        freshBackend(10001);
        // The seeded coupon data is reloaded, and share_logo is pointed at a path that doesn't
        // exist. It is pushed to the backend before the activity is built, so the first fetch
        // already sees it.
        JsonObject coupons = JsonParser.parseReader(new FileReader("stubs/backend/seed.json"))
                .getAsJsonObject().getAsJsonObject("coupons");
        coupons.getAsJsonObject("share").addProperty("share_logo", "api/no-such-logo");
        Backend.change("coupons", coupons.toString());
        // Registering this package name with the shadow package manager makes WeChat look
        // installed, so the WeChat share path is taken.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);
        Activity activity = Robolectric.buildActivity(CouponActivity.class).setup().get();
        waitFor(showing((ViewPager) activity.findViewById(R.id.coupon_viewpager), "夏季纯棉T恤 男女同款"));

        activity.findViewById(R.id.coupon_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.forward_share_wechat_friend).performClick();
        // Even though the logo fails to load, a share must still be sent to WeChat as ACTION_SEND.
        Intent sent = nextStarted(activity);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
    }

    /**
     * A new holder is created and bound instead of using one on screen, so rows outside the
     * visible area can be read without scrolling. Every call builds new views, so clicks on them
     * go straight to the adapter's bound listeners.
     */
    private static RecyclerView.ViewHolder holder(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) holder(list, position).itemView.findViewById(id)).getText().toString();
    }

    /**
     * This is a waitFor condition that is met once the adapter reports exactly n rows.
     */
    private static Callable<Boolean> itemsAre(final RecyclerView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == n;
            }
        };
    }

    /** Scrolls to the last row and swipes up there, as a finger would. */
    private static void swipeToEnd(RecyclerView list) {
        // It scrolls first and then idles 100 ms, so that the last row is laid out before pull
        // acts on the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        idle(100);
        pull(list, false);
    }

    /** Runs the main looper for a while (answers to any request made arrive meanwhile). */
    private static void idle(long ms) {
        // The condition ignores app state and turns true only after the deadline, so waitFor keeps
        // running for the full duration.
        final long until = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= until;
            }
        });
    }
}
