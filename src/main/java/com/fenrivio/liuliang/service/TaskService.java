/*
 * Watches whether the process named in the "monitor" MonitorInfo extra is running, polling once
 * per second on a Handler, and counts consecutive seconds it is seen. onStartCommand resets the
 * counters and schedules the poll Runnable, which reschedules itself after each check. It ends in
 * one of two ways: on the run threshold it broadcasts ACTION_DO_TASK and stops, and on the poll
 * limit it stops without a broadcast. onDestroy cancels any pending poll.
 */
package com.fenrivio.liuliang.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.fenrivio.liuliang.bean.MonitorInfo;

import java.util.List;

/**
 * 任务监听：每秒查看任务应用的进程是否在运行，连续运行满 RUN_SECONDS 秒后
 * 发送广播 "doTask"（TaskDetailActivity 接收）并结束；WAIT_SECONDS 秒内未完成则直接结束
 */
public class TaskService extends Service {

    public static final String ACTION_DO_TASK = "doTask";
    /**
     * Seconds the app must be seen running in a row.
     */
    public static final int RUN_SECONDS = 3;
    /**
     * Seconds to watch at most before giving up without a broadcast.
     */
    public static final int WAIT_SECONDS = 60;
    private static final long POLL_MS = 1000;

    private Handler handler = new Handler();
    private MonitorInfo monitor;
    /**
     * Consecutive polls that saw the process; any miss resets it to zero.
     */
    private int runSeconds;
    /**
     * Total polls since the last start, which bounds one watch to WAIT_SECONDS polls.
     */
    private int pollCount;

    private Runnable poll = new Runnable() {
        @Override
        public void run() {
            pollCount++;
            if (isRunning(monitor.getProcess_name())) {
                runSeconds++;
            } else {
                runSeconds = 0;
            }
            // The run check comes before the limit check, so a third running poll that lands on
            // poll 60 still broadcasts. Seen at polls 1, 2 and 3, the broadcast goes out about 3
            // seconds after start.
            if (runSeconds >= RUN_SECONDS) {
                sendBroadcast(new Intent(ACTION_DO_TASK));
                stopSelf();
            } else if (pollCount >= WAIT_SECONDS) {
                stopSelf();
            } else {
                handler.postDelayed(this, POLL_MS);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Removing the pending poll first keeps a second start from leaving two poll chains
        // running.
        handler.removeCallbacks(poll);
        monitor = intent == null ? null : (MonitorInfo) intent.getSerializableExtra("monitor");
        // A null intent, or a missing or empty process name, stops the service, since isRunning
        // needs a name to compare.
        if (monitor == null || TextUtils.isEmpty(monitor.getProcess_name())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // A new start watches the new task from the beginning.
        runSeconds = 0;
        pollCount = 0;
        handler.postDelayed(poll, POLL_MS);
        return START_NOT_STICKY;
    }

    /**
     * 该进程是否在运行
     */
    private boolean isRunning(String processName) {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // getRunningAppProcesses can return null, which counts as not running.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            if (processName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(poll);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
