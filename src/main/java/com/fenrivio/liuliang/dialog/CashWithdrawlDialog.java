/*
 * Shows a full-width confirmation panel that slides up from the bottom, with an account and an
 * amount filled by setData from a RechargeBean. Either button closes it. Only the confirm button
 * notifies the CashWithdrawlDialogListener, and only when one is set. dismiss() clears both texts,
 * so a reused instance shows no stale values until setData runs again.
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

public class CashWithdrawlDialog extends Dialog implements View.OnClickListener {
    private TextView detail_cash_withdrawal_account;
    private TextView detail_cash_withdrawal_rmb;

    private CashWithdrawlDialogListener mCashWithdrawlDialogListener;

    public CashWithdrawlDialog(Activity activity) {
        super(activity, android.R.style.Theme_Dialog);
        // The layout is inflated with the application context; the activity serves only as the
        // dialog's owner.
        View v = android.view.View.inflate(CustomApplication.getInstance(),
                R.layout.dialog_cash_withdrawal_detail2, null);
        setContentView(v);
        Window window = getWindow();
        WindowManager wm = (WindowManager) CustomApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        // The transparent window background lets the layout's own background show. Setting the
        // width to the screen's pixel width makes the panel span the screen.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = metric.widthPixels;
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.dialog_custom_translate_animations);
        // Outside taps cannot close the panel. It closes through its buttons, or through back,
        // since cancelable is left at its default.
        setCanceledOnTouchOutside(false);
        detail_cash_withdrawal_account = (TextView) findViewById(R.id.detail_cash_withdrawal_account);
        detail_cash_withdrawal_rmb = (TextView) findViewById(R.id.detail_cash_withdrawal_rmb);
        findViewById(R.id.detail_button_withdrawal_cancel).setOnClickListener(this);
        findViewById(R.id.detail_button_cash_withdrawal).setOnClickListener(this);
    }

    public void setData(RechargeBean mRechargeBean) {
        detail_cash_withdrawal_account.setText(mRechargeBean.getPhone());
        // The unit 元 is appended to whatever getRmb() returns, so 50 shows as "50元".
        detail_cash_withdrawal_rmb.setText(mRechargeBean.getRmb() + "元");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // The fields are cleared after the window is dismissed, so the reset is not visible on
        // screen.
        detail_cash_withdrawal_account.setText(null);
        detail_cash_withdrawal_rmb.setText(null);
    }

    @Override
    public void onClick(View v) {
        // The cancel button has no case, so it only reaches the dismiss below. Confirm calls the
        // listener first, while the texts still hold the setData values.
        switch (v.getId()) {
            case R.id.detail_button_cash_withdrawal:
                if (mCashWithdrawlDialogListener != null) {
                    mCashWithdrawlDialogListener.onClick();
                }
                break;
        }
        dismiss();
    }

    public void setCashWithdrawlDialogListener(CashWithdrawlDialogListener mCashWithdrawlDialogListener) {
        this.mCashWithdrawlDialogListener = mCashWithdrawlDialogListener;
    }

    public interface CashWithdrawlDialogListener {
        public void onClick();//提现操作
    }
}
