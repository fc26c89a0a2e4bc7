/*
 * Hosts the app's main screen: a three-page ViewPager switched by a bottom tab bar, with a title
 * bar whose buttons and red dots change with the selected page. onCreate drops saved fragment
 * state, sets the layout, runs init to wire views, push, broadcast receivers and the pager, then
 * calls checkSplash. checkSplash and downLoadSplashImg keep a splash image in the cache directory,
 * named after a server token, with the token and target URL held in SharedUtils. The network
 * helpers build a URL from string resources plus a timestamp and an MD5 sign, and their callbacks
 * update SharedUtils flags and the fragments. Activity results, broadcasts and page changes
 * refresh the fragments and decide when the new-user dialog is shown.
 */
package com.fenrivio.liuliang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.adapter.MyFragmentPagerAdapter;
import com.fenrivio.liuliang.advertisement.MyToast;
import com.fenrivio.liuliang.bean.DeviceBean;
import com.fenrivio.liuliang.bean.HomeBean;
import com.fenrivio.liuliang.bean.SplashBean;
import com.fenrivio.liuliang.common.MD5;
import com.fenrivio.liuliang.common.SharedUtils;
import com.fenrivio.liuliang.common.VersionUtil;
import com.fenrivio.liuliang.dialog.NormalCenterDialog;
import com.fenrivio.liuliang.fragment.HomeFragment;
import com.fenrivio.liuliang.fragment.MyFragment;
import com.fenrivio.liuliang.fragment.TaskCenterFragment1;
import com.fenrivio.liuliang.network.OkHttpClientManager;
import com.squareup.okhttp.Request;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

    public static boolean updateRequest = false;
    /**
     * Static, so it outlives this instance and can be read without a reference to it; the
     * broadcast receiver sets it just before switching to page 1.
     */
    public static String jump_type = "";

    private  ViewPager mPager;
    /**
     * List order fixes the page indexes 0, 1 and 2 that txListener and onPageSelected use for
     * home, task center and my.
     */
    private ArrayList<Fragment> fragmentList;
    private HomeFragment homeFragment;
    private TaskCenterFragment1 taskCenterFragment;
    private MyFragment myFragment;
    private MyFragmentPagerAdapter pageAdapter;
    private RelativeLayout rl_home, rl_exchange_flow, rl_my,rl_notice,rl_leaderboard;
    private TextView tv_home, tv_exchange_flow, tv_my;
    private TextView img_home, img_exchange_flow, img_my;
    private View red_notice;
    private View red_notice_board;
    private TextView title;
    /**
     * Created with the activity so that onDestroy can unregister the same instance that
     * registerBoradcastReceiver registered.
     */
    private NewPushBroadcastReceiver mNewPushBroadcastReceiver = new NewPushBroadcastReceiver();
    /**
     * True only while page 0 is selected; getDeviceDtate reads it when its response arrives, so a
     * reply that comes after the user has left home does not open the dialog.
     */
    private boolean isHome = true;
    /**
     * Set only when the new-user dialog is actually shown after its image has loaded, and cleared
     * on a successful login result; while true, selecting page 1 skips getDeviceDtate.
     */
    private boolean newUserDialogShow = false;
    private NormalCenterDialog newuserDialog;
    private String mPageName = "MainActivity";//统计记录页面名称

    /**
     * Static and shared by all instances; it stays true for 2000 ms after the first back press,
     * which is the window in which a second press exits.
     */
    private static Boolean isExit = false;
    private Gson gson;
    /**
     * Width of the default display in pixels, read once in onCreate; downLoadSplashImg uses it to
     * choose the image size.
     */
    private int displayWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removing the support library's saved-fragments key stops the FragmentManager from
        // restoring old fragment instances, because InitViewPager always creates new ones and the
        // restored copies would exist alongside them.
        if (savedInstanceState != null) {
            String FRAGMENTS_TAG = "android:support:fragments";
            savedInstanceState.remove(FRAGMENTS_TAG);
            Log.e("aa","清空fragemnt列表,重建");
        }

        // Runs before setContentView so the window flags and root padding are in place before the
        // layout is inflated; it does nothing on SDK 21 and above.
        smoothSwitchScreen();

        setContentView(R.layout.activity_main);
        gson = new Gson();

        WindowManager wm = this.getWindow().getWindowManager();
        displayWidth = wm.getDefaultDisplay().getWidth();
        //主界面入口，所以初始化相关
        init();
        //请求splash
        checkSplash();
    }

    /**
     * 请求Splash元素
     */
    public void checkSplash(){

        // The sign mixes the user id with this timestamp; the id is 0 when nobody is logged in,
        // which is the value the rest of this class treats as logged out.
        String timeStamp = MD5.timeStamp();
        int device_id = SharedUtils.getUserId(this);
        String method = getResources().getString(R.string.method_splash) + "&secretName=YOUR_SECRET_NAME&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        String url = getResources().getString(R.string.url) + method;
        // Logs only the base URL and method, without the signed query parameters.
        Log.e("aa","请求splash网址："+getResources().getString(R.string.url) + getResources().getString(R.string.method_splash));

        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                // On a failed request the saved token, the target and the cached file are all left
                // as they were, so the previous splash stays usable.
                Log.e("aa","请求splash接口失败");
            }

            @Override
            public void onResponse(String response) {

                //根据接口数据信息，下载图片
                SplashBean splashBean;
                try{
                    // Gson's syntax errors extend JsonParseException, so malformed JSON falls into
                    // the same null path as an empty body.
                    splashBean = gson.fromJson(response, SplashBean.class);
                }catch (JsonParseException e){
                    splashBean = null;
                }
                // 空的返回内容解析为null，与解析失败一样处理
                if (splashBean == null){
                    // Only the saved values are cleared here; the cached file named after the old
                    // token stays on disk.
                    SharedUtils.putSplashToken(MainActivity.this, "");
                    SharedUtils.putSplashTokenTarget(MainActivity.this, "");
                    return;
                }

                String oldToken = SharedUtils.getSplashToken(MainActivity.this);
                Log.e("aa","！！！！！！！！！！！1splashbeanToken："+splashBean.getToken());
                // A missing or blank token means the server has no splash image, so the saved
                // token, the saved target and the cached file are all cleared. A token equal to the
                // saved one keeps the cached file (its target is still updated) and downloads only
                // when that file is missing. Any other token starts a new download, and the old
                // file is deleted at once, without waiting for the download to finish.
                if(splashBean.getToken()==null || splashBean.getToken().trim().equals("") || splashBean.getToken().equals(oldToken)){
                    // The outer condition joins the blank-token case and the unchanged-token case,
                    // so the test is repeated here to tell them apart.
                    if (splashBean.getToken()==null || splashBean.getToken().trim().equals("")){
                        //没有图片信息或者get的信息不全
                        Log.e("aa","清空sp，删除文件！！！！！！！！！");
                        SharedUtils.putSplashToken(MainActivity.this,"");
                        SharedUtils.putSplashTokenTarget(MainActivity.this,"");
                        // With a null oldToken the file name becomes "null.jpg", which is why the
                        // next line checks the token itself before deleting anything.
                        File file = new File(getCacheDir(), oldToken + ".jpg");
                        if (oldToken != null && !oldToken.trim().equals("") && file.exists()) {
                            file.delete();
                        }
                    }else {
                        //token未变，本地图片存在时不重新下载
                        SharedUtils.putSplashTokenTarget(MainActivity.this,splashBean.getTarget_url());
                        File file = new File(getCacheDir(), oldToken + ".jpg");
                        // The file can be gone while the token is still saved, for example after
                        // the cache directory was cleared; the download then recreates it under
                        // the same token.
                        if (!file.exists()) {
                            downLoadSplashImg(splashBean);
                        }
                    }
                }else{
                    //本地图片不存在或需要更新
                    downLoadSplashImg(splashBean);
                    // The old image is removed while the saved token still names it; if the
                    // download later fails, its error branch clears that token, and the file it
                    // looks for is already gone.
                    File file = new File(getCacheDir(), oldToken + ".jpg");
                    if (oldToken != null && !oldToken.trim().equals("") && file.exists()) {
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * 下载splash图片
     * @param splashBean
     */
    public void downLoadSplashImg(SplashBean splashBean){

        Log.e("aa","下载sp图片");
        String downLoadUrl = "";
        //根据屏幕分辨率，计算出需要下载的图片的url
        if(displayWidth <= 480){
            downLoadUrl = splashBean.getByobu1();
        }else if(displayWidth <= 720){
            downLoadUrl = splashBean.getByobu2();
        }else {
            downLoadUrl = splashBean.getByobu3();
        }

        OkHttpClientManager.DownloadDelegate downloadDelegate=OkHttpClientManager.getDownloadDelegate();
        // The success callback receives the path of the downloaded file inside the cache
        // directory; the name given by the delegate is replaced with the token name below.
        downloadDelegate.downloadAsyn(downLoadUrl, this.getCacheDir().getAbsolutePath(),new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

                Log.e("aa","下载splash图片失败");
            }

            @Override
            public void onResponse(String response) {

                Log.e("aa","下载sp图片成功");
                File imgFile = new File(response);
                // A zero-length file is handled the same as a missing one.
                if (imgFile.exists() && imgFile.length() > 0) {
                    //如果图片存在，则修改文件名并保存token信息
                    File newFile = new File(getCacheDir(), splashBean.getToken() + ".jpg");
                    imgFile.renameTo(newFile);
                    // The token and target are saved only after a non-empty file was obtained; the
                    // result of renameTo is not checked before this.
                    SharedUtils.putSplashToken(MainActivity.this,splashBean.getToken());
                    SharedUtils.putSplashTokenTarget(MainActivity.this,splashBean.getTarget_url());
                }else{
                    //下载后图片不存在，清空sp，删除原文件
                    Log.e("aa","下载sp后的图片不存在");
                    // The token read here is the one still saved, not the one in splashBean, so
                    // this branch clears the previous image's values and file.
                    String oldToken = SharedUtils.getSplashToken(MainActivity.this);
                    SharedUtils.putSplashToken(MainActivity.this,"");
                    SharedUtils.putSplashTokenTarget(MainActivity.this,"");
                    File file = new File(getCacheDir(), oldToken + ".jpg");
                    if ( oldToken != null && !oldToken.trim().equals("") && file.exists()) {
                        file.delete();
                    }
                }
            }
        });
    }

    /**
     * initTitleBar and findViewById must come first, because initBottomBar, InitViewPager and the
     * receivers use the view fields they set.
     */
    public void init(){

        initTitleBar();
        findViewById();
        initBottomBar();
        initUmengPush();
        registerBoradcastReceiver();
        InitViewPager();

    }


    public void initUmengPush() {
        // Push is enabled on the agent and then onAppStart is reported, in that order, each time
        // init runs.
        PushAgent mPushAgent = PushAgent.getInstance(this);

        //开启推送
        mPushAgent.enable();
        PushAgent.getInstance(this).onAppStart();
    }


    public void initTitleBar() {
        title = (TextView) findViewById(R.id.titlebar_title);
        rl_leaderboard = (RelativeLayout) findViewById(R.id.titlebar_leaderboard);
        rl_notice = (RelativeLayout) findViewById(R.id.titlebar_notice_relative);
        red_notice = findViewById(R.id.red_notice);
        red_notice_board = findViewById(R.id.red_notice_board);
        title.setText(getResources().getString(R.string.title_activity_main));
        rl_notice.setVisibility(View.VISIBLE);

        //消息
        rl_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A user id of 0 opens the login screen with request code 1, and onActivityResult
                // handles the result; otherwise the target screen opens directly.
                if (SharedUtils.getUserId(getBaseContext()) == 0) {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 1);
                } else {//跳转到通知详情页面
                    startActivity(new Intent(MainActivity.this, NoticeActivity.class));
                }
            }
        });

        //排行榜
        rl_leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SharedUtils.getUserId(getBaseContext()) == 0) {
                    startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 1);
                } else {//跳转到排行榜详情页面
                    startActivity(new Intent(MainActivity.this, LeaderboardActivity.class));
                }
            }
        });
    }

    //bottom bar初始化
    public void findViewById() {

        tv_home = (TextView)findViewById(R.id.bottom_tv_home);
        tv_exchange_flow = (TextView)findViewById(R.id.bottom_tv_exchange);
        tv_my = (TextView)findViewById(R.id.bottom_tv_my);
        img_home = (TextView)findViewById(R.id.bottom_img_home);
        img_exchange_flow = (TextView)findViewById(R.id.bottom_img_exchange);
        img_my = (TextView)findViewById(R.id.bottom_img_my);
        rl_home = (RelativeLayout)findViewById(R.id.bottom_relative_home);
        rl_exchange_flow = (RelativeLayout)findViewById(R.id.bottom_relative_exchange);
        rl_my = (RelativeLayout)findViewById(R.id.bottom_relative_my);
        mPager = (ViewPager)findViewById(R.id.viewpager);
    }

    /**
     * 给底部三个tab图标设置图标字体
     */
    public void initBottomBar() {
        // The tab icons are glyphs from this font set as text, so switching an icon between
        // outline and dark means calling setText with another string resource.
        Typeface typeFace = Typeface.createFromAsset(getAssets(), "iconfont/iconfont2.ttf");
        img_home.setTypeface(typeFace);
        img_exchange_flow.setTypeface(typeFace);
        img_my.setTypeface(typeFace);
    }

    /**
     * 初始化ViewPager控件
     */
    public void InitViewPager() {

        rl_home.setOnClickListener(new txListener(0));
        rl_exchange_flow.setOnClickListener(new txListener(1));
        rl_my.setOnClickListener(new txListener(2));
        // With a limit of 2, the pages on both sides of any page stay alive, so all three
        // fragments keep their views; onPageSelected relies on that when it calls into
        // taskCenterFragment.
        mPager.setOffscreenPageLimit(2);//预加载三页
        fragmentList = new ArrayList<Fragment>();
        // Each call creates new fragments and a new adapter; updatePara calls this again after a
        // NullPointerException, which replaces all three fields.
        homeFragment = new HomeFragment();
        taskCenterFragment = new TaskCenterFragment1();
        myFragment = new MyFragment();

        fragmentList.add(homeFragment);
        fragmentList.add(taskCenterFragment);
        fragmentList.add(myFragment);

        pageAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),fragmentList);
        mPager.setAdapter(pageAdapter);
        // The listener is attached after this call, so onPageSelected does not run for the
        // starting page; the home tab's first look comes from the layout and initTitleBar.
        mPager.setCurrentItem(0);
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // All tabs are set back to the inactive look first, and the case below then
                // highlights only the selected tab.
                resetAll();
                switch (position) {
                    case 0:
                        isHome = true;

                        // The dialog is offered only to a logged-in user whom the server marked as
                        // new and who has not yet closed or used the dialog.
                        if (SharedUtils.getUserId(MainActivity.this) > 0 && SharedUtils.getNewUser(MainActivity.this) && !SharedUtils.getHasShowNewUser(MainActivity.this)) {
                            initNewusereDialog();
                        }
                        tv_home.setTextColor(getResources().getColor(R.color.app_theme_color));
                        img_home.setText(getString(R.string.icons_home_dark));
                        img_home.setTextColor(getResources().getColor(R.color.app_theme_color));
                        title.setText(getResources().getString(R.string.title_activity_main));
                        rl_notice.setVisibility(View.VISIBLE);
                        // The notice dot shows if either the task flag or the system flag is
                        // pending, so both must be cleared elsewhere to hide it.
                        if(SharedUtils.getNewPushTask(getApplicationContext())||SharedUtils.getNewPushSys(getApplicationContext())){
                            red_notice.setVisibility(View.VISIBLE);
                        }else{
                            red_notice.setVisibility(View.GONE);
                        }
                        rl_leaderboard.setVisibility(View.GONE);
                        break;
                    case 1:
                        isHome = false;
                        // isInit guards access to the fragment's data; the theme is fetched only
                        // for a logged-in user whose list is still empty, so revisiting the tab
                        // does not refetch it.
                        if (taskCenterFragment.isInit) {//判断TaskCenterFragment是否初始化
                            if(SharedUtils.getUserId(MainActivity.this) > 0 && taskCenterFragment.mResBean.size() == 0){//登录
                                taskCenterFragment.getTheme();
                            }
                        }
                        tv_exchange_flow.setTextColor(getResources().getColor(R.color.app_theme_color));
                        img_exchange_flow.setText(R.string.icons_task_center_dark);
                        img_exchange_flow.setTextColor(getResources().getColor(R.color.app_theme_color));
                        title.setText(getResources().getString(R.string.title_activity_task_center));
                        rl_notice.setVisibility(View.INVISIBLE);
                        rl_leaderboard.setVisibility(View.VISIBLE);
                        // While the new-user dialog is showing, the device-state refresh and the
                        // fragment refresh it triggers are skipped.
                        if(SharedUtils.getUserId(MainActivity.this) > 0 && !newUserDialogShow){
                            getDeviceDtate();
                        }

                        break;
                    case 2:
                        isHome = false;
                        tv_my.setTextColor(getResources().getColor(R.color.app_theme_color));
                        img_my.setText(getString(R.string.icons_my_dark));
                        img_my.setTextColor(getResources().getColor(R.color.app_theme_color));
                        title.setText(getResources().getString(R.string.label_my));
                        rl_notice.setVisibility(View.INVISIBLE);
                        rl_leaderboard.setVisibility(View.GONE);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Restores every tab's text colour and outline icon; it is the first step of each page change.
     */
    public void resetAll() {
        tv_home.setTextColor(getResources().getColor(R.color.home_bottom_text));
        tv_exchange_flow.setTextColor(getResources().getColor(R.color.home_bottom_text));
        tv_my.setTextColor(getResources().getColor(R.color.home_bottom_text));

        img_home.setText(getString(R.string.icons_home));
        img_home.setTextColor(getResources().getColor(R.color.home_bottom_text));
        img_exchange_flow.setText(R.string.icons_task_center);
        img_exchange_flow.setTextColor(getResources().getColor(R.color.home_bottom_text));
        img_my.setText(getString(R.string.icons_my));
        img_my.setTextColor(getResources().getColor(R.color.home_bottom_text));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super is not called and false is returned for every key, so the activity's default key
        // handling never runs here; back presses go only to exitBy2Click.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitBy2Click(); // 调用双击退出函数
        }
        return false;
    }
    /**
     * 双击退出函数
     */

    private void exitBy2Click() {
        // A new Timer is made for each first press, and its task clears the static flag on the
        // timer's own thread after 2000 ms.
        Timer tExit = null;
        // Example: a press at 0 s sets the flag and shows the toast; a press at 1.5 s finds it
        // true and exits; a press at 2.5 s finds it cleared and shows the toast again.
        if (!isExit) {
            isExit = true; // 准备退出
            MyToast.makeText(this, "再按一次退出程序", 2000).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

        } else {

            //退出前清数据
            MobclickAgent.onKillProcess(this);

            // This ends the whole process, so lifecycle methods such as onDestroy do not run
            // afterwards; the analytics data is flushed by the call just above.
            System.exit(0);
        }
    }

    //友盟主动上报——统计页面时长
    @Override
    protected void onPause() {
        super.onPause();
        // Page end is logged before the session pause, mirroring onResume, which logs page start
        // after the session resume.
        MobclickAgent.onPageEnd(mPageName);
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        // The dot is recomputed from the stored flags on every resume, so flag changes made while
        // another screen was in front are shown.
        if(SharedUtils.getNewPushTask(getApplicationContext())||SharedUtils.getNewPushSys(getApplicationContext())){
            red_notice.setVisibility(View.VISIBLE);
        }else{
            red_notice.setVisibility(View.GONE);
        }
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        MobclickAgent.onPageEnd("Exit");
        // Only the named push receiver is unregistered; the anonymous receiver from
        // registerBoradcastReceiver is not held in a field.
        unregisterReceiver(mNewPushBroadcastReceiver);
        super.onDestroy();
    }

    /**
     * 通过设备id刷新新手状态
     */
    public void getDeviceDtate() {
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_device_state);
        // The user id fills the resource's format specifier, and an empty string is used instead
        // when the id is 0 or below.
        method = String.format(method, device_id > 0 ? String.valueOf(device_id):"");
        String url = getResources().getString(R.string.url) + method + "&platform=android&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {

            }

            @Override
            public void onResponse(String response) {
                // An empty body is ignored, and onError does nothing, so a failed call leaves the
                // new-user flag and the fragment unchanged.
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        // optBoolean gives false when the key is missing or not a boolean, so such
                        // a reply marks the user as not new.
                        boolean state = msgJson.optBoolean("state");
                        SharedUtils.putNewUser(MainActivity.this, state);
                        // isHome is read when the reply arrives, not when the request was sent.
                        if (state && !SharedUtils.getHasShowNewUser(MainActivity.this) && isHome) {
                            //初始化新手彈窗
                            initNewusereDialog();
                        }
                        // The task fragment is refreshed after every reply that parses, whatever
                        // the state value is.
                        taskCenterFragment.refresh();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 刷新设备参数(注册的用户id获取设备id)
     */
    public void updatePrifile() {

        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_update_profile_device_id);
        method = String.format(method, device_id > 0 ? String.valueOf(device_id):"");
        String url = getResources().getString(R.string.url) + method + "&platform=android&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
                MyToast.makeText(getBaseContext(), "请检查网络!", 2000).show();
            }

            @Override
            public void onResponse(String response) {
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject msgJson = new JSONObject(response);
                        // getString throws when "success" is missing, which the catch below
                        // absorbs; a JSON boolean true also reads as the string "true".
                        if (TextUtils.equals(msgJson.getString("success"), "true")) {
                            String msg = msgJson.getString("msg");
                            // msg is itself a JSON string, which updatePara parses into a
                            // DeviceBean.
                            updatePara(msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 通过msg刷新参数
     * @param msg
     */
    public void updatePara(String msg) {
        Gson gson = new Gson();
        // Every profile field below is copied from this one parsed object into SharedUtils, and
        // the two fragments then redraw from the stored values.
        DeviceBean jsonResult = gson.fromJson(msg, DeviceBean.class);

        SharedUtils.putBalance(getBaseContext(), jsonResult.getBalance());
        SharedUtils.putFriendNum(getBaseContext(), jsonResult.getFriend_num());
        SharedUtils.putMobile(getBaseContext(), jsonResult.getPhone());
        SharedUtils.putFaceImg(getBaseContext(), jsonResult.getHeadimg_url());
        SharedUtils.putOpenId(getBaseContext(), jsonResult.getOpen_id());
        SharedUtils.putSourceInvite(getBaseContext(), jsonResult.getSource_invite());
        SharedUtils.putAlipayAccount(getBaseContext(), jsonResult.getAlipay());
        SharedUtils.putFriendNum(getBaseContext(), jsonResult.getFriend_num());
        SharedUtils.putIsBindAlipay(getBaseContext(), jsonResult.getIs_bind_alipay());

        // A NullPointerException from either fragment call is handled by rebuilding the pager with
        // new fragments, not by retrying on the old ones.
        try{
            homeFragment.setValue();
            myFragment.initView();
        }catch (NullPointerException e){
            InitViewPager();

        }

    }
    /**
     * 接收通知栏新消息
     */
    public void registerBoradcastReceiver() {
        //new_push刷新广播注册
        IntentFilter mIntentFilter = new IntentFilter();
        // These two actions go to NewPushBroadcastReceiver, which only changes the two red dots.
        mIntentFilter.addAction("com.fenrivio.liuliang.new_push");
        mIntentFilter.addAction("com.fenrivio.liuliang.board");
        registerReceiver(mNewPushBroadcastReceiver, mIntentFilter);
        IntentFilter myIntentFilter = new IntentFilter();
        myIntentFilter.addAction("刷新我的");
        myIntentFilter.addAction("转发列表");
        myIntentFilter.addAction("高价列表");
        // The actions are plain strings; initNewusereDialog sends the second one through
        // sendBroadcast when the user takes the reward.
        registerReceiver(new BroadcastReceiver() {//接收推送消息的广播，更新我的界面
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (TextUtils.equals(action, "转发列表")) {
                    jump_type = "转发列表";
                    // jump_type is set before the page switch so that it already holds the right
                    // value when page 1 becomes selected.
                    mPager.setCurrentItem(1);
                } else if (TextUtils.equals(action, "高价列表")) {
                    jump_type = "高价列表";
                    mPager.setCurrentItem(1);
                    // Only the third action also tells the task fragment to update its list,
                    // passing 1.
                    taskCenterFragment.updateRecyclerView(1);
                } else if (TextUtils.equals(action, "刷新我的")) {
                    myFragment.initView();
                }
            }
        }, myIntentFilter);
    }

    /**
     * 底部tab点击监听，切换页面
     */
    public class txListener implements View.OnClickListener {
        /**
         * Holds the page index, 0 to 2, in fragmentList order; it is fixed when the listener is
         * created.
         */
        private int index = 0;
        public txListener(int i) {
            index =i;
        }
        @Override
        public void onClick(View v) {
            switch (index) {
                case 0:
                    MobclickAgent.onEvent(getApplicationContext(), "HomeFragment");
                    break;
                case 1:
                    MobclickAgent.onEvent(getApplicationContext(), "TaskCenterFragment");
                    break;
                case 2:
                    MobclickAgent.onEvent(getApplicationContext(), "MyFragment");
                    break;
            }
            // The analytics event is logged on every tap, but the page change and onPageSelected
            // happen only when a different page is tapped.
            mPager.setCurrentItem(index);
        }
    }

    /**
     * 接收新消息广播：设置红点显示
     */
    private class NewPushBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            //接收推送消息的广播，更新红点提示
            String boardType = intent.getStringExtra("boardType");
            // A broadcast whose boardType is "board" sets the leaderboard dot from isInBoard; any
            // other broadcast, including one with no extra, only turns the notice dot on and never
            // hides it.
            if(boardType != null && boardType.trim().equals("board")){
                boolean isInBoard = intent.getBooleanExtra("isInBoard",false);
                if( isInBoard){
                    red_notice_board.setVisibility(View.VISIBLE);
                }else{
                    red_notice_board.setVisibility(View.GONE);
                }
            }else{
                red_notice.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 重新启动应用，清除Main上一次实例
     */
    public void restartApp() {
        // The launch intent is started with CLEAR_TOP and then this process is killed, so the app
        // comes back in a new process without the old instance.
        Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("aa", "返回Activity");

        // Request code 1 comes from the title-bar login prompts above; codes 2 and 3 are matched
        // here by their results only.
        switch (requestCode) {
            case 1:
                /**
                 * 引导登录，根据login 设置为已经弹出弹框
                 */
                boolean isLogin = false;
                // When the login screen finishes without an intent, data is null and the result
                // counts as not logged in.
                if(data != null) isLogin = data.getBooleanExtra("login", false);

                if (isLogin) {
                    // Clearing the flag lets the next selection of page 1 call getDeviceDtate
                    // again after the login.
                    newUserDialogShow = false;
                    //刷新主页我的页面
                    homeFragment.getHomeInfo();
                    myFragment.initView();
                    getDeviceDtate();
                    Log.e("aa", "显示新手");
                } else {
                    Log.e("aa", "不显示新手");
                }
                break;
            case 2:
                /**
                 * 退出登录刷新信息
                 */
                Log.e("aa", "回到主界面");
                // A user id of 0 after the result means logged out, and nothing is refreshed.
                if (SharedUtils.getUserId(this) == 0) {
                } else {
                    Log.e("aa", "通过ID刷新数据");
                    updatePrifile();
                }
                break;
            case 3:
                /**
                 * 任务结束刷新数据
                 */
                homeFragment.setValue();
                myFragment.initView();
                taskCenterFragment.refresh();
            default:
                break;

        }
    }

    /**
     * 平滑进入主页
     */
    private void smoothSwitchScreen() {
        // On devices below SDK 21 the window is laid out under the status bar, and the root is
        // padded by the bar's height so the content starts below it.
        if (Build.VERSION.SDK_INT < 21) {
            // 拿到根布局
            ViewGroup rootView = (ViewGroup) findViewById(android.R.id.content);
            // 获取状态栏高度
            int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
            // The status bar height is looked up by its resource name in the android package and
            // read in pixels.
            int statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            rootView.setPadding(0, statusBarHeight, 0, 0);

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * 红点通知提示
     */
    public void getHomeInfo() {
        int device_id = SharedUtils.getUserId(this);
        String timeStamp = MD5.timeStamp();
        String method = getResources().getString(R.string.method_home_info);
        // The format string takes two values, the user id (or an empty string when it is 0 or
        // below) and the app version.
        method = String.format(method, device_id > 0 ? String.valueOf(device_id):"", VersionUtil.getVersion(this));
        String url = getResources().getString(R.string.url) + method + "&platform=android&secretName=YOUR_SECRET_NAME" + "&timeStamp=" + timeStamp + "&sign=" + MD5.sign(device_id, timeStamp);
        OkHttpClientManager.getAsyn(url, new OkHttpClientManager.ResultCallback<String>() {
            @Override
            public void onError(Request request, Exception e) {
            }

            @Override
            public void onResponse(String response) {

                //保存主界面数据用于展示
                if (!TextUtils.isEmpty(response)) {
                    Gson gson = new Gson();
                    HomeBean home_bean = gson.fromJson(response, HomeBean.class);
                    if (home_bean!=null) {
                        //获得相关数据
                        HomeBean notice_time = home_bean.getNotice_time();
                        if (notice_time!=null) {
                            String notice_task = notice_time.getNotice_task();
                            // The dot is raised only when the server's task value is non-empty and
                            // differs from the stored one, which is then saved. Example: stored
                            // "a" and server "b" shows the dot and stores "b"; a second "b"
                            // changes nothing.
                            if (!TextUtils.isEmpty(notice_task) && !notice_task.equals(SharedUtils.getNoticeTask(getApplicationContext()))) {
                                red_notice.setVisibility(View.VISIBLE);
                                SharedUtils.putNoticeTask(getApplicationContext(), notice_task);
                                SharedUtils.putNewPushTask(getApplicationContext(), true);
                            }
                            String notice_sys = notice_time.getNotice_sys();
                            // The system value is compared with the stored one but not written
                            // back here, so each reply with a different non-empty value sets the
                            // flag again.
                            if (!TextUtils.isEmpty(notice_sys) && !notice_sys.equals(SharedUtils.getNoticeSys(getApplicationContext()))) {
                                red_notice.setVisibility(View.VISIBLE);
                                SharedUtils.putNewPushSys(getApplicationContext(), true);
                            }
                        }
                    }

                }

                // When nobody is logged in, this runs after every successful reply, whatever the
                // body held.
                if (SharedUtils.getUserId(MainActivity.this) == 0) {
                    /**
                     * 初始化新手弹框图片
                     */
                    initNewusereDialog();
                }
            }
        });
    }


    /**
     * 初始化新手奖励采用最新任务弹框样式
     */
    public void initNewusereDialog() {
        // Without a stored image URL nothing is built and no dialog appears.
        String popup_novice = SharedUtils.getPopupNovice(this);//新手弹框图片
        if (!TextUtils.isEmpty(popup_novice)) {
            newuserDialog = new NormalCenterDialog(this, 6).builder();
            newuserDialog.setNewuserClickListener(new NormalCenterDialog.NewuserClickListener() {
                @Override
                public void Reward() {
                    // Both buttons dismiss the dialog, drop the reference and mark it as shown, so
                    // the later checks in onPageSelected and getDeviceDtate do not offer it again.
                    newuserDialog.DialogDismiss();
                    newuserDialog = null;
                    //标记为已经弹过，不再弹框
                    SharedUtils.putHasShowNewUser(MainActivity.this, true);
                    // The broadcast reaches the receiver registered in registerBoradcastReceiver,
                    // which switches to the task center page.
                    sendBroadcast(new Intent().setAction("转发列表"));
                }

                @Override
                public void Close() {
                    newuserDialog.DialogDismiss();
                    newuserDialog = null;
                    SharedUtils.putHasShowNewUser(MainActivity.this, true);
                }

            });

            // The dialog is shown only from onResourceReady; if loading fails, Glide shows the
            // error drawable through its failure path and this override does not run, so no dialog
            // appears.
            Glide.with(this)
                    .load(popup_novice)
                    .centerCrop()
                    .error(R.drawable.icon_app)
                    .crossFade()
                    .into(new GlideDrawableImageViewTarget(newuserDialog.getNewUserReward()) {

                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation animation) {
                            super.onResourceReady(resource, animation);
                            // The dialog opens 500 ms after the image is ready, and
                            // newUserDialogShow is set only at that point.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    MobclickAgent.onEvent(getApplication(), "NEW_USER_REWARD");
                                    newuserDialog.show();
                                    newUserDialogShow = true;
                                }
                            }, 500);
                        }
                    });
        }
    }
}
