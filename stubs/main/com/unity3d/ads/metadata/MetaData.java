/*
 * Stand-in for the Unity Ads metadata (an ad service, not rebuilt): each call is written to
 * android.util.Log under the tag "UnityAds".
 */
package com.unity3d.ads.metadata;

import android.content.Context;
import android.util.Log;

public class MetaData {
	private static final String TAG = "UnityAds";

	public MetaData(Context context) {
	}

	public void set(String key, Object value) {
		Log.i(TAG, "set(" + key + ", " + value + ")");
	}

	public void commit() {
		Log.i(TAG, "commit");
	}
}
