/*
 * Tests WebViewActivity, which registers itself as the page's appMethod bridge, and
 * HtmlShareActivity with its sharehtml bridge. open() builds the screen from the extras Home's web
 * module passes and stores the activity and its WebView in fields, so each test calls it first.
 * The tests call bridge methods directly for downloads, sharing, payment, going back and opening
 * new pages. They also call the WebViewClient to see which links load in place and which are
 * handed to another app, read through handedTo and handedOut.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    /**
     * A page under Backend.URL, which counts as one of the app's own pages.
     */
    private static final String PAGE = Backend.URL + "page/activity";

    /**
     * Set by open(); null until it runs.
     */
    private WebViewActivity activity;
    private WebView webView;

    /** Opens the page as Home's "web" module does; returns the page's JS bridge. */
    private WebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "活动说明").putExtra("web_url", PAGE);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.web_web_view);
        // The object registered as appMethod is cast to WebViewActivity, so the activity is its
        // own bridge.
        return (WebViewActivity) shadowOf(webView).getJavascriptInterface("appMethod");
    }

    private static Callable<Boolean> handedTo(final String pkg) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Peeks without removing, so the same intent can still be taken with
                // getNextStartedActivity after the wait.
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && pkg.equals(next.getPackage());
            }
        };
    }

    /** The address the screen handed to another app (the browser), or null. */
    private static String handedOut() {
        // Takes the next start off the application's list; its data string is the address handed
        // over.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getDataString();
    }

    @Test
    public void loadsThePageAndItsBridgeDownloadsAFile() {
        freshBackend(10001);
        WebViewActivity bridge = open();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("活动说明", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());

        // appDownloadFile takes the title first and the address second; the request is then
        // queryable through DownloadManager.
        bridge.appDownloadFile("poster.png", Backend.URL + "img/poster.png");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals(Backend.URL + "img/poster.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("poster.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        c.close();

        // Sends the completion broadcast for that id; the success toast follows it.
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(toastIs("保存成功"));
    }

    @Test
    public void theBridgeSharesToWeChat() {
        freshBackend(10001);
        // Shares go only to an installed com.tencent.mm package, so it is registered first.
        ForwardDetailActivityTest.install("com.tencent.mm");
        WebViewActivity bridge = open();
        bridge.appShareToWXcircle(Backend.URL + "img/share_logo.png", "邀请好友", "一起赚流量", Backend.URL + "page/invite?code=10001");
        waitFor(handedTo("com.tencent.mm"));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // appShareToWXcircle sends scene 1, against 0 for appShareToWXwechat below, and the
        // thumbnail bytes are built from the logo address.
        assertEquals(1, share.getIntExtra("scene", -1));
        assertEquals("邀请好友", share.getStringExtra("title"));
        assertEquals(Backend.URL + "page/invite?code=10001", share.getStringExtra("url"));
        assertNotNull(share.getByteArrayExtra("thumb"));

        // Without a logo the app's own icon is the thumbnail; scene 0 is a friend.
        bridge.appShareToWXwechat("", "邀请好友", "一起赚流量", Backend.URL + "page/invite?code=10001");
        // An empty logo address still yields a thumbnail.
        share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, share.getIntExtra("scene", -1));
        assertNotNull(share.getByteArrayExtra("thumb"));
    }

    @Test
    public void aPayRequestReachesWeChatAndIsNeverPaid() {
        freshBackend(10001);
        WebViewActivity bridge = open();
        bridge.wechatPay("vip_month", "3");
        // With the package not installed, the request ends in this toast.
        waitFor(toastIs("尚未安装微信客户端!"));

        ForwardDetailActivityTest.install("com.tencent.mm");
        bridge.wechatPay("vip_month", "3");
        // The pay intent is started from the activity, so the activity's list is polled rather
        // than the application's.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tencent.mm", pay.getPackage());
        // The stand-in's second order (the first was made before WeChat was installed).
        assertEquals("wx_standin_2", pay.getStringExtra("pay_prepayid"));
        assertEquals("Sign=WXPay", pay.getStringExtra("pay_packagevalue"));
        // WeChat never answers: the page stays open and nothing comes back.
        assertTrue(!activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void onlyTheAppsOwnPagesGetTheBridge() throws Exception {
        freshBackend(10001);
        final WebViewActivity bridge = open();
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A link on the app's page to another site goes to the browser; the app's own links load here.
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://example.com/"));
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("https://example.com/", handedOut());
        // A link under Backend.URL is not handed out and loads in the same view.
        client.shouldOverrideUrlLoading(webView, Backend.URL + "page/goods?id=1");
        assertEquals(Backend.URL + "page/goods?id=1", shadowOf(webView).getLastLoadedUrl());

        // The page's go-back call comes on the bridge's thread; the WebView is used on the UI thread.
        shadowOf(webView).setCanGoBack(true);
        // A separate thread plays the bridge's thread; after join appGoBack has returned, but
        // goBack runs only once the main looper idles, since it is posted there.
        Thread js = new Thread(new Runnable() {
            public void run() {
                bridge.appGoBack();
            }
        });
        js.start();
        js.join();
        assertEquals(0, shadowOf(webView).getGoBackInvocations());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // A new page at another site's address has no bridge, and its links load in place (a shop's page).
        bridge.appLoadUrl("https://example.com/item");
        // The new screen's intent is taken from the application and built into a second
        // WebViewActivity.
        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        WebView otherView = (WebView) other.findViewById(R.id.web_web_view);
        assertNull(shadowOf(otherView).getJavascriptInterface("appMethod"));
        // On a page outside Backend.URL the client loads the link in the same view instead of
        // handing it out.
        shadowOf(otherView).getWebViewClient().shouldOverrideUrlLoading(otherView, "https://example.com/shop");
        assertEquals("https://example.com/shop", shadowOf(otherView).getLastLoadedUrl());
    }

    @Test
    public void theSharePageSendsOutsideLinksToTheBrowserAndSharesWithoutItsLogo() throws Exception {
        freshBackend(10001);
        ForwardDetailActivityTest.install("com.tencent.mm");
        // The logo cannot be fetched.
        Backend.change("share", "{\"title\": \"邀请你一起转发赚流量\", \"content\": \"一起赚流量\", \"logo\": \"http://127.0.0.1:1/logo.png\"}");
        // Port 1 on the loopback address makes the logo fetch fail; the sent share must still
        // carry a thumbnail.
        HtmlShareActivity share = Robolectric.buildActivity(HtmlShareActivity.class).setup().get();
        WebView view = (WebView) share.findViewById(R.id.html_share_webview);
        String page = shadowOf(view).getLastLoadedUrl();
        // The page address begins with the share page and device_id=10001.
        assertTrue(page, page.startsWith(Backend.URL + "page/html-share?device_id=10001"));
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "https://example.com/"));
        assertEquals(page, shadowOf(view).getLastLoadedUrl());
        assertEquals("https://example.com/", handedOut());

        Object bridge = shadowOf(view).getJavascriptInterface("sharehtml");
        // toWeixinMoment is found and invoked by reflection, as the page would call it.
        java.lang.reflect.Method moment = bridge.getClass().getMethod("toWeixinMoment");
        moment.setAccessible(true);
        moment.invoke(bridge);
        waitFor(handedTo("com.tencent.mm"));
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("邀请你一起转发赚流量", sent.getStringExtra("title"));
        assertNotNull(sent.getByteArrayExtra("thumb"));
    }
}
