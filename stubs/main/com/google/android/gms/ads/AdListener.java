/*
 * Stand-in for the Google Mobile Ads listener (an ad service, not rebuilt).
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdOpened() {}
	public void onAdLoaded() {}
	public void onAdFailedToLoad(int reason) {}
	public void onAdClosed() {}
	public void onAdLeftApplication() {}
}
