/*
 * Shows one article in a web view, with a bottom toolbar of reward figures, and lets the user
 * share it. onCreate shows a loading dialog, binds the views and sends a signed request built from
 * the article id and the user id. A successful response is parsed into the bean field and passed
 * to init, which fills the toolbar, adds an optional ladder-reward progress view and loads the
 * article URL. The share button opens a dialog whose callbacks read bean. Most options open the
 * share URL in one of two browser packages, or else fetch browser download URLs and show the
 * download dialog. The static api field ties shareToWeChat to onDestroy, and the isDown/isUp flags
 * pair onScrollChanged with the hide and show animations of the toolbar.
 */
package com.fenrivio.liuliang.activity;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.BrowserDownloadUrlBean;
import com.fenrivio.liuliang.bean.ForwardBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.GuideImage;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.DownloadBrowserDialog;
import com.fenrivio.liuliang.dialog.ForwardShareDialog2;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.utils.WButils;
import com.fenrivio.liuliang.view.CustomWebView;
import com.fenrivio.liuliang.view.DrawView;
import com.fenrivio.liuliang.wxapi.Util;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the see-more and share controls and as the scroll listener of the
 * custom web view, whose offsets drive the bottom bar animation.
 */
public class ForwardDetailActivity extends BaseActivity implements View.OnClickListener, CustomWebView.CustomWebViewScrollChangedListener {
    /**
     * Target of the translationY animations in down() and up(); it moves by its own measured
     * height.
     */
    private View forward_detail_bottom_linear;//转发微信底部工具栏
    /**
     * init shows this only when SharedUtils reports a new user, and hides it otherwise.
     */
    private View new_user_double;//新用户双倍奖励
    private CustomWebView wv_article;//WebView
    //底部工具栏参数
    private TextView tv_leave;//剩余奖励数
    private TextView tv_prize;//每转发一次，您即可得到奖励数
    private TextView tv_read;//已被x人阅读
    private TextView tv_got_award;//您已获得x元
    private TextView tv_activiting;//该文章是否有参与阶梯奖励活动
    private Button btn_share;//分享按钮
    private TextView tv_forwarded;//是否已分享
    private ImageView img_see_more_arrow;//阶梯奖励进度条箭头
    private LinearLayout ll_see_more;//阶段奖励按钮，提供点击事件的控件
    private LinearLayout ll_progress_bar;//阶梯奖励进度条
    /**
     * Stays null until a detail response whose state is "true" is parsed; init and every share
     * path read it.
     */
    private ForwardBean bean;//文章信息
    /**
     * Both flags start true, so the first scroll in either direction animates. After that, down()
     * and up() flip them so each direction runs once until the other one has run.
     */
    private boolean isDown = true;
    private boolean isUp = true;
    /**
     * Used as the Umeng page name and as the key under which GuideImage registers this page's
     * guide.
     */
    private String mPageName = "ForwardDetailActivity";
    /**
     * Created before super.onCreate so it already exists when getDownloadUrl fills its two URLs
     * and shows it.
     */
    private DownloadBrowserDialog mDownloadBrowserDialog;
    /**
     * Written by the worker thread in shareToWeChat and read by its UI-thread runnable, which
     * recycles it and clears it.
     */
    private Bitmap bmp;//微信分享图标

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mDownloadBrowserDialog = new DownloadBrowserDialog(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_detail2);
        initTitleBar(R.string.title_activity_read, 0);
        // The loading dialog stays up until the article page reaches 50% progress; a failed or
        // refused detail request closes it.
        LoadingDialog.showLoading(this);
        // Views must be bound before the request starts, because its response calls init, which
        // writes to these fields.
        findViewById();
        // A missing extra gives id 0, which is still formatted into the request URL.
        int article_id = getIntent().getIntExtra("article_id", 0);
        int uId = SharedUtils.getUserId(ForwardDetailActivity.this);
        getForwardDetail(article_id, uId);
    }

    /**
     * Binds each view field once; it has to run after setContentView, or every lookup returns
     * null.
     */
    public void findViewById() {
        forward_detail_bottom_linear = findViewById(R.id.forward_detail_bottom_linear);
        new_user_double = findViewById(R.id.new_user_double);
        wv_article = (CustomWebView) findViewById(R.id.forward_detail_webview);
        // Registers this activity so onScrollChanged receives the web view's scroll offsets.
        wv_article.setCustomWebViewScrollChangedListener(this);
        tv_leave = (TextView) findViewById(R.id.forward_detail_leave);
        tv_prize = (TextView) findViewById(R.id.forward_detail_prize);
        tv_read = (TextView) findViewById(R.id.forward_detail_read);
        tv_got_award = (TextView) findViewById(R.id.forward_detail_got_award);
        tv_activiting = (TextView) findViewById(R.id.forward_detail_isActiviting);
        tv_forwarded = (TextView) findViewById(R.id.forward_detail_isForwarded);
        img_see_more_arrow = (ImageView) findViewById(R.id.forward_see_more_arrow);
        ll_see_more = (LinearLayout) findViewById(R.id.forward_detail_see_more);
        ll_progress_bar = (LinearLayout) findViewById(R.id.forward_detail_progress_bar);
        btn_share = (Button) findViewById(R.id.forward_detail_share_button);
    }

    /**
     * 加载webView
     *
     * @param url
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initWebView(String url) {
        //设置WebChromeClient监听,监听加载进度
        wv_article.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress >= 50) {//加载50%消除加载框
                    LoadingDialog.dimissLoading();
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // JavaScript and DOM storage are turned on for the article page that the server supplies.
        wv_article.getSettings().setJavaScriptEnabled(true);
        wv_article.getSettings().setDomStorageEnabled(true);
        wv_article.loadUrl(url);
        // 设置webview，让网页在webview被执行
        wv_article.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link followed inside the page loads in this same web view; returning true
                // tells WebView the app has handled the navigation.
                view.loadUrl(url);
                return true;
            }
        });
//webview不支持长按事件
        wv_article.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so the web view's default long-press
                // handling does not run.
                return true;
            }
        });
    }

    /**
     * 获取文章信息
     *
     * @param article_id 文章id
     */
    public void getForwardDetail(int article_id, int device_id) {
        String timeStamp = MD5.timeStamp();
        String params = getResources().getString(R.string.method_forward_detail);
        // The resource format string takes the article id and the device id, and a device id of 0
        // or less becomes an empty string: (12, 0) fills in 12 and "". The sign is still computed
        // from the raw device_id, so MD5.sign receives 0 in that case.
        String url = getResources().getString(R.string.url) + String.format(params, article_id, (device_id > 0 ? String.valueOf(device_id) : "")) + "&platform=android" +
                "&secretName=" + "YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp +
                "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a network error the loading dialog is closed before the toast, since the page
                // will not load.
                LoadingDialog.dimissLoading();
                MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        // Only the exact text "true" counts as success; org.json's getString also
                        // turns a JSON boolean true into "true". A missing key throws
                        // JSONException.
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            // data is a nested JSON string that Gson maps onto ForwardBean. The
                            // field is assigned before init so the share callbacks can read it
                            // later.
                            bean = gson.fromJson(msgJson.getString("data"), ForwardBean.class);
                            init(bean);
                        } else {
                            LoadingDialog.dimissLoading();
                            // A refused request shows the server's own msg text.
                            MyToast.makeText(getBaseContext(), msgJson.getString("msg"), 2000).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MyToast.makeText(getBaseContext(), "未知错误!", 2000).show();
                }
            }
        });
    }

    /**
     * 初始化数据，加载webView和底部工具栏参数
     *
     * @param forward_bean
     */
    public void init(ForwardBean forward_bean) {
        // Listeners are attached only here, so the see-more and share controls do nothing until a
        // detail request succeeds.
        ll_see_more.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        tv_leave.setText(forward_bean.getLeave() + "份");
        tv_prize.setText("+" + forward_bean.getPrize() + "元");
        tv_read.setText(forward_bean.getWx_valid_read_times() + "人");
        tv_got_award.setText(forward_bean.getGot_award() + "元");
        // The forwarded flag becomes the selected state of this view.
        tv_forwarded.setSelected(forward_bean.isForwarded());
        if (SharedUtils.getNewUser(this))
            new_user_double.setVisibility(View.VISIBLE);
        else
            new_user_double.setVisibility(View.GONE);
        // A non-null level-1 award counts as the ladder reward being on. getLadder_reward() itself
        // must not return null here, or this line throws.
        if (forward_bean.getLadder_reward().getLevel_1_award() != null) {//开启阶梯奖励
            tv_activiting.setSelected(true);
            DrawView view = new DrawView(this, forward_bean.getWx_valid_read_times(), forward_bean.getLadder_reward());
            // Clearing first keeps a single DrawView in the bar if init runs more than once.
            ll_progress_bar.removeAllViews();
            ll_progress_bar.addView(view);
            // ll_see_more becomes visible only on this path; otherwise it keeps the visibility set
            // in the layout.
            ll_see_more.setVisibility(View.VISIBLE);
        }
        initWebView(forward_bean.getApp_access_url());
        List<Integer> list = new ArrayList<>();
        list.add(R.drawable.first_forward_detail_guide);
        // Passes one guide drawable to GuideImage for this page.
        GuideImage.addGuideImage(this, mPageName, list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forward_detail_see_more://[ -----------查看更多]按钮
                // The check is only for GONE, so any other visibility, including INVISIBLE,
                // collapses the bar on this tap.
                if (ll_progress_bar.getVisibility() == View.GONE) {//拉出阶梯奖励进度条
                    ll_progress_bar.setVisibility(View.VISIBLE);
                    img_see_more_arrow.setImageResource(R.drawable.icon_progress_shrink);
                } else {//收起阶梯奖励进度条
                    ll_progress_bar.setVisibility(View.GONE);
                    img_see_more_arrow.setImageResource(R.drawable.icon_progress_expand);
                }
                break;
            case R.id.forward_detail_share_button://<分享>按钮
                // The dialog is built first, then given the listener below, then shown.
                ForwardShareDialog2 share_dialog = new ForwardShareDialog2(this).builder();
                share_dialog.setShareListener(new ForwardShareDialog2.ShareListener() {//设置各分享平台监听事件
                    @Override
                    public void WxHaoYou() {//微信好友分享
                        // The four browser-based options follow one pattern: an empty share URL
                        // for that target shows an error toast, and otherwise the URL goes to
                        // shareFromBrowser.
                        if (bean != null) {
                            if (TextUtils.isEmpty(bean.getShareUrl_weixin())) {
                                MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                            } else {
                                shareFromBrowser(bean.getShareUrl_weixin());
                            }
                        }
                    }

                    @Override
                    public void WxPengYouQuan() {//微信朋友圈分享
                        if (bean != null) {
                            if (TextUtils.isEmpty(bean.getShareUrl_wxFriend())) {
                                MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                            } else {
                                shareFromBrowser(bean.getShareUrl_wxFriend());
                            }
                        }
                    }

                    @Override
                    public void Qq() {//QQ好友分享
                        if (bean != null) {
                            if (TextUtils.isEmpty(bean.getShareUrl_QQ())) {
                                MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                            } else {
                                shareFromBrowser(bean.getShareUrl_QQ());
                            }
                        }
                    }

                    @Override
                    public void QqZone() {//QQ空间分享
                        if (bean != null) {
                            if (TextUtils.isEmpty(bean.getShareUrl_QZone())) {
                                MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                            } else {
                                shareFromBrowser(bean.getShareUrl_QZone());
                            }
                        }
                    }

                    @Override
                    public void Wb() {//微博分享
                        if (bean != null) {
                            // Glide's get() blocks until the image is ready, so the load runs on a
                            // new thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // The share logo is center-cropped to 100x100 pixels
                                        // before WButils shares it with the article's title, text
                                        // and URL.
                                        Bitmap bmp = Glide.with(ForwardDetailActivity.this)
                                                .load(bean.getWx_share_logo())
                                                .asBitmap()
                                                .centerCrop()
                                                .into(100, 100)
                                                .get();
                                        new WButils(ForwardDetailActivity.this).share(bmp, bean.getWx_share_title(), bean.getWx_share_content(), bean.getWx_share_url());
                                    } catch (Exception e) {
                                        // Any exception from the image load or from the share call
                                        // ends up here.
                                        MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                                    }
                                }
                            }).start();
                        } else {
                            // Unlike the other options, this one also shows a toast when bean is
                            // null.
                            MyToast.makeText(CustomApplication.getInstance(), "数据错误!", 2000).show();
                        }
                    }
                }).show();
                break;
        }
    }

    /**
     * 从浏览器分享，未安装QQ浏览器或UC浏览器时获取浏览器下载地址
     *
     * @param url
     */
    private void shareFromBrowser(String url) {
        Log.e("aa", "分享到浏览器:" + url);
        // Scans the installed packages in the order the package manager returns them. The first of
        // the two browser packages found gets the URL, and the method returns right after
        // launching it.
        List<PackageInfo> pis = getPackageManager().getInstalledPackages(0);
        for (PackageInfo pi : pis) {
            if (pi.packageName.equals("com.tencent.mtt")) {
                Intent intent = new Intent();
                // An explicit component with the VIEW action and the URL as data opens the link
                // directly in that browser's main activity.
                intent.setClassName("com.tencent.mtt",
                        "com.tencent.mtt.MainActivity");
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                //新用户流程上报段
                if (SharedUtils.getNewUser(this)) {
                    SharedUtils.putShareBrowser(this, true);
                }
                return;
            } else if (pi.packageName.equals("com.UCMobile")) {
                Intent intent = new Intent();
                intent.setClassName("com.UCMobile",
                        "com.UCMobile.main.UCMobile");
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                intent.setData(Uri.parse(url));
                startActivity(intent);
                //新用户流程上报段
                if (SharedUtils.getNewUser(this)) {
                    SharedUtils.putShareBrowser(this, true);
                }
                return;
            }
        }
        // Reached only when neither browser package is installed.
        getDownloadUrl();
    }

    public void getDownloadUrl() {
        // Both callbacks below close this loading dialog first.
        LoadingDialog.showLoading(this);
        int device_id = SharedUtils.getUserId(this);
        //获取时间戳
        String timeStamp = MD5.timeStamp();
        // Unlike getForwardDetail, the method string is followed directly by query parameters, and
        // device_id is a named parameter. An id of 0 or less sends it empty, as in
        // "&device_id=&timeStamp=".
        String url = getResources().getString(R.string.url) +
                getResources().getString(R.string.method_browser_download_url) +
                "platform=android&secretName=" + "YOUR_SECRET_NAME" +
                "&device_id=" + (device_id > 0 ? device_id : "") +
                "&timeStamp=" + timeStamp +
                "&sign=" + MD5.sign(device_id, timeStamp);
        Log.e("aa", "获取浏览器下载地址");
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                LoadingDialog.dimissLoading();
                MyToast.makeText(CustomApplication.getInstance(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {
                            Gson gson = new Gson();
                            // This local bean hides the field of the same name and carries only
                            // the two browser download URLs.
                            BrowserDownloadUrlBean bean = gson.fromJson(msgJson.getString("data"), BrowserDownloadUrlBean.class);
                            // Both URLs are set each time, and show() is skipped while the dialog
                            // is already open, so repeated taps do not show it twice.
                            if (mDownloadBrowserDialog != null) {
                                mDownloadBrowserDialog.setQq_url(bean.getQq_url());
                                mDownloadBrowserDialog.setUc_url(bean.getUc_url());
                                Log.e("aa", "uc下载地址:" + bean.getUc_url());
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
     * 分享到微信
     *
     * @param share_way 类型:SendMessageToWX.Req.WXSceneTimeline朋友圈;SendMessageToWX.Req.WXSceneSession微信好友
     */
    public void shareToWeChat(final int share_way) {
        // Each call creates and registers a new api and stores it in the static field, replacing
        // any earlier instance.
        api = WXAPIFactory.createWXAPI(getBaseContext(), "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
        // This outer try covers only the creation and start of the thread; failures inside it are
        // handled by the thread's own try.
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The logo is downloaded off the UI thread; if it fails, bmp stays null
                        // (it is cleared after each share) and no thumbnail is sent.
                        bmp = BitmapFactory.decodeStream(new URL(bean.getWx_share_logo()).openStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The message is built and sent on the UI thread after the download attempt
                    // has finished, whether or not it succeeded.
                    runOnUiThread(new Runnable() {//需要在UI线程执行
                        @Override
                        public void run() {
                            // 已离开页面时onDestroy已注销api，不再分享
                            if (api == null) {
                                return;
                            }
                            WXWebpageObject webpage = new WXWebpageObject();
                            // The shared link, title and description all come from bean, which is
                            // assumed to be non-null here.
                            webpage.webpageUrl = bean.getWx_share_url();
                            //用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = bean.getWx_share_title();
                            msg.description = bean.getWx_share_content();
                            int WX_THUMB_SIZE = 120;//微信缩略图大小
                            // 120 means the thumbnail is always 120x120, whatever the logo's
                            // aspect ratio.
                            // 图片下载失败时不带缩略图分享
                            if (bmp != null) {
                                // Scaling to 120 by 120 pixels happens before the bytes are taken,
                                // so thumbData holds only the small copy.
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);  // 设置缩略图
                                // Recycling the bitmap and clearing the field means the next share
                                // downloads the logo again.
                                bmp.recycle();
                                bmp = null;
                            }
                            //构造一个Req
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Appending the current time in milliseconds gives each request its
                            // own transaction string.
                            req.transaction = "webpage" + System.currentTimeMillis();
                            req.message = msg;
                            // share_way is passed straight through as the target scene.
                            req.scene = share_way;
                            //调用api接口发送数据到微信
                            api.sendReq(req);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Being static, it is shared by every instance of this activity. Any instance's onDestroy
     * unregisters it and sets it to null, which the UI runnable checks before sending.
     */
    public static IWXAPI api;

    /**
     * Does nothing when api is already null.
     */
    public void removeWeChatApi() {
        if (api != null) {
            api.unregisterApp();
            api = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here makes a share still in flight stop at its api null check.
        removeWeChatApi();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // t is the new vertical offset. Only a change of more than 5 pixels counts: from oldt 100
        // to t 108 the page scrolls down and the bar hides, from 108 to 100 it shows, and a change
        // of 5 or less does nothing.
        if (t - oldt > 5) {
            if (isDown) {
                down();
            }
        } else if (t - oldt < -5) {
            if (isUp) {
                up();
            }
        }
    }

    private void down() {
        // Flipping the flags before animating blocks further down() calls until up() has run.
        isDown = false;
        isUp = true;
        // The bar slides down by its own height, just out of view, and up() brings it back to 0.
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(forward_detail_bottom_linear, "translationY",
                0, forward_detail_bottom_linear.getHeight());
        // Both directions use the same 500 ms decelerating animation, so they mirror each other.
        mObjectAnimator.setDuration(500);
        mObjectAnimator.setInterpolator(new DecelerateInterpolator());
        mObjectAnimator.start();
    }

    private void up() {
        // Mirrors down(): this blocks repeated up() calls until down() runs again.
        isUp = false;
        isDown = true;
        // The explicit start value makes the bar jump to its hidden offset first, even if a down()
        // animation is still running.
        ObjectAnimator mObjectAnimator = ObjectAnimator.ofFloat(forward_detail_bottom_linear, "translationY",
                forward_detail_bottom_linear.getHeight(), 0);
        mObjectAnimator.setDuration(500);
        mObjectAnimator.setInterpolator(new DecelerateInterpolator());
        mObjectAnimator.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the Umeng page span and session for this page; onPause closes both.
        MobclickAgent.onPageStart(mPageName); //统计页面
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Ends the page span opened in onResume under the same mPageName.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
