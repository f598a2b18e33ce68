/*
 * Stand-in for the Tapjoy ad SDK (an ad service, not rebuilt): each call is written to
 * android.util.Log under the tag "Tapjoy".
 */
package com.tapjoy;

import android.util.Log;

public class Tapjoy {
	public static void setUserConsent(String consent) {
		Log.i("Tapjoy", "setUserConsent(" + consent + ")");
	}
}
