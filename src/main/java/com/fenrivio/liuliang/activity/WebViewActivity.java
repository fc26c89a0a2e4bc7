package com.fenrivio.liuliang.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.utils.WXutils;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity {

    private WebView webview;
    private TextView tv_title;
    private String web_url;
    private ProgressDialog pd;
    /**
     * When true, back presses step through WebView history and close the screen when there is
     * none. When false, they are handed to the page as webGoBack(). Only webControlGoBack clears
     * it, and every overridden navigation sets it again.
     */
    private boolean controlBack = true;
    private boolean gotoTaobaoClose;//是否打开淘宝后自动关闭该页面

    private CompleteReceiver mCompleteReceiver;
    /**
     * Download id from the most recent enqueue in appDownloadFile. CompleteReceiver compares each
     * completion broadcast against it, so if several downloads are started only the last one
     * produces the saved toast.
     */
    private long id;

    /**
     * Stays null until the first payment attempt; WxRegisterApp replaces it on every attempt.
     */
    private IWXAPI api;
    private WXutils mWXutils;
    private Gson gson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Created before super.onCreate and shown or dismissed only from onProgressChanged.
        // onDestroy nulls it, and the null checks there rely on that.
        pd = new ProgressDialog(this);
        pd.setMessage("玩命加载中...");

        mWXutils = new WXutils(getApplicationContext());

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        View iv_close = findViewById(R.id.iv_close);
        iv_close.setVisibility(View.VISIBLE);
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        gotoTaobaoClose = getIntent().getBooleanExtra("gotoTaobaoClose", false);

        gson = new Gson();

        initTitleBar();
        initWebView();
    }

    /**
     * 标题栏
     */
    public void initTitleBar() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        // The title starts as the "title" extra and is later replaced by the page title from
        // onReceivedTitle and onPageFinished.
        tv_title.setText(getIntent().getStringExtra("title"));
        ImageView rl_back = (ImageView) findViewById(R.id.linear_back);
        rl_back.setVisibility(View.VISIBLE);
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same three-way choice as the hardware back key in onKeyDown, so the two must
                // be changed together.
                if (controlBack) {
                    if (webview.canGoBack()) {
                        webview.goBack();
                    } else {
                        finish();
                    }
                } else {
                    //交给前端处理返回
                    webview.loadUrl("javascript:webGoBack();");
                }
            }
        });
    }

    /**
     * webview加载网页
     */
    public void initWebView() {
        webview = (WebView) findViewById(R.id.web_web_view);
        WebSettings mWebSettings = webview.getSettings();
        // 不使用缓存，只从网络加载
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 开启 DOM storage API 功能
        mWebSettings.setDomStorageEnabled(true);
        // 设置编码格式
        mWebSettings.setDefaultTextEncodingName("utf-8");
        // 支持自动加载图片
        mWebSettings.setLoadsImagesAutomatically(true);
        // 不支持应用缓存
        mWebSettings.setAppCacheEnabled(false);
        //不允许file协议页面访问其他文件及跨域访问
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);

        // 开启 JavaScript 支持
        mWebSettings.setJavaScriptEnabled(true);

        //设置JS交互
        webview.addJavascriptInterface(this, "appMethod");
        //重设WebViewClient
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Any navigation routed here gives back handling to the app again. A page that
                // took it over with webControlGoBack must call it again after each navigation.
                controlBack = true;
                Log.e("aa", "跳转url:" + url);
                // If the app is not installed, nothing loads and true is still returned, so the
                // link has no visible effect.
                if (url.startsWith("taobao://")) {
                    if (isAppInstalled(WebViewActivity.this, "com.taobao.taobao")) {
                        //说明已安装
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        // When the screen stays open, the WebView steps back off the page that
                        // issued the deep link. If there is no history, it reloads the start URL
                        // from the intent, so the page does not stay on the link.
                        if (gotoTaobaoClose) {
                            //关闭该页面
                            finish();
                        } else {
                            //在此页面上点击，不关闭页面
                            if (webview.canGoBack()) {
                                webview.goBack();
                            } else {
                                webview.loadUrl(getIntent().getStringExtra("web_url"));
                            }
                        }
                    }
                } else if (url.startsWith("tmall://")) {
                    if (isAppInstalled(WebViewActivity.this, "com.tmall.wireless")) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        if (gotoTaobaoClose) {
                            //关闭该页面
                            finish();
                        } else {
                            //在此页面上点击，不关闭页面
                            if (webview.canGoBack()) {
                                webview.goBack();
                            } else {
                                webview.loadUrl(getIntent().getStringExtra("web_url"));
                            }
                        }
                    }
                } else if (isOwnPage(web_url) && url.startsWith("http") && !isOwnPage(url)) {
                    //本应用网页里的站外链接交给浏览器打开，站外网页不带JS交互
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } else {
                    view.loadUrl(url);
                }
                // Returning true in every branch means the WebView never navigates by itself; each
                // load in this screen goes through view.loadUrl or webview.loadUrl.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Log.e("aa", "title:" + view.getTitle());
                Log.e("aa", "url:" + url);
                // Sets the title after every load even if it is empty, unlike onReceivedTitle,
                // which skips empty titles.
                tv_title.setText(view.getTitle());
            }
        });

        //重设WebChromeClient
        webview.setWebChromeClient(new WebChromeClient() {
            // 网页选择文件
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // The three overloads carry no @Override. All of them send the callback to the
                // same single-image picker and ignore acceptType and capture.
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the callback will be answered.
                // onActivityResult then answers it exactly once, with an empty array on cancel.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The dialog is visible for any progress below 100 and dismissed at 100; pd can be
                // null once onDestroy has run.
                if (newProgress == 100) {
                    if (pd != null && pd.isShowing()) {
                        pd.dismiss();
                    }
                } else {
                    if (pd != null && !pd.isShowing()) {
                        pd.show();
                    }
                }

                super.onProgressChanged(view, newProgress);
            }

        });

        // The start URL kept here is what isOwnPage(web_url) in shouldOverrideUrlLoading checks,
        // even after the WebView has moved to other pages.
        web_url = getIntent().getStringExtra("web_url");
        Log.e("aa", "加载网址:" + web_url);

        String ua = webview.getSettings().getUserAgentString();
        // Every occurrence of "Android" in the default user agent gets the prefix, for example
        // "Linux; Android 9" becomes "Linux; HFWSH_USER Android 9". A string without "Android" is
        // left as it is.
        webview.getSettings().setUserAgentString(ua.replace("Android", "HFWSH_USER Android"));

        //JS交互只给本应用服务器的网页
        if (!isOwnPage(web_url)) {
            // Decided once from the start URL. When the start URL is own, the bridge stays for the
            // life of this WebView.
            webview.removeJavascriptInterface("appMethod");
        }
        webview.loadUrl(getIntent().getStringExtra("web_url"));
    }

    /**
     * 是否本应用服务器的网页
     */
    private boolean isOwnPage(String url) {
        return url != null && url.startsWith(getResources().getString(R.string.url));
    }

    private ValueCallback<Uri> mUploadMessage;
    /**
     * Request codes used by the two pickers; onActivityResult uses them to tell which stored
     * callback to answer.
     */
    private final int FILECHOOSER_RESULTCODE = 10;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 20;


    /**
     * 返回上一个页面，物理按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret;
        // Only the back key is consumed; every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlBack) {
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            } else {
                //交给前端处理返回
                webview.loadUrl("javascript:webGoBack();");
            }
            //返回true代表不执行默认操作
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    /**
     * 返回上一个页面，前端js调用
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appGoBack() {
        //js在JavaBridge线程调用，WebView只能在UI线程使用
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the back key, this ignores controlBack, so the page can always step back
                // through history or close the screen.
                if (webview.canGoBack()) {
                    webview.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 前端js调用，不做处理
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void getControl() {
    }

    /**
     * 关闭本页面，前端js调用
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appCloseWindow() {
        // Closes the screen from the JavaBridge thread without touching the WebView.
        finish();
    }

    /**
     * 在新页面中打开网址，前端js调用
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appLoadUrl(String url) {
        // Opens the URL in a fresh instance of this screen and finishes this one. The new instance
        // gets no "title" extra, and its gotoTaobaoClose is false. Whether it keeps the bridge
        // depends on whether the URL is own.
        Intent i = new Intent(getApplicationContext(), WebViewActivity.class);
        i.putExtra("web_url", url);
        startActivity(i);
        finish();
    }

    /**
     * webview页面处理返回,告诉app可以自己控制返回键使用web跳转，前端js调用
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void webControlGoBack() {
        // Stays false until the next navigation passes through shouldOverrideUrlLoading.
        controlBack = false;
    }

    /**
     * 使用系统下载器下载
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appDownloadFile(String file_name, String file_url) {
        // The receiver is registered once per activity and reused for later downloads; onDestroy
        // unregisters it.
        if (mCompleteReceiver == null) {
            mCompleteReceiver = new CompleteReceiver();
            //注册广播接收者，监听下载状态
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            //设置广播接收者的优先级
            filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
            //注册广播
            registerReceiver(mCompleteReceiver, filter);
        }

        DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        //设置下载路径和文件名
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
        request.setTitle(file_name);
        // With external storage mounted, the directory named by R.string.download_path is created
        // if absent. The request itself targets the public "liuliang" directory, and file_name
        // becomes the saved file name.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File file = new File(getResources().getString(R.string.download_path));
            if (!file.exists() || !file.isDirectory()) {//判断是否有该目录，如果没有就创建
                file.mkdirs();
            }
            request.setDestinationInExternalPublicDir("liuliang", file_name);// 保存到外部存储公共目录liuliang下
        } else {
            // Without mounted storage, the file goes to the app's own external files directory
            // under file_name.
            request.setDestinationInExternalFilesDir(getApplicationContext(), null, file_name);// 保存到应用的外部文件目录下
        }
        //设置通知栏状态，
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setDescription("下载中...");

        //启动下载
        id = mDownloadManager.enqueue(request);
    }

    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 判断接收到的广播事件,是否是自己开启服务时传入的下载任务id
            if (id == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                // Only the id of the latest enqueue matches. A broadcast without an id reads as -1
                // and never matches a real download.
                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 分享微信好友，前端js调用
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appShareToWXwechat(final String logo_url, final String title, final String content, final String share_link) {
        // With no logo, the bundled share icon is decoded and the share runs directly on the
        // calling bridge thread.
        if (TextUtils.isEmpty(logo_url)) {
            mWXutils.share(SendMessageToWX.Req.WXSceneSession, BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_wx_share), title, content, share_link);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Glide's get() blocks until the image loads, so this runs on its own
                        // thread. It gives a 100x100 center-cropped bitmap, and any failure drops
                        // the share without notice.
                        Bitmap bitmap = Glide.with(getApplicationContext())
                                .load(logo_url).asBitmap()//强制Glide返回一个Bitmap对象
                                .centerCrop().into(100, 100).get();
                        mWXutils.share(SendMessageToWX.Req.WXSceneSession, bitmap, title, content, share_link);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * 分享朋友圈，前端js调用
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void appShareToWXcircle(final String logo_url, final String title, final String content, final String share_link) {
        // Same flow as appShareToWXwechat, but it sends to the timeline scene instead of a chat
        // session.
        if (TextUtils.isEmpty(logo_url)) {
            mWXutils.share(SendMessageToWX.Req.WXSceneTimeline, BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_wx_share), title, content, share_link);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Bitmap bitmap = Glide.with(getApplicationContext())
                                .load(logo_url).asBitmap()//强制Glide返回一个Bitmap对象
                                .centerCrop().into(100, 100).get();
                        mWXutils.share(SendMessageToWX.Req.WXSceneTimeline, bitmap, title, content, share_link);
                    } catch (Exception e) {
                    }
                }
            }).start();
        }
    }

    /**
     * 点击微信支付，前端js调用
     */
    @SuppressLint("JavascriptInterface")
    @JavascriptInterface
    public void wechatPay(String goods_id, String vip_id) {
        Log.e("aa", "goodId:" + goods_id);
        Log.e("aa", "vipId:" + vip_id);
        // An empty or null goods_id ends the call with no request; vip_id is passed on even when
        // empty.
        if (TextUtils.isEmpty(goods_id)) {
            return;
        } else {
            jsWechatPay(goods_id, vip_id);
        }
    }

    /**
     * 前端js调用微信支付
     */
    public void jsWechatPay(String goodsId, String vipId) {

        // The query carries a timestamp and a signature that MD5.sign builds from the stored user
        // id and that timestamp. The same id is also sent in the body as device_id.
        String timeStamp = MD5.timeStamp();
        int device_id = SharedUtils.getUserId(this);
        String url = getResources().getString(R.string.url) + "wsth/wcjsapi?platform=android&secretName=SECRET_NAME_PLACEHOLDER"
                + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        // Logs the URL only up to the '?', leaving the query out of the log.
        Log.e("aa", "请求地址:" + url.substring(0, url.indexOf('?')));

        // Fixed order of three form fields: device_id, goods_id and vip_id.
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[3];
        params[0] = new OkHttpClientManager.Param("device_id", String.valueOf(device_id));
        params[1] = new OkHttpClientManager.Param("goods_id", goodsId);
        params[2] = new OkHttpClientManager.Param("vip_id", vipId);

        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(WebViewActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
                // Dismisses the shared LoadingDialog on both the error path and the response path.
                LoadingDialog.dimissLoading();
            }

            @Override
            public void onResponse(String response) {
                Log.e("aa", "支付返回:" + response);
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response)) {
                    try {

                        JSONObject msgJson = new JSONObject(response);
                        // state is compared as the string "true". getString turns a JSON boolean
                        // true into "true" too, so both forms pass.
                        if (TextUtils.equals(msgJson.getString("state"), "true")) {//返回正确
                            // The raw response is handed on whole and parsed again in
                            // weChatUnifyPay, which repeats the state check.
                            weChatUnifyPay(response);
                        } else {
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
     * 发起支付请求
     */
    private void weChatUnifyPay(String response) {
        // A new IWXAPI is created and registered before every payment, so api is non-null from
        // here on.
        WxRegisterApp();

        if (api != null) {
            if (api.isWXAppInstalled()) {
                try {
                    if (!TextUtils.isEmpty(response)) {

                        JSONObject json = new JSONObject(response);
                        if (TextUtils.equals(json.getString("state"), "true")) {//返回正确
                            // data is read with getString and parsed again. This works whether the
                            // server sends a nested object, whose JSON text getString returns, or
                            // that object as a string.
                            JSONObject json1 = new JSONObject(json.getString("data"));

                            PayReq req = new PayReq();
                            req.appId = json1.getString("appid");
                            req.partnerId = json1.getString("partnerid");
                            req.packageValue = json1.getString("package_x");
                            req.nonceStr = json1.getString("noncestr");
                            req.timeStamp = json1.getString("timestamp");
                            req.prepayId = json1.getString("prepayid");
                            req.sign = json1.getString("sign");
                            if (!req.checkArgs()) {
                                Toast.makeText(WebViewActivity.this, "参数错误", Toast.LENGTH_SHORT).show();
                            }
                            api.sendReq(req);
                        } else {
                            MyToast.makeText(WebViewActivity.this, "返回错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        MyToast.makeText(WebViewActivity.this, "服务器请求错误", 2000).show();
                    }
                } catch (Exception e) {
                    // A missing key makes getString throw a JSONException, which lands here and
                    // shows its message in the toast.
                    MyToast.makeText(WebViewActivity.this, "异常：" + e.getMessage(), 2000).show();
                }
            } else {
                MyToast.makeText(WebViewActivity.this, "尚未安装微信客户端!", 2000).show();
            }
        }
    }

    /**
     * Builds the API handle for the payment request and registers this app with the WeChat SDK
     * under the same app id.
     */
    public void WxRegisterApp() {
        api = WXAPIFactory.createWXAPI(WebViewActivity.this, "WX_APP_ID_PLACEHOLDER", false);
        api.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @Override
    protected void onDestroy() {

        // Unregisters only if appDownloadFile registered a receiver, which avoids unregistering
        // one that was never registered.
        if (mCompleteReceiver != null) {

            //注销下载的广播
            unregisterReceiver(mCompleteReceiver);
            mCompleteReceiver = null;
        }
        // Nulling pd makes onProgressChanged skip the dialog if the WebView reports progress
        // during teardown.
        pd = null;
        // Loads an empty document, then clears the cache, history and form data. After that it
        // deletes the two WebView database files by name before the activity is destroyed.
        webview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webview.clearCache(true);
        webview.clearHistory();
        webview.clearFormData();
        webview.destroyDrawingCache();
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");

        super.onDestroy();
    }


    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Stores the callback for onActivityResult. Opening a second chooser before the first one
        // returns replaces the stored callback.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Same picker as openFileChooserImpl, but the callback expects an array and the intent is
        // wrapped in an explicit ACTION_CHOOSER.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each branch answers its stored callback once and then clears it. A null callback means
        // nothing is pending, and the result is dropped.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage)
                return;
            // A cancelled pick or a missing result intent gives null, which tells the page that no
            // file was chosen.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // For the array callback, a cancel is answered with an empty array rather than null; a
            // pick becomes a one-element array.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    /**
     * Page name reported to MobclickAgent. onResume starts and onPause ends a page with this same
     * name, so the two stay paired.
     */
    private String mPageName = "WebViewActivity";

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    public boolean isAppInstalled(Context context, String packageName) {
        // Collects every package name visible through the PackageManager and checks membership. A
        // null list gives an empty name list, so the result is false.
        List<PackageInfo> pinfo = context.getPackageManager().getInstalledPackages(0);
        List<String> pName = new ArrayList<String>();
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                pName.add(pn);
            }
        }
        return pName.contains(packageName);
    }

}
