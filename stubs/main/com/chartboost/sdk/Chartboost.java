/*
 * Stand-in for the Chartboost ad SDK (an ad service, not rebuilt): each call is written to
 * android.util.Log under the tag "Chartboost". It never shows an interstitial.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";

	public static void onStart(Activity activity) { Log.i(TAG, "onStart"); }
	public static void onStop(Activity activity) { Log.i(TAG, "onStop"); }
	public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }
	public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }
	public static void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }

	public static boolean onBackPressed() {
		Log.i(TAG, "onBackPressed");
		return false;
	}

	public static void restrictDataCollection(Context context, boolean restrict) {
		Log.i(TAG, "restrictDataCollection(" + restrict + ")");
	}
}
