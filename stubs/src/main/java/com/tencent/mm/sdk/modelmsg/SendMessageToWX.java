// Stand-in for the old WeChat SDK (com.tencent.mm.sdk, not served): a share request to a chat or to Moments.
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
    public static class Req extends BaseReq {
        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;

        @Override
        public boolean checkArgs() {
            // Only a null message fails here, whereas the real SDK also checks the message's own
            // fields, such as thumbnail size.
            return message != null;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putInt("scene", scene);
            if (message != null) {
                bundle.putString("title", message.title);
                bundle.putString("description", message.description);
                bundle.putByteArray("thumb", message.thumbData);
                if (message.mediaObject instanceof WXWebpageObject) {
                    bundle.putString("url", ((WXWebpageObject) message.mediaObject).webpageUrl);
                }
            }
        }
    }
}
