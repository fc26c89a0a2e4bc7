// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): the base of every request sent to WeChat.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseReq {
    public String transaction;

    public boolean checkArgs() {
        return true;
    }

    /** What the request hands to the WeChat app. */
    public void toBundle(Bundle bundle) {
        bundle.putString("transaction", transaction);
    }
}
