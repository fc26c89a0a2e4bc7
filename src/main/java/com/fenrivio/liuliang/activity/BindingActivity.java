/*
 * Binds a phone number to the current device id in two steps: request a captcha, then submit the
 * mobile and captcha together. Two text watchers copy the fields into the mobile and captcha
 * strings, and the click handler reads only those strings. A 180-second TimeCount locks the
 * captcha button while a code is pending and unlocks it when the timer ends or the request fails.
 * Both requests are GET URLs signed from the stored user id and a fresh timestamp. On a successful
 * bind the number is saved through SharedUtils and the page closes.
 */
package com.fenrivio.liuliang.activity;

import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.common.CheckNumber;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 绑定手机号：手机号+验证码
 */
public class BindingActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_mobile;
    private EditText edt_captcha;
    private Button btn_captcha;
    private Button btn_binding;

    /**
     * These strings track the fields on every keystroke. They start empty, so a click before any
     * typing validates "".
     */
    private String mobile = "";
    private String captcha = "";
    private CheckNumber ck;
    /**
     * It is created in init, so onDestroy relies on onCreate having finished.
     */
    private TimeCount time;
    private String mPageName = "BindingActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        initTitleBar(R.string.binding_title, 0);
        findViewById();
        init();
    }

    public void findViewById() {
        edt_mobile = (EditText) findViewById(R.id.binding_mobile_edit_text);
        edt_captcha = (EditText) findViewById(R.id.binding_captcha_edit_text);
        btn_captcha = (Button) findViewById(R.id.binding_captcha_button);
        btn_binding = (Button) findViewById(R.id.binding_button);
    }

    public void init() {
        ck = new CheckNumber(this);
        setEditTextListener(edt_mobile);
        setEditTextListener(edt_captcha);
        btn_captcha.setOnClickListener(this);
        btn_binding.setOnClickListener(this);
        // The countdown lasts 180000 ms with a tick every 500 ms, so the label counts down about
        // twice per second.
        time = new TimeCount(180000, 500);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.binding_captcha_button:
                // The button is set unclickable while the countdown runs, so an extra tap sends no
                // second captcha request.
                if (!btn_captcha.isClickable()) {
                    // 倒计时中
                    break;
                }
                if (!ck.validateMobile(mobile, edt_mobile)) {
                    MyToast.makeText(getApplicationContext(), "请输入正确的手机号", 2000).show();
                    break;
                }
                // The button is locked and the timer started before the request goes out. A quick
                // second tap cannot start a second send while the first one is in flight.
                btn_captcha.setClickable(false);
                time.start();
                getCaptcha();
                break;
            case R.id.binding_button:
                // Validation runs in order, mobile first and then captcha, and only the first
                // failing check shows a toast.
                if (!ck.validateMobile(mobile, edt_mobile)) {
                    MyToast.makeText(getApplicationContext(), "请输入正确的手机号", 2000).show();
                } else if (!ck.validateCaptcha(captcha)) {
                    MyToast.makeText(getApplicationContext(), "请输入验证码", 2000).show();
                } else {
                    Binding();
                }
                break;
            default:
                break;
        }
    }

    /**
     * One watcher per field. It uses the field's id to decide which mirror string the new text
     * goes into, and any other id is ignored.
     */
    public void setEditTextListener(final EditText edittext) {
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (edittext.getId()) {
                    case R.id.binding_mobile_edit_text:
                        mobile = s.toString();
                        break;
                    case R.id.binding_captcha_edit_text:
                        captcha = s.toString();
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * 获取验证码
     */
    public void getCaptcha() {
        // The method format string gets the binding type and the URL-encoded mobile, in that
        // order. A device id of 0 or less is sent as an empty parameter, but the sign is still
        // computed from the raw value together with the same timestamp sent in timeStamp.
        String method = getResources().getString(R.string.method_reg);
        String type = getResources().getString(R.string.type_binding);
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String url = getResources().getString(R.string.url)
                + String.format(method, type, Uri.encode(mobile))
                + "&platform=android"
                + "&secretName=YOUR_SECRET_NAME"
                + "&device_id=" + (device_id > 0 ? device_id : "")
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                //没发出验证码：停止倒计时，可以重新获取
                time.cancel();
                // cancel() does not call onFinish on a CountDownTimer, so it is called here to
                // restore the button label and make it clickable again.
                time.onFinish();
                MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject msgJson = new JSONObject(response);
                    // A reply whose success field is not "true" also ends the countdown and shows
                    // the server's msg. Any other reply leaves the countdown running until the
                    // code can be requested again.
                    if (!"true".equals(msgJson.getString("success"))) {
                        time.cancel();
                        time.onFinish();
                        MyToast.makeText(getApplicationContext(), msgJson.getString("msg"), 2000).show();
                    }
                } catch (JSONException e) {
                    // If the reply cannot be parsed, nothing is reset, so the button stays locked
                    // until the timer runs out.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 绑定手机号
     */
    public void Binding() {
        // The loading dialog is dismissed in every callback path below, both on error and on any
        // response.
        LoadingDialog.showLoading(this);
        String method = getResources().getString(R.string.method_bind_mobile);
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        // The number is copied now so that a successful response saves the number that was
        // actually sent, even if the field changes while the request is pending.
        final String phone = mobile;
        String url = getResources().getString(R.string.url)
                + String.format(method, device_id > 0 ? String.valueOf(device_id) : "",
                Uri.encode(phone), Uri.encode(captcha))
                + "&platform=android&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        if ("true".equals(msgJson.getString("success"))) {
                            // The mobile is stored only when the server reports success. The page
                            // then closes, and the server's msg is shown as the toast.
                            SharedUtils.putMobile(getBaseContext(), phone);
                            MyToast.makeText(getApplicationContext(), msgJson.getString("msg"), 2000).show();
                            finish();
                        } else {
                            MyToast.makeText(getApplicationContext(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        // A missing success or msg key, or a reply that is not JSON, ends up here.
                        MyToast.makeText(getApplicationContext(), "解析错误!", 2000).show();
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(getApplicationContext(), "未知错误!", 2000).show();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        // Stops ticks that would otherwise keep writing to btn_captcha after the page is
        // destroyed.
        time.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Umeng page timing is paired with onPageEnd in onPause and uses the same mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    /**
     * 计时器
     */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // The label is reset first, so the seconds text disappears at the moment the button
            // becomes usable again.
            btn_captcha.setText(R.string.binding_get_captcha);
            btn_captcha.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_captcha.setClickable(false);
            // Integer division truncates the time. For example, 179500 ms left shows "179s", and
            // 999 ms left shows "0s".
            btn_captcha.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
