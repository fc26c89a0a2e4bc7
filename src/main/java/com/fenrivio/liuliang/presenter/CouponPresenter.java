/*
 * Runs the coupon screen and its sharing actions. Coupon data goes from the view through a
 * CouponModel, created with this presenter as listener, and comes back through two callbacks that
 * hide the loading indicator before forwarding. WeChat and QQ shares check that the client is
 * installed and then call its SDK; share2WB checks its input and hands off to WButils. Opening a
 * link tries two browser packages and, if neither is installed, fetches download links and shows
 * them in a dialog this presenter holds.
 */
package com.fenrivio.liuliang.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.BrowserDownloadUrlBean;
import com.fenrivio.liuliang.bean.CouponBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.DownloadBrowserDialog;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.model.CouponModel;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.utils.WButils;
import com.fenrivio.liuliang.viewInterface.CouponViewInterface;
import com.fenrivio.liuliang.wxapi.Util;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.net.URL;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 优惠券
 **/
public class CouponPresenter implements CouponModel.CouponModelListener {

    /**
     * Held as an Activity because share2WX needs runOnUiThread, and startActivity and the share
     * SDKs are given this object.
     */
    private Activity mContext;
    private CouponViewInterface view;
    private CouponModel model;
    public static IWXAPI api;
    /**
     * Created once in the constructor and reused, so each download-link response updates and
     * reshows the same dialog rather than adding new ones.
     */
    DownloadBrowserDialog mDownloadBrowserDialog;

    public CouponPresenter(Activity mContext, CouponViewInterface view) {
        this.mContext = mContext;
        this.view = view;
        mDownloadBrowserDialog = new DownloadBrowserDialog(mContext);
        model = new CouponModel(this.mContext, this);
    }

    /**
     * Shows loading before the request; onGetCouponDatasSucceed or onGetCouponDatasFailed hides it
     * again.
     */
    public void getCouponDatas() {
        view.showLoading();
        model.getCouponDatas();
    }

    /**
     * 跳转到指定网址
     *
     * @param url
     */
    public void shareFromBrowser(String url) {
        // Scans installed packages in the order the package manager returns them, and the first of
        // the two browser packages found is launched, so with both installed the list order
        // decides which one opens.
        List<PackageInfo> pis = CustomApplication.getInstance().getPackageManager()
                .getInstalledPackages(0);
        for (PackageInfo pi : pis) {
            if (pi.packageName.equals("com.tencent.mtt")) {
                Intent intent = new Intent();
                // An explicit component with ACTION_VIEW and the URL as data opens the link in
                // that browser's main activity instead of letting the system choose an app.
                intent.setClassName("com.tencent.mtt",
                        "com.tencent.mtt.MainActivity");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
                if (SharedUtils.getNewUser(mContext)) {//不是新用户不用设置
                    SharedUtils.putShareBrowser(mContext, true);//是新用户
                }
                return;
            } else if (pi.packageName.equals("com.UCMobile")) {
                Intent intent = new Intent();
                intent.setClassName("com.UCMobile",
                        "com.UCMobile.main.UCMobile");
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(url));
                mContext.startActivity(intent);
                if (SharedUtils.getNewUser(mContext)) {
                    SharedUtils.putShareBrowser(mContext, true);
                }
                return;
            }
        }
        // Reached only when neither browser package is installed; the user is offered download
        // links instead.
        getDownloadUrl();
    }

    /**
     * 下载浏览器的URL
     */
    public void getDownloadUrl() {
        // Both callbacks dismiss the loading dialog as their first step, so it closes on every
        // response and on network errors.
        LoadingDialog.showLoading(mContext);
        SharedUtils.getUserId(mContext);
        // The same timestamp goes into both the query string and the sign computation, so both
        // must use this one value.
        String timeStamp = MD5.timeStamp();
        String url = mContext.getString(R.string.url) + mContext.getString(R.string.method_browser_download_url) + "platform=android&" +
                "secretName=YOUR_SECRET_NAME&timeStamp=" + timeStamp +
                "&sign=" + MD5.sign(0, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String result) {
                LoadingDialog.dimissLoading();
                // An empty body is reported as an unknown error. A body that is not valid JSON, or
                // that lacks state, data or msg, throws JSONException, which is only printed, so
                // the user sees no message.
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject msgJson = new JSONObject(result);
                        // state is read as text and compared with "true"; any other value shows
                        // the server's msg field as a toast.
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            BrowserDownloadUrlBean mBrowserDownloadUrlBean = gson.fromJson(msgJson.getString("data"), BrowserDownloadUrlBean.class);
                            // Both URLs are set before show(); a dialog that is already visible
                            // just takes the new URLs and is not shown again.
                            if (mDownloadBrowserDialog != null) {
                                mDownloadBrowserDialog.setQq_url(mBrowserDownloadUrlBean.getQq_url());
                                mDownloadBrowserDialog.setUc_url(mBrowserDownloadUrlBean.getUc_url());
                                if (!mDownloadBrowserDialog.isShowing()) {
                                    mDownloadBrowserDialog.show();
                                }
                            }
                        } else {
                            MyToast.makeText(CustomApplication.getInstance(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(CustomApplication.getInstance(), "未知错误!", 2000).show();
                }
            }
        });
    }


    /**
     * Both model callbacks hide the loading indicator started by getCouponDatas, then pass the
     * result on unchanged.
     */
    @Override
    public void onGetCouponDatasSucceed(CouponBean.CouponBeanInfo infos) {
        view.disLoading();
        view.onGetCouponDatasSucceed(infos);
    }

    @Override
    public void onGetCouponDatasFailed(String msg) {
        view.disLoading();
        view.onGetCouponDatasFailed(msg);
    }

    /**
     * Set on the worker thread and read on the UI thread, so overlapping shares can overwrite each
     * other's bitmap. It is cleared once recycled, so it holds no bitmap between shares.
     */
    Bitmap bmp;

    /**
     * 微信分享
     *
     * @param link
     * @param iconLink
     * @param title
     * @param api
     * @param isFriends
     */
    public void share2WX(final String link, final String iconLink, final String title, final IWXAPI api, final boolean isFriends) {
        // The install check scans installed packages on the calling thread; without WeChat the
        // user gets a toast and nothing is sent.
        if (!isWeixinAvilible(mContext)) {
            view.showToast("未安装微信!");
        } else {
            try {
                // The icon is fetched on a new thread because Android does not allow network
                // streams on the UI thread; building and sending the request is then posted back
                // to the UI thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            URL url = new URL(iconLink);
                            // If the download fails, or the image cannot be decoded, bmp stays null
                            // and the share goes without a thumbnail.
                            bmp = BitmapFactory.decodeStream(url.openStream());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Posted after the download attempt whether it worked or not, so the share
                        // is sent even when the icon failed.
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                WXWebpageObject webpage = new WXWebpageObject();
                                webpage.webpageUrl = link;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = title;
                                msg.description = title;
                                // The source bitmap is scaled to a fixed 120 by 120 thumbnail with
                                // filtering, so a 512x300 icon becomes 120x120 and its aspect
                                // ratio is lost.
                                int WX_THUMB_SIZE = 120;
                                if (bmp != null) {
                                    Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                                    msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                                    // The source bitmap is recycled after use, so the field lets go
                                    // of it.
                                    bmp.recycle();
                                    bmp = null;
                                }

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                // The transaction id is "webpage" plus the current milliseconds,
                                // so requests sent in different milliseconds get different ids.
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                // isFriends picks the chat-session scene; otherwise the page goes
                                // to the timeline.
                                if (isFriends) {
                                    req.scene = SendMessageToWX.Req.WXSceneSession;
                                } else {
                                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                                }
                                api.sendReq(req);
                            }
                        });
                    }
                }).start();
            } catch (Exception e) {
                // This catch covers only creating and starting the thread; exceptions thrown
                // inside run() are not caught here.
                e.printStackTrace();
            }
        }
    }

    /**
     * QQ分享
     *
     * @param link
     * @param iconLink
     * @param title
     * @param mTencent
     * @param isQQFriend
     */
    public void share2QQ(String link, String iconLink, String title, Tencent mTencent, boolean isQQFriend) {
        // Without QQ installed the user gets a toast and no Tencent call is made.
        if (!isQQClientAvailable(mContext)) {
            view.showToast("未安装QQ!");
        } else {
            final Bundle params = new Bundle();
            // The cflag entry is added only for non-friend shares; friend shares send the bundle
            // without it.
            if (!isQQFriend) {
                params.putInt("cflag", 1);
            }
            params.putInt("req_type", 1);
            params.putString("title", title);
            params.putString("targetUrl", link);
            params.putString("imageUrl", iconLink);
            params.putString("appName", mContext.getString(R.string.app_name));
            mTencent.shareToQQ(mContext, params, qqShareListener);
        }
    }

    // 自定义监听器实现IUiListener接口后，需要实现的3个方法
    IUiListener qqShareListener = new IUiListener() {
        @Override
        public void onCancel() {

        }

        @Override
        public void onError(UiError e) {
            // Error code, message and detail are joined into one toast, e.g. errorCode 3 with
            // message m and detail d gives "code:3, msg:m, detail:d", shown for 4000 rather than
            // 2000.
            String str = "code:" + e.errorCode + ", msg:"
                    + e.errorMessage + ", detail:" + e.errorDetail;
            MyToast.makeText(mContext, str, 4000).show();
        }

        @Override
        public void onComplete(Object response) {
            MyToast.makeText(mContext, "分享成功", 2000).show();
            // Only a completed share is counted, as the analytics event QqShare; errors and
            // cancels log nothing.
            MobclickAgent.onEvent(mContext, "QqShare");
        }
    };

    /**
     * 微博分享
     *
     * @param link     链接
     * @param iconLink 图片链接
     * @param title    标题
     */
    public void share2WB(final String link, final String iconLink, final String title) {
        // The wait toast comes before the input check, so it also appears when the input is
        // rejected.
        MyToast.makeText(CustomApplication.getInstance(), "请稍候...", 2000).show();
        // Link, title and icon link must all be non-empty; otherwise the share is refused with a
        // data error toast.
        if (!TextUtils.isEmpty(link) && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(iconLink)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap myBitmap;
                        if (iconLink == null || iconLink.trim().equals("")) {
                            myBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon_app_share_wb);
                        } else {
                            // Glide's into(80, 80).get() blocks until an 80 by 80 center-cropped
                            // bitmap is ready, which is why this runs on its own thread; a load
                            // failure throws and lands in the catch below.
                            myBitmap = Glide.with(mContext).load(iconLink).
                                    asBitmap().centerCrop().into(80, 80).get();
                        }
                        Log.e("aa", "图片下载完成");
                        WButils mWButils = new WButils(mContext);
                        mWButils.share(myBitmap, title, title, link);
                        Log.e("aa", "分享微博");
                    } catch (Exception e) {
                        // Any failure in loading or sharing, not only bad input, ends in this same
                        // data error toast.
                        view.showToast("数据错误!");
                    }
                }
            }).start();
        } else {
            view.showToast("数据错误!");
        }

    }


    /**
     * 是否安装QQ
     *
     * @param context
     * @return
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans the whole installed package list for the QQ package name; a null list counts as
        // not installed.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否安装微信分享
     *
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    private String buildTransaction(final String type) {
        // A null type yields the bare millisecond timestamp; otherwise the type is the prefix,
        // e.g. "webpage" at millis 12345 gives "webpage12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
