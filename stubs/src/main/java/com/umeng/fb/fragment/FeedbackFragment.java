// Stand-in for the old Umeng feedback SDK's screen (not served by any registry): an empty page, no conversation.
package com.umeng.fb.fragment;

import android.support.v4.app.Fragment;

public class FeedbackFragment extends Fragment {
    public static FeedbackFragment newInstance(String conversationId) {
        return new FeedbackFragment();
    }

    public void refresh() {}
}
