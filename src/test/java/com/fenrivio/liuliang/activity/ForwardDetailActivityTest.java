/*
 * Exercises ForwardDetailActivity, the article detail screen, against the Backend. open starts it
 * with an article_id extra and waits until the WebView has been given a URL, which the tests take
 * as the sign that the article data arrived and the rewards row is filled. install registers a
 * package with the shadow PackageManager so sharing finds that app, and share clicks the share
 * button and then one target in the sheet it raises. Tests check the texts, the reward ladder bar,
 * the bottom bar that scrolling moves, and the intents a share starts, read from the shadow
 * activity.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.view.DrawView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ForwardDetailActivityTest {

    static ForwardDetailActivity open(int articleId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForwardDetailActivity.class)
                .putExtra("article_id", articleId);
        final ForwardDetailActivity activity = Robolectric.buildActivity(ForwardDetailActivity.class, intent).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // getLastLoadedUrl stays null until the WebView is given a URL, so polling it
                // waits out the article request.
                return shadowOf((WebView) activity.findViewById(R.id.forward_detail_webview)).getLastLoadedUrl() != null;
            }
        });
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        // Only packageName is filled in; the shadow PackageManager then lists the package as
        // installed for the rest of the test.
        info.packageName = pkg;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps the detail's share button and one target of the share sheet. */
    static void share(Activity activity, int target) {
        activity.findViewById(R.id.forward_detail_share_button).performClick();
        // getLatestDialog is the sheet the click just raised; it must be showing before a target
        // inside it is clicked.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(target).performClick();
    }

    @Test
    public void showsTheArticlesRewardsLadderAndPage() {
        freshBackend(10001);
        ForwardDetailActivity activity = open(101);
        assertEquals(Backend.URL + "page/article?id=101",
                shadowOf((WebView) activity.findViewById(R.id.forward_detail_webview)).getLastLoadedUrl());
        // Article 101 has 98 shares left, pays 0.30 per forward and has 35 readers.
        assertEquals("98份", text(activity, R.id.forward_detail_leave));
        assertEquals("+0.30元", text(activity, R.id.forward_detail_prize));
        assertEquals("35人", text(activity, R.id.forward_detail_read));
        // 0.30 for the forward plus the first two ladder levels (10 and 30 reads): 0.5 + 1.
        assertEquals("1.80元", text(activity, R.id.forward_detail_got_award));
        // A selected forwarded marker shows that this user has already forwarded the article.
        assertTrue(activity.findViewById(R.id.forward_detail_isForwarded).isSelected());

        ViewGroup bar = (ViewGroup) activity.findViewById(R.id.forward_detail_progress_bar);
        assertTrue(bar.getChildAt(0) instanceof DrawView);
        View seeMore = activity.findViewById(R.id.forward_detail_see_more);
        assertEquals(View.VISIBLE, seeMore.getVisibility());
        // see_more toggles the ladder bar, whose first child is the DrawView: the first click
        // shows it and the second sets it to GONE.
        seeMore.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        seeMore.performClick();
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void anArticleWithoutLadderHasNoProgress() {
        freshBackend(10001);
        ForwardDetailActivity activity = open(102);
        // Article 102 has no ladder: zero readers, zero award, the toggle hidden and nothing added
        // to the bar.
        assertEquals("0人", text(activity, R.id.forward_detail_read));
        assertEquals("0.00元", text(activity, R.id.forward_detail_got_award));
        assertEquals(View.GONE, activity.findViewById(R.id.forward_detail_see_more).getVisibility());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.forward_detail_progress_bar)).getChildCount());
    }

    @Test
    public void anUnknownArticleOrAFailedRequestIsReportedAndTheLoadingCloses() {
        freshBackend(10001);
        // Built with no intent, the activity has no article_id extra, and the backend's answer
        // gives the not-found toast.
        Robolectric.buildActivity(ForwardDetailActivity.class).setup();
        waitFor(toastIs("文章不存在"));
        // LoadingDialog.dialog is a static handle; it is null here on both error paths, which
        // shows the loading dialog was closed.
        assertNull(LoadingDialog.dialog);
        // The server fails (HTTP 500), which the app takes as a network failure.
        Backend.change("articles", "null");
        Robolectric.buildActivity(ForwardDetailActivity.class).setup();
        waitFor(toastIs("请检查网络!"));
        assertNull(LoadingDialog.dialog);
    }

    @Test
    public void scrollingSlidesTheRewardBarJustOutOfViewAndBack() {
        freshBackend(10001);
        ForwardDetailActivity activity = open(102);
        View bar = activity.findViewById(R.id.forward_detail_bottom_linear);
        WebView page = (WebView) activity.findViewById(R.id.forward_detail_webview);
        page.scrollTo(0, 100);
        // idleFor moves the main looper clock on by one second so the slide animation ends before
        // translationY is read; the 0.5 delta allows for rounding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Scrolling down by 100 moves the bar down by exactly its own height, and scrolling back
        // to 0 returns it to 0.
        assertEquals(bar.getHeight(), bar.getTranslationY(), 0.5f);
        page.scrollTo(0, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, bar.getTranslationY(), 0.5f);
    }

    @Test
    public void sharingHandsTheLinkToTheInstalledBrowser() {
        freshBackend(10001);
        install("com.UCMobile");
        ForwardDetailActivity activity = open(103);
        // With this browser package installed, the forward_share_qq target hands the share link to
        // that browser's main activity as a VIEW intent.
        share(activity, R.id.forward_share_qq);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.UCMobile.main.UCMobile", intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link carries the article id, the sharing user's device id and the target name.
        assertEquals(Backend.URL + "page/share?article_id=103&device_id=10001&to=qq", intent.getDataString());
    }

    @Test
    public void weiboGetsTheTitleAndLink() {
        freshBackend(10001);
        install("com.sina.weibo");
        final ForwardDetailActivity activity = open(103);
        share(activity, R.id.forward_share_wb);
        // The forward_share_wb intent starts only after an asynchronous step, so peek polls for it
        // without taking it off the queue, and getNextStartedActivity takes it afterwards.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("com.sina.weibo", intent.getPackage());
        String text = intent.getStringExtra(Intent.EXTRA_TEXT);
        // The text begins with the title and the per-forward reward and ends with the share link;
        // passing the text as the message shows all of it when an assertion fails.
        assertTrue(text, text.startsWith("早餐这样吃，一上午都有精神 转发赚0.20元"));
        assertTrue(text, text.endsWith(Backend.URL + "page/share?article_id=103&device_id=10001&to=weibo"));
    }

    @Test
    public void anEmptyShareLinkIsADataError() {
        // Logged out: the stand-in gives no share links.
        freshBackend(0);
        ForwardDetailActivity activity = open(103);
        share(activity, R.id.forward_share_wechat_moments);
        waitFor(toastIs("数据错误!"));
        // No activity was started, since getNextStartedActivity returns null.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
