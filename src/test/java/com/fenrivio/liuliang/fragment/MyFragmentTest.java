package com.fenrivio.liuliang.fragment;

import static com.fenrivio.liuliang.TestSupport.freshBackend;
import static com.fenrivio.liuliang.TestSupport.shownDialogWith;
import static com.fenrivio.liuliang.TestSupport.toastIs;
import static com.fenrivio.liuliang.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.LoginActivity;
import com.fenrivio.liuliang.activity.MainActivity;
import com.fenrivio.liuliang.common.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    private static Activity myTabOf(int userId) {
        freshBackend(userId);
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.bottom_relative_my).performClick();
        return main;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loggedOutThenAfterLoginTheIdBalanceAndFriendsAndFeedbackOpens() {
        Activity main = myTabOf(0);
        assertEquals("登录/注册", text(main, R.id.my_user_id));
        assertEquals("--", text(main, R.id.my_user_balance));
        assertEquals("--", text(main, R.id.my_friend_num));

        main.findViewById(R.id.my_user_id).performClick();
        ShadowActivity.IntentForResult toLogin = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), toLogin.intent.getComponent().getClassName());
        assertEquals(1, toLogin.requestCode);
        final Activity login = Robolectric.buildActivity(LoginActivity.class, toLogin.intent).setup().get();
        ((EditText) login.findViewById(R.id.login_mobile_edit_text)).setText("13800000001");
        ((EditText) login.findViewById(R.id.login_password_edit_text)).setText("123456");
        login.findViewById(R.id.login_button).performClick();
        waitFor(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return login.isFinishing();
            }
        });
        shadowOf(main).receiveResult(toLogin.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
        assertEquals("ID:10001", text(main, R.id.my_user_id));
        assertEquals("25.5", text(main, R.id.my_user_balance));
        // 200002 was invited by 10001.
        assertEquals("1", text(main, R.id.my_friend_num));

        shadowOf(main).getNextStartedActivity();
        main.findViewById(R.id.my_advise_feedback).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theInviteCodeNeedsSixDigitsAndAValidOneIsBoundAndShown() {
        Activity main = myTabOf(10001);
        main.findViewById(R.id.my_btn_source_invite).performClick();
        Dialog dialog = shownDialogWith(R.id.invatition_code_edittext);
        EditText code = (EditText) dialog.findViewById(R.id.invatition_code_edittext);
        View confirm = dialog.findViewById(R.id.confirm_invitation_button);

        code.setText("20000");
        confirm.performClick();
        assertEquals("邀请码输入有误\n邀请码为邀请人ID,包含6-7位数字", ShadowToast.getTextOfLatestToast());
        // Six digits, but no such user: the stand-in refuses it.
        code.setText("123456");
        confirm.performClick();
        waitFor(toastIs("邀请码不存在"));
        assertTrue(dialog.isShowing());
        assertEquals(0, SharedUtils.getSourceInvite(main));

        code.setText("200001");
        confirm.performClick();
        waitFor(toastIs("绑定成功"));
        assertFalse(dialog.isShowing());
        assertEquals("推荐人200001", text(main, R.id.my_source_invite));
        assertEquals(View.VISIBLE, main.findViewById(R.id.my_source_invite).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.my_btn_source_invite).getVisibility());
    }
}
