/*
 * Shows a friend ranking passed in as JSON by the launching intent, and lets the user share an
 * invitation link to WeChat or QQ. Tapping the share button opens an action sheet and creates the
 * WeChat and QQ SDK objects. Picking a target stores it in share_way and requests share content
 * from the server, and the reply, parsed into a ShareBean, is sent on by Share. The WeChat paths
 * download the logo on a worker thread, then build and send the request on the UI thread. The QQ
 * paths hand a Bundle to the Tencent SDK, whose result reaches qqShareListener through
 * onActivityResult.
 */
package com.fenrivio.liuliang.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.ShareAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.RankBean;
import com.fenrivio.liuliang.bean.ShareBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.ActionSheetDialog;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.wxapi.Util;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_num, tv_total, tv_my_position;
	private Button btn_share;
	private ListView lv_share;
	private List<RankBean> list = new ArrayList<RankBean>();
	private ShareAdapter adapter; 
	/**
	 * Holds the downloaded logo between the worker thread and the UI runnable; the UI side
	 * recycles it and sets it back to null once the thumbnail is made.
	 */
	private Bitmap bmp;
	/**
	 * Static, so it outlives any one instance; WxQqRegister creates it only when null, onDestroy
	 * clears it, and the WeChat runnables read null as "page has been left".
	 */
	public static IWXAPI api;
	private CustomApplication app;
	private Tencent mTencent;
	/**
	 * Written by the action sheet callbacks before getShareInfo runs, and read by Share only when
	 * the server reply arrives.
	 */
	private int share_way = 0; // 0为默认，1为朋友圈，2为WX好友，3为QQ好友，4为QQ空间
	private String mPageName = "ShareActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share2);
		initTitleBar(R.string.title_activity_share, 0);
		// Must run before init, which uses these views.
		findViewById();
		init();
	}

	public void findViewById() {
		tv_num = (TextView) findViewById(R.id.share_user_num);
		tv_total = (TextView) findViewById(R.id.share_total);
		tv_my_position = (TextView) findViewById(R.id.share_my_position);
		btn_share = (Button) findViewById(R.id.share_button);
		lv_share = (ListView) findViewById(R.id.share_listview);
	}

	public void init() {
		app = CustomApplication.getInstance();
		btn_share.setOnClickListener(this);
		// With no extras the counters stay empty and no adapter is set.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String response = bundle.getString("response");
            System.out.println("----------------" + response);
			Gson gson = new Gson();
			// The "response" extra is parsed as a RankBean; getTotal is cast to int for display,
			// so 12.7 shows as 12.
			RankBean rank = gson.fromJson(response, RankBean.class);
			tv_num.setText(String.valueOf(rank.getUserNum()));
			tv_total.setText(String.valueOf((int) rank.getTotal()));
			tv_my_position.setText(String.valueOf(rank.getMy_ranking()));
			list = rank.getUser();
			adapter = new ShareAdapter(this, list, R.layout.share_list_item);
			if (list != null) {
				// 当排名列表小于8时，底部加提示语
				if (list.size() < 8) {
					TextView tv_foot = new TextView(this);
					tv_foot.setPadding(0, 50, 0, 50);
					tv_foot.setGravity(Gravity.CENTER_HORIZONTAL
							| Gravity.CENTER_VERTICAL);
					tv_foot.setText("无更多好友，请分享后获得更多排名");
					lv_share.addFooterView(tv_foot);
				}
			}
			// The footer is added before setAdapter, which older ListView versions require for
			// footers to appear.
			lv_share.setAdapter(adapter);
		}
	}

	/**
	 * 显示分享方式
	 * @param context
	 */
	private void showDialog(Context context) {
		ActionSheetDialog dialog = new ActionSheetDialog(context).builder();
		dialog.show();
		// Each callback only records the target and fetches content; what is actually sent depends
		// on the network reply.
		dialog.setShareListener(new ActionSheetDialog.ShareListener() {
			@Override
			public void WxPengYouQuan() {
				share_way = 1;
				getShareInfo();
			}

			@Override
			public void WxHaoYou() {
				share_way = 2;
				getShareInfo();
			}

			@Override
			public void QqHaoYou() {
				share_way = 3;
				getShareInfo();
			}

			@Override
			public void QqZone() {
				share_way = 4;
				getShareInfo();
			}
		});
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_button:
			showDialog(this);
			// Runs right after the sheet opens, so the SDK objects exist before a choice can reach
			// Share; the QQ paths call mTencent without a null check.
			WxQqRegister();
			break;

		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// WeChat runnables still pending after this see null and drop the share; the next instance
		// creates api again.
		api = null;
	}

	/**
	 * 注册微信、QQ
	 */
	public void WxQqRegister() {
		if (api == null) {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
			api.registerApp("YOUR_WX_APP_ID");
		}
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);
		}
	}

	public void shareToWxFriend(final ShareBean bean) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						// Network I/O must stay off the main thread; if it fails, the stack trace
						// is printed and the message is still sent, without a thumbnail.
						InputStream in = new URL(bean.getLogo_url()).openStream();
						bmp = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ShareActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// 已离开页面时onDestroy已清空api，不再分享
							if (api == null) {
								return;
							}
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = bean.getShare_link();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = bean.getTitle();
							msg.description = bean.getContent();
							// Scaled to a 120 by 120 square whatever the source aspect ratio, then
							// turned into bytes for thumbData.
							int THUMB_SIZE = 120;
							// 图片下载失败时不带缩略图分享
							if (bmp != null) {
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
										THUMB_SIZE, THUMB_SIZE, true);
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								bmp.recycle();
								bmp = null;
							}
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							// WXSceneSession sends to a chat; shareToWxMoments is the same code
							// except for the scene.
							req.scene = SendMessageToWX.Req.WXSceneSession;
							api.sendReq(req);
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareToWxMoments(final ShareBean bean) {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						InputStream in = new URL(bean.getLogo_url()).openStream();
						bmp = BitmapFactory.decodeStream(in);
						in.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					ShareActivity.this.runOnUiThread(new Runnable() {
						public void run() {
							// 已离开页面时onDestroy已清空api，不再分享
							if (api == null) {
								return;
							}
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = bean.getShare_link();
							WXMediaMessage msg = new WXMediaMessage(webpage);
							msg.title = bean.getTitle();
							msg.description = bean.getContent();
							int THUMB_SIZE = 120;
							// 图片下载失败时不带缩略图分享
							if (bmp != null) {
								Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
										THUMB_SIZE, THUMB_SIZE, true);
								msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
								bmp.recycle();
								bmp = null;
							}
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = msg;
							// WXSceneTimeline posts to moments instead of a chat.
							req.scene = SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(req);
						}
					});
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void shareToQqFriend(ShareBean bean) {
		final Bundle params = new Bundle();
		// No download is done here: the logo URL itself goes into the Bundle for the Tencent SDK
		// to use.
		params.putInt("req_type", 1);
		params.putString("title", bean.getTitle());
		params.putString("summary", bean.getContent());
		params.putString("targetUrl", bean.getShare_link());
		params.putString("imageUrl", bean.getLogo_url());
		params.putString("appName",
				getResources().getString(R.string.app_name));
		mTencent.shareToQQ(this, params, qqShareListener);
	}
	
	public void shareToQqZone(ShareBean bean) {
		final Bundle params = new Bundle();
		// Same Bundle as shareToQqFriend plus the cflag entry; both go through shareToQQ with the
		// same listener.
		params.putInt("cflag", 1);
		params.putInt("req_type", 1);
		params.putString("title", bean.getTitle());
		params.putString("summary", bean.getContent());
		params.putString("targetUrl", bean.getShare_link());
		params.putString("imageUrl", bean.getLogo_url());
		params.putString("appName",
				getResources().getString(R.string.app_name));
		mTencent.shareToQQ(this, params, qqShareListener);
	}
	
	// 用于微信分享
	private String buildTransaction(final String type) {
		// Gives each WeChat request a unique tag, "webpage" followed by the current milliseconds;
		// a null type gives the milliseconds alone.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the SDK result back to Tencent so it can call qqShareListener.
		Tencent.onActivityResultData(requestCode, resultCode, data, qqShareListener);
	}
	
	// QQ分享回调
	IUiListener qqShareListener = new IUiListener() {			    
	    @Override
	    public void onCancel() {
	    }
	    @Override
	    public void onComplete(Object response) {
	    	MyToast.makeText(getBaseContext(), "分享成功", 2000).show();
			MobclickAgent.onEvent(getBaseContext(), "QqShare");
	    }
	    @Override
	    public void onError(UiError e) {
	    	String err = "code:" + e.errorCode + ", msg:" + e.errorMessage + ", detail:" + e.errorDetail;
			MyToast.makeText(getBaseContext(), err, 4000).show();
	    }
	};
	
	/**
	 * 获取分享所需信息（分享标题、内容、图片地址、分享链接）
	 */
	public void getShareInfo() {
        LoadingDialog.showLoading(this);
		// A user id of zero or less is formatted into the method string as an empty string.
		int device_id = SharedUtils.getUserId(this);
		String timeStamp = MD5.timeStamp();
		String method = getResources().getString(R.string.method_yaoqing_share);
		// The sign is computed from the same device_id and timeStamp that go into the query, so
		// both must come from these locals.
		String url = getResources().getString(R.string.url)
				+  String.format(method, device_id > 0 ? String.valueOf(device_id) : "")
				+ "&platform=android&secretName=YOUR_SECRET_NAME"
				+ "&timeStamp="
				+ timeStamp
				+ "&sign=" + MD5.sign(device_id, timeStamp);
		OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
			public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
				MyToast.makeText(ShareActivity.this.getBaseContext(), "请检查网络!", 2000).show();
			}

			public void onResponse(String response) {
                // The loading dialog is closed first on both outcomes, before any parsing.
                LoadingDialog.dimissLoading();
				if (!TextUtils.isEmpty(response)) {
					try {
						JSONObject msgJson = new JSONObject(response);
						// Only the string "true" counts as success; then "msg" holds the ShareBean
						// as JSON text. A JSONException is only printed, with no toast.
						if ("true".equals(msgJson.getString("success"))) {
							Gson gson = new Gson();
							ShareBean bean = gson.fromJson(
									msgJson.getString("msg"), ShareBean.class);
							Share(bean);
						} else {
							MyToast.makeText(getApplicationContext(),
									"无内容可分享!", 2000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					MyToast.makeText(getApplicationContext(), "未知错误!", 2000)
							.show();
				}
			}
		});
	}
	
	public void Share(ShareBean bean) {
		// A share_way of 0 or any other value matches no case, so nothing is sent.
		switch (share_way) {
		case 1:
			shareToWxMoments(bean);
			break;
		case 2:
			shareToWxFriend(bean);
			break;
		case 3:
			shareToQqFriend(bean);
			break;
		case 4:
			shareToQqZone(bean);
			break;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// 统计时长
		MobclickAgent.onPageStart(mPageName);
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// 统计时长
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}
	
}
