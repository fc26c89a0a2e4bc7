/*
 * Exercises the account screens end to end against the local Backend: registration, login,
 * password reset, logout, mobile binding and where passwords travel in requests. Each test starts
 * with freshBackend to reset the Backend and set the stored user id (0 for logged out), then
 * builds screens with Robolectric, types into fields by id and clicks. TestSupport.waitFor then
 * pumps the main looper until a toast, a finishing screen or a captcha recorded by the Backend
 * appears. Screens started for a result are built from the exact intent their caller sent, and
 * their result is replayed into the caller with receiveResult, so the caller's reaction is checked
 * as well. Stored state is read back through SharedUtils and, where needed, from Backend paths
 * fetched over HTTP.
 */
package com.fenrivio.liuliang.activity;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fenrivio.backend.Backend;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String textOf(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Screens finish in reaction to HTTP answers that arrive later, so tests poll isFinishing
     * through waitFor instead of checking it once after a click.
     */
    private static Callable<Boolean> finishing(final Activity a) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        };
    }

    /** Waits until the stand-in has "sent" a new captcha to the phone and returns it. */
    private static String captchaSentTo(final String phone, final String before) {
        // Polls Backend.captchaFor until it holds a code that differs from before; passing null as
        // before accepts the first code issued for the phone.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String c = Backend.captchaFor(phone);
                return c != null && !c.equals(before);
            }
        });
        return Backend.captchaFor(phone);
    }

    /** The stand-in's answer to a path. */
    private static String get(String path) throws IOException {
        InputStream in = new URL(Backend.URL + path).openStream();
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    /** Starts the screen with the intent its caller sent. */
    private static <T extends Activity> T open(Class<T> type, Intent sent) {
        // Fails when the caller started nothing or a different screen, and builds the activity
        // from that same intent so extras such as mobile reach it.
        assertNotNull(sent);
        assertEquals(type.getName(), sent.getComponent().getClassName());
        return Robolectric.buildActivity(type, sent).setup().get();
    }

    private static String nextStarted(Activity a) {
        // Takes, and so consumes, the next activity started for a result; only the class name is
        // returned and the request code is dropped.
        return shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    /**
     * Built without an intent, MainActivity shows its default tab; idle() runs the work the tab
     * click posted, so the My tab's views are filled before tests read them.
     */
    private static MainActivity mainOnMyTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.bottom_relative_my);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the screen it was given so callers can chain into waitFor(finishing(login)); the
     * click only sends the request, and the answer arrives later.
     */
    private static LoginActivity logIn(LoginActivity login, String phone, String password) {
        type(login, R.id.login_mobile_edit_text, phone);
        type(login, R.id.login_password_edit_text, password);
        click(login, R.id.login_button);
        return login;
    }

    @Test
    public void registerCountsDownRefusesAWrongCaptchaAndKeepsTheNewUser() throws IOException {
        freshBackend(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_mobile_edit_text, "13700000007");
        click(login, R.id.login_to_register);
        // The number typed on the login screen travels as the mobile extra and is shown prefilled
        // on the register screen.
        Intent sent = shadowOf(login).getNextStartedActivity();
        assertEquals("13700000007", sent.getStringExtra("mobile"));
        RegisterActivity2 reg = open(RegisterActivity2.class, sent);
        assertEquals("13700000007", textOf(reg, R.id.register_mobile_edit_text));

        TextView captchaButton = (TextView) reg.findViewById(R.id.register_captcha_button);
        captchaButton.performClick();
        String code = captchaSentTo("13700000007", null);
        // The regex accepts 100s to 199s, so the countdown shows seconds counting down from a
        // value in that range, and the button cannot be clicked while it runs.
        assertTrue(captchaButton.getText().toString().matches("1[0-9]{2}s"));
        assertFalse(captchaButton.isClickable());

        // A wrong captcha is refused by the stand-in.
        type(reg, R.id.register_captcha_edit_text, "000000".equals(code) ? "111111" : "000000");
        type(reg, R.id.register_password_edit_text, "12345");
        // With the other fields unchanged, the button stays disabled for the five-character
        // password and becomes enabled for the seven-character one.
        assertFalse(reg.findViewById(R.id.register_button).isEnabled());
        type(reg, R.id.register_password_edit_text, "pass123");
        assertTrue(reg.findViewById(R.id.register_button).isEnabled());
        click(reg, R.id.register_button);
        waitFor(toastIs("验证码错误"));
        // A refused captcha keeps the register screen open so the user can correct the code.
        assertFalse(reg.isFinishing());

        type(reg, R.id.register_captcha_edit_text, code);
        type(reg, R.id.register_password_edit_text, "pass1234");
        click(reg, R.id.register_button);
        // Registration finishes the screen but leaves the stored user id at 0, so registering does
        // not log the user in.
        waitFor(finishing(reg));
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, SharedUtils.getUserId(app()));

        // The countdown ends after 180 s and the button asks again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(181));
        assertEquals(reg.getString(R.string.get_prompt_captcha), captchaButton.getText().toString());
        assertTrue(captchaButton.isClickable());

        // Back on the login screen the new account logs in as the stand-in's new user.
        logIn(login, "13700000007", "pass1234");
        waitFor(finishing(login));
        int id = SharedUtils.getUserId(app());
        assertTrue(id > 0);
        assertTrue(get("api/device/profile?device_id=" + id).contains("13700000007"));
        assertEquals("13700000007", SharedUtils.getMobile(app()));
    }

    @Test
    public void loginFromMyTabRefusesAWrongPasswordThenStoresTheUserAndReturnsLogin() {
        freshBackend(0);
        MainActivity main = mainOnMyTab();
        assertEquals("登录/注册", textOf(main, R.id.my_user_id));
        // The title bar's notice and leaderboard buttons ask for the same result as every other caller.
        click(main, R.id.titlebar_notice_relative);
        // Each getNextStartedActivityForResult call consumes that request, so every click's
        // request code is read on its own, and all three callers here use 1.
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        click(main, R.id.titlebar_leaderboard);
        assertEquals(1, shadowOf(main).getNextStartedActivityForResult().requestCode);
        click(main, R.id.my_user_id);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, sent.requestCode);
        LoginActivity login = open(LoginActivity.class, sent.intent);

        // Input the screen itself refuses.
        logIn(login, "1380000000", "123456");
        waitFor(toastIs("请输入正确的手机号"));

        logIn(login, "13800000001", "wrong1");
        waitFor(toastIs("手机号或密码错误"));
        assertFalse(login.isFinishing());
        // A refused login stores nothing: the id stays 0 and the stored mobile stays empty.
        assertEquals(0, SharedUtils.getUserId(app()));
        assertEquals("", SharedUtils.getMobile(app()));

        logIn(login, "13800000001", "123456");
        waitFor(finishing(login));
        ShadowActivity shadow = shadowOf(login);
        // Defaulting to false makes a missing login extra fail the check, so the result must
        // actually carry login=true.
        assertTrue(shadow.getResultIntent().getBooleanExtra("login", false));
        assertEquals(10001, SharedUtils.getUserId(app()));
        assertEquals("13800000001", SharedUtils.getMobile(app()));

        // MainActivity reads the result and the My tab shows the user.
        shadowOf(main).receiveResult(sent.intent, shadow.getResultCode(), shadow.getResultIntent());
        assertEquals("ID:10001", textOf(main, R.id.my_user_id));
        // The balance text only has to match whatever balance SharedUtils now holds, whichever
        // value the login stored.
        assertEquals(String.valueOf(SharedUtils.getBalance(app())), textOf(main, R.id.my_user_balance));
    }

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        freshBackend(0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.login_forget_password);
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, shadowOf(login).getNextStartedActivity());

        type(forget, R.id.forget_mobile_edit_text, "13800000001");
        click(forget, R.id.forget_captcha_button);
        String code = captchaSentTo("13800000001", null);
        type(forget, R.id.forget_captcha_edit_text, code);
        // A password with URL characters arrives whole.
        type(forget, R.id.forget_password_edit_text, "new+pass&9");
        assertTrue(forget.findViewById(R.id.modify_button).isEnabled());
        click(forget, R.id.modify_button);
        waitFor(finishing(forget));
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // Logging in with the old password must now fail before the new one succeeds.
        logIn(login, "13800000001", "123456");
        waitFor(toastIs("手机号或密码错误"));
        logIn(login, "13800000001", "new+pass&9");
        waitFor(finishing(login));
        assertEquals(10001, SharedUtils.getUserId(app()));
    }

    @Test
    public void logoutFromSettingsGoesBackToIdZero() {
        freshBackend(10001);
        SharedUtils.putMobile(app(), "13800000001");
        SharedUtils.putSourceInvite(app(), 200001);
        MainActivity main = mainOnMyTab();
        assertEquals("ID:10001", textOf(main, R.id.my_user_id));
        click(main, R.id.my_setting);
        ShadowActivity.IntentForResult sent = shadowOf(main).getNextStartedActivityForResult();
        // Settings is started with request code 3, distinct from the 1 used for login.
        assertEquals(3, sent.requestCode);
        SettingActivity setting = open(SettingActivity.class, sent.intent);

        click(setting, R.id.setting_logout);
        // Logout finishes the screen within the click itself, with no wait, and clears both the id
        // and the mobile.
        assertTrue(setting.isFinishing());
        assertEquals(0, SharedUtils.getUserId(app()));
        assertEquals("", SharedUtils.getMobile(app()));

        // Replaying settings' result makes MainActivity refresh the My tab, which then shows the
        // login prompt and -- for the balance.
        shadowOf(main).receiveResult(sent.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("登录/注册", textOf(main, R.id.my_user_id));
        assertEquals("--", textOf(main, R.id.my_user_balance));

        // Logged out, settings has nothing to log out of.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.setting_logout).isShown());
    }

    @Test
    public void bindingAMobileLetsHomesExchangeAndRechargeThrough() {
        freshBackend(10001);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final GridView modules = (GridView) main.findViewById(R.id.home_functional_module);
        // The module grid is filled from an asynchronous answer; at least two items must be
        // present because items 0 and 1 are clicked.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return modules.getAdapter() != null && modules.getAdapter().getCount() > 1;
            }
        });
        modules.performItemClick(null, 0, 0); // 流量兑换, target_type exchange_list
        // With no mobile bound, the first module opens BindingActivity for a result, and the
        // second module leads to the same screen, checked by class name only.
        BindingActivity binding = open(BindingActivity.class, shadowOf(main).getNextStartedActivityForResult().intent);
        modules.performItemClick(null, 1, 1); // 流量充值, target_type recharge_list
        assertEquals(BindingActivity.class.getName(), nextStarted(main));

        type(binding, R.id.binding_mobile_edit_text, "13700000008");
        click(binding, R.id.binding_captcha_button);
        String code = captchaSentTo("13700000008", null);
        type(binding, R.id.binding_captcha_edit_text, "000000".equals(code) ? "111111" : "000000");
        click(binding, R.id.binding_button);
        waitFor(toastIs("验证码错误"));
        // A refused captcha leaves the stored mobile empty.
        assertEquals("", SharedUtils.getMobile(app()));

        type(binding, R.id.binding_captcha_edit_text, code);
        click(binding, R.id.binding_button);
        waitFor(finishing(binding));
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        assertEquals("13700000008", SharedUtils.getMobile(app()));

        // Once the mobile is bound, the same two items open ExchangeActivity with request code 2
        // and FlowRechargeActivity instead of binding.
        modules.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult exchange = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ExchangeActivity.class.getName(), exchange.intent.getComponent().getClassName());
        assertEquals(2, exchange.requestCode);
        modules.performItemClick(null, 1, 1);
        assertEquals(FlowRechargeActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void aRefusedCaptchaSaysWhyAndTheButtonFollowsEveryField() {
        freshBackend(0);
        // Both register screens go through identical checks in turn.
        for (Class<? extends Activity> screen : java.util.Arrays.asList(RegisterActivity2.class, RegisterActivity.class)) {
            Activity reg = Robolectric.buildActivity(screen).setup().get();
            type(reg, R.id.register_mobile_edit_text, "13800000001");
            TextView captchaButton = (TextView) reg.findViewById(R.id.register_captcha_button);
            // The toast history is cleared so the wait for the same text on the second screen
            // cannot succeed on the first screen's toast.
            ShadowToast.reset();
            captchaButton.performClick();
            waitFor(toastIs("该手机号已注册"));
            // A refused captcha request leaves the button as it started, with the prompt text and
            // clickable, and no countdown running.
            assertEquals(reg.getString(R.string.get_prompt_captcha), captchaButton.getText().toString());
            assertTrue(captchaButton.isClickable());
            // The captcha typed last enables the button; a phone changed last to a wrong one disables it.
            type(reg, R.id.register_password_edit_text, "pass1234");
            type(reg, R.id.register_captcha_edit_text, "123456");
            assertTrue(reg.findViewById(R.id.register_button).isEnabled());
            // Shortening the mobile to seven digits after the other fields are valid disables the
            // button again, so validity is rechecked on each field change, not only when the
            // captcha is typed.
            type(reg, R.id.register_mobile_edit_text, "1380000");
            assertFalse(reg.findViewById(R.id.register_button).isEnabled());
        }

        // The reset screen refuses a captcha for an unregistered number, and its modify button
        // still follows the filled fields alone.
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.forget_mobile_edit_text, "13700000009");
        forget.findViewById(R.id.forget_captcha_button).performClick();
        waitFor(toastIs("该手机号未注册"));
        assertTrue(forget.findViewById(R.id.forget_captcha_button).isClickable());
        type(forget, R.id.forget_password_edit_text, "pass1234");
        type(forget, R.id.forget_captcha_edit_text, "123456");
        assertTrue(forget.findViewById(R.id.modify_button).isEnabled());

        BindingActivity binding = Robolectric.buildActivity(BindingActivity.class).setup().get();
        type(binding, R.id.binding_mobile_edit_text, "13800000001");
        binding.findViewById(R.id.binding_captcha_button).performClick();
        // Binding refuses a captcha for a number already bound elsewhere, with the button left
        // clickable for another try.
        waitFor(toastIs("该手机号已被绑定"));
        assertTrue(binding.findViewById(R.id.binding_captcha_button).isClickable());
    }

    @Test
    public void passwordsGoInTheRequestBodyNotInTheAddress() throws Exception {
        freshBackend(0);
        // Reaches the OkHttp client inside OkHttpClientManager through its private getInstance and
        // mOkHttpClient by reflection, so an interceptor can record the URL of every request the
        // screens send.
        Method instance = OkHttpClientManager.class.getDeclaredMethod("getInstance");
        instance.setAccessible(true);
        Field client = OkHttpClientManager.class.getDeclaredField("mOkHttpClient");
        client.setAccessible(true);
        // A CopyOnWriteArrayList lets the interceptor add from OkHttp's request threads while the
        // test thread later reads the list.
        final List<String> addresses = new CopyOnWriteArrayList<String>();
        Interceptor recorder = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                addresses.add(chain.request().urlString());
                return chain.proceed(chain.request());
            }
        };
        // The recorder is added to the client's own interceptor list and removed in finally, so it
        // does not stay attached when an assertion fails.
        List<Interceptor> interceptors = ((OkHttpClient) client.get(instance.invoke(null))).interceptors();
        interceptors.add(recorder);
        try {
            // Each password reaches the stand-in whole: it logs in, or only the captcha is refused.
            LoginActivity login = logIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "13800000001", "123456");
            waitFor(finishing(login));
            for (Class<? extends Activity> screen : java.util.Arrays.asList(RegisterActivity2.class, RegisterActivity.class)) {
                Activity reg = Robolectric.buildActivity(screen).setup().get();
                type(reg, R.id.register_mobile_edit_text, "13700000007");
                // No captcha was ever issued for this phone, so 000000 is refused, and that
                // refusal shows the request with its password was received.
                type(reg, R.id.register_captcha_edit_text, "000000");
                type(reg, R.id.register_password_edit_text, "pass1234");
                ShadowToast.reset();
                click(reg, R.id.register_button);
                waitFor(toastIs("验证码错误"));
            }
            ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
            type(forget, R.id.forget_mobile_edit_text, "13800000001");
            type(forget, R.id.forget_captcha_edit_text, "000000");
            type(forget, R.id.forget_password_edit_text, "pass1234");
            ShadowToast.reset();
            click(forget, R.id.modify_button);
            waitFor(toastIs("验证码错误"));
        } finally {
            interceptors.remove(recorder);
        }
        // One login, two register attempts and one reset make exactly four requests, and no URL
        // among them may contain a password= parameter or the typed password.
        assertEquals(4, addresses.size());
        for (String address : addresses) {
            assertFalse(address, address.contains("password=") || address.contains("pass1234"));
        }
    }
}
