/*
 * Hosts a prize wheel page in a WebView and connects it to the app through a JavaScript bridge
 * named "liuliang". Wheel rules arrive as a JSON intent extra and are parsed into fields. The
 * bridge getters read those fields, and callTable starts a spin request whose outcome is written
 * back into the same fields. The outcome is then pushed to the page by calling its tableResult
 * function. The bridge also lets the page download files, share to WeChat, navigate, close the
 * screen and take over the back key. File-chooser callbacks are held between opening the picker
 * and onActivityResult.
 */
package com.fenrivio.liuliang.activity;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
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
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.utils.WXutils;
import com.squareup.okhttp.Request;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity state shared by the bridge, the HTTP callback and the key handler: rules parsed in
 * setRules, the last spin outcome, pending upload callbacks, the latest download id and the
 * back-key mode.
 */
public class TurnTableActivity extends BaseActivity {
    private WebView wv_turn_table;
    private TextView tv_title;
    private float turn_table_spend;
    private int turn_table_times;
    private int turn_table_maxTimes;
    /**
     * Spin outcome read by getResult and tableResult: 0 before any spin, 1 success, 2 server
     * refusal or empty reply, 3 network error.
     */
    private int requestResult;
    private String resultMsg;

    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;
    private WXutils mWXutils;
    /**
     * Request codes that let onActivityResult tell the older single-Uri upload callback from the
     * Uri[] callback.
     */
    private final int FILECHOOSER_RESULTCODE = 10;
    private final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 20;

    private CompleteReceiver mCompleteReceiver;
    /**
     * Id of the most recently enqueued download only; each new appDownloadFile call overwrites it.
     */
    private long id;
    private String mPageName = "TurnTableActivity";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before the layout and bridge are set up, so the share methods can use it
        // whenever the page calls them.
        mWXutils = new WXutils(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_turn_table);
        initTitleBar(R.string.title_activity_turn_table, 0);
        initView();
    }

    @SuppressWarnings("deprecation")
    @JavascriptInterface
    private void initView() {
        // Runs first so the spend and count fields are filled before the page can query them
        // through the bridge.
        setRules();
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        wv_turn_table = (WebView) findViewById(R.id.turn_table_webview);
        WebSettings mWebSettings = wv_turn_table.getSettings();
        mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDefaultTextEncodingName("utf-8");
        mWebSettings.setLoadsImagesAutomatically(true);
        mWebSettings.setAppCacheEnabled(false);
        //不允许file协议页面访问其他文件及跨域访问（转盘页面只用JS交互）
        mWebSettings.setAllowFileAccessFromFileURLs(false);
        mWebSettings.setAllowUniversalAccessFromFileURLs(false);
        mWebSettings.setJavaScriptEnabled(true);
        wv_turn_table.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http") && !isOwnPage(url)) {
                    //站外网页交给浏览器打开，不带JS交互
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                controlBack=true;
                view.loadUrl(url);
                return true;
            }
        });
        wv_turn_table.setWebChromeClient(new WebChromeClient() {     //设置web页面标题
            // These overloads carry no @Override; each passes the single-Uri callback to
            // openFileChooserImpl, and the accept type and capture arguments are ignored.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser( ValueCallback<Uri> uploadMsg ) {
                openFileChooserImpl(uploadMsg);
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                openFileChooserImpl(uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView the callback was taken and will be answered in
                // onActivityResult.
                openFileChooserImplForAndroid5(filePathCallback);
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (!TextUtils.isEmpty(title)){
                    tv_title.setText(title);
                }
            }
        });
        // Methods here are called by page script through window.liuliang on a WebView bridge
        // thread, not the UI thread. The getters return the current field values, so the page
        // should read getResult and getMsg after tableResult is called.
        wv_turn_table.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void callTable() {
                // Starts the asynchronous request only; the outcome reaches the page later through
                // tableResult.
                turnTable();
            }
            @JavascriptInterface
            public String getBalance() {
                Log.e("aa", "用户当前余额：" + String.valueOf(SharedUtils.getBalance(getBaseContext())));
               // Read from SharedUtils on every call, so it reflects the balance stored by the
               // last successful spin.
               return String.valueOf(SharedUtils.getBalance(getBaseContext()));
            }

            @JavascriptInterface
            public String getTableSpend() {
                Log.e("aa", "每次转动花费:" + String.valueOf(turn_table_spend));
                return String.valueOf(turn_table_spend);
            }

            @JavascriptInterface
            public int getResult() {
                Log.e("aa", "getResult():" + requestResult);
                return requestResult;
            }
            @JavascriptInterface
            public String getMsg() {
                Log.e("aa", "getMsg():" + resultMsg);
                return resultMsg;
            }
            @JavascriptInterface
            public int getTurnTableTimes() {
                Log.e("aa", "获取每次剩余转动的次数:" + turn_table_times);
               return turn_table_times;
            }
            @JavascriptInterface
            public int getTurnTableMaxTimes() {
                Log.e("aa", "获取每日限制转动的最大次数:" + turn_table_maxTimes);
                return turn_table_maxTimes;
            }
            @JavascriptInterface
            public String getTurnTableGaiLv() {
                Log.e("aa", "获取转盘内容:" + getIntent().getStringExtra("gailv"));
                // Returns the raw "gailv" intent extra unchanged, or null when the activity was
                // opened without it.
                return getIntent().getStringExtra("gailv");
            }
            @JavascriptInterface
            public void getDataNullPrint() {
                Log.e("aa", "获取不到数据aaa");
            }
            @JavascriptInterface
            public void getDataSucceed() {
                Log.e("aa", "获取到数据了bbb");
            }
            @JavascriptInterface
            public void appGoBack() {
                Log.e("aa", "appGoBack()");
                //在JavaBridge线程调用，WebView只能在UI线程使用
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (wv_turn_table.canGoBack()) {
                            wv_turn_table.goBack();
                        } else {
                            finish();
                        }
                    }
                });
            }
            @JavascriptInterface
            public void appCloseWindow(){
                Log.e("aa", "appCloseWindow()");
                finish();
            }
            @JavascriptInterface
            public void appLoadUrl(String url){
                Log.e("aa", "appLoadUrl:"+url);
                // Opens a fresh instance of this activity on the given URL and closes the current
                // one. The new intent carries no "rules" extra, so setRules returns early and the
                // spend and count fields keep their default of 0.
                Intent intent = new Intent(getApplicationContext(),TurnTableActivity.class);
                intent.putExtra("web_url", url);
                startActivity(intent);
                finish();
            }
            @JavascriptInterface
            public void webControlGoBack(){
                // Switches the back key to page control. From now on onKeyDown calls the page's
                // webGoBack() until a link navigation sets controlBack back to true.
                controlBack=false;
            }
            @JavascriptInterface
            public void appDownloadFile(String file_name,String file_url){
                // The receiver is registered lazily, once per activity, and stays registered until
                // onDestroy.
                if (mCompleteReceiver == null) {
                    mCompleteReceiver = new CompleteReceiver();
                    IntentFilter filter = new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
                    registerReceiver(mCompleteReceiver, filter);
                }
                DownloadManager mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(file_url));
                request.setTitle(file_name);
                // When external storage is mounted, the file goes to the public "liuliang"
                // directory, and the download_path folder is created first if it is missing.
                // Otherwise it goes to the app's own external files directory.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File folder = new File(getResources().getString(R.string.download_path));
                    if (!folder.exists() || !folder.isDirectory()) {
                        folder.mkdirs();
                    }
                    request.setDestinationInExternalPublicDir("liuliang", file_name);
                } else {
                    request.setDestinationInExternalFilesDir(getApplicationContext(), null, file_name);
                }
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                request.setDescription("下载中...");
                // Only this last id is matched by CompleteReceiver, so a toast appears only for
                // the most recently started download.
                id =  mDownloadManager.enqueue(request);
            }

            @JavascriptInterface
            public void appShareToWXwechat(final String logo_url,final String title,final String content, final String share_link){
                // Without a logo URL, the bundled share icon is decoded and shared at once on the
                // calling thread.
                if (TextUtils.isEmpty(logo_url)){
                    mWXutils.share(SendMessageToWX.Req.WXSceneSession,BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_wx_share),title,content,share_link);
                }else {
                    // Glide's get() blocks until the 100x100 center-cropped bitmap is ready, so
                    // the load runs on a new thread. Any failure there is swallowed and nothing is
                    // shared.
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
                            }catch (Exception e){
                            }
                        }
                    }).start();
                }
            }
            @JavascriptInterface
            public void appShareToWXcircle(final String logo_url,final String title,final String content, final String share_link){
                // Same flow as appShareToWXwechat, but it posts to the timeline scene instead of a
                // chat session.
                if (TextUtils.isEmpty(logo_url)){
                    mWXutils.share(SendMessageToWX.Req.WXSceneTimeline,BitmapFactory.decodeResource(getApplicationContext().getResources(), R.drawable.icon_wx_share),title,content,share_link);
                }else {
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
                            }catch (Exception e){
                            }
                        }
                    }).start();
                }
            }
        },"liuliang");
        // Without a web_url extra, the bundled index.html is loaded.
        String url = getIntent().getStringExtra("web_url");
        if (TextUtils.isEmpty(url)){
            url = "file:///android_asset/index.html";
        }
        //JS交互只给本应用的网页
        if (!isOwnPage(url)) {
            wv_turn_table.removeJavascriptInterface("liuliang");
        }
        wv_turn_table.loadUrl(url);
    }

    /**
     * 是否本应用的网页：assets里的页面或服务器的网页
     */
    private boolean isOwnPage(String url) {
        return url.startsWith("file:///android_asset/") || url.startsWith(getResources().getString(R.string.url));
    }

    /**
     * True means native history handling. It is set false by the page through webControlGoBack and
     * reset to true on each in-view link.
     */
    private boolean controlBack = true;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. The WebView either steps back in history, finishes the
        // activity when there is no history, or delegates to the page's webGoBack().
        if ((keyCode == KeyEvent.KEYCODE_BACK)){
            if (controlBack) {
                if (wv_turn_table.canGoBack()) {
                    wv_turn_table.goBack();
                } else {
                    finish();
                }
            } else {
                wv_turn_table.loadUrl("javascript:webGoBack();");
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Parses the wheel rules, for example
     * {"turn_table_spend":"1.5","turn_table_times":3,"turn_table_maxTimes":5}. The spend is read
     * as a string and parsed to a float. If a key is missing, the JSONException is printed and any
     * fields already set keep their values.
     */
    public void setRules() {
        String rules = getIntent().getStringExtra("rules");
        if (rules == null) {//由网页appLoadUrl打开时没有转盘规则
            return;
        }
        try {
            JSONObject msgJson = new JSONObject(rules);
            turn_table_spend = Float.parseFloat(msgJson.getString("turn_table_spend"));
            turn_table_times = msgJson.getInt("turn_table_times");
            turn_table_maxTimes = msgJson.getInt("turn_table_maxTimes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void turnTable() {
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_turn_table);
        // The method format gets the user id, or an empty string when the id is 0 or less. The
        // timestamp and a sign built by MD5.sign from the same id and timestamp are then appended.
        String url = getResources().getString(R.string.url) + String.format(method, device_id > 0 ? String.valueOf(device_id) : "")
                + "&platform=android&secretName=YOUR_SECRET_NAME"
                + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                requestResult = 3;
                resultMsg = "请检查网络!";
                // The message is a fixed text, so it is placed inside single quotes directly.
                wv_turn_table.loadUrl("javascript:tableResult("+ requestResult + ",'"+resultMsg+"')");
            }

            @Override
            public void onResponse(String jsonStr) {
                if (!TextUtils.isEmpty(jsonStr)) {
                    try {
                        JSONObject msgJson = new JSONObject(jsonStr);
                        if ("true".equals(msgJson.getString("success"))) {
                            JSONObject jsonResult = new JSONObject(msgJson.getString("msg"));
                            // The new balance is the stored balance minus the spend plus the prize
                            // string parsed as a float. For example, 10.0 - 1.5 + 5 gives 13.5.
                            // The remaining spin count drops by one.
                            float balance = SharedUtils.getBalance(getBaseContext()) - turn_table_spend + Float.valueOf(jsonResult.getString("prize"));
                            turn_table_times = turn_table_times - 1;
                            SharedUtils.putBalance(getBaseContext(), balance);
                            requestResult = 1;
                            MobclickAgent.onEvent(getBaseContext(), "TurnTable");
                        } else {
                            // On failure, no balance or count changes and requestResult is 2. On
                            // both paths, the server's "msg" text becomes resultMsg.
                            requestResult = 2;
                        }
                        resultMsg=msgJson.getString("msg");
                    } catch (JSONException e) {
                        // After a parse error, requestResult and resultMsg keep their values from
                        // the previous spin, and those values are sent to tableResult below.
                        MyToast.makeText(getApplicationContext(), "解析错误!", 2000).show();
                        e.printStackTrace();
                    }
                } else {
                    requestResult = 2;
                    resultMsg= "未知错误!";
                }
                // server text is passed as an escaped JS string literal
                wv_turn_table.loadUrl("javascript:tableResult("+ requestResult + ","+JSONObject.quote(String.valueOf(resultMsg))+")");
            }
        });
    }

    @Override
    protected void  onDestroy(){
        // Unregistered here to pair with the lazy registration in appDownloadFile. The field is
        // nulled so the check stays accurate.
        if (mCompleteReceiver != null) {
            unregisterReceiver(mCompleteReceiver);
            mCompleteReceiver = null;
        }
        // Blanks the page and clears the cache, history and form data, then deletes the WebView
        // database files before the activity is torn down.
        wv_turn_table.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        wv_turn_table.clearCache(true);
        wv_turn_table.clearHistory();
        wv_turn_table.clearFormData();
        wv_turn_table.destroyDrawingCache();
        getApplicationContext().deleteDatabase("webview.db");
        getApplicationContext().deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    /**
     * Receives every download-complete broadcast and checks the finished id against the latest
     * enqueued one.
     */
    class CompleteReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Defaults to -1 when the extra is absent, which matches no id returned by enqueue.
            long completeDownLoadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            if (id == completeDownLoadId) {
                Toast.makeText(getApplicationContext(), "保存成功", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /***************************webview文件上传****************************/

    private void openFileChooserImpl(ValueCallback<Uri> uploadMsg) {
        // Kept until onActivityResult answers it. The picker is limited to openable image content.
        mUploadMessage = uploadMsg;
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_RESULTCODE);
    }

    @TargetApi(21)
    private void openFileChooserImplForAndroid5(ValueCallback<Uri[]> uploadMsg) {
        // Same image picker as openFileChooserImpl, wrapped in an explicit chooser intent for the
        // Uri[] callback.
        mUploadMessageForAndroid5 = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
        chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
        startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
    }

    @SuppressWarnings("unused")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        Uri result;
        // Each branch answers its pending callback exactly once and then clears it, so the WebView
        // can open the chooser again. A cancel or empty result gives null to the older callback
        // and an empty array to the newer one.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) return;
            // A result that is not RESULT_OK, or a missing intent, counts as no selection.
            result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        } else if (requestCode == FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            if (null == mUploadMessageForAndroid5)
                return;
            result = (intent == null || resultCode != RESULT_OK) ? null
                    : intent.getData();
            if (result != null) {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[]{result});
            } else {
                mUploadMessageForAndroid5.onReceiveValue(new Uri[0]);
            }
            mUploadMessageForAndroid5 = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Page tracking starts on resume and ends on pause under the same mPageName, so each
        // visible period is recorded as one page view.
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
