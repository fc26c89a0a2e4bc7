// Stand-in for the Umeng push SDK (not served by any registry): push is never enabled and no message arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static final PushAgent INSTANCE = new PushAgent();

    public static PushAgent getInstance(Context context) {
        return INSTANCE;
    }

    public void enable() {}

    public void onAppStart() {}
}
