/*
 * Button that shows an elapsed time as HH:MM:SS and adds one second per tick through a Handler
 * message that reposts itself. startTimer or startAtTime begins the ticks, and stopTimer or
 * passing the stopMss limit ends them. Ticks are dropped while the view is detached and resume on
 * attach if the timer is still marked running.
 */
package com.garsavik.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 类名 : TimerButton<br>
 * 功能描述 : 计时器
 */
@SuppressLint("HandlerLeak")
public class TimerButton extends Button {

	/**
	 * Elapsed milliseconds shown on the button; neither startTimer nor stopTimer resets it.
	 */
	private long mTime = 0;
	private long stopMss = 0;
	private TimerListener mTimerListener;
	private boolean isStartTimer = false;

	public TimerButton(Context context) {
		this(context, null);
	}

	public TimerButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 开始计时
	 */
	public void startTimer(){
		this.isStartTimer = true;
		if(this.mTimerListener != null)mTimerListener.start();
		// A tick still pending from an earlier start is dropped, so only one chain runs.
		mHndler.removeMessages(0);
		timer();
	}

	/**
	 * 计时操作
	 */
	private void timer() {
		setText(formatDuring(mTime));
		// Each tick schedules the next one, so the timer runs until stopTimer removes the pending
		// message; a detach from the window holds it until the view is attached again.
		mHndler.sendEmptyMessageDelayed(0, 1000);
	}

	public void stopTimerAtTimer(long mss){
		this.stopMss = mss;
	}
	
	/**
	 * 结束计时
	 */
	public void stopTimer(){
		if( this.mTimerListener != null)mTimerListener.stop();
		this.isStartTimer = false;
		mHndler.removeMessages(0);
	}

	public void setTimerListener(TimerListener timerListener){
		this.mTimerListener = timerListener;
	}
	
	
	public void startAtTime(long mss){
		this.mTime = mss;
		this.isStartTimer = true;
		mHndler.removeMessages(0);
		// Unlike startTimer, this skips the listener, and the first tick after 50 ms adds 1000
		// before showing, so startAtTime(5000) first shows 00:00:06.
		mHndler.sendEmptyMessageDelayed(0, 50);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isStartTimer && !mHndler.hasMessages(0)) timer();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		mHndler.removeMessages(0);
	}
	
	
	
	
	private Handler mHndler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A stopMss of 0 means no limit. Starting from 0 with stopMss 3000, the button reaches
			// 00:00:04; the next tick sees 3000 < 4000, stops the timer, shows 00:00:03, and the
			// cleared flag skips the increment.
			if( stopMss != 0 && stopMss < mTime ){
				stopTimer();
				setText(formatDuring(stopMss));
			}
			if(isStartTimer){
				mTime += 1000;
				timer();
			} 
		}
	};
	
	
	public static String formatDuring(long mss) {
		// Whole days are dropped, so hours wrap at 24: 90061000 ms (one day, 1 h, 1 min, 1 s)
		// formats as 01:01:01.
		long hours = (mss % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
		long minutes = (mss % (1000 * 60 * 60)) / (1000 * 60);
		long seconds = (mss % (1000 * 60)) / 1000;

		String zoreHoursAfter = hours+"";
		String zoreMinutesAfter = minutes+"";
		String zoreSecondsAfter = seconds+"";
		// Prepending 0 joins it as text, padding single digits to two places.
		if( hours < 10) zoreHoursAfter = 0 + zoreHoursAfter;
		if( minutes < 10) zoreMinutesAfter = 0 + zoreMinutesAfter;
		if( seconds < 10) zoreSecondsAfter = 0 + zoreSecondsAfter;
		
		return zoreHoursAfter + ":" + zoreMinutesAfter+ ":"+ zoreSecondsAfter;
	}

	public interface TimerListener{
		void start();
		void stop();
	}
}
