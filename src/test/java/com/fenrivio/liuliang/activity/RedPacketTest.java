/*
 * Robolectric tests of the red-packet board and the packet page it opens. The board is a
 * RecyclerView whose item at position 1 holds a ten-cell GridView; each cell's tag is its state.
 * The helpers wait until the grid shows an expected tag string before reading it. Tapping a
 * claimable cell starts RedPackageDetailAct for result with the page URL and cell position. On
 * that page the floating packet posts the claim, a popup confirms it, and the returned result
 * makes the board reload. claimElsewhere claims directly over HTTP, so the board, or a page
 * already open, meets packets taken outside it.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RedPacketTest {

    /** The board's ten-cell grid once it is laid out with these cell tags (see {@link #tags}). */
    private static GridView grid(final Activity board, final String tags) {
        final RecyclerView rv = (RecyclerView) board.findViewById(R.id.rv_red_package);
        // A one-slot array lets the anonymous Callable hand back the grid it found.
        final GridView[] grid = new GridView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The grid's holder is null until the RecyclerView has bound position 1, and its
                // cells count only once laid out; the tag check also waits out a board still
                // showing older data after a reload.
                RecyclerView.ViewHolder row = rv.findViewHolderForAdapterPosition(1);
                grid[0] = row == null ? null : (GridView) row.itemView.findViewById(R.id.gv_red_package);
                return grid[0] != null && grid[0].getChildCount() == 10 && tags.equals(tags(grid[0]));
            }
        });
        return grid[0];
    }

    /** Cell states as the board tags them: 0 locked, 1 claimable, 2 claimed. */
    private static String tags(GridView grid) {
        StringBuilder sb = new StringBuilder();
        // Tags are Integers, so a grid reads for example 1011110000; the loop expects ten children
        // to be present.
        for (int i = 0; i < 10; i++) sb.append(grid.getChildAt(i).getTag());
        return sb.toString();
    }

    private static String money(GridView grid, int cell) {
        TextView tv = (TextView) grid.getChildAt(cell).findViewById(R.id.tv_red_package_money);
        // A hidden amount reads as an empty string, so an unclaimed cell gives "".
        return tv.getVisibility() == View.VISIBLE ? tv.getText().toString() : "";
    }

    /** Taps a cell and returns the detail screen it asks for, or null when it asks for none. */
    private static ShadowActivity.IntentForResult tap(Activity board, GridView grid, int cell) {
        // The cell index serves as both the position and the id.
        grid.performItemClick(grid.getChildAt(cell), cell, cell);
        final ShadowActivity shadow = shadowOf(board);
        final ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadow.getNextStartedActivityForResult();
                // The wait ends once an activity was started for result, or once no dialog is
                // showing; a tap that opens nothing therefore ends here with null.
                return started[0] != null || ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        return started[0];
    }

    /**
     * Starts the packet's page as the board asked and lets it load: the page reports its height
     * through the "jo" bridge, which places the floating packet.
     */
    private static Activity openPage(Intent intent) throws Exception {
        Activity detail = Robolectric.buildActivity(RedPackageDetailAct.class, intent).setup().get();
        WebView web = (WebView) detail.findViewById(R.id.web_web_view);
        String url = intent.getStringExtra("web_url");
        // The page must load exactly the web_url extra that the board put in the intent.
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The WebView shadow has no engine: it never takes a size (it gets the frame it fills
        // here) and reports a zoom of 0, so the page counts as one screen and the packet shows.
        shadowOf(Looper.getMainLooper()).idle();
        View frame = (View) web.getParent();
        // The fields are set directly to give the WebView its frame's width and height, since
        // nothing else gives it a size here.
        ReflectionHelpers.setField(web, "mRight", frame.getWidth());
        ReflectionHelpers.setField(web, "mBottom", frame.getHeight());
        // onPageFinished is called by hand because the shadow loads nothing and never calls back.
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        Object jo = shadowOf(web).getJavascriptInterface("jo");
        // setAccessible lets the reflective call reach run even when the bridge class is not
        // public; the argument is the page height, passed as text.
        Method run = jo.getClass().getMethod("run", String.class);
        run.setAccessible(true);
        run.invoke(jo, "3000");
        return detail;
    }

    /** The user claims a packet on another device: the detail request, then the reward post. */
    private static void claimElsewhere(int userId, int cell) throws Exception {
        // device_id carries the user id, and the same query tail goes into both requests.
        String tail = "device_id=" + userId + "&platform=android";
        InputStreamReader in = new InputStreamReader(
                new URL(Backend.URL + "api/redpacket/detail?position=" + cell + "&" + tail).openStream(), "UTF-8");
        // The filler_id from the detail answer is the fid that the reward post needs for this
        // cell.
        String fid = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("data").get("filler_id").getAsString();
        in.close();
        HttpURLConnection post = (HttpURLConnection) new URL(Backend.URL + "api/redpacket/reward?platform=android").openConnection();
        post.setDoOutput(true);
        OutputStream out = post.getOutputStream();
        // The reward is posted as a form body holding the tail, the position and the fid.
        out.write((tail + "&position=" + cell + "&fid=" + fid).getBytes("UTF-8"));
        out.close();
        // getResponseCode sends the request and must read 200; closing the input stream then frees
        // the connection.
        assertEquals(200, post.getResponseCode());
        post.getInputStream().close();
    }

    @Test
    public void aClaimableCellOpensItsPageWhoseFloatingPacketPaysAndTheBoardReloadsWithItClaimed() throws Exception {
        freshBackend(10001);
        Activity board = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        // 12:00 open, 18:00 not yet; two finished tasks (login, a friend) unlock cells 2-5.
        GridView grid = grid(board, "1011110000");

        // Cell 2 is claimable, so tapping it starts the detail page for request code 1 with the
        // page URL and the position.
        ShadowActivity.IntentForResult open = tap(board, grid, 2);
        assertEquals(1, open.requestCode);
        assertEquals(RedPackageDetailAct.class.getName(), open.intent.getComponent().getClassName());
        String pageUrl = open.intent.getStringExtra("web_url");
        assertEquals(Backend.URL + "page/redpacket?position=2", pageUrl);
        assertEquals(2, open.intent.getIntExtra("position", -1));

        Activity detail = openPage(open.intent);
        View floating = detail.findViewById(R.id.iv_floating);
        assertEquals(View.VISIBLE, floating.getVisibility());

        // Clicking the floating packet claims it; the popup comes only after the reward reply,
        // hence the wait.
        floating.performClick();
        final TextView[] popup = new TextView[1];
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Dialog d = ShadowDialog.getLatestDialog();
                popup[0] = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_popup);
                return popup[0] != null;
            }
        });
        assertEquals("恭喜获得 0.10 元", popup[0].getText().toString());
        // Tapping the popup's background closes it and finishes the page with RESULT_FIRST_USER;
        // idling the main looper runs the finish.
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_bg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(detail).getResultCode());

        Intent result = shadowOf(detail).getResultIntent();
        // Handing that result back makes the board reload: cell 2 goes from 1 to 2 and shows its
        // claimed amount.
        shadowOf(board).receiveResult(open.intent, shadowOf(detail).getResultCode(), result);
        grid = grid(board, "1021110000");
        assertEquals("已领 0.10 元", money(grid, 2));
    }

    @Test
    public void theBoardTellsClaimedLockedAndClaimableCellsApartAndAPacketTakenMeanwhileIsRefused() throws Exception {
        freshBackend(10001);
        // Cells 0 and 3 are claimed before the board opens, so it must show them with tag 2 and
        // their amounts.
        claimElsewhere(10001, 0);
        claimElsewhere(10001, 3);
        Activity board = Robolectric.buildActivity(RedPacketActivity.class).setup().get();
        GridView grid = grid(board, "2012110000");
        // Cell 0 paid 0.50 and cell 3 paid 0.20; cell 2 is claimable but hides its amount.
        assertEquals("已领 0.50 元", money(grid, 0));
        assertEquals("已领 0.20 元", money(grid, 3));
        assertEquals("", money(grid, 2));
        RecyclerView rv = (RecyclerView) board.findViewById(R.id.rv_red_package);
        // The grid's row is inflated without its parent, yet spans the board: five wide cells.
        assertEquals(rv.getWidth(), grid.getWidth());
        // Position 3 may lie off screen, so it is scrolled in and laid out before its holder is
        // read. It is the sign-in condition, shown as not done, while position 2 shows as
        // finished.
        rv.scrollToPosition(3);
        shadowOf(Looper.getMainLooper()).idle();
        View signIn = rv.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("完成每日签到", ((TextView) signIn.findViewById(R.id.tv_condition)).getText().toString());
        assertEquals(View.VISIBLE, signIn.findViewById(R.id.tv_unfinish).getVisibility());
        assertEquals(View.VISIBLE, rv.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.iv_finished).getVisibility());

        // A claimed cell's view reused for an open cell, then for a locked one, takes each one's state.
        View reused = grid.getAdapter().getView(3, null, grid);
        // Cell 4 is claimable, so binding it onto the claimed cell's view gives tag 1.
        assertEquals(1, grid.getAdapter().getView(4, reused, grid).getTag());
        // Rebinding the view to claimed cell 3 and then to locked cell 7 must leave tag 0 and the
        // disabled image, so each binding has to reset both the tag and the image.
        grid.getAdapter().getView(3, reused, grid);
        grid.getAdapter().getView(7, reused, grid);
        assertEquals(0, reused.getTag());
        ImageView image = (ImageView) reused.findViewById(R.id.iv_red_package);
        assertEquals(R.drawable.red_package_disable, shadowOf(image.getDrawable()).getCreatedFromResId());

        // Locked and claimed cells open nothing.
        assertNull(tap(board, grid, 1));
        assertNull(tap(board, grid, 0));
        assertNull(tap(board, grid, 3));

        // Cell 4 is still claimable when tapped; the claim elsewhere happens while its page is
        // already open.
        ShadowActivity.IntentForResult open = tap(board, grid, 4);
        Activity detail = openPage(open.intent);
        claimElsewhere(10001, 4);
        detail.findViewById(R.id.iv_floating).performClick();
        // The reward post is refused: a toast says the packet was taken, the page stays open and
        // no result is set, so the code stays RESULT_CANCELED.
        waitFor(toastIs("红包已领取"));
        assertFalse(detail.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
    }
}
