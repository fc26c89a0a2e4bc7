// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a pay request. Payment is WeChat's own
// service: the request is handed to the WeChat app and no answer ever comes back, so nothing is ever paid.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(partnerId) && !TextUtils.isEmpty(prepayId)
                && !TextUtils.isEmpty(nonceStr) && !TextUtils.isEmpty(timeStamp) && !TextUtils.isEmpty(packageValue)
                && !TextUtils.isEmpty(sign);
    }

    @Override
    public void toBundle(Bundle bundle) {
        super.toBundle(bundle);
        bundle.putString("pay_appid", appId);
        bundle.putString("pay_partnerid", partnerId);
        bundle.putString("pay_prepayid", prepayId);
        bundle.putString("pay_noncestr", nonceStr);
        bundle.putString("pay_timestamp", timeStamp);
        bundle.putString("pay_packagevalue", packageValue);
        bundle.putString("pay_sign", sign);
    }
}
