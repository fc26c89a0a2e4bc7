/*
 * Sends a webpage message to WeChat through its SDK. The constructor creates the API object and
 * registers the app id. share() wraps the URL in a WXWebpageObject inside a WXMediaMessage, adds
 * an optional thumbnail scaled to 120×120, and sends the request to the given scene.
 */
package com.fenrivio.liuliang.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenrivio.liuliang.wxapi.Util;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信网页分享
 */
public class WXutils {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static final int WX_THUMB_SIZE = 120;

    private IWXAPI api;

    public WXutils(Context context) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例，并将应用的appId注册到微信
        api = WXAPIFactory.createWXAPI(context, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    /**
     * 分享网页到微信，可在子线程调用
     *
     * @param scene 0：微信好友（WXSceneSession），1：朋友圈（WXSceneTimeline）
     * @param thumb 缩略图，缩成120x120，可为null；传入的图片不会被回收
     */
    public void share(int scene, Bitmap thumb, String title, String description, String url) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
            // createScaledBitmap can return the same bitmap when it is already 120×120, so
            // recycling is requested only for a new copy, which leaves the caller's bitmap intact.
            msg.thumbData = Util.bmpToByteArray(thumbBmp, thumbBmp != thumb);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction string tags this request.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }
}
