/*
 * Drives the flow recharge screen and the exchange screen under Robolectric against the Backend at
 * Backend.URL, which freshBackend resets for a given user id before each test. A recharge test
 * builds FlowRechargeActivity and types a number through lookUp, which clicks confirm and waits
 * until the carrier's plans fill the grid and the tip dialog is up. It then taps plans with
 * tapPlan and reads the confirm dialog that shown finds. Results are checked through toasts and,
 * for money, through storedBalance, which asks the backend's profile endpoint, so a balance
 * assertion sees what the server kept and not what the screen shows.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.rowsAre;
import static com.fenrivio.liuliang.TestSupport.text;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.RechargeDialog;
import com.fenrivio.liuliang.dialog.RechargeTipDialog;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class FlowRechargeAndExchangeTest {

    /** The balance the stand-in keeps for the user, as the profile request answers it. */
    private static double storedBalance(int userId) throws Exception {
        // The profile response wraps its data twice: the outer JSON has a msg field whose value is
        // itself a JSON string, so it is parsed once for msg and again for balance.
        InputStreamReader in = new InputStreamReader(
                new URL(Backend.URL + "api/device/profile?device_id=" + userId).openStream(), "UTF-8");
        String msg = JsonParser.parseReader(in).getAsJsonObject().get("msg").getAsString();
        in.close();
        return JsonParser.parseString(msg).getAsJsonObject().get("balance").getAsDouble();
    }

    /**
     * Returns the first dialog of the given class that is still on screen, or null when there is
     * none; the isShowing check skips dialogs that were shown earlier and since closed.
     */
    private static <T extends Dialog> T shown(Class<T> type) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(d) && d.isShowing()) return type.cast(d);
        }
        return null;
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Types a number, confirms it and waits for its carrier and its plans. */
    private static GridView lookUp(final Activity activity, String phone, final int plans) {
        ((EditText) activity.findViewById(R.id.recharge_phone_edittext)).setText(phone);
        activity.findViewById(R.id.recharge_button_confirm).performClick();
        final GridView grid = (GridView) activity.findViewById(R.id.recharge_type_gridview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Waiting on both the adapter count and the child count means the grid has laid
                // out its rows, so getChildAt in planTitle and tapPlan finds a view; the tip
                // dialog comes with a successful lookup.
                return grid.getAdapter().getCount() == plans && grid.getChildCount() == plans
                        && shown(RechargeTipDialog.class) != null;
            }
        });
        return grid;
    }

    private static String planTitle(GridView grid, int i) {
        return ((TextView) grid.getChildAt(i).findViewById(R.id.recharge_item_title)).getText().toString();
    }

    private static void tapPlan(GridView grid, int i) {
        // Passes the index as both position and id; getChildAt needs the grid to have laid out
        // children, so call this only after a layout pass such as the one lookUp waits for.
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    @Test
    public void aNumberShowsItsCarrierAndPlansAndARechargeTakesTheBalance() throws Exception {
        // User 10001 starts at 25.5 here: the 5-yuan plan at index 1 brings it to 20.5, and the
        // leaderboard reward of 5.00 takes the same start to 30.5.
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
        GridView grid = lookUp(activity, "13800000001", 4);

        TextView carrier = (TextView) activity.findViewById(R.id.recharge_phone_ownership);
        assertEquals("中国移动", carrier.getText().toString());
        assertEquals(View.VISIBLE, carrier.getVisibility());
        RechargeTipDialog tip = shown(RechargeTipDialog.class);
        assertEquals("您输入的号码为中国移动号码，已为您显示中国移动流量套餐", dialogText(tip, R.id.tip));
        tip.findViewById(R.id.detail_button_recharge).performClick();
        // After the lookup the grid holds the carrier's four plans, whose first is 30M, where the
        // local list shown before any lookup starts with 70M.
        assertEquals("30M", planTitle(grid, 0));
        assertEquals("售价5元", ((TextView) grid.getChildAt(1).findViewById(R.id.recharge_item_price)).getText().toString());

        // Plan 1 is the 70M plan sold for 5; the confirm sheet repeats number, flow and price
        // before any money moves.
        tapPlan(grid, 1);
        RechargeDialog confirm = shown(RechargeDialog.class);
        // A bottom sheet with its own heading: no title area above it and no dimmed backdrop.
        assertTrue(confirm.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        assertEquals(0, confirm.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        assertEquals("13800000001", dialogText(confirm, R.id.detail_recharge_phone));
        assertEquals("70M", dialogText(confirm, R.id.detail_recharge_flow));
        assertEquals("5元", dialogText(confirm, R.id.detail_recharge_spend));
        confirm.findViewById(R.id.detail_button_recharge).performClick();
        // The balance is read only after the success toast, so the backend has already applied the
        // charge when storedBalance asks.
        waitFor(toastIs("充值成功"));
        assertEquals(20.5, storedBalance(10001), 0.001);
    }

    @Test
    public void aPlanTheBalanceCannotPayIsRefused() throws Exception {
        freshBackend(200001); // balance 8.80
        Activity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
        GridView grid = lookUp(activity, "13800000002", 4);
        assertEquals("150M", planTitle(grid, 2));

        // For this user the backend refuses plan 2 with the insufficient-balance toast, and the
        // stored 8.80 is left unchanged.
        tapPlan(grid, 2);
        shown(RechargeDialog.class).findViewById(R.id.detail_button_recharge).performClick();
        waitFor(toastIs("余额不足"));
        assertEquals(8.8, storedBalance(200001), 0.001);
    }

    @Test
    public void onlyAValidNumberCanBeLookedUpAndOnlyAKnownOneUnlocksThePlans() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.recharge_phone_edittext);
        Button confirm = (Button) activity.findViewById(R.id.recharge_button_confirm);
        GridView grid = (GridView) activity.findViewById(R.id.recharge_type_gridview);

        // Confirm starts disabled with an empty field; ten digits keep it disabled and set an
        // error on the field, and eleven digits starting with 2 still do not pass, while
        // 10000000000 below does.
        assertFalse(confirm.isEnabled());
        phone.setText("1380000000");
        assertFalse(confirm.isEnabled());
        assertNotNull(phone.getError());
        phone.setText("23800000001");
        assertFalse(confirm.isEnabled());

        // Before a lookup the local plans show, and tapping one asks for a number.
        assertEquals("70M", planTitle(grid, 0));
        // With no number looked up, tapping a local plan only gives the number toast and opens no
        // confirm dialog.
        tapPlan(grid, 0);
        waitFor(toastIs("请输入正确的手机号码!"));
        assertTrue(shown(RechargeDialog.class) == null);

        // A well-formed number of no known carrier gets no carrier and no plans.
        phone.setText("10000000000");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        waitFor(toastIs("暂无信息！"));
        // A lookup with no carrier empties the carrier label and leaves all 9 local plans in the
        // grid.
        assertEquals("", ((TextView) activity.findViewById(R.id.recharge_phone_ownership)).getText().toString());
        assertEquals(9, grid.getAdapter().getCount());

        // "This phone" fills the bound number, but only with a SIM's carrier present.
        SharedUtils.putMobile(activity, "13800000001");
        phone.setText("");
        activity.findViewById(R.id.recharge_button_this_phone).performClick();
        waitFor(toastIs("请插入SIM卡"));
        assertEquals("", phone.getText().toString());
        // Without a network operator name the button refuses and leaves the field empty; giving
        // the shadow TelephonyManager an operator name lets the same tap fill the bound number and
        // enable confirm.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("中国移动");
        activity.findViewById(R.id.recharge_button_this_phone).performClick();
        assertEquals("13800000001", phone.getText().toString());
        assertTrue(confirm.isEnabled());
    }

    @Test
    public void aPlanIsOfferedOnlyWithThePlansOfTheNumberLookedUpLast() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(FlowRechargeActivity.class).setup().get();
        EditText phone = (EditText) activity.findViewById(R.id.recharge_phone_edittext);
        GridView grid = (GridView) activity.findViewById(R.id.recharge_type_gridview);

        // The carrier is known but its plans fail to come: the local plans have no id to recharge.
        Backend.change("recharge", "{\"prefixes\": {\"中国移动\": [\"138\"]}, \"plans\": {}}");
        phone.setText("13800000001");
        activity.findViewById(R.id.recharge_button_confirm).performClick();
        waitFor(toastIs("请检查网络!"));
        tapPlan(grid, 0);
        waitFor(toastIs("请输入正确的手机号码!"));
        assertTrue(shown(RechargeDialog.class) == null);

        // A number looked up with its plans, then another that has no carrier: no plan for it.
        Backend.reset();
        lookUp(activity, "13800000001", 4);
        phone.setText("10000000000");
        activity.findViewById(R.id.recharge_button_confirm).performClick();
        waitFor(toastIs("暂无信息！"));
        tapPlan(grid, 0);
        waitFor(toastIs("请输入正确的手机号码!"));
        assertTrue(shown(RechargeDialog.class) == null);
    }

    @Test
    public void exchangeTabsSwitchAndTheListTabShowsTheUsersExchanges() {
        freshBackend(10001);
        Activity activity = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.exchange_viewpager);
        TextView exchangeTab = (TextView) activity.findViewById(R.id.top_tv_exchange);
        TextView listTab = (TextView) activity.findViewById(R.id.top_tv_flow_list);
        // The selected tab takes this resource color and the other turns white; the pager moves to
        // the tapped tab at once, with no wait.
        int chosen = activity.getResources().getColor(R.color.home_bottom_background);
        assertEquals(0, pager.getCurrentItem());
        assertEquals(chosen, exchangeTab.getCurrentTextColor());
        assertEquals(Color.WHITE, listTab.getCurrentTextColor());

        listTab.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(chosen, listTab.getCurrentTextColor());
        assertEquals(Color.WHITE, exchangeTab.getCurrentTextColor());
        ListView list = ((PullToRefreshListView) activity.findViewById(R.id.flow_list_listview)).getRefreshableView();
        // The list tab loads the user's exchange log; row 0 joins the carrier and the number in
        // its project line.
        waitFor(rowsAre(list, 10));
        assertEquals("30M", text(list, 0, R.id.recharge_log_item_title));
        assertEquals("中国移动 13800000001", text(list, 0, R.id.recharge_log_item_project));

        exchangeTab.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(chosen, exchangeTab.getCurrentTextColor());
        // Going back to page 0 shows the recharge form again, so the phone field is visible on
        // that page.
        assertTrue(activity.findViewById(R.id.recharge_phone_edittext).isShown());
    }
}
