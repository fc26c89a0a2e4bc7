/*
 * Runs the forgotten-password screen, where the user enters a mobile number, a captcha and a new
 * password. Text watchers copy each field into a String field on every edit and enable the captcha
 * and modify buttons only while CheckNumber accepts the current values. Pressing the captcha
 * button starts a three-minute countdown that locks the button and sends a signed GET request; an
 * error or rejection cancels the countdown and restores the button. Pressing modify shows a
 * loading dialog and posts the new password to a signed URL, closing the screen on success.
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
 * The Class ForgetPasswordActivity.
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

	/** The edt_mobile. */
	private EditText edt_mobile;

	/** The edt_captcha. */
	private EditText edt_captcha;

	/** The edt_password. */
	private EditText edt_password;

	/** The btn_captcha. */
	private Button btn_captcha;

	/** The btn_modify. */
	private Button btn_modify;

	/** The time. */
	private TimeCount time;

	/** The m page name. */
	private String mPageName = "ForgetPasswordActivity";

	/** The mobile. */
	private String mobile;

	/** The captcha. */
	private String captcha;

	/** The password. */
	private String password;

	/** The ck. */
	private CheckNumber ck;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password2);
		initTitleBar(R.string.title_activity_forget_password, 0);
		// Must run before init, because init attaches listeners to the views found here.
		findViewById();
		init();
	}

	/**
	 * Find by view id.
	 */
	public void findViewById() {
		// 找到相应控件的id
		edt_mobile = (EditText) findViewById(R.id.forget_mobile_edit_text);
		edt_captcha = (EditText) findViewById(R.id.forget_captcha_edit_text);
		edt_password = (EditText) findViewById(R.id.forget_password_edit_text);
		btn_captcha = (Button) findViewById(R.id.forget_captcha_button);
		btn_modify = (Button) findViewById(R.id.modify_button);
	}

	/**
	 * Sets up input listeners, click listeners and the countdown timer.
	 */
	public void init() {
		ck = new CheckNumber(this);
		setEditTextListener(edt_mobile);
		setEditTextListener(edt_captcha);
		setEditTextListener(edt_password);
		btn_captcha.setOnClickListener(this);
		btn_modify.setOnClickListener(this);
		// 180000 ms is three minutes; the timer ticks every 500 ms so the seconds label stays
		// current, but it only runs once start is called.
		time = new TimeCount(180000, 500);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_captcha_button:
			// The countdown starts before the request is sent so the button is locked at once; the
			// request callbacks may undo this.
			time.start();
			getCaptcha();
			break;
		case R.id.modify_button:
			Modify();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets the edit text listener.
	 * 
	 * @param edittext
	 *            the edit text to listen to
	 */
	public void setEditTextListener(final EditText edittext) {
		// 设置输入框的监听事件
		edittext.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 对每个输入框进行分别判断
				switch (edittext.getId()) {
				case R.id.forget_mobile_edit_text:
					mobile = s.toString();
					// The captcha button follows only the mobile check, so it turns off again as
					// soon as the number becomes invalid.
					btn_captcha.setEnabled(ck.validateMobile(mobile, edt_mobile));
					// Each watcher rechecks all three fields, because the modify button depends on
					// the last value of every field, not just the one edited.
					validateSignUp();
					break;
				case R.id.forget_captcha_edit_text:
					captcha = s.toString();
					validateSignUp();
					break;
				case R.id.forget_password_edit_text:
					password = s.toString();
					validateSignUp();
					break;
				default:
					break;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Validate sign up.
	 */
	public void validateSignUp() {
		// 手机号、密码和验证码都有效时按钮才可点击
		boolean isModify = ck.validateMobile(mobile, edt_mobile) && ck.validatePassword(password, edt_password)
				&& ck.validateCaptcha(captcha);
		// The && operators short-circuit, so the password and captcha checks run only when the
		// mobile check passes.
		btn_modify.setEnabled(isModify);
	}

	/**
	 * Requests a captcha for the entered mobile number.
	 */
	public void getCaptcha() {
		String method = getResources().getString(R.string.method_reg);
		String type = getResources().getString(R.string.type_forget_password);

		int device_id = SharedUtils.getUserId(this);
		String timeStamp = MD5.timeStamp();

		// The device_id parameter is left empty when the stored id is zero or negative, yet the
		// sign is still computed from that raw id and the same timestamp.
		String url = getResources().getString(R.string.url)
				+ String.format(method, type, mobile)
				+ "&platform=android&secretName=YOUR_SECRET_NAME"
				+ "&device_id=" + (device_id > 0 ? device_id : "") + "&timeStamp="
				+ timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

		
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						// 没发出验证码：停止倒计时，可以重新获取
						time.cancel();
						// CountDownTimer.cancel stops the ticks without calling onFinish, so
						// onFinish is called directly to reset the label and make the button
						// clickable again.
						time.onFinish();
						MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
					}

					@Override
					public void onResponse(String response) {
						try {
							JSONObject msgJson = new JSONObject(response);
							// The success flag is compared as text; a missing key throws
							// JSONException, which is only logged, and the countdown keeps
							// running.
							if (!"true".equals(msgJson.getString("success"))) {
								time.cancel();
								time.onFinish();
								MyToast.makeText(getApplicationContext(),
										msgJson.getString("msg"), 2000).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				});

	}

	/**
	 * Modify.
	 */
	public void Modify() {
		// The dialog shown here is dismissed first in both callbacks, so it closes whether or not
		// the request succeeds.
		LoadingDialog.showLoading(ForgetPasswordActivity.this);
		String method = getResources().getString(R.string.method_pwd);
		int device_id = SharedUtils.getUserId(this);
		String timeStamp = MD5.timeStamp();
		// Mobile and captcha are URI-encoded before they are formatted into the query string, so
		// reserved characters cannot split parameters.
		String url = getResources().getString(R.string.url)
				+ String.format(method, Uri.encode(mobile), Uri.encode(captcha))
				+ "&platform=android&secretName=YOUR_SECRET_NAME"
				+ "&device_id=" + (device_id > 0 ? device_id : "") + "&timeStamp="
				+ timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

		// 新密码放在POST表单里，不出现在网址中
		OkHttpClientManager.Param[] params = { new OkHttpClientManager.Param("password", String.valueOf(password)) };
		OkHttpClientManager.postAsyn(url, params,
				new OkHttpClientManager.ResultCallback<String>() {

					@Override
					public void onError(Request request, Exception e) {
						LoadingDialog.dimissLoading();
						MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
					}

					@Override
					public void onResponse(String response) {
						LoadingDialog.dimissLoading();
						// An empty body is reported as an unknown error rather than parsed.
						if (!TextUtils.isEmpty(response)) {
							try {
								JSONObject msgJson = new JSONObject(
										response);
								if ("true".equals(
										msgJson.getString("success"))){
									MyToast.makeText(getApplicationContext(),
											msgJson.getString("msg"), 2000).show();
									// Only a response whose success value reads "true" closes the
									// screen; every other outcome leaves it open so the user can
									// retry.
									ForgetPasswordActivity.this.finish();
								}
								else 
									MyToast.makeText(getApplicationContext(),
											msgJson.getString("msg"), 2000).show();
									
							} catch (JSONException e) {
								// Also reached when the body lacks a "success" or "msg" key,
								// because getString throws for a missing key.
								MyToast.makeText(getApplicationContext(),
										"解析错误!", 2000).show();
								e.printStackTrace();
							}

						} else {
							MyToast.makeText(getApplicationContext(), "未知错误!",
									2000).show();
						}
					}

				});

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart and onPageEnd use the same mPageName so each visit is counted as one page
		// view.
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onPause()
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	/**
	 * The Class TimeCount.
	 */
	class TimeCount extends CountDownTimer {

		/**
		 * Instantiates a new time count.
		 * 
		 * @param millisInFuture
		 *            the millis in future
		 * @param countDownInterval
		 *            the count down interval
		 */
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.CountDownTimer#onFinish()
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			// Reached when the three minutes end or when a request callback calls it directly, and
			// puts back the original prompt text.
			btn_captcha.setText(R.string.get_prompt_captcha);
			btn_captcha.setClickable(true);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.os.CountDownTimer#onTick(long)
		 */
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Uses setClickable rather than setEnabled, so the enabled state set by the mobile
			// watcher is left alone.
			btn_captcha.setClickable(false);

			// Whole seconds come from integer division; for example, 179500 ms left gives 179 and
			// shows "179s".
			btn_captcha.setText(millisUntilFinished / 1000 + "s");
		}
	}
}
