/*
 * Builds and shows one of eight centered dialog layouts, chosen by the integer type given to a
 * constructor: invitation code entry, advertisement image, recharge detail, Alipay binding,
 * withdrawal detail, payment choice, new-user reward and reward notice. The constructors only
 * store the type and the data its layout shows. builder() inflates that layout, fills its views,
 * wires its clickable views to this object and creates the Dialog, so it must run before show,
 * setCancelable, setReward or setAdvertiseImage. Every click lands in onClick, which either
 * dismisses the dialog or hands off to the listener set for that layout. DialogDismiss drops the
 * Dialog, and a later builder() call makes a new one.
 */
package com.fenrivio.liuliang.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RechargeBean;

public class NormalCenterDialog implements View.OnClickListener {

    private Display display;
    /**
     * Stays false unless builder() takes type 7; it is then handed to the Dialog, so by default
     * only the type 7 layout closes on a touch outside it.
     */
    private boolean setCanceledOnTouchOutside;
    private View home_advertisement_cancel;
    private ImageView img_home_advertisment;
    private Context context;
    /**
     * Each listener is called only from onClick, for views of its own layout; builder() sets none
     * of them, the matching setters do.
     */
    private InvitationCodeListener mInvitationCodeListener;
    private RechargeListener mRechargeListener;
    private WithdrawalListener mWithdrawalListener;
    private PayListener mPayListener;
    private NewuserClickListener mNewuserClickListener;
    private AdvertiseClickListener mAdvertiseClickListener;
    // 输入的邀请码
    private EditText edt_invitation_code;
    /**
     * Selects the layout in builder(): a value from 0 to 7, one case each; no other value assigns
     * a view there.
     */
    private int type;
    //充值的信息对象
    private RechargeBean rechargeInfo;
    //支付宝账户
    private String alipay_account;
    /**
     * Only the views of the built type get assigned; the rest stay null.
     */
    private TextView tv_recharge_phone, tv_recharge_flow, tv_recharge_spend, tv_alipay_account, tv_withdrawal_account, tv_withdrawal_rmb, tv_reward;
    private Button btn_recharge, btn_recharge_cancel, btn_binding_alipay_sure, btn_withdrawal, btn_withdrawal_cancel;
    private ImageView img_wechat_pay, img_alipay;
    /**
     * Created by builder() and set to null by DialogDismiss; show, setCancelable and
     * setCanceledOnTouchOutside use it directly, so they need a built dialog that has not been
     * dismissed.
     */
    private Dialog dialog;
    private ImageView new_user_reward;

    // dialog
    public NormalCenterDialog(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    // 充值dialog
    public NormalCenterDialog(Context context, int type, RechargeBean rechargeInfo) {
        this.context = context;
        this.type = type;
        this.rechargeInfo = rechargeInfo;
    }

    // 绑定支付宝dialog
    public NormalCenterDialog(Context context, int type, String alipay_account) {
        this.context = context;
        this.type = type;
        this.alipay_account = alipay_account;
    }

    // 提现dialog
    public NormalCenterDialog(Context context, int type, RechargeBean rechargeInfo, String alipay_account) {
        this.context = context;
        this.type = type;
        this.rechargeInfo = rechargeInfo;
        this.alipay_account = alipay_account;
    }


    /**
     * Inflates with a null parent, so the root view gets no layout params from a parent;
     * setMinimumWidth below then stretches it to at least the display width.
     */
    public NormalCenterDialog builder() {
        // 获取Dialog布局
        View view = null;
        switch (type) {
            //邀请码
            case 0:
                // The edit text is kept in a field so onClick can read the typed code when the
                // confirm button is pressed.
                view = LayoutInflater.from(context).inflate(R.layout.dialog_invitation2, null);
                edt_invitation_code = (EditText) view.findViewById(R.id.invatition_code_edittext);
                view.findViewById(R.id.confirm_invitation_button).setOnClickListener(this);
                view.findViewById(R.id.no_invitation_button).setOnClickListener(this);

                break;
            case 1:
                view = LayoutInflater.from(context).inflate(R.layout.activity_view_advertise, null);
                img_home_advertisment = (ImageView) view.findViewById(R.id.home_advertisement_img);
                home_advertisement_cancel = view.findViewById(R.id.home_advertisement_cancel);
                // The image and the cancel view both route to onClick: the cancel view dismisses
                // first and then notifies, the image only notifies.
                img_home_advertisment.setOnClickListener(this);
                home_advertisement_cancel.setOnClickListener(this);
                break;
            case 2:
                view = LayoutInflater.from(context).inflate(R.layout.dialog_recharge_detail, null);
                tv_recharge_phone = (TextView) view.findViewById(R.id.detail_recharge_phone);
                tv_recharge_flow = (TextView) view.findViewById(R.id.detail_recharge_flow);
                tv_recharge_spend = (TextView) view.findViewById(R.id.detail_recharge_spend);
                btn_recharge = (Button) view.findViewById(R.id.detail_button_recharge);
                btn_recharge_cancel = (Button) view.findViewById(R.id.detail_button_recharge_cancel);
                // rechargeInfo must be non-null for this type; the three texts are filled once, at
                // build time.
                tv_recharge_phone.setText(rechargeInfo.getPhone());
                tv_recharge_flow.setText(rechargeInfo.getTitle());
                // The price is joined to the unit by string concatenation, so a price of 30 shows
                // as "30元".
                tv_recharge_spend.setText(rechargeInfo.getPrice() + "元");
                btn_recharge.setOnClickListener(this);
                btn_recharge_cancel.setOnClickListener(this);
                break;
            case 3:
                view = LayoutInflater.from(context).inflate(R.layout.dialog_binding_alipay, null);
                tv_alipay_account = (TextView) view.findViewById(R.id.dialog_binding_alipay_account);
                btn_binding_alipay_sure = (Button) view.findViewById(R.id.dialog_binding_alipay_sure);
                tv_alipay_account.setText(alipay_account);
                btn_binding_alipay_sure.setOnClickListener(this);
                break;
            case 4:
                view = LayoutInflater.from(context).inflate(R.layout.dialog_cash_withdrawal_detail, null);
                tv_withdrawal_account = (TextView) view.findViewById(R.id.detail_cash_withdrawal_account);
                tv_withdrawal_rmb = (TextView) view.findViewById(R.id.detail_cash_withdrawal_rmb);
                btn_withdrawal = (Button) view.findViewById(R.id.detail_button_cash_withdrawal);
                btn_withdrawal_cancel = (Button) view.findViewById(R.id.detail_button_withdrawal_cancel);
                tv_withdrawal_account.setText(alipay_account);
                // The whole amount shows, fraction included: a getRmb() of 9.99 shows as "9.99元".
                tv_withdrawal_rmb.setText(rechargeInfo.getRmb() + "元");
                btn_withdrawal.setOnClickListener(this);
                btn_withdrawal_cancel.setOnClickListener(this);
                break;
            case 5:
                // One image per payment method; onClick forwards each to PayListener and leaves
                // the dialog open.
                view = LayoutInflater.from(context).inflate(R.layout.dialog_pay_choose, null);
                img_wechat_pay = (ImageView) view.findViewById(R.id.flow_recharge_wechat_pay);
                img_alipay = (ImageView) view.findViewById(R.id.flow_recharge_alipay);
                img_wechat_pay.setOnClickListener(this);
                img_alipay.setOnClickListener(this);
                break;
            case 6:
                view = LayoutInflater.from(context).inflate(R.layout.activity_view_new_user, null);
                new_user_reward = (ImageView)view. findViewById(R.id.new_user_reward);
                // The reward image and the close view both only call NewuserClickListener; neither
                // dismisses the dialog in this class.
                new_user_reward.setOnClickListener(this);
                view.findViewById(R.id.new_user_reward_close).setOnClickListener(this);
                break;
            case 7:
                //进入悬赏
                setCanceledOnTouchOutside=true;
                view = LayoutInflater.from(context).inflate(R.layout.dialog_into_reward, null);
                tv_reward=(TextView)view.findViewById(R.id.tv_reward);
                break;
        }

        // 获取屏幕宽高
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        // The display width is in pixels, so on a 1080 by 1920 screen the content is at least 1080
        // wide.
        view.setMinimumWidth(display.getWidth());
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.Normal_Center_Dialog);
        // Back cancels every layout unless setCancelable(false) is called afterwards.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(setCanceledOnTouchOutside);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // With CENTER gravity, lp.x and lp.y act as offsets from the center, so zero for both
        // keeps the window exactly centered.
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标

        dialogWindow.setAttributes(lp);

        // Returning this lets a caller chain builder().setCancelable(false).show().
        return this;
    }

    /**
     * Non-null only after builder() ran with type 6.
     */
    public ImageView getNewUserReward() {
        return new_user_reward;
    }

    public void setAdvertiseClickListener(AdvertiseClickListener advertiseClickListener) {
        this.mAdvertiseClickListener = advertiseClickListener;
    }

    /**
     * 新手礼包监听
     */
    public void setNewuserClickListener(NewuserClickListener newuserClickListener) {
        this.mNewuserClickListener = newuserClickListener;
    }

    /**
     * Glide loads imgPath asynchronously into the ad image, which exists only after builder() ran
     * with type 1.
     */
    public void setAdvertiseImage(String imgPath) {
        Glide.with(context).load(imgPath).into(img_home_advertisment);
    }

    /**
     * Advertise fires on an image tap and leaves the dialog open; advertiseCancel fires after the
     * cancel view has closed it.
     */
    public interface AdvertiseClickListener {
        public void Advertise();

        public void advertiseCancel();
    }


    /**
     * Reward and Close fire from the type 6 layout; the dialog stays open for both.
     */
    public interface NewuserClickListener {
        public void Reward();

        public void Close();
    }

    public void setInvitationCodeListener(InvitationCodeListener invitationCodeListener) {
        mInvitationCodeListener = invitationCodeListener;
    }

    public void setRechargeListener(RechargeListener rechargeListener) {
        mRechargeListener = rechargeListener;
    }

    public void setWithdrawalListener(WithdrawalListener withdrawalListener) {
        mWithdrawalListener = withdrawalListener;
    }

    public void setPayListener(PayListener payListener) {
        mPayListener = payListener;
    }

    /**
     * A reward of "5" shows as "+5元"; tv_reward exists only after builder() ran with type 7.
     */
    public void setReward(String reward) {
       tv_reward.setText("+"+reward+"元");

    }

    /**
     * Dispatches on the clicked view id, so only ids wired by the built layout can arrive; cases
     * that call a listener without dismissing leave closing the dialog to that listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.home_advertisement_cancel:
                // Dismissing before the callback means the listener sees the dialog already
                // closed; the null check lets cancel work with no listener set.
                DialogDismiss();
                if (mAdvertiseClickListener != null) {
                    mAdvertiseClickListener.advertiseCancel();
                }
                break;
            case R.id.home_advertisement_img:
                mAdvertiseClickListener.Advertise();
                break;
            case R.id.new_user_reward:
                //开启红包
                mNewuserClickListener.Reward();
                break;
            case R.id.new_user_reward_close:
                mNewuserClickListener.Close();
                break;
            case R.id.dialog_binding_alipay_sure:
                DialogDismiss();
                break;
            // Withdrawal and recharge confirmation keep the dialog open for their listeners, while
            // their cancel buttons only dismiss.
            case R.id.detail_button_cash_withdrawal:
                //点击提现
                mWithdrawalListener.Withdrawal();
                break;
            case R.id.detail_button_withdrawal_cancel:
                //点击取消按钮
                DialogDismiss();
                break;
            case R.id.no_invitation_button:
                DialogDismiss();
                break;
            case R.id.confirm_invitation_button:
                // 获取邀请码值
                String input_invation_code = edt_invitation_code.getText()
                        .toString().trim();
                // The text is trimmed first, so " 123456 " passes as "123456"; a rejected code
                // keeps the dialog open and shows a long toast.
                if (isInvationCode(input_invation_code)) {
                    // 判断邀请码值是否合法，回调
                    mInvitationCodeListener.InvitationCode(input_invation_code);
                } else {
                    //邀请码输入错误，提示错误
                    Toast.makeText(context, "邀请码输入有误\n邀请码为邀请人ID,包含6-7位数字", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.flow_recharge_wechat_pay:
                //微信充值
                mPayListener.WechatPay();
                break;
            case R.id.flow_recharge_alipay:
                mPayListener.AliPay();
                break;
            case R.id.detail_button_recharge:
                //点击充值详情按钮
                mRechargeListener.Recharge();
                break;
            case R.id.detail_button_recharge_cancel:
                //点击取消按钮
                DialogDismiss();
                break;
            default:
                break;
        }

    }

    /**
     * 设置dialog取消事件
     */
    public NormalCenterDialog setCancelable(boolean cancel) {
        // Overrides the back-key setting that builder() fixed at true; needs builder() first.
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * 设置dialog外面是否可以取消
     */
    public NormalCenterDialog setCanceledOnTouchOutside(boolean cancel) {
        // Overrides the per-type default from builder(), for example letting a type 0 dialog close
        // on an outside touch.
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * 展示dialog
     */
    public void show() {
        dialog.show();
    }

    /**
     * 关闭dialog
     */
    public void DialogDismiss() {
        Log.e("aa", "关闭dialog前");
        // The isShowing check makes repeated calls harmless; clearing dialog afterwards means
        // isShowing() reports false until builder() makes a new one.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
            Log.e("aa", "关闭dialog后");
        }
    }

    /**
     * dialog是否显示
     */
    public boolean isShowing() {
        // The null check covers the state after DialogDismiss has cleared dialog.
        return dialog != null && dialog.isShowing();
    }

    /**
     * 邀请码监听器
     */
    public interface InvitationCodeListener {
        //判断邀请码
        void InvitationCode(String invitationCode);
    }

    /**
     * 充值监听器
     */
    public interface RechargeListener {
        //充值详情
        void Recharge();
    }

    //支付方式选择监听器
    public interface PayListener {
        //微信充值
        void WechatPay();

        //支付宝充值
        void AliPay();
    }

    //提现监听器
    public interface WithdrawalListener {
        //提现
        void Withdrawal();
    }


    //判断输入的邀请码是否为6-7位数字
    public boolean isInvationCode(String s) {
        boolean isNumber = true;
        try {
            // The parsed value is discarded and only the exception matters: empty text or a value
            // beyond int range, such as "99999999999", throws and returns false.
            Integer.valueOf(s);
        } catch (Exception exception) {
            return false;
        }
        // Integer.valueOf already rejected other non-digits; a leading sign passes parsing, so the
        // first character is checked too: "-12345" is refused, as are "12345" and "12345678".
        isNumber = s.length() >= 6 && s.length() <= 7 && Character.isDigit(s.charAt(0)) && isNumber;
        return isNumber;
    }
}
