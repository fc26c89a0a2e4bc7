/*
 * Builds a bottom share sheet with four share icons and a cancel text, all routed through this
 * object's one click handler. The constructor only captures the default display. builder() creates
 * the wrapped Dialog, so it must run before setCancelable, setCanceledOnTouchOutside or show. A
 * share tap calls the matching ShareListener method and leaves the sheet open, and only cancel
 * dismisses it. onClick calls the stored listener directly, so setShareListener must come before
 * any share icon can be tapped.
 */
package com.fenrivio.liuliang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.liuliang.R;

public class ActionSheetDialog implements View.OnClickListener{

	private Context context;
	private Dialog dialog;
	private TextView tv_cancel;
	private ImageView img_wechat_friend;
	private ImageView img_wechat_moments;
	private ImageView img_qq_friend;
	private ImageView img_qq_zone;
	private ShareListener mShareListener;

	/**
	 * Captured at construction; builder() reads its width to stretch the sheet across the screen.
	 */
	private Display display;

	public ActionSheetDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * builder() inflates the layout, wires the clicks and creates the Dialog with
	 * ActionSheetDialogStyle. It returns this so calls chain, as in new
	 * ActionSheetDialog(ctx).builder().show(). Each call replaces the previous dialog field.
	 */
	@SuppressWarnings("deprecation")
	public ActionSheetDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.activity_view_actionsheet, null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		img_wechat_friend = (ImageView) view.findViewById(R.id.share_wechat_friend);
		img_wechat_moments = (ImageView) view.findViewById(R.id.share_wechat_moments);
		img_qq_friend = (ImageView) view.findViewById(R.id.share_qq_friend);
		img_qq_zone = (ImageView) view.findViewById(R.id.share_qq_zone);
		tv_cancel = (TextView) view.findViewById(R.id.share_cancel);
		img_wechat_friend.setOnClickListener(this);
		img_wechat_moments.setOnClickListener(this);
		img_qq_friend.setOnClickListener(this);
		img_qq_zone.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		// Left-bottom gravity with x and y at 0 pins the sheet to the bottom-left corner, and the
		// full-screen minimum width makes it span the bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		return this;
	}

	public void setShareListener(ShareListener sharelistener) {
		mShareListener = sharelistener;
	}

	@Override
	public void onClick(View v) {
		// Dispatch by view id: share ids call the listener and the sheet stays visible. Ids not
		// listed are ignored.
		switch (v.getId()) {
			case R.id.share_wechat_friend:
				mShareListener.WxHaoYou();
				break;
			case R.id.share_wechat_moments:
				mShareListener.WxPengYouQuan();
				break;
			case R.id.share_qq_friend:
				mShareListener.QqHaoYou();
				break;
			case R.id.share_qq_zone:
				mShareListener.QqZone();
				break;
			case R.id.share_cancel:
				dialog.dismiss();
				break;
			default:
				break;
		}
	}


	/**
	 * Both setters change the dialog made by builder() and return this for chaining.
	 */
	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		dialog.show();
	}

	// 定义接口回调
	public interface ShareListener {
		public void WxHaoYou();
		public void WxPengYouQuan();
		public void QqHaoYou();
		public void QqZone();
	}

}
