// Stand-in for the Alibaba feedback SDK (not served by any registry). Feedback is another service's job:
// opening it shows FeedbackActivity, the stand-in's plain page; nothing is sent anywhere.
package com.alibaba.sdk.android.feedback.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.Map;

public class FeedbackAPI {
    public static void openFeedbackActivity(Context context) {
        Intent intent = new Intent(context, FeedbackActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Always null in this stub, unlike the SDK, which gives its feedback fragment.
     */
    public static Fragment getFeedbackFragment() {
        return null;
    }

    public static void setUICustomInfo(Map<String, String> info) {}
}
