/*
 * Decides at launch whether to show a cached promotional splash image or a plain welcome delay,
 * then moves on to the main, guide or web screen. onCreate reads the stored splash token. If it
 * parses as a yyyy-MM-dd date that the current moment has not passed and a matching cached jpg
 * exists, showSplashImg starts a one-second handler countdown. Otherwise a Timer runs Task after
 * two seconds. The skiped flag, set by onClick and read by the handler, stops the countdown after
 * a tap, and onDestroy drops pending messages and the timer so nothing opens another screen
 * afterwards.
 */
package com.fenrivio.liuliang.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrivio.liuliang.R;
import com.fenrivio.liuliang.common.SharedUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the splash target page; onActivityResult ignores it and always continues to
     * MainActivity.
     */
    public static final int SPLASH_REQUEST_CODE = 0x01;
    private ImageView iv_splash;
    private TextView tv_splash_skip;
    /**
     * Set by either splash click so a still-queued countdown message does nothing.
     */
    private boolean skiped = false;
    /**
     * Seconds left on the skip label, counted down from 5 by the handler.
     */
    private int seconds = 5;
    private Timer timer;

    /**
     * Each what==0 message with seconds above zero decrements, relabels and posts the next message
     * a second later; at zero it opens MainActivity. Starting at 5, the label shows 4, 3, 2, 1, 0
     * and the sixth message, about six seconds after showSplashImg, leaves the page.
     */
    Handler handler = new Handler(new Handler.Callback() {
                                      @Override
                                      public boolean handleMessage(Message msg) {
                                          if (skiped) {
                                              return false;
                                          }
                                          if (msg.what == 0) {
                                              if (seconds != 0) {
                                                  seconds--;
                                                  tv_splash_skip.setText(getResources().getString(R.string.second_skip, "" + seconds));
                                                  handler.sendEmptyMessageDelayed(0, 1000);
                                              } else {
                                                  startActivity(new Intent(getBaseContext(), MainActivity.class));
                                                  finish();
                                              }
                                          }
                                          return false;
                                      }
                                  }

    );

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        initUmengListener();
        full(true);

        String splashToken = SharedUtils.getSplashToken(this);
        // A null or blank token means no splash is stored, so the two-second welcome timer runs.
        if (splashToken == null || splashToken.trim().equals("")) {//token为初始化
            timer = new Timer();//欢迎界面
            timer.schedule(new Task(), 2000);
        } else {
            // The cached image is named after the token itself.
            File f = new File(getCacheDir(), splashToken + ".jpg");
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date tokenDate = null;
            try {
                // On a parse failure tokenDate stays null and the welcome timer path below runs.
                tokenDate = format.parse(splashToken);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date currentDate = new Date();
            // The parsed date is midnight at the start of the token's day, so the image shows only
            // while the current time is before that midnight; equals matches just that exact
            // millisecond.
            if (f.exists() && tokenDate != null && (currentDate.before(tokenDate) || currentDate.equals(tokenDate))) {//精准到天
                showSplashImg(f);
            } else {
                timer = new Timer();//欢迎界面
                timer.schedule(new Task(), 2000);
            }

        }
    }

    /**
     * The skip label is only looked up here, so tv_splash_skip stays null on the welcome path; the
     * first countdown message is posted last, after the label exists.
     */
    private void showSplashImg(File f) {
        tv_splash_skip = (TextView) findViewById(R.id.tv_splash_skip);
        tv_splash_skip.setText(getResources().getString(R.string.second_skip, "" + seconds));
        tv_splash_skip.setVisibility(View.VISIBLE);
        tv_splash_skip.setOnClickListener(this);

        iv_splash = (ImageView) findViewById(R.id.iv_splash);
        iv_splash.setImageBitmap(BitmapFactory.decodeFile(f.getAbsolutePath()));
        iv_splash.setOnClickListener(this);
        handler.sendEmptyMessageDelayed(0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the stored target URL in WebViewActivity; returning from it continues to
            // MainActivity through onActivityResult.
            case R.id.iv_splash:
                skiped = true;
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("web_url", SharedUtils.getSplashTokenTarget(this));
                startActivityForResult(intent, SPLASH_REQUEST_CODE);
                break;
            case R.id.tv_splash_skip:
                skiped = true;
                startActivity(new Intent(getBaseContext(), MainActivity.class));
                finish();
                break;
        }
    }

    /**
     * true adds the fullscreen and no-limits layout flags, false removes both.
     */
    private void full(boolean enable) {
        if (enable) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(lp);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * Runs on the Timer's background thread; the first launch, with the welcome flag unset, opens
     * GuideActivity and sets the flag so later launches go straight to MainActivity.
     */
    class Task extends TimerTask {
        @Override
        public void run() {
            boolean welcome = SharedUtils.getWelcomeFlag(getBaseContext());
            if (welcome) {//welcome界面只显示一次
                startActivity(new Intent(getBaseContext(), MainActivity.class));
            } else {
                startActivity(new Intent(StartActivity.this, GuideActivity.class));
                SharedUtils.putWelcomeFlag(getBaseContext(), true);
            }
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        startActivity(new Intent(getBaseContext(), MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 离开启动页时停止倒计时和欢迎计时，不再打开下一页
        handler.removeCallbacksAndMessages(null);
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * Turns on encryption in the Umeng analytics agent; called from onCreate before the splash
     * decision.
     */
    public void initUmengListener() {
        MobclickAgent.enableEncrypt(true);

    }
}
