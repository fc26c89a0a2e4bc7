// Stand-in for the Umeng push SDK's registrar (not served by any registry): no device is ever registered.
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {
    public static String getRegistrationId(Context context) {
        return "";
    }
}
