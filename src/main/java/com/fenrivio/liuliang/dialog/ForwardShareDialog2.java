/*
 * Builds a bottom share sheet with five share targets plus a cancel text. Any tap, whether share,
 * cancel or an unknown id, ends by dismissing the showing dialog and nulling it, so one choice
 * closes the sheet and builder() must run again before it can reappear. The public dismiss() hides
 * the sheet but keeps the dialog, so show() can bring the same sheet back.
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

public class ForwardShareDialog2 implements View.OnClickListener {

	private Context context;
	private Dialog dialog;
	private TextView tv_cancel;
	private ImageView img_wechat_friend;
	private ImageView img_wechat_moments;
	private ImageView img_qq;
	private ImageView img_qqzone;
	private ImageView img_wb;
	private ShareListener mShareListener;


	/**
	 * Captured at construction; builder() reads its width for the sheet's minimum width.
	 */
	private Display display;

	public ForwardShareDialog2(Context context) {
		this.context = context;
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		display = windowManager.getDefaultDisplay();
	}

	/**
	 * builder() inflates the five-target layout, sends every click to this object, and creates a
	 * new bottom-left Dialog. It returns this for chaining.
	 */
	@SuppressWarnings("deprecation")
	public ForwardShareDialog2 builder() {
		// 获取Dialog布局
		View view = LayoutInflater.from(context).inflate(
				R.layout.forward_share_dialog2, null);

		// 设置Dialog最小宽度为屏幕宽度
		view.setMinimumWidth(display.getWidth());

		// 获取自定义Dialog布局中的控件
		img_wechat_friend = (ImageView) view.findViewById(R.id.forward_share_wechat_friend);
		img_wechat_moments = (ImageView) view.findViewById(R.id.forward_share_wechat_moments);
		img_qq = (ImageView) view.findViewById(R.id.forward_share_qq);
		img_qqzone = (ImageView) view.findViewById(R.id.forward_share_qq_zone);
		img_wb = (ImageView) view.findViewById(R.id.forward_share_wb);
		tv_cancel = (TextView) view.findViewById(R.id.forward_share_cancel);
		img_wechat_friend.setOnClickListener(this);
		img_wechat_moments.setOnClickListener(this);
		img_qq.setOnClickListener(this);
		img_qqzone.setOnClickListener(this);
		img_wb.setOnClickListener(this);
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
	 * The listener must be set before any share icon is tapped, because onClick calls it directly.
	 */
	public ForwardShareDialog2 setShareListener(ShareListener sharelistener) {
		mShareListener = sharelistener;
		return this;
	}

	@Override
	public void onClick(View v) {
		// The cancel id has no case; it falls to default and then to the shared dismiss below.
		switch (v.getId()) {
			case R.id.forward_share_wechat_friend:
				mShareListener.WxHaoYou();
				break;
			case R.id.forward_share_wechat_moments:
				mShareListener.WxPengYouQuan();
				break;
			case R.id.forward_share_wb:
				mShareListener.Wb();
				break;
			case R.id.forward_share_qq:
				mShareListener.Qq();
				break;
			case R.id.forward_share_qq_zone:
				mShareListener.QqZone();
				break;
			default:
				break;
		}
		// The listener has already run by this point, so the sheet stays on screen during the
		// callback. Nulling the field makes later show() calls no-ops.
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
			dialog = null;
		}
	}


	public ForwardShareDialog2 setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ForwardShareDialog2 setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * Does nothing when builder() has not run, when a tap has nulled the dialog, or when the
	 * dialog is already visible.
	 */
	public void show() {
		if (dialog != null && !dialog.isShowing()){
			dialog.show();
		}
	}

	/**
	 * Unlike the click path, the reference is kept, so a later show() re-displays the same sheet.
	 */
	public void dismiss() {
		if (dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
	}

	// 定义接口回调
	public interface ShareListener {
		public void WxHaoYou();
		public void WxPengYouQuan();
		public void Wb();
		public void Qq();
		public void QqZone();
	}


}
