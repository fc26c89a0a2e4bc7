/*
 * Bottom sheet that shows a recharge's phone, title and price and asks the user to confirm. The
 * constructor builds a full-width window on a transparent background, anchored to the bottom with
 * a custom animation style. setData fills the three texts, and a click on either button dismisses
 * the dialog, telling the listener first only when it was the confirm button. dismiss clears the
 * texts, so setData has to run again before each show.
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
import com.fenrivio.liuliang.bean.RechargeBean;
import com.fenrivio.liuliang.common.CustomApplication;

public class RechargeDialog extends Dialog implements View.OnClickListener {
    private TextView detail_recharge_phone, detail_recharge_flow, detail_recharge_spend;
    private RechargeDialogListener mRechargeDialogListener;

    public RechargeDialog(Activity activity) {
        super(activity, R.style.dialog);

        // The layout is inflated with the application context, and setContentView runs before the
        // findViewById calls below, which search this content.
        View view = View.inflate(CustomApplication.getInstance(), R.layout.dialog_recharge_detail2, null);
        setContentView(view);
        Window window = getWindow(); // 得到对话框窗口
        WindowManager wm = (WindowManager) CustomApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // 设置背景透明
        window.setBackgroundDrawableResource(android.R.color.transparent);
        android.view.WindowManager.LayoutParams lp = window.getAttributes();

        // The width is the full screen width in pixels, for example 1080, so the sheet spans edge
        // to edge.
        lp.width = metric.widthPixels; //设置宽度
        window.setAttributes(lp);
        //设置位置
        window.setGravity(Gravity.BOTTOM);
        //设置动画
        window.setWindowAnimations(R.style.dialog_custom_translate_animations);

        // Only the two buttons or back close it.
        setCanceledOnTouchOutside(false);
        detail_recharge_phone = (TextView) findViewById(R.id.detail_recharge_phone);
        detail_recharge_flow = (TextView) findViewById(R.id.detail_recharge_flow);
        detail_recharge_spend = (TextView) findViewById(R.id.detail_recharge_spend);
        findViewById(R.id.detail_button_recharge_cancel).setOnClickListener(this);
        findViewById(R.id.detail_button_recharge).setOnClickListener(this);

    }

    public void setData(RechargeBean mRechargeBean) {
        detail_recharge_phone.setText(mRechargeBean.getPhone());
        detail_recharge_flow.setText(mRechargeBean.getTitle());
        detail_recharge_spend.setText(new StringBuilder(mRechargeBean.getPrice()).append("元").toString());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The texts are cleared after super.dismiss, so a reused dialog shows no stale recharge
        // data.
        detail_recharge_phone.setText(null);
        detail_recharge_flow.setText(null);
        detail_recharge_spend.setText(null);
    }

    @Override
    public void onClick(View v) {
        // Both buttons fall through to dismiss; the confirm button first notifies the listener if
        // one is set, and the cancel button only closes.
        switch (v.getId()) {
            case R.id.detail_button_recharge:
                if (mRechargeDialogListener != null) mRechargeDialogListener.onClick();
                break;
        }
        dismiss();
    }

    public interface RechargeDialogListener {
        void onClick();
    }

    public void setRechargeDialogListener(RechargeDialogListener mRechargeDialogListener) {
        this.mRechargeDialogListener = mRechargeDialogListener;
    }
}
