/*
 * Hosts a WebView page, either from an intent-supplied URL or a signed default URL on the app's
 * server. It exposes a JavaScript bridge named "sharehtml" that lets the page open screens, close
 * itself, take over the back key, download files and share to WeChat. The bridge is added in
 * initView and removed again when the starting URL does not begin with the server base URL. Links
 * to other http sites open in the external browser. Shared fields tie the callbacks together:
 * controlBack decides back-key behaviour, id matches download-complete broadcasts, and the two
 * ValueCallback fields carry file-chooser requests to onActivityResult. onDestroy unregisters the
 * download receiver and clears WebView data.
 */
package com.fenrivio.liuliang.activity;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.ShareBean;
import com.fenrivio.liuliang.common.CustomApplication;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.utils.WXutils;
import com.fenrivio.liuliang.wxapi.Util;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlShareActivity extends BaseActivity {
    private WebView wv_html_share;
    /**
     * When true, the back key walks WebView history or finishes; the page sets it false through
     * webControlGoBack, and each in-app navigation resets it to true.
     */
    private boolean controlBack = true;
    private TextView tv_title;
    private CustomApplication app;
    /**
     * Static WeChat API handle, set by WxRegoster and cleared in onDestroy; shareToWxMoments calls
     * api.sendReq, so WxRegoster must run before a moments share.
     */
    public static IWXAPI api;
    /**
     * Set on a worker thread in shareToWxMoments and read on the UI thread to build the thumbnail.
     */
    private Bitmap bmp;
    /**
     * Id of the most recently queued download; a newer download overwrites it, so only that one's
     * completion shows the toast.
     */
    private long id;
    private WXutils mWXutils;
    private CompleteReceiver mCompleteReceiver;
    /**
     * Pending callback from the older openFileChooser path, held until onActivityResult delivers
     * it.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    /**
     * Request codes telling onActivityResult which of the two chooser callbacks to answer.
     */
    private final int FILECHOOSER_RESULTCODE = 10;
    private final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 20;
    private String mPageName = "HtmlShareActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mWXutils = new WXutils(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html_share);
        initTitleBar(R.string.title_activity_html_share, 0);
        initView();

    }

    @JavascriptInterface
    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);

        app = CustomApplication.getInstance();
        wv_html_share = (WebView) findViewById(R.id.html_share_webview);
        // websetting
        WebSettings mWebSettings = wv_html_share.getSettings();
        // Disables caching, enables DOM storage and JavaScript, and blocks file-URL pages from
        // reading other files or origins.
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setAppCacheEnabled(false);
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setJavaScriptEnabled(true);
        wv_html_share.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // An absolute http or https URL outside the server base opens in the browser;
                // server pages and non-http schemes load inside this WebView.
                if (url.startsWith("http") && !isOwnPage(url)) {
                    //站外网页交给浏览器打开，不带JS交互
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Each in-app navigation gives the back key back to native handling, so a previous
                // page's webControlGoBack does not carry over.
                controlBack = true;
                view.loadUrl(url);
                return true;
            }
        });
        wv_html_share.setWebChromeClient(new WebChromeClient() {
            // These openFileChooser overloads have no @Override and all route to the single-Uri
            // chooser; onShowFileChooser below is the Android 5.0+ callback.
            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg,
                                        String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                openFileChooserImplForAndroid5(filePathCallback);
                // Returning true tells the WebView the callback will be invoked later, which
                // onActivityResult does, including on cancel.
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Empty titles are ignored so the title bar keeps its previous text.
                if (!TextUtils.isEmpty(title)) {
                    tv_title.setText(title);
                }
            }
        });
        // Page scripts call these as sharehtml.name(...); the WebView invokes them on its
        // JavaScript bridge thread, not on the UI thread.
        wv_html_share.addJavascriptInterface(new Object() {
            /**
             * 跳转到应用详情页
             *
             * @param app_name
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void toTaskDetail(String app_name) {
                // app_name is not used: the detail screen always opens at position 1, and this
                // screen is finished.
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("position", 1);
                intent.putExtras(bundle);
                intent.setClass(HtmlShareActivity.this, TaskDetailActivity.class);
                startActivity(intent);
                finish();
            }

            /**
             * 朋友圈
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void toWeixinMoment() {
                // Registers the WeChat API first, because the share request started by ShareToWx
                // ends in api.sendReq.
                WxRegoster();
                ShareToWx();
            }

            /**
             * 关闭窗口
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void appCloseWindow() {
                finish();
            }

            /**
             * 在应用内加载网页
             *
             * @param url
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void appLoadUrl(String url) {
                // Opens a fresh instance with url as web_url and finishes this one; the new
                // instance's initView then keeps or removes the bridge based on that URL.
                Intent intent = new Intent(getApplicationContext(),
                        HtmlShareActivity.class);
                intent.putExtra("web_url", url);
                startActivity(intent);
                finish();
            }

            /**
             * 网页控制返回键
             */
            @SuppressWarnings("unused")
            @JavascriptInterface
            public void webControlGoBack() {
                controlBack = false;
            }

            /**
             * 下载文件
             *
             * @param file_name
             * @param file_url
             */
            @JavascriptInterface
            @SuppressWarnings("unused")
            public void appDownloadFile(String file_name, String file_url) {
                // The receiver is registered lazily on the first download and kept until onDestroy
                // unregisters it.
                if (mCompleteReceiver == null) {
                    mCompleteReceiver = new CompleteReceiver();
                    IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                    registerReceiver(mCompleteReceiver, filter);
                }

                DownloadManager mDownloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
                request.setTitle(file_name);
                // getName drops any directory part, so "docs/report.pdf" is saved as "report.pdf",
                // while the notification title keeps the full name.
                String saveName = new File(file_name).getName();
                // With external storage mounted, the file goes into the public "liuliang"
                // directory after creating the configured download_path folder if missing;
                // otherwise it goes to the app's own external files directory.
                if ((Environment.getExternalStorageState()).equals(Environment.MEDIA_MOUNTED)) {//判断是否有外部存储设备sdcard
                    File folder = new File(getResources().getString(R.string.download_path));
                    if (!(folder.exists() && folder.isDirectory())) {
                        folder.mkdirs();
                    }
                    request.setDestinationInExternalPublicDir("liuliang", saveName);
                } else {
                    request.setDestinationInExternalFilesDir(getApplicationContext(), null, saveName);
                }

                // Shows the system notification while downloading and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDescription("下载中...");
                //将下载任务加入下载队列，否则不会进行下载
                id = mDownloadManager.enqueue(request);
            }

            @JavascriptInterface
            public void appShareToWXwechat(final String logo_url, final String title, final String content, final String share_link) {
                // An empty logo_url shares the bundled icon at once; otherwise Glide's get()
                // blocks, so the 100x100 center-cropped logo is fetched on a new thread, and any
                // exception there means nothing is shared.
                if (TextUtils.isEmpty(logo_url)) {
                    mWXutils.share(SendMessageToWX.Req.WXSceneSession, BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_wx_share), title, content, share_link);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = Glide.with(getApplicationContext())
                                        .load(logo_url)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(100, 100)
                                        .get();
                                mWXutils.share(SendMessageToWX.Req.WXSceneSession, bitmap, title, content, share_link);
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            }

            @JavascriptInterface
            public void appShareToWXcircle(final String logo_url, final String title, final String content, final String share_link) {
                // Same flow as appShareToWXwechat but to the timeline scene instead of a chat
                // session.
                if (TextUtils.isEmpty(logo_url)) {
                    mWXutils.share(SendMessageToWX.Req.WXSceneTimeline, BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_wx_share), title, content, share_link);
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Bitmap bitmap = Glide.with(getApplicationContext())
                                        .load(logo_url)
                                        .asBitmap()
                                        .centerCrop()
                                        .into(100, 100)
                                        .get();
                                mWXutils.share(SendMessageToWX.Req.WXSceneTimeline, bitmap, title, content, share_link);
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            }
        }, "sharehtml");
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_home_html_share);
        // An intent-supplied web_url takes precedence over the default page built below with the
        // device id and stored mobile number.
        String url = getIntent().getStringExtra("web_url");
        if (TextUtils.isEmpty(url)) {
            url = getResources().getString(R.string.url) + String.format(method,(device_id > 0 ? String.valueOf(device_id) : ""), SharedUtils.getMobile(this)) + "&platform=android&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        }
        //JS交互只给本应用服务器的网页
        if (!isOwnPage(url)) {
            // The interface was added above, so it has to be removed before loadUrl for pages that
            // are not the app's own.
            wv_html_share.removeJavascriptInterface("sharehtml");
        }
        wv_html_share.loadUrl(url);
    }

    /**
     * 是否本应用服务器的网页
     */
    private boolean isOwnPage(String url) {
        // Plain prefix match: any URL that begins with the url resource string counts as the app's
        // own page.
        return url.startsWith(getResources().getString(R.string.url));
    }

    // 重写系统回退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed: with controlBack it goes back in WebView history or
        // finishes, otherwise it calls the page's webGoBack() function.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (controlBack) {
                if (wv_html_share.canGoBack()) {
                    wv_html_share.goBack();
                } else {
                    finish();
                }
            } else {
                wv_html_share.loadUrl("javascript:webGoBack();");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void WxRegoster() {
        // Creates a new handle with signature checking on and replaces any previous static one.
        api = WXAPIFactory.createWXAPI(HtmlShareActivity.this, "YOUR_WX_APP_ID", true);
        api.registerApp("YOUR_WX_APP_ID");
    }

    public void ShareToWx() {
        // 1.从服务器获取 分享内容：title,有logo图片，内容，链接,id
        LoadingDialog.showLoading(this);
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_wechat_share_info);

        // Uses the same signed query scheme as the other requests here: platform, secretName,
        // timeStamp and an MD5 sign of device id and timestamp.
        String url = getResources().getString(R.string.url) + String.format(method,(device_id > 0 ? String.valueOf(device_id) : "")) + "&platform=android&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url,
                new OkHttpClientManager.ResultCallback<String>() {

                    @Override
                    public void onError(Request request, Exception e) {
                        LoadingDialog.dimissLoading();
                        MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
                    }

                    @Override
                    public void onResponse(String response) {
                        LoadingDialog.dimissLoading();
                        JSONObject msgJson;
                        if (!TextUtils.isEmpty(response)) {
                            try {
                                msgJson = new JSONObject(response);
                                // 3.请求成功获取分享内容
                                if (("true").equals(msgJson.getString("success"))) {
                                    Gson gson = new Gson();
                                    ShareBean bean = gson.fromJson(msgJson.getString("msg"), ShareBean.class);
                                    // 4.调用wxapi分享到朋友圈
                                    shareToWxMoments(bean);
                                } else {
                                    MyToast.makeText(getApplicationContext(), msgJson.getString("msg"), 2000).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            MyToast.makeText(getApplicationContext(), "未知错误!", 2000).show();
                        }
                    }
                });

    }

    /**
     * Downloads the logo on a worker thread, then builds and sends the moments message on the UI
     * thread.
     */
    public void shareToWxMoments(final ShareBean bean) {
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A blocking network read, acceptable only because this runs off the UI
                        // thread; failures are logged and the fallback below applies.
                        bmp = BitmapFactory.decodeStream(new URL(bean.getLogo_url()).openStream());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bmp == null) {//logo下载失败时用应用的分享图标
                        bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_wx_share);
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = bean.getShare_link();
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = bean.getTitle();
                            msg.description = bean.getContent();
                            int WX_THUMB_SIZE = 120;
                            // Scaled to 120x120 regardless of aspect ratio before being turned
                            // into thumbnail bytes.
                            Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp,
                                    WX_THUMB_SIZE, WX_THUMB_SIZE, true);
                            msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                            bmp.recycle();

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // The transaction is "webpage" followed by the current milliseconds,
                            // giving each request a distinct tag.
                            req.transaction = buildTransaction("webpage");
                            req.message = msg;
                            req.scene = SendMessageToWX.Req.WXSceneTimeline;// 发送到朋友圈
                            api.sendReq(req);
                        }
                    });
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String buildTransaction(final String type) {
        // A null type yields just the milliseconds as a string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    @Override
    protected void onDestroy() {
        // Only unregisters if appDownloadFile registered the receiver.
        if (mCompleteReceiver != null) {
            unregisterReceiver(mCompleteReceiver);
            mCompleteReceiver = null;
        }

        // Blanks the page, then clears cache, history and form data and deletes the WebView
        // database files by name.
        wv_html_share.loadDataWithBaseURL(null, "", "text/html", "utf-8",
                null);
        wv_html_share.clearCache(true);
        wv_html_share.clearHistory();
        wv_html_share.clearFormData();
        wv_html_share.destroyDrawingCache();
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");
        super.onDestroy();
        // The static API handle is dropped after the activity is destroyed.
        api = null;
    }

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Keeps the callback so onActivityResult can answer it when the image picker returns with
        // FILECHOOSER_RESULTCODE.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        HtmlShareActivity.this.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);
    }

    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");

        // Wraps the image-picker intent in a titled system chooser; the result returns under
        // FILECHOOSER_RESULTCODE_FOR_ANDROID_5.
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent,
                FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            // Cancel or missing data delivers null; the callback is then cleared so a stale one is
            // never answered twice.
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;

        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5) {
                return;
            }
            Uri result = (intent == null || resultCode != RESULT_OK) ? null
                    : intent.getData();
            // On cancel an empty array is delivered rather than nothing, so the WebView's pending
            // chooser is released and can open again.
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{});
            }
            mUploadMessageForAndroid5 = null;
        }
    }

    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //这里的id即下载开始时保存的ID
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // Broadcasts carry every app's download ids, and a missing extra gives -1, so only the
            // download queued last here shows the toast.
            if (id == completeDownLoadId) {
                // 下载完成后弹出提示
                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page start and end are paired in onResume and onPause under mPageName.
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }
}
