/*
 * Centered notice that tells the user which carrier their number belongs to and that packages for
 * that carrier are shown. The constructor sizes the window to five sixths of the screen width on a
 * transparent background. setData writes the sentence with the carrier name in it twice. The
 * single button just dismisses, which also clears the text.
 */
package com.fenrivio.liuliang.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.CustomApplication;

public class RechargeTipDialog extends Dialog implements View.OnClickListener {

    private TextView tip;

    public RechargeTipDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);

        View view = View.inflate(CustomApplication.getInstance(), R.layout.dialog_recharge_tip, null);
        setContentView(view);
        Window window = getWindow(); // 得到对话框窗口
        WindowManager wm = (WindowManager) CustomApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // 设置背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();

        // Integer math on a 1080-pixel screen gives 1080 × 5 / 6 = 900; multiplying first means
        // the result is truncated only once.
        lp.width = metric.widthPixels * 5 / 6; //设置宽度
        window.setAttributes(lp);
        //设置位置
        window.setGravity(Gravity.CENTER);
        //设置动画
        window.setWindowAnimations(R.style.dialog_custom_translate_animations);

        setCanceledOnTouchOutside(false);
        tip = (TextView) findViewById(R.id.tip);
        findViewById(R.id.detail_button_recharge).setOnClickListener(this);


    }

    public void setData(String carrier) {
        // For a carrier X, the sentence reads 您输入的号码为X号码，已为您显示X流量套餐.
        tip.setText(new StringBuilder("您输入的号码为").append(carrier).append("号码，已为您显示").append(carrier).append("流量套餐"));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The text is cleared after dismissing, so setData must run again before the next show.
        tip.setText(null);
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

}
