/*
 * Lets the user top up mobile data for a phone number. The grid starts with nine local plans.
 * Confirming a number sends a carrier lookup; on success it shows the carrier, pops a tip dialog
 * and fetches that number's own plans to replace the grid. Tapping a plan after that opens a
 * confirmation dialog, and confirming it sends the purchase through goRecharge with the chosen
 * plan id and the confirmed number. The carrier label tv_ownership and the field recharge_phone
 * are the shared state that ties these steps together, and all three requests build and sign their
 * URL the same way from the user ID and a timestamp.
 */
package com.fenrivio.liuliang.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.RechargeTypeAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.PhoneBean;
import com.fenrivio.liuliang.bean.RechargeBean;
import com.fenrivio.liuliang.common.CheckNumber;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.PhoneInfo;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.dialog.NormalCenterDialog;
import com.fenrivio.liuliang.dialog.RechargeDialog;
import com.fenrivio.liuliang.dialog.RechargeTipDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.view.MyGridView;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机充值界面
 */
public class RechargeFragment extends Fragment{

    private MyGridView gd_type;
    private Button btn_this_phone;
    private EditText edt_phone;
    private Button btn_confirm;
    private TextView tv_ownership;

    /**
     * Backs the grid: first the nine local plans from getData, later the server's plans for the
     * confirmed number. Each load clears and refills this same object rather than replacing it.
     */
    private List<RechargeBean> list=new ArrayList<RechargeBean>();

    private RechargeTypeAdapter adapter;

    private NormalCenterDialog detailDialog;
    private RechargeDialog mRechargeDialog;
    private RechargeTipDialog mRechargeTipDialog;

    /**
     * The number captured when confirm was tapped. getRechargeType and the purchase dialog read
     * it, not the live text of the field.
     */
    private String recharge_phone;

    private String mPageName = "RechargeFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built once per view creation and reused; each use replaces the dialog's data and
        // listener.
        mRechargeDialog = new RechargeDialog(getActivity());
        mRechargeTipDialog = new RechargeTipDialog(getActivity());
        // The base Fragment implementation returns null, so its result is discarded.
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_recharge, container,
                false);
        findViewById(view);
        // init needs the views bound just above.
        init();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void findViewById(View view){
        gd_type = (MyGridView) view.findViewById(R.id.recharge_type_gridview);
        btn_this_phone = (Button) view.findViewById(R.id.recharge_button_this_phone);
        btn_confirm = (Button) view.findViewById(R.id.recharge_button_confirm);
        edt_phone = (EditText) view.findViewById(R.id.recharge_phone_edittext);
        tv_ownership = (TextView) view.findViewById(R.id.recharge_phone_ownership);
    }

    public void init()
    {
        getData();
        // The adapter receives the same list object that getData filled and that getRechargeType
        // later refills.
        adapter = new RechargeTypeAdapter(getContext(), list, R.layout.recharge_gridview_item,"FlowExchange");
        gd_type.setAdapter(adapter);

        gd_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {
                // The carrier label is empty until a lookup of recharge_phone has succeeded and
                // has not lost its plans, so it doubles as the "number verified" flag.
                // recharge_phone is the number that was confirmed, not the current text of the
                // field.
                if (!TextUtils.isEmpty(tv_ownership.getText())) {
                    final RechargeBean rechargeInfo = new RechargeBean();
                    // Only the id, title and price are copied from the tapped plan; the phone
                    // comes from recharge_phone.
                    rechargeInfo.setId(list.get(position).getId());
                    rechargeInfo.setPhone(recharge_phone);
                    rechargeInfo.setTitle(list.get(position).getTitle());
                    rechargeInfo.setPrice(list.get(position).getPrice());
                    if (null != mRechargeDialog) {
                        mRechargeDialog.setData(rechargeInfo);
                        // The listener is replaced on every tap, so confirming buys only the plan
                        // chosen last.
                        mRechargeDialog.setRechargeDialogListener(new RechargeDialog.RechargeDialogListener() {
                            @Override
                            public void onClick() {
                                // Passes an empty string as the second id argument.
                                goRecharge(SharedUtils.getOpenId(getActivity()),"",rechargeInfo.getId(),rechargeInfo.getPhone());
                            }
                        });
                        // Prevents a second show call on an already visible dialog, for example
                        // after a double tap.
                        if (!mRechargeDialog.isShowing()) {
                            mRechargeDialog.show();
                        }
                    }

                } else {
                    MyToast.makeText(getActivity(), "请输入正确的手机号码!", 2000).show();
                }

            }
        });

        btn_this_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A non-empty provider name is taken to mean a SIM is present. The field is then
                // filled with the stored mobile number and the cursor moved to the end of it.
                PhoneInfo info = new PhoneInfo(getContext());
                String providersName = info.getProvidersName();
                if (!TextUtils.isEmpty(providersName)){
                    edt_phone.setText(SharedUtils.getMobile(getActivity()));
                    edt_phone.setSelection(SharedUtils.getMobile(getActivity()).length());
                }else{
                    MyToast.makeText(getContext(), "请插入SIM卡", 2000).show();
                }
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge_phone = edt_phone.getText().toString();
                // The label of a number looked up before no longer vouches for this one.
                tv_ownership.setText("");
                // Starts the carrier lookup. The label, and with it plan taps, becomes usable
                // again only if both the lookup and the plan request succeed.
                getPhoneMsg(recharge_phone,"json",tv_ownership);
            }
        });

        edt_phone.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // Runs on every keystroke. Confirm is enabled only while validateMobile accepts
                // the current text, so a partly typed number keeps it disabled.
                CheckNumber ck = new CheckNumber(getContext());
                btn_confirm.setEnabled(ck.validateMobile(s.toString(), edt_phone));
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    public void getData()
    {
        // These are parallel arrays: title[i] pairs with price[i], so index 0 is the plan "70M" at
        // price "10". The loop is bounded by title alone, so both arrays must keep the same
        // length.
        String title[] = {"70M","150M","500M","1000M","2000M","3000M","4000M","6000M","11000M"};
        String price[] = {"10","20","30","40","60","110","220","330","440"};
        // Cleared first so that repeated calls do not append a second set of plans.
        list.clear();
        for (int i = 0; i < title.length; i++) {
            RechargeBean rechargeBean = new RechargeBean();
            rechargeBean.setTitle(title[i]);
            rechargeBean.setPrice(price[i]);
            list.add(rechargeBean);
        }
    }

    /**
     * Looks up the carrier for phone and writes it into textview. On success it chains to
     * getRechargeType, which is the call that closes the loading dialog in that case.
     */
    public void getPhoneMsg(String phone, String responseType, final TextView textview)
    {
        LoadingDialog.showLoading(getActivity());
        //获取手机号码归属地
        int device_id=SharedUtils.getUserId(getActivity());
        String timeStamp= MD5.timeStamp();
        String method=getResources().getString(R.string.method_phone_msg);
        // Uses the same URL scheme as the other requests: device_id is empty for a non-positive
        // ID, and the sign comes from the raw ID and the timestamp.
        String url=getResources().getString(R.string.url)+String.format(method,phone,responseType)+"&platform=android"+"&secretName=SECRET_NAME_PLACEHOLDER"+"&device_id="+(device_id>0?device_id:"")+"&timeStamp="+timeStamp
                +"&sign="+ MD5.sign(device_id,timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(getActivity(),"请检查网络!",2000).show();
            }

            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                //数据非空
                if (!TextUtils.isEmpty(response) && response.length() > 2){
                    PhoneBean phoneMsg = gson.fromJson(response,PhoneBean.class);
                    textview.setText(phoneMsg.getCarrier());
                    textview.setVisibility(View.VISIBLE);
                    // The loading dialog is left up on purpose; both callbacks of getRechargeType
                    // dismiss it.
                    getRechargeType("normal");
                    if (null != mRechargeTipDialog)
                    {
                        // The tip dialog gets the same carrier text that was written into the
                        // label.
                        mRechargeTipDialog.setData(phoneMsg.getCarrier());
                        if (!mRechargeTipDialog.isShowing())
                        {
                            mRechargeTipDialog.show();
                        }
                    }
                }else{
                    MyToast.makeText(getContext(), "暂无信息！", 2000).show();
                    LoadingDialog.dimissLoading();
                }
            }
        });
    }

    /**
     * Fetches the plans for the recharge_phone field, not for a parameter, so callers must set
     * that field first. The version string goes into the formatted path.
     */
    public void getRechargeType(String version) {
        int device_id=SharedUtils.getUserId(getActivity());
        String timeStamp= MD5.timeStamp();
        String method=getResources().getString(R.string.method_recharge_type);
        String url=getResources().getString(R.string.url)+String.format(method,recharge_phone,version)+"&platform=android"+"&secretName=SECRET_NAME_PLACEHOLDER"+"&device_id="+(device_id>0?device_id:"")+"&timeStamp="+timeStamp
                +"&sign="+ MD5.sign(device_id,timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                // Without the number's plans the grid still holds the local ones, which have no
                // id, so the number is not taken as verified.
                tv_ownership.setText("");
                MyToast.makeText(getActivity(),"请检查网络!",2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response)){
                    Gson gson = new Gson();
                    // The reply must be a JSON array of plans, and its entries replace the grid's
                    // whole contents.
                    List<RechargeBean> new_list = gson.fromJson(response,new TypeToken<List<RechargeBean>>() {
                    }.getType());
                    list.clear();
                    list.addAll(new_list);
                    adapter.notifyDataSetChanged();
                }else{
                    // An empty reply clears the label, so plan taps stay blocked just as after a
                    // network error.
                    tv_ownership.setText("");
                    MyToast.makeText(getActivity(),"未知错误!",2000).show();
                }

            }
        });
    }

    /**
     * Sends the purchase. The arguments fill the method path in this order: open_id, baidu_id,
     * plan id, phone.
     */
    public void goRecharge(String open_id, String baidu_id, int withdrawal_type_id, String phone){
        LoadingDialog.showLoading(getActivity());
        int device_id=SharedUtils.getUserId(getActivity());
        String timeStamp= MD5.timeStamp();
        String method=getResources().getString(R.string.method_withdrawal);
        String url=getResources().getString(R.string.url)+String.format(method,open_id,baidu_id,withdrawal_type_id,phone)+"&platform=android"+"&secretName=SECRET_NAME_PLACEHOLDER"+"&device_id="+(device_id>0?device_id:"")+"&timeStamp="+timeStamp
                +"&sign="+ MD5.sign(device_id,timeStamp);
        OkHttpClientManager.getAsyn(url,new OkHttpClientManager.ResultCallback<String>()
        {
            @Override
            public void onError(Request request, Exception e) {
                // A network error only closes the loading dialog; the user sees no message.
                LoadingDialog.dimissLoading();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response))
                {
                    JSONObject msgJson = null;
                    try {
                        msgJson = new JSONObject(response);
                        // Only the exact text "false" counts as failure. Any other value is
                        // reported as a successful top-up and recorded as the MbToLiuliang
                        // analytics event.
                        if ("false".equals(msgJson.getString("success"))){
                            MyToast.makeText(getContext(),msgJson.getString("msg"), 2000).show();
                        }else{
                            MyToast.makeText(getContext(), "充值成功", 2000).show();
                            //友盟自定义事件统计，充值完成
                            MobclickAgent.onEvent(getActivity(), "MbToLiuliang");
                        }
                    } catch (JSONException e) {
                        // Malformed JSON is only logged, with no message to the user.
                        e.printStackTrace();
                    }

                }else{
                    MyToast.makeText(getContext(),"未知错误!",2000).show();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        MobclickAgent.onPageStart(mPageName);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);

    }
}
