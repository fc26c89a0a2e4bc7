package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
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

    private static final String PAGE = Backend.URL + "page/activity";

    private WebViewActivity activity;
    private WebView webView;

    /** Opens the page as Home's "web" module does; returns the page's JS bridge. */
    private WebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("title", "活动说明").putExtra("web_url", PAGE);
        activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        webView = (WebView) activity.findViewById(R.id.web_web_view);
        return (WebViewActivity) shadowOf(webView).getJavascriptInterface("appMethod");
    }

    private static Callable<Boolean> handedTo(final String pkg) {
        return new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
                return next != null && pkg.equals(next.getPackage());
            }
        };
    }

    @Test
    public void loadsThePageAndItsBridgeDownloadsAFile() {
        freshBackend(10001);
        WebViewActivity bridge = open();
        assertEquals(PAGE, shadowOf(webView).getLastLoadedUrl());
        assertEquals("活动说明", ((TextView) activity.findViewById(R.id.titlebar_title)).getText().toString());

        bridge.appDownloadFile("poster.png", Backend.URL + "img/poster.png");
        DownloadManager dm = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor c = dm.query(new DownloadManager.Query());
        assertTrue(c.moveToFirst());
        assertEquals(Backend.URL + "img/poster.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_URI)));
        assertEquals("poster.png", c.getString(c.getColumnIndex(DownloadManager.COLUMN_TITLE)));
        long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
        c.close();

        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        waitFor(toastIs("保存成功"));
    }

    @Test
    public void theBridgeSharesToWeChat() {
        freshBackend(10001);
        ForwardDetailActivityTest.install("com.tencent.mm");
        WebViewActivity bridge = open();
        bridge.appShareToWXcircle(Backend.URL + "img/share_logo.png", "邀请好友", "一起赚流量", Backend.URL + "page/invite?code=10001");
        waitFor(handedTo("com.tencent.mm"));
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(1, share.getIntExtra("scene", -1));
        assertEquals("邀请好友", share.getStringExtra("title"));
        assertEquals(Backend.URL + "page/invite?code=10001", share.getStringExtra("url"));
        assertNotNull(share.getByteArrayExtra("thumb"));

        // Without a logo the app's own icon is the thumbnail; scene 0 is a friend.
        bridge.appShareToWXwechat("", "邀请好友", "一起赚流量", Backend.URL + "page/invite?code=10001");
        share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(0, share.getIntExtra("scene", -1));
        assertNotNull(share.getByteArrayExtra("thumb"));
    }

    @Test
    public void aPayRequestReachesWeChatAndIsNeverPaid() {
        freshBackend(10001);
        WebViewActivity bridge = open();
        bridge.wechatPay("vip_month", "3");
        waitFor(toastIs("尚未安装微信客户端!"));

        ForwardDetailActivityTest.install("com.tencent.mm");
        bridge.wechatPay("vip_month", "3");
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
}
