/*
 * Tests the turntable and daily sign-in screens as reached from HomeFragment by logged-in user
 * 10001, and which pages opened from the turntable keep its JavaScript bridge. tapOnHome hosts
 * HomeFragment in a bare FragmentActivity, waits for the balance to load, taps a view and polls
 * for the screen it starts. The turntable's liuliang bridge is driven by reflection through js, as
 * the page's script would drive it, since Robolectric runs no page script. spin asks for a spin
 * and waits for the tableResult call the activity loads back into the WebView, and won unpacks a
 * winning call into its JSON result.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.fragment.HomeFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class TurnTableAndSignInTest {

    /** Shows Home for the logged-in user, taps a view on it and returns the screen it starts. */
    private static Intent tapOnHome(int viewId, final Class<?> target) {
        // A bare FragmentActivity hosts Home alone, without MainActivity's other tabs.
        final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final HomeFragment home = new HomeFragment();
        // Marks the fragment visible, as a pager does for the page it shows.
        home.setUserVisibleHint(true);
        // commitNow attaches the fragment at once, so getView() on the next line is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        final TextView balance = (TextView) home.getView().findViewById(R.id.home_user_balance);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return balance.getText().toString().startsWith("\uffe5");
            }
        });
        home.getView().findViewById(viewId).performClick();
        final Intent[] started = new Intent[1];
        // A one-element array lets the anonymous Callable store the intent it finds; starts of
        // other screens are taken off the list and ignored while polling.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent next = shadowOf(host).getNextStartedActivity();
                if (next != null && next.getComponent().getClassName().equals(target.getName())) {
                    started[0] = next;
                }
                return started[0] != null;
            }
        });
        return started[0];
    }

    private static Object js(Object bridge, String method) throws Exception {
        Method m = bridge.getClass().getMethod(method);
        // setAccessible lets the call go through even when the bridge's class is not public.
        m.setAccessible(true);
        return m.invoke(bridge);
    }

    /** Spins as the page's button does and returns the tableResult call the page gets back. */
    private static String spin(final WebView web, Object bridge) throws Exception {
        // Replaces the last loaded URL, so a tableResult call left from an earlier spin cannot end
        // the wait at once.
        web.loadUrl("about:blank");
        js(bridge, "callTable");
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl().startsWith("javascript:tableResult(");
            }
        });
        return shadowOf(web).getLastLoadedUrl();
    }

    private static JSONObject won(String call) throws Exception {
        // Only a win, status 1, matches. The quoted second argument is wrapped in a JSON array so
        // its escapes are undone, then parsed as an object:
        // javascript:tableResult(1,"{\"prize\":\"0\"}") gives {"prize":"0"}.
        Matcher m = Pattern.compile("javascript:tableResult\\(1,(\".*\")\\)").matcher(call);
        assertTrue(call, m.matches());
        return new JSONObject(new JSONArray("[" + m.group(1) + "]").getString(0));
    }

    @Test
    public void aSpinPaysPrizeMinusSpendUntilTheSpinsRunOut() throws Exception {
        freshBackend(10001);
        Intent intent = tapOnHome(R.id.home_event_left, TurnTableActivity.class);
        Activity activity = Robolectric.buildActivity(TurnTableActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.turn_table_webview);
        // The activity loads its page from the bundled assets.
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        Object bridge = shadowOf(web).getJavascriptInterface("liuliang");

        // What the page shows before a spin: the stand-in's prizes, spend, spins and the balance Home stored.
        JSONArray prizes = new JSONArray((String) js(bridge, "getTurnTableGaiLv"));
        assertEquals(6, prizes.length());
        assertEquals("0.5元", prizes.getJSONObject(2).getString("title"));
        assertEquals("0.5", js(bridge, "getTableSpend"));
        assertEquals(3, js(bridge, "getTurnTableTimes"));
        assertEquals("25.5", js(bridge, "getBalance"));
        // The page (which Robolectric does not run) calls only the bridge's JavascriptInterface methods.
        String page = new Scanner(activity.getAssets().open("index.html"), "UTF-8").useDelimiter("\\A").next();
        assertTrue(page.contains("function tableResult(result, msg)") && page.contains("function webGoBack()"));
        // Each name found as app.name( in the page is looked up with no parameter types, so it
        // must be a public no-argument bridge method, and it must carry @JavascriptInterface for
        // the page to reach it.
        Matcher calls = Pattern.compile("app\\.(\\w+)\\(").matcher(page);
        while (calls.find()) {
            Method m = bridge.getClass().getMethod(calls.group(1));
            assertTrue(m.getName(), m.isAnnotationPresent(JavascriptInterface.class));
        }

        // The stand-in's prizes come in a fixed order: 0.5, 0, 1; each spin costs 0.5.
        String[][] spins = {{"0.5", "25.50", "25.5"}, {"0", "25.00", "25.0"}, {"1", "25.50", "25.5"}};
        for (int i = 0; i < spins.length; i++) {
            JSONObject result = won(spin(web, bridge));
            assertEquals(spins[i][0], result.getString("prize"));
            assertEquals(spins[i][1], result.getString("balance"));
            assertEquals(spins[i][2], js(bridge, "getBalance"));
            // Spins left fall from 3 to 2, 1 and 0.
            assertEquals(2 - i, js(bridge, "getTurnTableTimes"));
            assertEquals(1, js(bridge, "getResult"));
        }

        // No spins left: refused, nothing spent.
        assertEquals("javascript:tableResult(2,\"今日次数已用完\")", spin(web, bridge));
        // The stored balance is still 25.5 after the refused spin, within a float tolerance of
        // 0.001.
        assertEquals(25.5f, SharedUtils.getBalance(activity), 0.001f);
    }

    @Test
    public void signingInShowsTheDaysRewardAndTheSignedDays() {
        freshBackend(10001);
        Intent intent = tapOnHome(R.id.home_sign_in_button, DailyFlowActivity.class);
        // As with the turntable, the screen is built from the intent Home started.
        Activity activity = Robolectric.buildActivity(DailyFlowActivity.class, intent).setup().get();
        // Two days signed before today: today is the third in a row.
        assertEquals("今日签到获得：0.30元", ((TextView) activity.findViewById(R.id.daily_flow_today_get)).getText().toString());
        assertEquals("已签到3天", ((TextView) activity.findViewById(R.id.daily_flow_sign_days)).getText().toString());
        ListView list = (ListView) activity.findViewById(R.id.daily_flow_listview);
        assertEquals(3, list.getAdapter().getCount());
        // Rows run newest first, and on these values the reward grows by 0.10 for each day of the
        // run: 0.10, 0.20, then 0.30 today.
        String[][] rows = {{LocalDate.now().toString(), "0.30"}, {LocalDate.now().minusDays(1).toString(), "0.20"},
                {LocalDate.now().minusDays(2).toString(), "0.10"}};
        for (int i = 0; i < rows.length; i++) {
            // getView with no view to reuse builds a fresh row, whether or not it is on screen.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(rows[i][0], ((TextView) row.findViewById(R.id.daily_flow_item_date)).getText().toString());
            assertEquals(rows[i][1], ((TextView) row.findViewById(R.id.daily_flow_item_gift)).getText().toString());
        }
    }
    /** Opens the screen the page's appLoadUrl call starts, with the address it gives. */
    private static WebView loadUrlFrom(Object bridge, String url) throws Exception {
        // appLoadUrl takes the address as a String; the screen it starts is read from the
        // application's started-activity list and built as a TurnTableActivity.
        Method m = bridge.getClass().getMethod("appLoadUrl", String.class);
        m.setAccessible(true);
        m.invoke(bridge, url);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity page = Robolectric.buildActivity(TurnTableActivity.class, next).setup().get();
        return (WebView) page.findViewById(R.id.turn_table_webview);
    }

    @Test
    public void pagesTheTurntableOpensKeepTheBridgeOnlyOnTheAppsOwnPages() throws Exception {
        freshBackend(10001);
        // Opened directly with rules rather than through Home, so only the screen's own WebView
        // settings are under test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TurnTableActivity.class)
                .putExtra("rules", "{\"turn_table_spend\": \"0.5\", \"turn_table_times\": 3, \"turn_table_maxTimes\": 3}");
        Activity activity = Robolectric.buildActivity(TurnTableActivity.class, intent).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.turn_table_webview);
        // The asset page needs no file access: it only talks to the bridge.
        assertFalse(web.getSettings().getAllowFileAccessFromFileURLs());
        assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());

        // A page of the app's server, opened without turntable rules, keeps the bridge.
        WebView own = loadUrlFrom(shadowOf(web).getJavascriptInterface("liuliang"), Backend.URL + "page/turntable");
        // The page under Backend.URL, reached through the asset page's bridge, loads in the new
        // screen.
        assertEquals(Backend.URL + "page/turntable", shadowOf(own).getLastLoadedUrl());
        Object bridge = shadowOf(own).getJavascriptInterface("liuliang");
        // With no rules extra the spend reads 0.0.
        assertEquals("0.0", js(bridge, "getTableSpend"));
        // Its link to another site goes to the browser, not into the view.
        assertTrue(shadowOf(own).getWebViewClient().shouldOverrideUrlLoading(own, "https://example.com/"));
        // true from the client means the view does not load the link: the last loaded URL is
        // unchanged and the address goes out as the data of a started intent.
        assertEquals(Backend.URL + "page/turntable", shadowOf(own).getLastLoadedUrl());
        assertEquals("https://example.com/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        // A page at another site's address gets no bridge.
        assertNull(shadowOf(loadUrlFrom(bridge, "https://example.com/")).getJavascriptInterface("liuliang"));
    }
}
