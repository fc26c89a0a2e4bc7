/*
 * Shows the user's account page: avatar, ID, balance, friend count and inviter, with entries to
 * revenue detail, recharge records, feedback and settings. Loading is deferred. onCreateView binds
 * the views and marks the fragment prepared, and lazyLoad runs init only when the view is
 * prepared, the inherited isVisible flag is set and init has not run yet. init registers a
 * receiver that reruns initView when user data changes, fills the views from SharedUtils and wires
 * the clicks. A stored user ID of 0 means logged out, and most taps then open LoginActivity
 * instead of their target. Binding an inviter runs showInvitationDialog, then setInvitor, then
 * checkSourceInvite.
 */
package com.fenrivio.liuliang.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bumptech.glide.Glide;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.activity.LoginActivity;
import com.fenrivio.liuliang.activity.RechargeRecordActivity;
import com.fenrivio.liuliang.activity.RevenueDetailActivity;
import com.fenrivio.liuliang.activity.SettingActivity;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GlideCircleTransform;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.dialog.NormalCenterDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One listener serves every tappable view, and onClick tells them apart by view id.
 */
public class MyFragment extends LazyFragment implements View.OnClickListener {

    private ImageView img_user_faceimg;
    private TextView tv_id;
    private TextView tv_balance;
    private TextView tv_invite;
    private TextView tv_btn_invite;
    private TextView tv_friend_num;

    private RelativeLayout rl_revenue_detail;
    private RelativeLayout rl_recharge_record;
    private RelativeLayout rl_advise_feedback;
    private RelativeLayout rl_setting;

    /**
     * Holds the invite-code dialog. Each run of showInvitationDialog replaces it, and setInvitor
     * closes whichever dialog it holds at reply time.
     */
    private NormalCenterDialog invitationDialog;

    /**
     * The last non-empty code entered in the invite dialog.
     */
    private String source_invite;
    /**
     * lazyLoad returns early until this is set at the end of view binding in onCreateView.
     */
    private boolean isPrepared;
    /**
     * Set at the end of init, so every later lazyLoad call returns early.
     */
    private boolean mHasLoadedOnce;

    /**
     * Both the page start call in onResume and the page end call in onPause use this name, so they
     * pair up under the same page.
     */
    private String mPageName = "MyFragment";
    /**
     * Stays null until registerUpdateUserInfo runs from init; onDestroy checks it before
     * unregistering.
     */
    private BroadcastReceiver mBroadcastReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my2, container, false);
        findViewById(view);
        // Must be set before the lazyLoad call below, or that call would return without filling
        // the page.
        isPrepared = true;
        lazyLoad();
        return view;
    }

    /**
     * Caches every view this fragment updates. It must run before init or initView, which
     * dereference these fields.
     */
    public void findViewById(View view)
    {
        img_user_faceimg = (ImageView) view.findViewById(R.id.my_user_faceimg);
        tv_id = (TextView) view.findViewById(R.id.my_user_id);
        tv_balance = (TextView) view.findViewById(R.id.my_user_balance);
        tv_invite = (TextView) view.findViewById(R.id.my_source_invite);
        tv_friend_num=(TextView) view.findViewById(R.id.my_friend_num);

        tv_btn_invite = (TextView) view.findViewById(R.id.my_btn_source_invite);

        rl_revenue_detail = (RelativeLayout) view.findViewById(R.id.my_revenue_detail);
        rl_recharge_record = (RelativeLayout) view.findViewById(R.id.my_recharge_record);
        rl_advise_feedback = (RelativeLayout) view.findViewById(R.id.my_advise_feedback);
        rl_setting = (RelativeLayout) view.findViewById(R.id.my_setting);
    }

    public void init()
    {
        // Registers first, so later update broadcasts refresh the views filled just below.
        registerUpdateUserInfo();
        initView();
        tv_id.setOnClickListener(this);
        tv_btn_invite.setOnClickListener(this);
        rl_revenue_detail.setOnClickListener(this);
        rl_recharge_record.setOnClickListener(this);
        rl_advise_feedback.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        mHasLoadedOnce = true;
    }

    public void initView()
    {
        // A stored user ID of 0 counts as logged out. Placeholders replace the account data, and
        // only the invite button is shown, not the inviter label.
        if (SharedUtils.getUserId(getActivity())==0)
        {
            tv_id.setText("登录/注册");
            tv_balance.setText("--");
            tv_friend_num.setText("--");
            tv_invite.setVisibility(View.GONE);
            tv_btn_invite.setVisibility(View.VISIBLE);
            img_user_faceimg.setImageResource(R.drawable.face_img_default);
        }else{
            tv_id.setText("ID:" + SharedUtils.getUserId(getActivity()));
            // The friend count is turned into text by appending it to an empty string.
            tv_friend_num.setText(""+SharedUtils.getFriendNum(getActivity()));
            // The label text is set even when the stored inviter is 0. checkSourceInvite, called
            // below, decides whether the label is actually visible.
            tv_invite.setText("推荐人"+SharedUtils.getSourceInvite(getActivity()));
            // A zero balance is written as the literal "0". Any other value is appended to an
            // empty string, so its text follows Java's default formatting for the stored type.
            if (SharedUtils.getBalance(getActivity()) == 0){
                tv_balance.setText("0");
            }else{
                tv_balance.setText(""+SharedUtils.getBalance(getActivity()));
            }
            //设置用户头像
            if (!TextUtils.isEmpty(SharedUtils.getFaceImg(getActivity()))){
                // Glide shows the default face while the image loads and renders the result
                // through GlideCircleTransform. An empty face URL skips the request and sets the
                // default image directly.
                Glide.with(getContext()).load(SharedUtils.getFaceImg(getActivity()))
                        .placeholder(R.drawable.face_img_default)
                        .transform(new GlideCircleTransform(getContext()))
                        .into(img_user_faceimg);
            }else{
                img_user_faceimg.setImageResource(R.drawable.face_img_default);
            }

            checkSourceInvite();
        }
    }

    public void showInvitationDialog()
    {
        // A new dialog is built on every call and overwrites the field, so invitationDialog points
        // at the most recent one.
        invitationDialog = new NormalCenterDialog(getActivity(),0).builder();
        invitationDialog.setInvitationCodeListener(new NormalCenterDialog.InvitationCodeListener() {
            @Override
            public void InvitationCode(String code) {
                // An empty code is ignored: nothing is sent and the dialog stays open.
                if (!TextUtils.isEmpty(code))
                {
                    source_invite=code;
                    setInvitor(SharedUtils.getOpenId(getActivity()),source_invite);
                }
            }
        });
        invitationDialog.show();
    }

    public void checkSourceInvite()
    {
        // Only a non-zero inviter swaps the invite button for the inviter label. For 0, both views
        // keep whatever visibility they already had.
        if (SharedUtils.getSourceInvite(getActivity())!=0)
        {
            tv_invite.setText("推荐人"+SharedUtils.getSourceInvite(getActivity()));
            tv_invite.setVisibility(View.VISIBLE);
            tv_btn_invite.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Every case except settings first checks the stored user ID. With ID 0 the host activity
        // starts LoginActivity with request code 1, so the result goes to the activity's
        // onActivityResult, not this fragment's.
        switch (v.getId()) {
            case R.id.my_user_id:
                // Tapping the ID while logged in does nothing.
                if (SharedUtils.getUserId(getActivity())==0)
                {
                    getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),1);
                }
                break;
            case R.id.my_btn_source_invite:
                if (SharedUtils.getUserId(getActivity())==0)
                {
                    getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),1);
                }else{
                    showInvitationDialog();
                }
                break;
            case R.id.my_revenue_detail:
                // The analytics event is sent before the login check, so taps from logged-out
                // users are counted too.
                MobclickAgent.onEvent(CustomApplication.getInstance(), "my_revenue_detail");
                if (SharedUtils.getUserId(getActivity())==0)
                {
                    getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),1);
                }else{
                    Intent intent = new Intent(getActivity(), RevenueDetailActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_recharge_record:
                MobclickAgent.onEvent(CustomApplication.getInstance(), "my_recharge_record");
                {
                    if (SharedUtils.getUserId(getActivity())==0)
                    {
                        getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),1);
                    }else{
                        Intent intent = new Intent(getActivity(),
                                RechargeRecordActivity.class);
                        startActivity(intent);
                    }
                }
                break;
            case R.id.my_advise_feedback:
                MobclickAgent.onEvent(CustomApplication.getInstance(), "my_advise_feedback");
                if (SharedUtils.getUserId(getActivity())==0)
                {
                    getActivity().startActivityForResult(new Intent(getActivity(),LoginActivity.class),1);
                }else{
                    // Opens the feedback screen, then passes the SDK a map that holds the app's
                    // theme color under "themeColor".
                    FeedbackAPI.openFeedbackActivity(getActivity());
                    FeedbackAPI.getFeedbackFragment();
                    Map<String, String> map = new HashMap<>();
                    map.put("themeColor", getString(R.string.app_theme_color));
                    FeedbackAPI.setUICustomInfo(map);
                }

                break;
            case R.id.my_setting:
                MobclickAgent.onEvent(CustomApplication.getInstance(), "my_setting");
                // Settings needs no login and uses request code 3 on the host activity.
                getActivity().startActivityForResult(new Intent(getActivity(),SettingActivity.class), 3);
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server to bind the given inviter ID to this account and shows the server's message.
     * On success it stores the inviter locally and swaps the button for the label.
     */
    public void setInvitor(String open_id,final String invite_zhuan_id)
    {
        // Each of the three reply paths below dismisses this loading dialog first, so it does not
        // stay up after a reply or an error.
        LoadingDialog.showLoading(getActivity());

        int device_id=SharedUtils.getUserId(getActivity());
        String timeStamp= MD5.timeStamp();
        String method=getResources().getString(R.string.method_bind_invite_device);
        // The URL is the base url string, then the formatted method path, then fixed query
        // parameters. device_id is left empty when the ID is not positive: ID 0 gives
        // "&device_id=&timeStamp=…", while ID 42 gives "&device_id=42". The sign is always
        // computed from the raw ID and the timestamp.
        String url=getResources().getString(R.string.url)+String.format(method,SharedUtils.getOpenId(getActivity()),invite_zhuan_id)+"&platform=android"+"&secretName=SECRET_NAME_PLACEHOLDER"+"&device_id="+(device_id>0?device_id:"")+"&timeStamp="+timeStamp
                +"&sign="+ MD5.sign(device_id,timeStamp);

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getContext(),"请检查网络",2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();

                if (!TextUtils.isEmpty(response))
                {
                    JSONObject msgJson = null;
                    try {
                        msgJson = new JSONObject(response);
                        // "success" is read with getString and compared as text, so a JSON boolean
                        // true also matches, because org.json turns it into "true".
                        if ("true".equals(msgJson.getString("success"))){
                            MyToast.makeText(getContext(),msgJson.getString("msg"), 2000).show();
                            // Closes the dialog, then saves the inviter ID parsed as an int. The
                            // save must come before checkSourceInvite, which reads the stored
                            // value back to update the row.
                            invitationDialog.DialogDismiss();
                            SharedUtils.putSourceInvite(getActivity(),Integer.parseInt(invite_zhuan_id));
                            checkSourceInvite();
                        }else{
                            // On failure the dialog stays open, so the user can try another code.
                            MyToast.makeText(getContext(),msgJson.getString("msg"),2000).show();
                        }
                    } catch (JSONException e) {
                        // A malformed reply is only logged. The loading dialog is already gone,
                        // and the user sees no message.
                        e.printStackTrace();
                    }

                }else{
                    MyToast.makeText(getContext(),"未知错误!",2000).show();
                }

            }
        });
    }

    /**
     * Registers on the hosting activity on each call; onDestroy unregisters it. init guards
     * against calling it twice.
     */
    public void registerUpdateUserInfo()
    {
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("更新数据");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                if (TextUtils.equals(action,"更新数据"))
                {
                    // A missing updateUserInfo extra reads as false, so only broadcasts that set
                    // it to true trigger a refresh.
                    boolean updateUserInfo = intent.getExtras().getBoolean("updateUserInfo");
                    if (updateUserInfo)
                    {
                        initView();
                    }

                }

            }
        };
        //注册广播
        getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page that onResume started, under the same name.
        MobclickAgent.onPageEnd(mPageName); //手动统计页面("MyFragment")
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null means init never ran, so there is no receiver to unregister.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
    }

    @Override
    protected void lazyLoad() {
        // Each gate that fails makes this call a no-op. A later call can still succeed once the
        // view is bound and visible, but only if init has not run yet.
        if (!isPrepared || !isVisible || mHasLoadedOnce) {
            return;
        }
        //填充各控件的数据
        init();
    }
}
