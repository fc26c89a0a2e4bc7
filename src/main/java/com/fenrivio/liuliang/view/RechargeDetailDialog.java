/*
 * Shows a modal dialog with the phone number, flow title and cost of a recharge, and sends the
 * recharge request when the user confirms. The constructor shows the dialog first and then fills
 * it. Recharge issues an asynchronous GET, reports the outcome with a toast and closes the dialog
 * after a non-empty response parses, or after an empty one.
 */
package com.fenrivio.liuliang.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RechargeBean;
import com.fenrivio.liuliang.common.DialogUtil;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeDetailDialog {

	private TextView tv_recharge_phone;
	private TextView tv_recharge_flow;
	private TextView tv_recharge_spend;
	private Button btn_cancel;
	private Button btn_recharge;
	private Dialog ad;
	private RechargeBean rechargeInfo;
	private Context context;

	public RechargeDetailDialog(Context context,  RechargeBean rechargeInfo) {
		this.context = context;
		this.rechargeInfo = rechargeInfo;
		// show() runs before init() because an AlertDialog installs its own content when it is
		// first shown; setting the layout afterwards keeps it from being replaced. The dialog
		// cannot be cancelled, so only the buttons or a response close it.
		ad = new AlertDialog.Builder(context).create();
		ad.setCancelable(false);
		ad.show();
		init();
	}

	public void init() {
		Window window = ad.getWindow();
		// 设置窗口里的内容
		window.setContentView(R.layout.home_recharge_detail_dialog);

		tv_recharge_phone = (TextView) window
				.findViewById(R.id.detail_recharge_phone);
		tv_recharge_flow = (TextView) window
				.findViewById(R.id.detail_recharge_flow);
		tv_recharge_spend = (TextView) window
				.findViewById(R.id.detail_recharge_spend);
		btn_recharge = (Button) window.findViewById(R.id.detail_button_recharge);
		btn_cancel = (Button) window
				.findViewById(R.id.detail_button_cancel);
		
		tv_recharge_phone.setText("充值账号：" + rechargeInfo.getPhone());
		tv_recharge_flow.setText("充值流量：" + rechargeInfo.getTitle());
		// The cost shown is the price times ten with an M suffix, e.g. a price of 1.5 shows 15.0M.
		tv_recharge_spend.setText("花费：" + (rechargeInfo.getPrice() * 10.0F) + "M");

		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing ad lets the later dismiss checks, here and in Recharge, skip a dialog
				// that is already closed.
				if (ad != null && ad.isShowing()) {
					ad.dismiss();
					ad = null;
				}
			}
		});

		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Recharge("请稍候...");
			}
		});
	}
	
	
	public void Recharge(String dialogMsg) {
		// The progress dialog stays up until one of the callbacks dismisses it.
		DialogUtil.showProgressDialog(context, dialogMsg);
		String method = context.getResources()
				.getString(R.string.method_withdrawal);
		// The bean's id and phone fill the last two slots of the method template.
		String url = context.getResources().getString(R.string.url)
				+ String.format(method, "YOUR_API_KEY", " ", rechargeInfo.getId(), rechargeInfo.getPhone());
		OkHttpClientManager.getAsyn(url,
				new OkHttpClientManager.ResultCallback<String>() {
					@Override
					public void onError(Request request, Exception e) {
						// The recharge dialog stays open, so the user can try again or cancel.
						DialogUtil.dismissProgressDialog();
						Toast.makeText(context, "请检查网络!", Toast.LENGTH_SHORT).show();
					}

					
					@Override
					public void onResponse(String response) {
						String relust;
						Log.e("response", response);
						DialogUtil.dismissProgressDialog();
						try {
							if (response != null && !"".equals(response)) {
								JSONObject msgJson = new JSONObject(response);
								relust = msgJson.getString("success");
								// A success value of true and one of false each get their own
								// message, and any other value gets a generic one. A missing msg
								// field throws JSONException.
								if ("true".equals(relust)) {
									Toast.makeText(context, "充值成功", Toast.LENGTH_SHORT).show();
								} else if ("false".equals(relust)) {
									Toast.makeText(context, msgJson.getString("msg"), Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(context, "无法兑换", Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(context, "未知错误!",
										Toast.LENGTH_SHORT).show();
							}
							DialogUtil.dismissProgressDialog();
							// Reached after any parsed or empty response. A JSONException skips
							// this, which leaves the recharge dialog open with the progress dialog
							// already gone.
							if (ad != null && ad.isShowing()) {
								ad.dismiss();
								ad = null;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

}
