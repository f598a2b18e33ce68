/*
 * Stand-in for the Google Mobile Ads banner view (an ad service, not rebuilt): an empty View that
 * writes each call to android.util.Log under the tag "AdView"; loadAd reports onAdLoaded to its
 * listener on the main thread.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class AdView extends View {
	private static final String TAG = "AdView";
	private AdListener mAdListener;

	public AdView(Context context) {
		super(context);
	}

	public void setAdSize(AdSize adSize) { Log.i(TAG, "setAdSize(" + adSize + ")"); }

	public void setAdUnitId(String adUnitId) { Log.i(TAG, "setAdUnitId(" + adUnitId + ")"); }

	public void setAdListener(AdListener listener) { mAdListener = listener; }

	public void loadAd(AdRequest request) {
		Log.i(TAG, "loadAd");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mAdListener != null)
					mAdListener.onAdLoaded();
			}
		});
	}
}
