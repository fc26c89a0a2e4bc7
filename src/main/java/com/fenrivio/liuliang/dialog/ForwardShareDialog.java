/*
 * Builds a bottom share sheet with two share icons and a cancel text, created by builder() and
 * controlled through this wrapper. A share tap goes to the ShareListener and keeps the sheet open.
 * Cancel dismisses the sheet and nulls the dialog field. After that, show() does nothing, and
 * builder() must run again before show, setCancelable or setCanceledOnTouchOutside.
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

public class ForwardShareDialog implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextView tv_cancel;
	private ImageView img_wechat_friend;
	private ImageView img_wechat_moments;
	private ShareListener mShareListener;


	/**
	 * Captured at construction; builder() uses its width as the sheet's minimum width.
	 */
	private Display display;

	public ForwardShareDialog(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * builder() creates a new Dialog on each call, pinned to the bottom-left at full width. It
	 * returns this, so it chains with setShareListener.
	 */
	@SuppressWarnings("deprecation")
	public ForwardShareDialog builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.forward_share_dialog, null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		img_wechat_friend = (ImageView) view.findViewById(R.id.forward_share_wechat_friend);
		img_wechat_moments = (ImageView) view.findViewById(R.id.forward_share_wechat_moments);
		tv_cancel = (TextView) view.findViewById(R.id.forward_share_cancel);
		img_wechat_friend.setOnClickListener(this);
		img_wechat_moments.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		// 定义Dialog布局和参数
		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		dialogWindow.setAttributes(lp);

		return this;
	}

	/**
	 * Returns this, so the listener can be set in the same chain as builder() and show().
	 */
	public ForwardShareDialog setShareListener(ShareListener sharelistener) {
		mShareListener = sharelistener;
		return this;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.forward_share_wechat_friend:
				// The listener is called without closing the sheet; the user can still pick
				// another target or cancel.
				mShareListener.WxHaoYou();
				break;
			case R.id.forward_share_wechat_moments:
				mShareListener.WxPengYouQuan();
				break;
			case R.id.forward_share_cancel:
				// The dialog is dismissed only when it exists and is showing. Dropping the
				// reference means a repeat cancel tap, or a later show(), does nothing.
				if (dialog != null && dialog.isShowing()){
					dialog.dismiss();
					dialog = null;
				}
				break;
			default:
				break;
		}
	}


	public ForwardShareDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ForwardShareDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	public void show() {
		// Skips showing when builder() has not run, when cancel has nulled the dialog, or when it
		// is already visible.
		if (dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}

	// 定义接口回调
	public interface ShareListener {
		public void WxHaoYou();
		public void WxPengYouQuan();
	}


}
