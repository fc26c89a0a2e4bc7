/*
 * Checks phone numbers, passwords and captcha strings; the phone and password checks also set or
 * clear an error on an EditText, taking message text from the Context given at construction.
 */
package com.fenrivio.liuliang.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenrivio.liuliang.R;

/**
 * 输入校验：手机号、密码、验证码。参数可为null（视为未输入）。
 * 输入不为空且不合法时在EditText上显示错误提示，否则清除提示。
 */
public class CheckNumber {

    private Context context;

    public CheckNumber(Context context) {
        this.context = context;
    }

    /**
     * 11位、以1开头的手机号
     */
    public boolean validateMobile(String mobile, EditText editText) {
        if (TextUtils.isEmpty(mobile)) {
            setError(editText, null);
            return false;
        }
        // String.matches needs the whole string to match, so exactly 11 digits starting with 1
        // pass; 12 digits, 11 starting with 2, spaces or a leading + all fail.
        boolean valid = mobile.matches("1\\d{10}");
        setError(editText, valid ? null : context.getString(R.string.check_mobile_error));
        return valid;
    }

    /**
     * 6-16位密码
     */
    public boolean validatePassword(String password, EditText editText) {
        if (TextUtils.isEmpty(password)) {
            setError(editText, null);
            return false;
        }
        // Length counts UTF-16 chars, spaces included; lengths 6 and 16 pass, 5 and 17 fail.
        boolean valid = password.length() >= 6 && password.length() <= 16;
        setError(editText, valid ? null : context.getString(R.string.check_password_error));
        return valid;
    }

    /**
     * 验证码不为空
     */
    public boolean validateCaptcha(String captcha) {
        // The isEmpty test must come first, since trim on null would throw; trim then rejects
        // input made only of spaces.
        return !TextUtils.isEmpty(captcha) && captcha.trim().length() > 0;
    }

    private void setError(EditText editText, String error) {
        // Calls setError only when the text differs, so repeated checks with the same result leave
        // the shown error untouched.
        if (editText != null && !TextUtils.equals(editText.getError(), error)) {
            editText.setError(error);
        }
    }
}
