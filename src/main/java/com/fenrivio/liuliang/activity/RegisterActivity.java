/*
 * Runs a sign-up screen where the user enters a phone number, a verification code and a password.
 * A TextWatcher on each field copies its text into a field and turns the code and register buttons
 * on or off through CheckNumber. Pressing the code button starts a three-minute countdown and
 * sends a GET request for a code. If that request fails or the server does not report success, the
 * callbacks stop the countdown and free the button. Pressing register POSTs the phone and code in
 * the query string and the password in the form body, then closes the screen on success. Page
 * views are reported to Umeng analytics.
 */
package com.fenrivio.liuliang.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@Deprecated
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
    private EditText edt_mobile,edt_captcha,edt_password;
    private Button btn_captcha,btn_register;
    private TextView tv_toLogin;

    /**
     * These mirror the three input fields and are read when each request is built. Each is
     * overwritten on every keystroke by the watcher from setEditTextListener, and mobile is also
     * seeded from the launching intent, so any of them can still be null before its field first
     * changes.
     */
    private String mobile,password,captcha;
    private CheckNumber ck;
    /**
     * A single countdown shared by the click handler and the code-request callbacks, which cancel
     * it when no code was sent.
     */
    private TimeCount time;
    /**
     * Page label passed to MobclickAgent in both onResume and onPause, so start and end events
     * pair up.
     */
    private String mPageName = "RegisterActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // The order matters: views must exist before init attaches listeners to them, and init
        // must run before getSaveMobile, because setText there fires the watchers, which use ck
        // and both buttons.
        findViewById();
        init();
        getSaveMobile(savedInstanceState);
    }
    public void findViewById(){
    	tv_toLogin=(TextView) findViewById(R.id.register_to_login);
    	edt_mobile = (EditText) findViewById(R.id.register_mobile_edit_text);
    	edt_captcha=(EditText) findViewById(R.id.register_captcha_edit_text);
    	edt_password = (EditText) findViewById(R.id.register_password_edit_text);
    	btn_captcha=(Button) findViewById(R.id.register_captcha_button);
    	btn_register=(Button) findViewById(R.id.register_button);
    }
    public void init(){
    	ck=new CheckNumber(this);
    	setEditTextListener(edt_mobile);
    	setEditTextListener(edt_captcha);
    	setEditTextListener(edt_password);
    	
    	tv_toLogin.setOnClickListener(this);
    	btn_captcha.setOnClickListener(this);
    	btn_register.setOnClickListener(this);
    	// 180000 ms is a three-minute lock on the code button, with a tick every 500 ms; one
    	// instance is reused and restarted on each click.
    	time=new TimeCount(180000,500);
    }
    /**获取注册前输入的手机号*/
    public void getSaveMobile(Bundle savedInstanceState){
        // A null bundle means a fresh launch, so the number typed on the previous screen comes
        // from the "mobile" extra.
        if (savedInstanceState == null) {
            mobile = getIntent().getStringExtra("mobile");
            // setText fires onTextChanged, so mobile is set again and both buttons are validated
            // right away; a missing extra leaves the field empty.
            edt_mobile.setText(mobile);
        } else {
            // On recreation, the saved bundle is handed to onRestoreInstanceState instead of
            // reading the intent again.
            onRestoreInstanceState(savedInstanceState);
        }
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_to_login:
                finish();
                break;
            case R.id.register_captcha_button:
                // The countdown starts before the request is sent, so the button locks while the
                // request is in flight; getCaptcha's callbacks undo this when no code goes out.
                time.start();
            	getCaptcha();
                break;
            case R.id.register_button:
                Register("注册中...");
                break;
        }
    }

    /**
     * Installs one watcher per field and tells the fields apart by their view id, so all three can
     * share one anonymous class.
     */
    public void setEditTextListener(final EditText edittext) {
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                switch (edittext.getId()) {
                    case R.id.register_mobile_edit_text:
                        mobile = s.toString();
                        // This enabled flag comes from mobile validation only. The countdown
                        // changes clickability separately, so the button responds only when both
                        // allow it.
                        btn_captcha.setEnabled(ck.validateMobile(mobile,edt_mobile));
                        validateSignUp();
                        break;
                    case R.id.register_captcha_edit_text:
                        captcha = s.toString();
                        validateSignUp();
                        break;
                    case R.id.register_password_edit_text:
                        password = s.toString();
                        validateSignUp();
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
  //判断是否可以进入注册
    public void validateSignUp(){
    	// All three checks must pass to enable register. Because && short-circuits, the password
    	// and code checks are skipped as soon as an earlier one fails.
    	btn_register.setEnabled(ck.validateMobile(mobile,edt_mobile)
    			&&ck.validatePassword(password,edt_password)
    			&&ck.validateCaptcha(captcha));
    }
    /**获取验证码*/
    public void getCaptcha() {
        String method=getResources().getString(R.string.method_reg);
        String type=getResources().getString(R.string.type_register);
        int device_id = SharedUtils.getUserId(this);
        String timeStamp=MD5.timeStamp();
        // The code-request template is filled with the type and the encoded phone. device_id is
        // sent as an empty value when it is not positive, but the sign is still computed from the
        // raw device_id and the timestamp.
        String url=getResources().getString(R.string.url)
        		+String.format(method,type,encodeParam(mobile))
        		+"&platform=android"
                +"&secretName=YOUR_SECRET_NAME"
                +"&device_id="+ ((device_id > 0) ? device_id : "")
                +"&timeStamp="+timeStamp
                +"&sign="+ MD5.sign(device_id,timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
                        @Override
                        public void onError(Request request, Exception e) {
                            //没发出验证码：停止倒计时，可以重新获取
                            time.cancel();
                            // CountDownTimer.cancel does not call onFinish, so it is called
                            // directly to restore the label and make the button clickable again.
                            time.onFinish();
                            MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
                        }

                        @Override
                        public void onResponse(String response) {
                            try {
                                JSONObject msgJson=new JSONObject(response);
                                // Success is compared as the string "true". A missing key makes
                                // getString throw, and the catch below only logs it, so in that
                                // case the countdown keeps running.
                                if(!"true".equals(msgJson.getString("success"))){
                                    time.cancel();
                                    time.onFinish();
                                    MyToast.makeText(getApplicationContext(),msgJson.getString("msg"), 2000).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
        );
    }

    /**注册*/
    public void Register(String dialogMsg) {
        // The loading dialog shown here is dismissed in both callbacks, so every outcome closes
        // it.
        LoadingDialog.showLoading(this);
        String url=getResources().getString(R.string.url)
        +getResources().getString(R.string.method_profile);
        int device_id = SharedUtils.getUserId(this);
        String timeStamp=MD5.timeStamp();
        // Phone and code are URL-encoded into the query. The password is kept out of the URL and
        // sent in the POST body below.
        String param="phone="+encodeParam(mobile)+"&code="+encodeParam(captcha)
                +"&platform=android&secretName=YOUR_SECRET_NAME"
                +"&device_id="+ ((device_id > 0) ? device_id : "")
                +"&timeStamp="+timeStamp
                +"&sign="+MD5.sign(device_id,timeStamp);
        url+=param;
        //密码放在POST表单里，不出现在网址中
        OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("password", String.valueOf(password))};
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
                    @Override
                    public void onError(Request request, Exception e) {
                    	LoadingDialog.dimissLoading();
                        MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
                    }

                    @Override
                    public void onResponse(String response) {
                    	LoadingDialog.dimissLoading();
                        if(!TextUtils.isEmpty(response)){
                            try {
                                JSONObject msgJson=new JSONObject(response);
                                if("true".equals(msgJson.getString("success"))){
                                    MyToast.makeText(getApplicationContext(), "注册成功", 2000).show();
                                    // On success the screen closes and the user goes back to the
                                    // previous activity.
                                    finish();
                                }else{
                                    MyToast.makeText(getApplicationContext(),msgJson.getString("msg"), 2000).show();
                                }
                            } catch (JSONException e) {
                                // Reached for malformed JSON or a missing "success" or "msg" key.
                                MyToast.makeText(getApplicationContext(), "解析错误!", 2000).show();
                                e.printStackTrace();
                            }
                        }else {
                            MyToast.makeText(getApplicationContext(), "未知错误!", 2000).show();
                        }
                    }
                }
        );
    }

    /**
     * String.valueOf turns a null input into the text "null" before encoding. UTF-8 is always
     * supported on the Java platform, so the checked exception is rethrown as unchecked.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }
    @Override
	public void onResume() {
	    super.onResume();
	    // Opens the page-view span that onPause closes with the same mPageName.
	    MobclickAgent.onPageStart(mPageName);
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd(mPageName);
	    MobclickAgent.onPause(this);
	}
    /**计时器*/
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {
            btn_captcha.setText(R.string.get_prompt_captcha);
            btn_captcha.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btn_captcha.setClickable(false);
            // Integer division gives whole seconds, e.g. 179500 ms left shows "179s".
            btn_captcha.setText(millisUntilFinished / 1000 + "s");
        }
    }
}
