/*
 * Stand-in for the Google Mobile Ads request (an ad service, not rebuilt): the builder writes the
 * network extras it is handed to android.util.Log under the tag "AdRequest".
 */
package com.google.android.gms.ads;

import android.os.Bundle;
import android.util.Log;

public class AdRequest {

	public static class Builder {
		public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
			Log.i("AdRequest", "addNetworkExtrasBundle(" + adapterClass.getSimpleName() + ", " + extras + ")");
			return this;
		}

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
