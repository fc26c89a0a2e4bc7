/*
 * Counts down once per second on the creating thread's Looper and calls the listener's stop when
 * the count runs out. setStopTimerAtTimer sets the count, and startTimer calls start and schedules
 * the first tick one second later. For example, with 3 the ticks take the count 3→2, then 2→1, and
 * the third tick sees 1, so the timer stops about three seconds after starting.
 */
package com.garsavik.util;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

@SuppressLint("HandlerLeak")
public class RemindTimer {
	
	private int mTime = 0;
	private boolean isStartTimer = false;
	private TimerListener mTimerListener;
	private String timerName;
	
	public String getTimerName() {
		return timerName;
	}

	public void setTimerName(String timerName) {
		this.timerName = timerName;
	}

	/**
	 * With the default count of 0, the first tick stops the timer at once, so the listener gets
	 * stop after one second.
	 */
	private Handler mHndler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		
			if (mTime <= 1) {
				stopTimer();	
			} 
			if(isStartTimer){
				mTime--;
				timer();	
			}
	   }
	};
	
	
	
	
	public RemindTimer() {
		super();
	}

	/**
	 * 
	 * @param timerListener
	 * 
	 * @see 设置TimerListener对象给RemindTimer用
	 */
	public void setOnTimerListener(TimerListener timerListener) {
		
		mTimerListener = timerListener;
	}
	/**
	 * 
	 * @see 开始计时，并回调TimerListener的start
	 */
	public void startTimer() {
		
		isStartTimer = true;
		if (mTimerListener != null) {
			mTimerListener.start();
		}
		timer();
	}
	
	/**
	 * 
	 * @see 停止计时，并回调TimerListener的stop
	 */
	public void stopTimer() {
		//停止时回调执行的方法
		if (mTimerListener != null) {
			mTimerListener.stop();
		}
		isStartTimer = false;
		mHndler.removeMessages(1);
	}
	
	/**
	 * Same as stopTimer, but the listener's stop is not called.
	 */
	public void stop() {
		isStartTimer = false;
		mHndler.removeMessages(1);
	}
	
	private void timer() {
			
	    // Any pending tick is removed first, so at most one message 1 is queued and repeated calls
	    // to startTimer don't speed up the count.
	    mHndler.removeMessages(1);
		mHndler.sendEmptyMessageDelayed(1, 1000);	
	}
	
	/**
	 * @param stopSs
	 * 
	 * @see 设置计时器的停止时间
	 */
	public void setStopTimerAtTimer(int stopSs) {
		
		mTime = stopSs;
	}
	
	/**
	 * 
	 * @category com.garsavik.util
	 *
	 * 用于计时器开启和关闭的监听回调接口
	 */
	public interface TimerListener {
		
		public void start();
		public void stop();
	}
	

}
