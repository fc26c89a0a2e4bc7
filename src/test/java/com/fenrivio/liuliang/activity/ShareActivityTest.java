/*
 * Robolectric tests of the invite-sharing screen. open fetches the user's rank list with
 * OkHttpClientManager and starts ShareActivity with that body as the response extra. It keeps the
 * controller in a static field so the @After step can destroy the screen. The tests check the
 * counts and friend rows drawn from that body. They then tap the share button and a target in the
 * share dialog, and read either the intent started for the installed app or the toast shown when
 * there is nothing to share. One test leaves mid-share and checks that nothing is started
 * afterwards.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.TestSupport;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    /** Home's "share_friend_list" module: method_user_ranklist(user, 8), its body handed over as "response". */
    static ShareActivity open(int userId) {
        final String[] body = new String[1];
        String ts = MD5.timeStamp();
        // The URL fills the method_user_ranklist format with the user id and a count of 8, then
        // appends the platform, a timestamp and an MD5 sign made from the user id and that
        // timestamp.
        String url = Backend.URL + String.format(RuntimeEnvironment.getApplication().getString(R.string.method_user_ranklist),
                String.valueOf(userId), 8) + "&platform=android&secretName=YOUR_SECRET_NAME&timeStamp=" + ts
                + "&sign=" + MD5.sign(userId, ts);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            // An error stores an empty body instead of null, so the wait below ends either way.
            public void onError(Request request, Exception e) {
                body[0] = "";
            }

            public void onResponse(String response) {
                body[0] = response;
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return body[0] != null;
            }
        });
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareActivity.class).putExtra("response", body[0]);
        // Kept in the static field so leave() can tear this screen down after the test.
        screen = Robolectric.buildActivity(ShareActivity.class, intent).setup();
        return screen.get();
    }

    private static ActivityController<ShareActivity> screen;

    /** Leaving the screen clears its static WeChat handle, as on a device. */
    @After
    public void leave() {
        // The leaving test destroys the screen itself, so teardown runs only on a screen still
        // alive.
        if (!screen.get().isDestroyed()) {
            screen.pause().stop().destroy();
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent shareBy(final Activity activity, int target) {
        activity.findViewById(R.id.share_button).performClick();
        // The share dialog is the latest dialog shown; clicking the target view inside it picks
        // the app.
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // peek leaves the intent in place so getNextStartedActivity below can return it;
                // the start comes only after the share info loads, hence the wait.
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void showsTheInvitedFriendsAndSharesTheInviteToWeChat() {
        freshBackend(10001);
        ForwardDetailActivityTest.install("com.tencent.mm");
        ShareActivity activity = open(10001);
        // In this body user 10001 has 1 invited friend, a total of 3 and rank 1.
        assertEquals("1", text(activity, R.id.share_user_num));
        assertEquals("3", text(activity, R.id.share_total));
        assertEquals("1", text(activity, R.id.share_my_position));
        ListView list = (ListView) activity.findViewById(R.id.share_listview);
        // The list also holds footer views, so they are subtracted to count only friend rows.
        assertEquals(1, TestSupport.rows(list) - list.getFooterViewsCount());
        assertEquals("(200002)", TestSupport.text(list, 0, R.id.share_friend_id));
        assertEquals("3.20元", TestSupport.text(list, 0, R.id.share_friend_balance));

        Intent wx = shareBy(activity, R.id.share_wechat_friend);
        assertEquals("com.tencent.mm", wx.getPackage());
        // The friend target gives scene 0, and the title, the invite link carrying the user's code
        // and a thumbnail travel as extras.
        assertEquals(0, wx.getIntExtra("scene", -1));
        assertEquals("邀请你一起转发赚流量", wx.getStringExtra("title"));
        assertEquals(Backend.URL + "page/invite?code=10001", wx.getStringExtra("url"));
        assertNotNull(wx.getByteArrayExtra("thumb"));
    }

    /** The user leaves while the share is under way: its info and logo come after the screen is gone. */
    @Test
    public void leavingWhileTheShareIsUnderWayDropsIt() throws Exception {
        freshBackend(10001);
        ForwardDetailActivityTest.install("com.tencent.mm");
        ShareActivity activity = open(10001);
        activity.findViewById(R.id.share_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_friend).performClick();
        // The screen is destroyed right after the tap, before the share's info and logo have come
        // back.
        screen.pause().stop().destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the static loading-dialog handle is null before going on.
                return LoadingDialog.dialog == null;
            }
        });
        // The sleep gives the background requests time to finish, and idling the main looper runs
        // any callbacks they posted; none of them may start an activity.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void sharesTheInviteToQqZone() {
        freshBackend(10001);
        ForwardDetailActivityTest.install("com.tencent.mobileqq");
        ShareActivity activity = open(10001);
        Intent qq = shareBy(activity, R.id.share_qq_zone);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // The zone target sets cflag 1 and sends the summary, with the invite link as targetUrl.
        assertEquals(1, qq.getIntExtra("cflag", 0));
        assertEquals("转发文章、完成任务就能换流量，快来加入！", qq.getStringExtra("summary"));
        assertEquals(Backend.URL + "page/invite?code=10001", qq.getStringExtra("targetUrl"));
    }

    @Test
    public void loggedOutThereIsNothingToShare() {
        freshBackend(0);
        ForwardDetailActivityTest.install("com.tencent.mm");
        ShareActivity activity = open(0);
        // Signed out, the count is 0 and the list holds only its footer.
        assertEquals("0", text(activity, R.id.share_user_num));
        ListView list = (ListView) activity.findViewById(R.id.share_listview);
        assertEquals(1, list.getFooterViewsCount());
        activity.findViewById(R.id.share_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat_moments).performClick();
        // With nothing loaded, the share is refused with a toast and no app is started.
        waitFor(TestSupport.toastIs("无内容可分享!"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
