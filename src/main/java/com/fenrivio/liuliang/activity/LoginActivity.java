/*
 * Logs in with mobile and password and stores the returned account fields through SharedUtils.
 * Text watchers mirror the two fields into strings, and the login click validates those strings
 * before any request. The mobile, device id, timestamp and sign go in the URL, and the password in
 * a POST form. On success the result is RESULT_OK with the extra login=true, and the page closes;
 * every failure shows a toast and keeps the page open.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.DeviceBean;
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
 * 手机号+密码登录；成功后保存用户信息并返回 login=true
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private EditText edt_mobile;
    private EditText edt_password;
    private Button btn_login;
    private TextView tv_register;
    private TextView tv_forget;

    /**
     * Both strings start empty and are kept up to date by the watchers, so the click handler and
     * the request never read the EditTexts themselves.
     */
    private String mobile = "";
    private String password = "";
    private CheckNumber ck;
    private String mPageName = "LoginActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitleBar(R.string.login_title, 0);
        findViewById();
        init();
    }

    public void findViewById() {
        edt_mobile = (EditText) findViewById(R.id.login_mobile_edit_text);
        edt_password = (EditText) findViewById(R.id.login_password_edit_text);
        btn_login = (Button) findViewById(R.id.login_button);
        tv_register = (TextView) findViewById(R.id.login_to_register);
        tv_forget = (TextView) findViewById(R.id.login_forget_password);
    }

    public void init() {
        ck = new CheckNumber(this);
        setEditTextListener(edt_mobile);
        setEditTextListener(edt_password);
        btn_login.setOnClickListener(this);
        tv_register.setOnClickListener(this);
        tv_forget.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_button:
                // 点击时再校验一次，输入无效不发请求
                if (!ck.validateMobile(mobile, edt_mobile)) {
                    MyToast.makeText(getApplicationContext(), "请输入正确的手机号", 2000).show();
                } else if (!ck.validatePassword(password, edt_password)) {
                    MyToast.makeText(getApplicationContext(), "请输入正确的密码", 2000).show();
                } else {
                    Login();
                }
                break;
            case R.id.login_to_register:
                // The mobile typed so far is passed along under the key "mobile", so the register
                // page can prefill it.
                Intent intent = new Intent(this, RegisterActivity2.class);
                intent.putExtra("mobile", mobile);
                startActivity(intent);
                break;
            case R.id.login_forget_password:
                startActivity(new Intent(this, ForgetPasswordActivity.class));
                break;
            default:
                break;
        }
    }

    public void setEditTextListener(final EditText edittext) {
        edittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The field's id decides which string the text goes into, and ids other than these
                // two are ignored.
                switch (edittext.getId()) {
                    case R.id.login_mobile_edit_text:
                        mobile = s.toString();
                        break;
                    case R.id.login_password_edit_text:
                        password = s.toString();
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
     * 登录
     */
    public void Login() {
        LoadingDialog.showLoading(this);
        String method = getResources().getString(R.string.method_login);
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        // This copy is the fallback stored in saveUser when the server returns no phone. Capturing
        // it now keeps it equal to the number that was sent.
        final String phone = mobile;
        // A device id of 0 or less is sent as an empty parameter. The same timestamp goes into
        // both the timeStamp parameter and the sign call.
        String url = getResources().getString(R.string.url)
                + String.format(method, Uri.encode(phone))
                + "&platform=android&secretName=YOUR_SECRET_NAME"
                + "&device_id=" + (device_id > 0 ? device_id : "")
                + "&timeStamp=" + timeStamp
                + "&sign=" + MD5.sign(device_id, timeStamp);
        // 密码放在POST表单里，不出现在网址中
        OkHttpClientManager.Param[] params = {new OkHttpClientManager.Param("password", password)};
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                // The dialog is dismissed before every branch below returns.
                LoadingDialog.dimissLoading();
                if (TextUtils.isEmpty(response)) {
                    MyToast.makeText(getApplicationContext(), "未知错误!", 2000).show();
                    return;
                }
                try {
                    JSONObject msgJson = new JSONObject(response);
                    // optString returns "" for a missing state key, so that case counts as a
                    // failure and shows msg, which may be empty.
                    if (!"true".equals(msgJson.optString("state"))) {
                        MyToast.makeText(getApplicationContext(), msgJson.optString("msg"), 2000).show();
                        return;
                    }
                    // Missing data throws JSONException. Malformed data makes Gson throw
                    // JsonParseException. Both end in the "解析错误!" toast.
                    DeviceBean bean = new Gson().fromJson(msgJson.getString("data"), DeviceBean.class);
                    // A device id of 0 or less counts as invalid, so nothing is saved and the
                    // result is not set.
                    if (bean == null || bean.getDevice_id() <= 0) {
                        MyToast.makeText(getApplicationContext(), "解析错误!", 2000).show();
                        return;
                    }
                    // The user is saved before the result is set, so the caller can read the new
                    // values from SharedUtils as soon as it resumes.
                    saveUser(bean, phone, response);
                    MyToast.makeText(getApplicationContext(), msgJson.optString("msg"), 2000).show();
                    setResult(RESULT_OK, new Intent().putExtra("login", true));
                    finish();
                } catch (JSONException e) {
                    MyToast.makeText(getApplicationContext(), "解析错误!", 2000).show();
                    e.printStackTrace();
                } catch (JsonParseException e) {
                    MyToast.makeText(getApplicationContext(), "解析错误!", 2000).show();
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 保存登录用户（与 MainActivity.updatePara 保存的字段相同）
     */
    private void saveUser(DeviceBean bean, String phone, String response) {
        SharedUtils.putUserId(getBaseContext(), bean.getDevice_id());
        SharedUtils.putBalance(getBaseContext(), bean.getBalance());
        SharedUtils.putFriendNum(getBaseContext(), bean.getFriend_num());
        // The server's phone wins, and the typed number is stored only when the server returns
        // none.
        SharedUtils.putMobile(getBaseContext(), TextUtils.isEmpty(bean.getPhone()) ? phone : bean.getPhone());
        SharedUtils.putFaceImg(getBaseContext(), bean.getHeadimg_url());
        SharedUtils.putOpenId(getBaseContext(), bean.getOpen_id());
        SharedUtils.putSourceInvite(getBaseContext(), bean.getSource_invite());
        SharedUtils.putAlipayAccount(getBaseContext(), bean.getAlipay());
        SharedUtils.putIsBindAlipay(getBaseContext(), bean.getIs_bind_alipay());
        // The whole raw response is kept as well, including the state and msg around the data
        // object.
        SharedUtils.putLoginRespones(getBaseContext(), response);
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
