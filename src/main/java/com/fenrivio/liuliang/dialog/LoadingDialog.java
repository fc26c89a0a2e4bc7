package com.fenrivio.liuliang.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.fenrivio.liuliang.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Loading spinner shared through the static dialog field; use showLoading and dimissLoading rather
 * than separate instances.
 */
public class LoadingDialog extends Dialog {
    protected static final String TAG = "LoadingDialog";
    private static final int DURATION = 400;
    private Animation animation;
    private Timer animationTimer;
    private ImageView img_front;
    private Context context;
    private RotateAnimation animationL2R;
    public static LoadingDialog dialog = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            img_front.setAnimation(animationL2R);
            animationL2R.start();
        };
    };

    public LoadingDialog(Context context) {
        super(context,R.style.dialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
        img_front = (ImageView) findViewById(R.id.img_front);
        animationTimer = new Timer();
        // Pivot is DURATION/800f = 0.5 of the view in both axes, i.e. its center; it swings 0 to
        // -90 degrees over 400 ms and reverses once, 800 ms per cycle in total.
        animationL2R = new RotateAnimation(0.0f, -90.0f , RotateAnimation.RELATIVE_TO_SELF, DURATION/800f, RotateAnimation.RELATIVE_TO_SELF,DURATION/800f);
        animationL2R.setDuration(DURATION);
        animationL2R.setFillAfter(true);
        animationL2R.setRepeatCount(1);
        animationL2R.setRepeatMode(Animation.REVERSE);
        // Restarts the swing every 800 ms, matching one forward and reverse cycle.
        animationTimer.schedule(new TimerTask() {
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 800);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Timer thread must stop here or it keeps posting messages after the dialog is gone.
        animationTimer.cancel();
    }

    /**
     * Reuses the stored dialog if it exists and is hidden; otherwise creates a new one, closing
     * one that is already showing first, so the static reference never loses a dialog on screen.
     */
    public static LoadingDialog showLoading(Context context){
        if(dialog!=null&&!dialog.isShowing()){
            dialog.show();
        } else {
            dimissLoading();
            dialog = new LoadingDialog(context);
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
        // Any dismissal, including back, clears the shared field so the next call builds a fresh
        // dialog; the listener runs later, so it leaves a newer dialog in the field alone.
        dialog.setOnDismissListener(new OnDismissListener(){

            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (LoadingDialog.dialog == dialogInterface) LoadingDialog.dialog = null;

            }

        });
        return dialog;

    }

    /**
     * Only acts on a dialog that is showing; a hidden stored one stays referenced.
     */
    public static void dimissLoading(){
        if (dialog != null) {
            if(dialog.isShowing()){
                dialog.dismiss();
                dialog = null;
            }

        }
    }
}
