/*
 * Builds a centered update dialog from an UpdateBean: the title, the content lines joined by line
 * breaks, and two buttons whose clicks go to an UpdateClickListener. The constructor only stores
 * its inputs; builder() inflates the layout and creates the Dialog, so setCancelable and show need
 * it to have run first. Button clicks and a back-key cancel both reach the listener, and without a
 * listener the buttons just close the dialog. The forced flag only changes the cancel button's
 * text.
 */
package com.fenrivio.liuliang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.UpdateBean;

/**
 * 版本更新dialog：标题、更新内容（每条一行）、"立即更新"和"以后再说"。
 * 强制更新时取消按钮为"退出应用"。builder()须在其他方法之前调用。
 */
public class UpdateDialog implements View.OnClickListener {

    private Context context;
    private UpdateBean bean;
    private boolean forced;
    private Dialog dialog;
    private UpdateClickListener mClickListener;

    public UpdateDialog(Context context, UpdateBean bean, boolean forced) {
        this.context = context;
        this.bean = bean;
        this.forced = forced;
    }

    public UpdateDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_update, null);
        TextView tv_title = (TextView) view.findViewById(R.id.update_title);
        TextView tv_content = (TextView) view.findViewById(R.id.update_content);
        Button btn_update = (Button) view.findViewById(R.id.update_button_update);
        Button btn_cancel = (Button) view.findViewById(R.id.update_button_cancel);

        tv_title.setText(bean.getTitle());
        // Null or empty lines are skipped, and separators go only between kept lines, so content
        // ["Fix A", "", "Fix B"] becomes "Fix A\nFix B" with no leading or trailing break.
        StringBuilder content = new StringBuilder();
        if (bean.getContent() != null) {
            for (String line : bean.getContent()) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (content.length() > 0) {
                    content.append("\n");
                }
                content.append(line);
            }
        }
        tv_content.setText(content.toString());
        btn_cancel.setText(forced ? R.string.update_exit : R.string.update_later);
        btn_update.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);

        // 宽度为屏幕的4/5
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // On a screen 1080 pixels wide, the content gets a minimum width of 864.
        view.setMinimumWidth(display.getWidth() * 4 / 5);

        dialog = new Dialog(context, R.style.Normal_Center_Dialog);
        dialog.setContentView(view);
        // Touches outside never close the dialog, so only the buttons or, when allowed, the back
        // key can end it.
        dialog.setCanceledOnTouchOutside(false);
        // 返回键取消（仅在setCancelable(true)时）等同于点取消按钮
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (mClickListener != null) {
                    mClickListener.cancel();
                }
            }
        });
        dialog.getWindow().setGravity(Gravity.CENTER);
        return this;
    }

    /**
     * 设置返回键是否可以取消
     */
    public UpdateDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public void setClickListener(UpdateClickListener clickListener) {
        mClickListener = clickListener;
    }

    public void show() {
        dialog.show();
    }

    /**
     * The null and isShowing checks let this run before builder() or after the dialog has already
     * closed.
     */
    public void DialogDismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // When a listener is set, the dialog stays open after either button; closing it, for
            // example through DialogDismiss, is left to the listener.
            case R.id.update_button_update:
                if (mClickListener != null) {
                    mClickListener.update();
                } else {
                    DialogDismiss();
                }
                break;
            case R.id.update_button_cancel:
                if (mClickListener != null) {
                    mClickListener.cancel();
                } else {
                    DialogDismiss();
                }
                break;
        }
    }

    /**
     * 更新dialog按钮监听
     */
    public interface UpdateClickListener {
        void update();

        void cancel();
    }
}
