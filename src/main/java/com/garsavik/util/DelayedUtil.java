/*
 * Rate-limits clicks across the whole process with one static timestamp; the check and its update
 * are synchronized together.
 */
package com.garsavik.util;

public class DelayedUtil extends Thread {   
	
     private static long lastClickTime;   //上次点击的时间
     /**
      * 
      * @param time
      * @return　false 或者 true
      * 
      *@see 防止双击
      */
     public synchronized static boolean isFastClick(long time) {   
         long timed = System.currentTimeMillis();   
         // Returns false if fewer than time milliseconds have passed since the last accepted call.
         // Otherwise it records now and returns true.
         if ( timed - lastClickTime < time) {   
             return false;   
         }   
         
         lastClickTime = timed;   
         return true;   
     }   
}
