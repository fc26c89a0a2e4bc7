/*
 * Handler subclass with two shortcuts: one posts a message carrying only a what code, and the
 * other posts one with an object as well.
 */
package com.garsavik.util;

import android.os.Handler;
import android.os.Message;

public class DataAccessHandler extends Handler{
      
	public void sendWhat(int what) {
		
		Message msg = Message.obtain();
		msg.what = what;
		// Only the what code is sent; the obtained Message serves just as a holder.
		sendEmptyMessage(msg.what);
	}
    
	public void sendWhatAndObj(Object obj,int what) {
	
		Message msg = Message.obtain();
		msg.obj = obj;
		msg.what = what;
		sendMessage(msg);
	}
}
