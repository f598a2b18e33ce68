/*
 * Wraps android.util.Log so each call writes only while the static DEBUG flag is true. DEBUG
 * starts false, so nothing is logged until some code sets it.
 */
package com.telrerio.telrerioSDK;

import android.util.Log;

public class LOG {
	
	public static boolean DEBUG;

	public static void i(String TAG, String msg){
		if(DEBUG){
			Log.i(TAG, msg);
		}
	}
	public static void d(String TAG, String msg){
		if(DEBUG){
			Log.d(TAG, msg);
		}
	}

	public static void v(String TAG, String msg){
		if(DEBUG){
			Log.v(TAG, msg);
		}
	}
	public static void e(String TAG, String msg){
		if(DEBUG){
			Log.e(TAG, msg);
		}
	}
	public static void w(String TAG, String msg){
		if(DEBUG){
			Log.w(TAG, msg);
		}
	}
	
	public static void e(String TAG,String msg, Exception e){
		if(DEBUG){
			Log.e(TAG, msg, e );
		}
	}
}
