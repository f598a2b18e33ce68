/*
 * Stand-in for the AdColony mediation extras builder (an ad service, not rebuilt): build gives a
 * Bundle of what was set, and each call is written to android.util.Log under the tag "AdColony".
 */
package com.jirbo.adcolony;

import android.os.Bundle;
import android.util.Log;

public class AdColonyBundleBuilder {
	private static final String TAG = "AdColony";
	private static String sConsentString;
	private static boolean sGdprRequired;

	public static void setGdprConsentString(String consent) {
		Log.i(TAG, "setGdprConsentString(" + consent + ")");
		sConsentString = consent;
	}

	public static void setGdprRequired(boolean required) {
		Log.i(TAG, "setGdprRequired(" + required + ")");
		sGdprRequired = required;
	}

	public static Bundle build() {
		Bundle bundle = new Bundle();
		bundle.putString("gdpr_consent_string", sConsentString);
		bundle.putBoolean("gdpr_required", sGdprRequired);
		return bundle;
	}
}
