/*
 * Shows a red packet detail web page and hides a tappable red packet image at a random place in
 * it; tapping the image claims a reward. initData loads the URL from the intent. When the page
 * finishes, injected script passes the document height to the "jo" JavaScript interface, and
 * HeightGetter scales it and calls wbSetScrollListener, which picks the random position and moves
 * the image as the page scrolls. A tap posts the claim; on success showRedPackageDialog shows the
 * prize, sets a needRefresh result and finishes the activity when the dialog closes.
 */
package com.fenrivio.liuliang.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.bean.RedPackageGetRewardResponse;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.dialog.LoadingDialog;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.fenrivio.liuliang.view.ScrollListenerWebView;
import com.squareup.okhttp.Request;

import java.util.Random;

public class RedPackageDetailAct extends BaseActivity implements  View.OnClickListener {
    /**
     * Both come from the intent: url is the page to load and fid is posted with the claim.
     */
    private String url, fid; // 红包详情URL
    private ScrollListenerWebView web_view; // 用于展示红包详情
    private Dialog dialog;
    private ImageView iv_back;
    private TextView tv_title;
    private Gson gson;
    private ImageView iv_floating; // 悬浮在详情上的红包
    private View popup_bg;
    /**
     * From the "position" extra, -1 when absent; posted with the claim.
     */
    private int position; // 第几个按钮
    /**
     * Document height in view pixels, already multiplied by the WebView scale in HeightGetter.
     */
    private int contentHeight; // 红包详情网页展示的内容高度
    /**
     * Position of the image in page-content coordinates; onScroll subtracts the scroll offset to
     * get screen margins.
     */
    private int redPackageLeft = 0; // 悬浮红包距离网页左边距离
    private int redPackageTop = 0; // 悬浮红包距离网页顶部距离
    /**
     * Set on a successful claim so that later height reports do not place the image again.
     */
    private boolean isRedPackageGeted = false; // 红包是否拿过了
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_red_package_detail);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_floating = (ImageView) findViewById(R.id.iv_floating);
        iv_back.setOnClickListener(this);
        web_view = (ScrollListenerWebView) findViewById(R.id.web_web_view);
        // Must run before initData, which reads url.
        getIntentData();
        initData();
    }

    // 获取跳转过来时intent中的数据
    public void getIntentData() {
        url = getIntent().getStringExtra("web_url");
        position = getIntent().getIntExtra("position", -1);
        fid = getIntent().getStringExtra("fid");
    }

    // 加载红包详情，流量福利红包URL不唯一通过URL加载
    public void initData() {

        // This dialog is dismissed in HeightGetter once the page reports its height, not when
        // loading starts.
        LoadingDialog.showLoading(this);
        Log.e("aa","红包详情URL:"+url);
        // The claim callback reuses this Gson, so a claim depends on initData having run.
        gson = new Gson();

        if (url != null) {
            WebSettings mWebSettings = web_view.getSettings();
            mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            mWebSettings.setDomStorageEnabled(true);
            mWebSettings.setDefaultTextEncodingName("utf-8");
            // 自动加载图片
            mWebSettings.setLoadsImagesAutomatically(true);
            mWebSettings.setAppCacheEnabled(false);

            mWebSettings.setAllowFileAccessFromFileURLs(false);
            mWebSettings.setAllowUniversalAccessFromFileURLs(false);
            // 设置支持js脚本
            mWebSettings.setJavaScriptEnabled(true);
            // 注册JS接口并设置WebView的客户端
            web_view.addJavascriptInterface(new HeightGetter(), "jo");
            web_view.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets this WebView load every link itself instead of passing
                    // it to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Runs after every finished load; the script passes scrollHeight as a string
                    // to jo.run, which is HeightGetter.run.
                    web_view.loadUrl("javascript:window.jo.run(document.documentElement.scrollHeight+'');");
                }
            });
            web_view.loadUrl(url);
        }

    }

    // 点击摇一摇中红包的接口，领取奖励
    public void getRedPackageReward() {
        // The request is signed from the device id and the timestamp, and the claim fields go as
        // form parameters.
        String timeStamp = MD5.timeStamp();
        int device_id = SharedUtils.getUserId(this);
        String url = getResources().getString(R.string.url) +
                getResources().getString(R.string.method_get_red_packet_reward) +
                "platform=android&secretName=YOUR_SECRET_NAME" +
                "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);

        // String.valueOf turns a null fid into the text "null".
        OkHttpClientManager.Param[] params = new OkHttpClientManager.Param[]{
                new OkHttpClientManager.Param("device_id", String.valueOf(device_id)),
                new OkHttpClientManager.Param("position", String.valueOf(position)),
                new OkHttpClientManager.Param("fid", String.valueOf(fid))

        };
        LoadingDialog.showLoading(this);
        OkHttpClientManager.postAsyn(url, params, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                Toast.makeText(RedPackageDetailAct.this, "请检查网络", Toast.LENGTH_SHORT).show();
                LoadingDialog.dimissLoading();
            }

            @Override
            public void onResponse(String response) {
                LoadingDialog.dimissLoading();
                if (!TextUtils.isEmpty(response.trim())) {
                    try {
                        // The catch below also handles a true state with missing data, because
                        // getData().getPrize() then throws and the user sees the resolving_failed
                        // toast.
                        RedPackageGetRewardResponse redPackageGetRewardResponse = gson.fromJson(response, RedPackageGetRewardResponse.class);
                        if (redPackageGetRewardResponse.isState()) {
                            showRedPackageDialog(String.valueOf(redPackageGetRewardResponse.getData().getPrize()));
                        } else {
                            Toast.makeText(RedPackageDetailAct.this, redPackageGetRewardResponse.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Toast.makeText(RedPackageDetailAct.this, getResources().getString(R.string.resolving_failed), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(RedPackageDetailAct.this, getResources().getString(R.string.request_failed), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 为网页滑动添加监听，以确定红包位置（注意：必须滑动过）
    public void wbSetScrollListener() {

        // Kept invisible until the first scroll, or shown at once below when the whole page fits
        // on one screen.
        iv_floating.setVisibility(View.INVISIBLE);
        // measure(0, 0) passes UNSPECIFIED specs, so the image reports its natural size before
        // layout.
        iv_floating.measure(0, 0); // 计算红包的宽度,高度
        int ivFloatingWidth = iv_floating.getMeasuredWidth();
        int ivFloatingHeight = iv_floating.getMeasuredHeight();

        int wbHeight = web_view.getHeight(); // 网页可视区域的高度

        int wbWidth = web_view.getWidth(); // 网页可视区域的宽度

        // 随机设置红包的位置
        Random random  = new Random();
        // Left falls in 0..(wbWidth - ivFloatingWidth - 1), keeping the image inside the width;
        // nextInt throws if the image is at least as wide as the view.
        redPackageLeft = random.nextInt(wbWidth - ivFloatingWidth);

        // Room below the first screen. Example: content 3000, image 100, view 700 gives seed 2200,
        // top 0..2199, then plus 700 gives 700..2899, so the image shows only after scrolling.
        int seed = contentHeight - ivFloatingHeight - wbHeight;
        // A page only slightly taller than the view gives seed < 1, which nextInt rejects, so
        // 1..200 is used.
        if (seed < 1) {
            seed = random.nextInt(200) + 1; // 网页全部可视，只是网页高度很低
        }
        redPackageTop = random.nextInt(seed);

        // 随机后的结果再加上可视区域的高度，正好是网页滚动后红包的高度
        // 例如，网页可视区域为0~700，再加上700的距离，就在700~1400的位置，也就是网页滚动700后在距离顶礼的位置
        redPackageTop = redPackageTop + wbHeight;

        // When the page fits in the view, top is picked again within 0..(wbHeight -
        // ivFloatingHeight - 1) so it lies on the visible screen.
        if (contentHeight <= wbHeight) {
            //网页高度等于或小于可视区域的高度
            redPackageTop = random.nextInt(wbHeight - ivFloatingHeight); // top = 0~(height-imgHeight)
            iv_floating.setVisibility(View.VISIBLE); // 红包在第一屏可被看到，直接显示
        }

        // Each scroll places the image at redPackageTop - t, so it moves with the content.
        // Example: top 1200, scrolled t 700, margin 500.
        web_view.setOnScrollListener(new ScrollListenerWebView.OnScrollListener() {
            @Override
            public void onScroll(int l, int t) {
                Log.e("aa","页面高度："+contentHeight);
                iv_floating.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iv_floating.getLayoutParams();
                int top = redPackageTop - t;
                layoutParams.setMargins(redPackageLeft, top, 0, 0);
                Log.e("aa","红包left:"+redPackageLeft);
                Log.e("aa","红包Top:"+top);
                iv_floating.setLayoutParams(layoutParams);
            }
        });
        // The image becomes clickable only here, once a height has been received.
        iv_floating.setOnClickListener(this);
    }

    // 领取奖励后，显示领取结果弹窗
    private void showRedPackageDialog(String prize) {
        // The claimed state is set first, then the scroll listener is removed and the image
        // hidden, so it cannot be placed or tapped again.
        isRedPackageGeted = true;
        web_view.setOnScrollListener(null);
        iv_floating.setVisibility(View.GONE);
        View contentView = LayoutInflater.from(this).inflate(R.layout.popup_red_package, null);
        popup_bg = contentView.findViewById(R.id.popup_bg);
        TextView tv_popup = (TextView) contentView.findViewById(R.id.tv_popup);

        // The prize goes into an HTML-formatted string resource, which Html.fromHtml renders.
        tv_popup.setText(Html.fromHtml(getResources().getString(R.string.red_package_popup_reward, prize)));
        popup_bg.setOnClickListener(this);

        dialog = new Dialog(this);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(true);

        // Below API 21 the dialog's title divider is looked up by identifier and made transparent.
        if (Build.VERSION.SDK_INT < 21) {
            Context context = dialog.getContext();
            int divierId = context.getResources().getIdentifier("android:id/titleDivider", null, null);
            View divider = dialog.findViewById(divierId);
            divider.setBackgroundColor(Color.TRANSPARENT);
        }

        dialog.show();

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Intent intent = new Intent();
        intent.putExtra("needRefresh",true);
        // RedPacketActivity reads only the needRefresh extra and ignores the result code.
        setResult(Activity.RESULT_FIRST_USER, intent);

        // 弹窗关闭后，跳回上一页面
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Any dismissal ends the screen: an outside touch, a tap on popup_bg or dismiss().
                finish();
            }
        });
    }

    // 清除缓存，避免下次进来，展示上一次数据
    @Override
    protected void onDestroy() {
        web_view.clearCache(true);
        web_view.clearHistory();
        web_view.clearFormData();
        web_view.destroyDrawingCache();
        // Deletes these named databases through the application context, on top of clearing this
        // view's cache, history and form data.
        this.getApplicationContext().deleteDatabase("webview.db");
        this.getApplicationContext().deleteDatabase("webviewCache.db");
        super.onDestroy();
    }

    // 监听事件
    @Override
    public void onClick(View v) {
        // One listener serves the back button, the floating image and the dialog background.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_floating:
                // 领取奖励
                getRedPackageReward();
                break;
            case R.id.popup_bg:
                dialog.dismiss();
                break;
        }
    }

    // 接收前端JS返回的网页高度，并切回UI线程处理
    private class HeightGetter {
        /**
         * WebView calls JavaScript interface methods off the UI thread, so the work is posted with
         * runOnUiThread.
         */
        @JavascriptInterface
        public void run(final String height) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LoadingDialog.dimissLoading();
                    // scrollHeight is in CSS pixels. Example: 1500 at scale 2.0 gives 3000.
                    // Integer.valueOf throws if the script sends text that is not a number.
                    contentHeight = (int) (Integer.valueOf(height) * web_view.getScale()); // 内容高度是放大的，所以要乘以放大比例
                    if (!isRedPackageGeted) {
                        wbSetScrollListener();
                    }
                }
            });
        }
    }
}
