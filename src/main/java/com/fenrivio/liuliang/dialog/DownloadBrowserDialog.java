/*
 * Shows a centered dialog, five-sixths of the screen width, with two buttons. Each button opens
 * its stored URL through an ACTION_VIEW intent, then closes the dialog. setUc_url and setQq_url
 * must be called before the buttons are tapped, because onClick parses the fields directly.
 */
package com.fenrivio.liuliang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.CustomApplication;

public class DownloadBrowserDialog extends Dialog implements View.OnClickListener
{

	private String uc_url;
	private String qq_url;

	public DownloadBrowserDialog(Activity activity)
	{
		super(activity, android.R.style.Theme_Dialog);
		View v = android.view.View.inflate(CustomApplication.getInstance(), R.layout.dialog_download_browser, null);
		setContentView(v);
		Window window = getWindow();
		WindowManager wm = (WindowManager) CustomApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metric = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metric);
		window.setBackgroundDrawableResource(android.R.color.transparent);
		WindowManager.LayoutParams lp = window.getAttributes();
		// This is integer arithmetic: a screen 1080 px wide gives 1080*5/6 = 900 px.
		lp.width = metric.widthPixels * 5 / 6;
		window.setAttributes(lp);
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.dialog_custom_translate_animations);
		setCanceledOnTouchOutside(false);
		findViewById(R.id.download_uc).setOnClickListener(this);
		findViewById(R.id.download_qq).setOnClickListener(this);
	}


	public void setQq_url(String qq_url)
	{
		this.qq_url = qq_url;
	}

	public void setUc_url(String uc_url)
	{
		this.uc_url = uc_url;
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.download_uc:
			Intent uc = new Intent(Intent.ACTION_VIEW, Uri.parse(uc_url));
			// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
			// application context rather than an Activity.
			uc.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CustomApplication.getInstance().startActivity(uc);
			break;
		case R.id.download_qq:
			Intent qq = new Intent(Intent.ACTION_VIEW, Uri.parse(qq_url));
			qq.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			CustomApplication.getInstance().startActivity(qq);
			break;
		}
		// Runs after any tap, so the dialog closes once the viewer intent has been sent.
		dismiss();
	}

}
